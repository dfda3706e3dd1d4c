package com.elmevik.alarmclock.framework.views.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.HomeFragment;

/**
 * Root of the home page: the tabs and the pager, the preset panel, the add button and the menu
 * over them. FrameLayout, because the add button and the preset panel take FrameLayout
 * parameters.
 */
public class HomeView extends FrameLayout {

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A page's list moved: the add button stays out of the way while the list is scrolled away
     * from its top. mode names the page's list (1003 the calendar's).
     */
    public static void notifyScrollChanged(HomeFragment fragment, int mode, RecyclerView list) {
        if (fragment == null || list == null) {
            return;
        }
        fragment.onListScrolled(list.canScrollVertically(-1));
    }
}
