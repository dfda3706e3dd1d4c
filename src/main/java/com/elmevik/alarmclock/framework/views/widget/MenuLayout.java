/*
 * A drop-down menu panel with bedside, settings and feedback entries. Each entry click, and a
 * click on the panel itself, first passes a shared click throttle. The matching action then runs
 * after a 200 ms delay, and the panel hides. applyTheme restyles the background, the label colors
 * and the icons from a theme item. All view fields are assigned in onFinishInflate, so applyTheme
 * must not be called before inflation finishes.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.module.activity.SettingsActivity;

import unnamed.ConfiguredItem;
import unnamed.DelayedTaskRunner;
import unnamed.DrawableProvider;
import unnamed.EventTracker;
import unnamed.FeedbackLauncher;
import unnamed.IntentBuilder;
import unnamed.ClickThrottle;
import unnamed.ThemeConfig;
import unnamed.ThemeManager;

/**
 * setBackgroundDrawable, used for the themed panel background, is a deprecated View method.
 */
@SuppressWarnings({"deprecation"})
public class MenuLayout extends FrameLayout implements View.OnClickListener {

    private View contentView;
    private ImageView bedsideIcon;
    private TextView bedsideLabel;
    private ImageView settingIcon;
    private TextView settingLabel;
    private ImageView feedbackIcon;
    private TextView feedbackLabel;
    private String mode = "2";
    
    public MenuLayout(Context context) {
        this(context, null);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id looked up here must exist in the inflated layout; a missing item id makes the
        // setOnClickListener call throw a NullPointerException.
        contentView = findViewById(R.id.menu_content);
        bedsideIcon = (ImageView) findViewById(R.id.menu_img_bedside);
        bedsideLabel = (TextView) findViewById(R.id.menu_txt_bedside);
        findViewById(R.id.menu_item_bedside).setOnClickListener(this);
        settingIcon = (ImageView) findViewById(R.id.menu_img_setting);
        settingLabel = (TextView) findViewById(R.id.menu_txt_setting);
        findViewById(R.id.menu_item_setting).setOnClickListener(this);
        feedbackIcon = (ImageView) findViewById(R.id.menu_img_feedback);
        feedbackLabel = (TextView) findViewById(R.id.menu_txt_feedback);
        findViewById(R.id.menu_item_feedback).setOnClickListener(this);

        // The panel routes its own clicks to the same handler. Their id matches none of the three
        // item cases, so a tap on the panel only hides the menu.
        setClickable(true);
        setOnClickListener(this);
    }

    // A null item is ignored and leaves the current look unchanged. Each image lookup pairs the
    // ThemeManager theme name and the theme's asset with a bundled drawable resource for that
    // slot.
    public void applyTheme(ConfiguredItem item) {
        if (item == null) {
            return;
        }
        String themeApp = ThemeManager.getInstance().themeName;
        ThemeConfig themConfig = item.getConfig();

        contentView.setBackgroundDrawable(
                DrawableProvider.getInstance().getDrawable(themeApp, themConfig.menu.background, R.drawable.drawer_background));

        // One text color from the theme's menu section is shared by all three labels.
        int color = themConfig.menu.textColor;
        bedsideLabel.setTextColor(color);
        settingLabel.setTextColor(color);
        feedbackLabel.setTextColor(color);

        bedsideIcon.setImageDrawable(
                DrawableProvider.getInstance().getDrawable(themeApp, themConfig.menu.bedsideIcon, R.drawable.cs_ic_menu_bedside));
        settingIcon.setImageDrawable(
                DrawableProvider.getInstance().getDrawable(themeApp, themConfig.menu.settingIcon, R.drawable.cs_ic_menu_setting));
        feedbackIcon.setImageDrawable(
                DrawableProvider.getInstance().getDrawable(themeApp, themConfig.menu.feedbackIcon, R.drawable.cs_ic_menu_feedback));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // isShown is also false when an ancestor is hidden; in that case the visibility is left
        // untouched.
        if (!isShown()) {
            return;
        }
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(final View view) {
        // A click the throttle rejects is dropped completely: no action runs and the panel is not
        // hidden.
        if (!ClickThrottle.getInstance().tryAcquire()) {
            return;
        }
        // The id is copied into a final local because the Runnable reads it about 200 ms later.
        final int viewId = view.getId();
        DelayedTaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (viewId) {
                    case R.id.menu_item_bedside:
                        openBedside();
                        break;
                    case R.id.menu_item_setting:
                        openSettings();
                        break;
                    case R.id.menu_item_feedback:
                        openFeedback();
                        break;
                    default:
                        break;
                }
                // This runs after any branch, including the default, so every accepted click ends
                // with the panel hidden.
                hide();
            }
        }, 200L);
    }

    private void openBedside() {
        // The screen saver is started with the application context rather than this view's
        // context, and is tagged with the "setting" source string.
        IntentBuilder.startScreenSaver(MainApp.getInstance().getApplicationContext(), "setting");
    }

    private void openSettings() {
        // The activity is launched from the view's own context, and the event is logged only after
        // startActivity returns without throwing.
        getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
        EventTracker.logHomeMoreSetting();
    }

    @SuppressWarnings("deprecation")
    private void openFeedback() {
        FeedbackLauncher.launch(getContext());

        EventTracker.logHomeMoreFeedback();
    }
}
