/*
 * Draws divider bars for a RecyclerView with a linear layout. Each bar uses the theme's list
 * divider drawable, plus a solid colored rectangle when the decoration is built with a width and
 * color. getItemOffsets reserves dividerHeight pixels below every item. onDraw paints the bars
 * before the children are drawn, choosing below-item bars or right-side stripes by orientation.
 * Left and right offsets shorten only the below-item bars.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single theme attribute, read in the constructor to get the platform's list divider
     * drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable          divider;
    private int               orientation;
    /**
     * Thickness in pixels of every bar, and the bottom space reserved for each item.
     */
    private int dividerHeight = 2;
    private Paint dividerPaint;

    private int leftOffset = 0;
    private int rightOffset = 0;

    /**
     * Only LinearLayoutManager.HORIZONTAL or VERTICAL is accepted; any other value throws
     * IllegalArgumentException.
     */
    public DividerItemDecoration(Context context, int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("error params");
        }
        this.orientation = orientation;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Both the theme drawable and this paint stay set, so each bar is drawn with the drawable
     * first and then filled with the color over the same bounds.
     */
    public DividerItemDecoration(Context context, int orientation, int width, int color) {
        this(context, orientation);
        this.dividerHeight = width;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
    }

    /**
     * Needs the four-argument constructor, the only place dividerPaint is created.
     */
    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    /**
     * Insets the below-item bars of the vertical orientation only; drawHorizontal ignores both
     * offsets.
     */
    public void setLeftOffset(int offset) {
        this.leftOffset = offset;
    }

    public void setRightOffset(int offset) {
        this.rightOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves space at the bottom in both orientations; no space is reserved at the top, left
        // or right.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // VERTICAL draws a bar below each child (drawVertical); the other orientation draws a
        // stripe right of each child (drawHorizontal).
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + leftOffset;
        // For example, a 1080-pixel-wide list with 16 pixels of padding on each side, leftOffset
        // 40 and rightOffset 0 draws bars from 56 to 1064.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() - rightOffset;
        final int childCount = parent.getChildCount();

        Rect parentVisibleRect = new Rect();
        parent.getLocalVisibleRect(parentVisibleRect);
        final int height = c.getHeight();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The bar starts below the child's bottom margin and fills the space getItemOffsets
            // reserved.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            // check in visible screen
            if (top >= 0) {
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }

            // top decoration
            if (i == 0) {
                // The first child also gets a bar at its own top edge. Since no top space is
                // reserved, that bar lies under the child's top area.
                top = child.getTop() + params.topMargin;
                if (top >= 0) {
                    bottom = top + dividerHeight;
                    // check in visible screen
                    if (divider != null) {
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(c);
                    }
                    if (dividerPaint != null) {
                        c.drawRect(left, top, right, bottom, dividerPaint);
                    }
                }
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A vertical stripe dividerHeight wide, just right of the child's right margin,
            // spanning the list's height inside its top and bottom padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

}
