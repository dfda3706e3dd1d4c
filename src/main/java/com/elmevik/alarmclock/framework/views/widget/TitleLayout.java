/*
 * Lays out tab items side by side with equal weights and reports taps on them to one
 * TitleItemClickListener. After drawing the children it paints an optional bottom line, a sliding
 * indicator bar and optional vertical dividers. The indicator's place is a fractional item index,
 * percent, which updateIndicatorRect turns into indicatorRect whenever the size, percent, width
 * share or bottom padding changes. onPageScrolled feeds the scroll position in, fading titles and
 * moving the bar, while bindConfig applies theme colors and per-item icons.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elmevik.alarmclock.R;

import unnamed.ConfiguredItem;
import unnamed.DrawableProvider;
import unnamed.ScreenUtils;
import unnamed.ThemeConfig;

public class TitleLayout extends LinearLayout implements View.OnClickListener {

    private Paint indicatorPaint;
    private Rect indicatorRect;
    private Paint dividerPaint;
    /**
     * Fractional item index of the indicator's left edge: 1.5 puts it halfway between item 1 and
     * item 2.
     */
    private float percent = 0;
    private int indicatorHeight = ScreenUtils.dp(2);
    /**
     * Share of one item's width that the indicator covers. 1 is the full width and 0.5 is the
     * centred half.
     */
    private float linePercent = 1;
    private int textColor;
    private boolean showDividers = false;
    private int dividerMargin = ScreenUtils.dp(18);
    /**
     * Each divider ends this many pixels to the right of where it starts.
     */
    private int dividerWidth = 1;
    private int lineBottomPadding = 0;

    private int rippleColor;
    private TitleItemClickListener clickListener;
    /**
     * One LayoutParams object is shared by every added item. Width 0 with weight 1 makes the items
     * split the row evenly.
     */
    private LinearLayout.LayoutParams itemLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

    public TitleLayout(Context context) {
        super(context);
        initPaints();
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    private void initPaints() {
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(getResources().getColor(R.color.nav_indicator));
        indicatorRect = new Rect();

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the indicator so it matches the new width and height.
        updateIndicatorRect(w, h);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the line, indicator and dividers appear on top of them.
        super.dispatchDraw(canvas);
        if (showDividers) {
            // A line across the full width along the bottom pixel row.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
        canvas.drawRect(indicatorRect, indicatorPaint);

        final int childCount = getChildCount();
        final boolean canDrawDividers = (childCount >= 2);
        if (canDrawDividers & showDividers)
        {
            final int parentWidth = getWidth();
            final int parentHeight = getHeight();
            // Assumes equal item widths, as the weighted params give. With a width of 1080 and 4
            // items, dividers go at x = 270, 540 and 810.
            final int childWidth = parentWidth / childCount;
            // Each divider is dividerMargin pixels tall and centred: with a height of 48 and a
            // margin of 18, top is 15 and bottom is 33.
            final int top = (parentHeight - dividerMargin) / 2;
            final int bottom = parentHeight - top;

            for (int i = 1; i < childCount; i++)
            {
                final int pos = i * childWidth;
                canvas.drawLine(pos, top, pos + dividerWidth, bottom, dividerPaint);
            }
        }
    }


    /**
     * Recomputes the indicator from the current size and redraws.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        updateIndicatorRect(getWidth(), getHeight());
        invalidate();
    }

    public void setLineBottomPadding(int padding)
    {
        // Recomputes and redraws only when the value actually changes.
        if (lineBottomPadding != padding)
        {
            lineBottomPadding = padding;
            updateIndicatorRect(getWidth(), getHeight());
            invalidate();
        }
    }

    public void setLinePercent(float percent)
    {
        // An equal value, compared exactly, returns early without redrawing.
        if (linePercent == percent)
        {
            return;
        }
        linePercent = percent;
        updateIndicatorRect(getWidth(), getHeight());
        invalidate();
    }

    public void setLineColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }




    private void updateIndicatorRect(int w, int h) {
        // Treats an empty layout as one item, so the width division below never divides by zero.
        int count = getChildCount() > 1 ? getChildCount() : 1;
        // keep the indicator within the last item
        float percent = this.percent > count - 1 ? count - 1 : this.percent;

        int itemWidth = w / count;
        // Insets both ends by half the uncovered width. With itemWidth 270 and linePercent 0.5,
        // padding is 67 (67.5 truncated), so at percent 1 the bar runs from 337 to 473.
        final int padding = (int)((1 - linePercent) * itemWidth / 2f);
        // The bar is indicatorHeight tall, and its bottom sits lineBottomPadding above the view's
        // bottom edge.
        indicatorRect.set((int) (percent * itemWidth) + padding, 
        		h - indicatorHeight - lineBottomPadding, (int) (percent * itemWidth + itemWidth - padding), h - lineBottomPadding);

    }

    /**
     * A null view is ignored. The layout becomes the view's click listener, replacing any listener
     * it had.
     */
    public void addItem(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
        addView(view, itemLayoutParams);
    }

    /**
     * A null item is ignored. Otherwise the theme's text, ripple and line colors are stored and
     * applied, then each TitleItemView gets the text color, the ripple color and an icon chosen by
     * its iconKind.
     */
    public void bindConfig(ConfiguredItem configuredItem) {
        if (configuredItem == null)
        {
            return;
        }
        final String themeName = configuredItem.getThemeName();
        ThemeConfig config = configuredItem.getConfig();

        textColor = config.textColor;
        rippleColor = config.rippleColor;

        setLineColor(config.lineColor);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof TitleItemView) {
                TitleItemView titleView = (TitleItemView) child;
                titleView.setTextStyle(textColor, 1f);
                titleView.getEffect().setColor(rippleColor);
                String resName = null;
                final int resId = titleView.getResId();
                // Picks the theme's icon name for this item's kind. Unknown kinds leave resName
                // null.
                switch (titleView.getIconKind()) {
                    case 0:
                        resName = config.tabIcon;
                        break;
                    case 1:
                        resName = config.tabIconSelected;
                        break;
                    case 2:
                        resName = config.tabIconPressed;
                        break;
                    case 3:
                        resName = config.iconSet.activeIcon;
                        break;
                    case 4:
                        resName = config.iconSet.inactiveIcon;
                        break;
                    default:
                        break;
                }
                // Items with no icon name or no resource id keep their current icon. Otherwise the
                // provider gets the theme name, the icon name and the id.
                if (resName == null || resId == -1)
                {
                    continue;
                }
                titleView.setTitleImage(DrawableProvider.getInstance().getDrawable(themeName, resName, resId));
            }

        }
    }

    /**
     * Fades the titles by scroll position and moves the indicator. For position 1 and offset 0.25,
     * item 1 gets alpha 0.25, item 2 gets 0.75, every other item gets 1, and the indicator moves
     * to percent 1.25.
     */
    public void onPageScrolled(int position, float positionOffset) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TitleItemView) {
                TitleItemView titleView = (TitleItemView) child;
                if (i == position) {
                    titleView.setTitleAlpha(positionOffset);
                } else if (i == position + 1) {
                    // For offsets from 0 to 1 this is just 1 - offset; Math.abs keeps the result
                    // from going negative.
                    titleView.setTitleAlpha(Math.abs(1 - positionOffset));
                } else {
                    titleView.setTitleAlpha(1);
                }
            }
        }

        setPercent(position + positionOffset);
    }

    /**
     * Tells every TitleItemView whether it is the one at the given position.
     */
    public void setTitleItemSelected(int position) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TitleItemView) {
                ((TitleItemView) child).setTitleSelected((position == i));
            }
        }
    }

    public interface TitleItemClickListener {
        public void onTitleItemClick(TitleItemView titleItemView);
    }

    public void setCallback(TitleItemClickListener callback) {
        clickListener = callback;
    }

    @Override
    public void onClick(View view)
    {
        // Taps are dropped while no callback is set, and only TitleItemView views are reported.
        if (clickListener == null)
        {
            return;
        }
        if (view instanceof TitleItemView ) {
            clickListener.onTitleItemClick((TitleItemView) view);
        }
    }
}
