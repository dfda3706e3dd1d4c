/*
 * Builds a vertical single-choice list from strings, one ripple row per item with the text on the
 * left and a checkbox on the right. The item equal to selected starts checked. The listener is
 * called at once when a checkbox becomes checked, and after 200 ms when a row is tapped. The check
 * drawable and the checkbox visibility are read while setItems runs, so they must be set before
 * it. The listener is read at event time.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;

import java.util.List;

import unnamed.DelayedTaskRunner;
import unnamed.ScreenUtils;

public class RadioView extends LinearLayout {

    private ItemSelectListener mItemSelectListener = null;
    /**
     * 0 means the bundled widget_radiobutton drawable is used.
     */
    private int mCheckDrawableInt = 0;
    private boolean mIsShowCheckBox = true;

    public RadioView(Context context) {
        super(context);
    }

    public RadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmCheckDrawableInt(int drawableRes) {
        mCheckDrawableInt = drawableRes;
    }

    /**
     * Rows are appended to any existing children; earlier rows are not removed, so a second call
     * adds a second set.
     */
    public void setItems(final List<String> items, String selected) {
        setOrientation(VERTICAL);
        for (final String item : items) {
            RippleRelativeLayout item_ly = new RippleRelativeLayout(getContext());
            TextView item_text = new TextView(getContext());
            CheckBox item_box = new CheckBox(getContext());
            if (mCheckDrawableInt == 0) {
                item_box.setButtonDrawable(getContext().getResources().getDrawable(R.drawable.widget_radiobutton));
            } else {
                item_box.setButtonDrawable(getContext().getResources().getDrawable(mCheckDrawableInt));
            }
            // This listener is attached before setChecked, so if a listener is already registered,
            // the initially selected item reports itself during setItems.
            item_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mItemSelectListener != null && isChecked) {
                        // indexOf returns the first match, so duplicate strings all report the
                        // first position.
                        mItemSelectListener.onItemSelected(item, items.indexOf(item));
                    }
                }
            });

            // A null selected leaves every box unchecked. With duplicate strings, every copy equal
            // to selected is checked.
            if (selected != null && selected.equals(item)) {
                item_box.setChecked(true);
            } else {
                item_box.setChecked(false);
            }
            item_box.setVisibility(mIsShowCheckBox ? View.VISIBLE : View.GONE);

            item_text.setTextSize(16f);
            item_text.setTextColor(0xff454545);
            item_text.setText(item);
            item_text.setGravity(Gravity.CENTER_VERTICAL);   //设置 textview 竖直居中
            item_text.setMaxLines(2);//最多显示两行
            item_text.setMaxWidth(ScreenUtils.dp(200));


            // The views are added before their layout params are cast. addView supplies
            // RelativeLayout params; before that, getLayoutParams returns null.
            item_ly.addView(item_text);
            item_ly.addView(item_box);
            ((RelativeLayout.LayoutParams) item_text.getLayoutParams()).height = ScreenUtils.dp(56);
            ((RelativeLayout.LayoutParams) item_text.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
            ((RelativeLayout.LayoutParams) item_text.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout.LayoutParams) item_text.getLayoutParams()).setMargins(ScreenUtils.dp(24), 0, 0, 0);//设置文本 的安全距离 

            ((RelativeLayout.LayoutParams) item_box.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) item_box.getLayoutParams()).setMargins(0, 0, ScreenUtils.dp(24), 0);//设置 checkbox 的安全距离 
            ((RelativeLayout.LayoutParams) item_box.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

            addView(item_ly);

            // The ripple color comes from the shared pressed-state color resource.
            item_ly.getEffect().setColor(getContext().getResources().getColor(R.color.common_press_state));
            item_ly.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A row tap does not change the checkbox; it only reports the item, 200 ms
                    // later, and only if a listener is set when the delay ends.
                    DelayedTaskRunner.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mItemSelectListener != null) {
                                mItemSelectListener.onItemSelected(item, items.indexOf(item));
                            }
                        }
                    }, 200L);
                }
            });

        }
    }

    public void setIsShowCheckBox(boolean isShow) {
        mIsShowCheckBox = isShow;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    /**
     * Receives the tapped or newly checked string and its position in the list given to setItems.
     */
    public interface ItemSelectListener {
        void onItemSelected(String item, int pos);
    }
}
