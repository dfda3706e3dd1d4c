package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Card implementation backed by RoundRectDrawable; every accessor below reads the card background
 * back as that type.
 */
public class RoundRectCardImpl implements CardViewImpl {

    private final RectF rect = new RectF();

    @Override
    public void initStatic() {
        // The helper goes into a static field, so the last instance to call this owns the rect
        // every RoundRectDrawable draws with. That rect is reused on each draw, not allocated.
        RoundRectDrawable.roundRectHelper = new RoundRectDrawable.RoundRectHelper() {
            @Override
            public void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                float diameter = cornerRadius * 2;
                // Distance between opposite corner centers. The -1 cancels the half pixel added to
                // the radius on each side: bounds 100x60 with radius 8 put the centers at 8.5 and
                // 91.5, which is 83 apart.
                float innerWidth = bounds.width() - diameter - 1;
                float innerHeight = bounds.height() - diameter - 1;
                // Radii under one pixel skip the arcs and the edge strips.
                if (cornerRadius >= 1) {
                    // increment the radius by half a pixel
                    float roundRectRadius = cornerRadius + .5f;
                    rect.set(-roundRectRadius, -roundRectRadius, roundRectRadius, roundRectRadius);
                    // draw the four corner arcs, rotating the canvas between them
                    int saved = canvas.save();
                    canvas.translate(bounds.left + roundRectRadius, bounds.top + roundRectRadius);
                    canvas.drawArc(rect, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(rect, 180, 90, true, paint);
                    canvas.translate(innerHeight, 0);
                    canvas.rotate(90);
                    canvas.drawArc(rect, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(rect, 180, 90, true, paint);
                    // Restores exactly the state saved above, undoing all three rotations
                    // together.
                    canvas.restoreToCount(saved);
                    //draw top and bottom pieces
                    canvas.drawRect(bounds.left + roundRectRadius - 1f, bounds.top,
                            bounds.right - roundRectRadius + 1f, bounds.top + roundRectRadius,
                            paint);
                    // Both strips reach one pixel into the arcs on each side so no gap shows where
                    // they meet.
                    canvas.drawRect(bounds.left + roundRectRadius - 1f,
                            bounds.bottom - roundRectRadius,
                            bounds.right - roundRectRadius + 1f, bounds.bottom, paint);
                }
                // center
                canvas.drawRect(bounds.left, bounds.top + cornerRadius, bounds.right,
                        bounds.bottom - cornerRadius, paint);
            }
        };
    }

    @Override
    public void initialize(CardViewDelegate cardView, Context context, ColorStateList backgroundColor
            , float radius, float elevation, float maxElevation) {
        // The background must be set on the card before updatePadding, which reads it back through
        // getDrawable.
        RoundRectDrawable background = createBackground(context, backgroundColor, radius,
                elevation, maxElevation);
        background.setAddPaddingForCorners(cardView.getUseCompatPadding());
        cardView.setCardBackground(background);
        updatePadding(cardView);
    }

    private RoundRectDrawable createBackground(Context context,
                                               ColorStateList backgroundColor, float radius,
                                               float elevation, float maxElevation) {
        return new RoundRectDrawable(context.getResources(), backgroundColor, radius,
                elevation, maxElevation);
    }

    public void updatePadding(CardViewDelegate cardView) {
        Rect shadowPadding = new Rect();
        getDrawable(cardView).getShadowPadding(shadowPadding);
        // Minimum size is rounded up so a fractional shadow still fits; 40.2 becomes 41.
        cardView.setMinWidthHeightInternal((int) Math.ceil(getMinWidth(cardView)),
                (int) Math.ceil(getMinHeight(cardView)));
        cardView.setShadowPadding(shadowPadding.left, shadowPadding.top,
                shadowPadding.right, shadowPadding.bottom);
    }

    @Override
    public void onCompatPaddingChanged(CardViewDelegate cardView) {
        getDrawable(cardView).setAddPaddingForCorners(cardView.getUseCompatPadding());
        updatePadding(cardView);
    }

    @Override
    public void setBackgroundColor(CardViewDelegate cardView, ColorStateList color) {
        getDrawable(cardView).setColor(color);
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewDelegate cardView) {
        return getDrawable(cardView).getColor();
    }

    @Override
    public void setRadius(CardViewDelegate cardView, float radius) {
        getDrawable(cardView).setRadius(radius);
        updatePadding(cardView);
    }

    @Override
    public float getRadius(CardViewDelegate cardView) {
        return getDrawable(cardView).getRadius();
    }

    @Override
    public void setElevation(CardViewDelegate cardView, float elevation) {
        // Unlike setRadius and setMaxElevation, this does not recompute padding.
        getDrawable(cardView).setShadowSize(elevation);
    }

    @Override
    public float getElevation(CardViewDelegate cardView) {
        return getDrawable(cardView).getShadowSize();
    }

    @Override
    public void setMaxElevation(CardViewDelegate cardView, float maxElevation) {
        getDrawable(cardView).setMaxShadowSize(maxElevation);
        updatePadding(cardView);
    }

    @Override
    public float getMaxElevation(CardViewDelegate cardView) {
        return getDrawable(cardView).getMaxShadowSize();
    }

    @Override
    public float getMinWidth(CardViewDelegate cardView) {
        return getDrawable(cardView).getMinWidth();
    }

    @Override
    public float getMinHeight(CardViewDelegate cardView) {
        return getDrawable(cardView).getMinHeight();
    }

    private RoundRectDrawable getDrawable(CardViewDelegate cardView) {
        // Throws ClassCastException if the card background is any other drawable.
        return (RoundRectDrawable) cardView.getCardBackground();
    }

    @Override
    public void onPreventCornerOverlap(CardViewDelegate cardView) {
    }
}
