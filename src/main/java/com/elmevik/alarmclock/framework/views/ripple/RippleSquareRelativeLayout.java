/*
 * Ripple RelativeLayout that measures its height under the same constraint as its width.
 */
package com.elmevik.alarmclock.framework.views.ripple;

import android.content.Context;
import android.util.AttributeSet;

public class RippleSquareRelativeLayout extends RippleRelativeLayout {
   
    public RippleSquareRelativeLayout(Context context) {
        super(context);
    }

    public RippleSquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width spec of 300px, the height spec is also exactly 300px, giving a
        // square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
