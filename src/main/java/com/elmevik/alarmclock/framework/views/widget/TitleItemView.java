/*
 * Builds one tab item: a 24-unit icon centred above a single-line, all-caps title, placed in the
 * middle of a ripple layout. The title's color and alpha are kept in fields, and updateTextStyle
 * reapplies both whenever either changes. The icon's resource id and an icon kind are stored so
 * that TitleLayout.bindConfig can later swap in a themed icon for the same slot.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;

import unnamed.ScreenUtils;

public class TitleItemView extends RippleRelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private int textColor;

    /**
     * Only stored and returned here; what the index means is up to the caller.
     */
    private int tagIndex = 0;
    private float titleAlpha;
    private float alphaRatio = 0.5f;
    /**
     * -1 means no icon was set by resource id, and TitleLayout.bindConfig then skips this item
     * when applying themed icons.
     */
    private int resId = -1;
    /**
     * Chooses which themed icon name TitleLayout.bindConfig uses: 0 to 4 map to the tab, selected,
     * pressed, active and inactive names. Any other value leaves the icon unchanged.
     */
    private int iconKind;

    public TitleItemView(Context context) {
        this(context, null);
    }

    /**
     * Builds the icon and title views, so an item inflated from a layout has them too.
     */
    public TitleItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dp(24), ScreenUtils.dp(24));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(iconView, params);

        titleView = new TextView(context);
        // TextView.setTextSize(float) takes scaled pixels, so this is 10sp.
        titleView.setTextSize(10);

        titleView.setMaxLines(1);
        titleView.setAllCaps(true);

        textColor = getResources().getColor(R.color.nav_text_sel);
        // The title starts fully transparent until setTitleAlpha is called, for example by
        // TitleLayout.onPageScrolled.
        titleAlpha = 0;
        // Must run after titleView exists, because it writes straight into it.
        updateTextStyle();
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;

        textParams.topMargin = ScreenUtils.dp(4);
        contentLayout.addView(titleView, textParams);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Centres the icon-and-title column inside this item.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentLayout, layoutParams);
    }

    public void setTagIndex(int index)
    {
        tagIndex = index;
    }

    public int getTagIndex()
    {
        return tagIndex;
    }

    /**
     * Takes a view alpha from 0 (invisible) to 1 (opaque) and applies it together with the current
     * text color.
     */
    public void setTitleAlpha(float alpha)
    {
        titleAlpha = alpha;
        updateTextStyle();
    }

    public void setTitleSelected(boolean selected)
    {
    }

    /**
     * Applies the new color at once and keeps the current title alpha.
     */
    public void setTextStyle(int color, float alpha)
    {
        textColor = color;
        alphaRatio = alpha;
        updateTextStyle();
    }

    /**
     * Also records the id, so later themed lookups can pass it to the drawable provider as the
     * fallback resource.
     */
    public void setTitleImage(int resId)
    {
        this.resId = resId;
        iconView.setImageResource(resId);
    }

    /**
     * Leaves resId as it was, so a later bindConfig still works from the last id that was set.
     */
    public void setTitleImage(Drawable drawable)
    {
        iconView.setImageDrawable(drawable);
    }

    public void setText(String text)
    {
        titleView.setText(text);
    }

    private void updateTextStyle()
    {
        titleView.setTextColor(textColor);
        titleView.setAlpha(titleAlpha);
    }

    public int getResId() {
        return resId;
    }

    public int getIconKind() {
        return iconKind;
    }

    public void setIconKind(final int iconKind) {
        this.iconKind = iconKind;
    }
}
