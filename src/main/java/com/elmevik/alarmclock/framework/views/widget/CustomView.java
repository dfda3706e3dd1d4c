/*
 * Plain View subclass with no added behavior; both constructors pass straight to View.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomView extends View {

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomView(Context context) {
        super(context);
    }
}
