package com.elmevik.alarmclock.framework.views.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.widget.MainAddButton;
import com.elmevik.alarmclock.framework.views.widget.MenuLayout;
import com.elmevik.alarmclock.framework.views.widget.TitleLayout;

import unnamed.ConfiguredItem;
import unnamed.DrawableProvider;
import unnamed.ThemeManager;

/**
 * Root of the main activity: the themed background, the home, editor and ringtone containers, a
 * touch block under the editor, the navigation bar mask and the loading view. The menu and the
 * preset panel live in the home page and are looked up when needed.
 */
public class RootView extends FrameLayout {

    private BackgroundView backgroundView;
    private View interceptView;
    private View editContainer;
    private View ringtoneContainer;
    private View navMaskView;
    private View loadingView;
    /** Theme package whose background is shown. */
    private String backgroundTheme;

    public RootView(Context context) {
        this(context, null);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = (BackgroundView) findViewById(R.id.main_background);
        interceptView = findViewById(R.id.main_intercept);
        editContainer = findViewById(R.id.fragment_edit);
        ringtoneContainer = findViewById(R.id.fragment_ringtone);
        navMaskView = findViewById(R.id.main_nav_mask);
        loadingView = findViewById(R.id.loading_view);
    }

    /**
     * Applies the current theme to the background, the menu, the tabs and the add button. An
     * animated refresh (a theme change) reveals the background again.
     */
    public void refresh(boolean animate) {
        updateBackground(animate, animate);
        ConfiguredItem item = ThemeManager.getInstance().getConfiguredItem();
        MenuLayout menu = (MenuLayout) findViewById(R.id.menu_layout);
        if (menu != null) {
            menu.applyTheme(item);
        }
        TitleLayout title = (TitleLayout) findViewById(R.id.home_tabs);
        if (title != null) {
            title.bindConfig(item);
        }
        MainAddButton addButton = (MainAddButton) findViewById(R.id.home_add_button);
        if (addButton != null) {
            addButton.applyConfig(item);
        }
    }

    /**
     * Loads the current theme's background; it is reloaded only when the theme changed since
     * the last load, or with force.
     */
    public void updateBackground(boolean animate, boolean force) {
        String theme = ThemeManager.getInstance().themeName;
        if (!force && TextUtils.equals(theme, backgroundTheme)) {
            return;
        }
        Drawable drawable = DrawableProvider.getInstance().getDrawable(theme, "main_background",
                R.drawable.main_background);
        if (drawable == null) {
            return;
        }
        backgroundTheme = theme;
        if (animate) {
            backgroundView.reveal(drawable);
        } else {
            backgroundView.setBackground(drawable);
        }
    }

    public void setNavMaskHeight(int height) {
        ViewGroup.LayoutParams lp = navMaskView.getLayoutParams();
        lp.height = height;
        navMaskView.setLayoutParams(lp);
    }

    /**
     * Closes the open menu or preset panel; true when one was open.
     */
    public boolean handleBackPressed() {
        MenuLayout menu = (MenuLayout) findViewById(R.id.menu_layout);
        if (menu != null && menu.isShown()) {
            menu.hide();
            return true;
        }
        SceneView sceneView = (SceneView) findViewById(R.id.scene_view);
        return sceneView != null && sceneView.hide();
    }

    public void setLoadingView(boolean visible) {
        loadingView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The ringtone picker opens over everything. */
    public void show() {
        ringtoneContainer.setVisibility(VISIBLE);
    }

    /** The ringtone picker closes once it has faded out. */
    public void hide() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ringtoneContainer.setVisibility(GONE);
            }
        }, 300);
    }

    /** Closes the menu and the preset panel before a navigation. */
    public void reset() {
        MenuLayout menu = (MenuLayout) findViewById(R.id.menu_layout);
        if (menu != null) {
            menu.hide();
        }
        SceneView sceneView = (SceneView) findViewById(R.id.scene_view);
        if (sceneView != null) {
            sceneView.hide();
        }
    }

    /** Blocks touches to the home page while the editor is open. */
    public void setInterceptVisible(boolean visible) {
        interceptView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Whether the editor's page is showing. */
    public boolean getVisibleOfEditView() {
        if (editContainer.getVisibility() != VISIBLE || !(editContainer instanceof ViewGroup)) {
            return false;
        }
        ViewGroup container = (ViewGroup) editContainer;
        return container.getChildCount() > 0 && container.getChildAt(0).getVisibility() == VISIBLE;
    }
}
