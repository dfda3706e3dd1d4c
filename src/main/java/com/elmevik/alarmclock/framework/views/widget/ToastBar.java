/*
 * Fades a RelativeLayout: each setter turns its input v into view alpha 1 - v and ignores a repeat
 * of its own last value.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ToastBar extends RelativeLayout {

    /**
     * The -1 start values make the first call with any value from 0 to 1 take effect.
     */
    private float alpha = -1f;
    private float offsetX = -1f;

    public ToastBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToastAlpha(float toastAlpha)
    {
       if (alpha == toastAlpha)
       {
           return;
       }
       alpha = toastAlpha;
       // An input of 0.3 gives alpha 0.7.
       ViewCompat.setAlpha(this, 1f - toastAlpha);

    }

    public void setOffestX(float offsetX)
    {
        if (this.offsetX == offsetX)
        {
            return;
        }
        this.offsetX = offsetX;
        // Writes the same alpha property as setToastAlpha, so whichever setter runs last decides
        // the opacity.
        ViewCompat.setAlpha(this, 1f - offsetX);
    }
}
