/*
 * Floating add button that inflates a layout holding a RippleImageView, forwards its clicks to a
 * listener, and applies theme drawables and ripple color from a ConfiguredItem. show and hide
 * animate this container's y between a resting spot and the offset from ScreenUtils. The shown
 * flag decides what the animator callbacks do, and toggleRotation turns the container while it is
 * shown.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleImageView;

import unnamed.ConfiguredItem;
import unnamed.DrawableProvider;
import unnamed.ScreenUtils;
import unnamed.ThemeConfig;

public class MainAddButton extends FrameLayout implements Animator.AnimatorListener, View.OnClickListener {

  private RippleImageView addButton;

  /**
   * Starts shown, as laid out, so show() does nothing until hide() has run.
   */
  private boolean shown = true;

  private boolean isRotated = false;

  private OnClickListener clickListener;

  public MainAddButton(Context context) {
    this(context, null);
  }

  public MainAddButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_add_btn, this);

    addButton = (RippleImageView) findViewById(R.id.btn_add);
    addButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cs_ic_main_float_plus));
    // On RippleImageView this also makes the drawable the ripple mask.
    addButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cs_bg_main_float));
    addButton.setOnClickListener(this);
  }

  public void setClickListener(OnClickListener listener) {
    this.clickListener = listener;
  }

  public void applyConfig(ConfiguredItem configuredItem) {
    // A null item keeps the current look; a non-null item is expected to carry a config.
    if (configuredItem == null) {
      return;
    }
    String themeId = configuredItem.getKey();
    ThemeConfig config = configuredItem.getConfig();
    int color = config.rippleColor;
    addButton.setBackgroundDrawable(DrawableProvider.getInstance().getDrawable(themeId, config.backgroundResId));
    addButton.setImageDrawable(DrawableProvider.getInstance().getDrawable(themeId, config.iconResId));
    addButton.getEffect().setColor(color);
  }

  public void show() {
    if (shown) {
      return;
    }

    shown = true;

    float offset = ScreenUtils.getScreenOffset();
    int addBtnHeight = getHeight();
    // Puts the bottom edge at the offset: with offset 1800 and height 150, y becomes 1650. hide
    // moves y to the offset itself, placing the top edge there.
    float shownOffset = offset - addBtnHeight;
    // The listener stays on this view's animator, so rotation animations call it too; both
    // callbacks act on shown, which is true whenever a rotation runs, so they then only keep the
    // button visible.
    animate().y(shownOffset).setDuration(200).setListener(this).start();
  }

  public void hide() {
    if (!shown) {
      return;
    }

    shown = false;

    float offset = ScreenUtils.getScreenOffset();
    animate().y(offset).setDuration(200).setListener(this).start();
  }

  /**
   * Acts only while shown and switches between 0 and -45 degrees.
   */
  public void toggleRotation() {
    if (!shown) {
      return;
    }

    if (isRotated) {
      animate().rotation(0).setDuration(200).start();
    } else {
      animate().rotation(-45).setDuration(200).start();
    }
    isRotated = !isRotated;
  }

  public int [] getAddBtnInfo() {
    int []info = {0,0};
    if (null != addButton) {
      addButton.getLocationOnScreen(info);
      // Overwrites the screen x, so the result is {height, screen y of the top edge}, or {0, 0}
      // without a button.
      info[0] = addButton.getHeight();
    }
    return info;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    if (shown) {
      setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Tested when the slide ends, so a show requested before then keeps the button from going
    // GONE.
    if (!shown) {
      setVisibility(View.GONE);
    }
  }

  @Override
  public void onAnimationCancel(Animator animation) {

  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }

  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }
}
