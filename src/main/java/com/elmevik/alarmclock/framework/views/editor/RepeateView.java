/*
 * Edits the repeat rule of the alarm at editIndex inside the shared editor frame. A switch turns
 * repeating on or off, a row of day labels picks weekdays, and a row of every-day, month and year
 * labels picks a date-based rule. setupContent builds both rows through buildRepeatLayout, and the
 * switch state set at the end of that build needs repeatSwitch to exist already, so
 * setupDescription must have run first. Every label click runs in a Runnable passed to
 * DelayedTaskRunner.runDelayed, updates the highlight and selectedDays together, and then encodes
 * selectedDays with TimeUtils.toRepeatBits into the query's day set.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleTextView;
import com.elmevik.alarmclock.framework.views.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import unnamed.AlarmEvent;
import unnamed.AlarmGroups;
import unnamed.AlarmQuery;
import unnamed.DayOfMonthRecurrence;
import unnamed.DelayedTaskRunner;
import unnamed.RepeatLabels;
import unnamed.RepeatSet;
import unnamed.ScreenUtils;
import unnamed.TimeUtils;

/**
 * Works on the AlarmEvent at editIndex in the inherited items list, using EditorView's part
 * accessors and inflater.
 */
public class RepeateView extends EditorView {
  /**
   * Holds displayed label texts, not indices. TimeUtils.toRepeatBits turns them into the stored day
   * string, so two labels with equal text count as one.
   */
  private List<String> selectedDays = new ArrayList<>();
  private SwitchButton repeatSwitch = null;
  /**
   * Day-set code that is put back into a new RepeatSet when the switch is turned on; setupContent
   * loads it and turning the switch off refreshes it from the query.
   */
  private int savedRepeatCode = 0;
  /**
   * Date of the edited query, captured in setupTitle and written back when the switch is turned on
   * and the restored repeat set has type 4.
   */
  private int savedYear = 0;
  private int savedMonth = 0;
  private int savedDay = 0;
  /**
   * Weekday row and group row built by buildRepeatLayout; both are null until then and are
   * replaced on each build.
   */
  private LinearLayout repeatLayout = null;
  private RelativeLayout dateRepeatLayout = null;
  boolean layoutReady = true;
  /**
   * When false, setRepeateLayoutVisibility keeps the date row hidden whatever visibility is asked
   * for.
   */
  boolean showDateRepeate = false;
  /**
   * When true, buildRepeatLayout adds a 1 dp divider with an 8 dp top margin under the rows.
   */
  boolean showBottomLine = false;
  /**
   * Subtracted from ScreenUtils.screenWidth to size the content row in setupContent; the day label
   * spacing derives from that width, so a change made after setupContent has no effect on the
   * built row.
   */
  int contentOffset = ScreenUtils.dp(88);

  public RepeateView(Context context) {
    super(context);
  }

  public RepeateView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RepeateView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Zeroes every margin of the content view; the cast requires the content view to sit in a
   * LinearLayout.
   */
  public void setTitleFunctionVisibility(int visibility) {
    getCommonContent().setVisibility(visibility);
    ((LinearLayout.LayoutParams) getContentView().getLayoutParams()).setMargins(0,0,0,0);
  }

  /**
   * Does nothing until setupDescription has created the switch.
   */
  public void setSwitchButtonState(boolean state) {
    if (repeatSwitch != null) {
      repeatSwitch.setChecked(state);
    }
  }

  /**
   * Read only by setRepeateLayoutVisibility, so it takes effect on the next visibility change.
   */
  public void setmIsShowDateRepeate(boolean mIsShowDateRepeate) {
    this.showDateRepeate = mIsShowDateRepeate;
  }

  public void setIsShowBottomLine(boolean isShowBottomLine) {
    this.showBottomLine = isShowBottomLine;
  }

  public void setContentOffset(int contentOffset) {
    this.contentOffset = contentOffset;
  }

  @Override
  public void setupIcon() {
    ImageView ivRepeat = (ImageView) getEventIcon();
    if (ivRepeat != null) {
      ivRepeat.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_repeat));
    }
  }

  @Override
  public void setupTitle() {
    // Besides the title, captures the query's year, month and day so the switch can restore them
    // after being turned off; the divider is hidden even when there is no item at editIndex.
    TextView tvTitle = (TextView) getEventTitle();
    if (tvTitle != null && items != null && items.size() > editIndex) {
      tvTitle.setText(getContext().getResources().getString(R.string.repeate_setting_title));
      tvTitle.setTextSize(16);
      getEventTitle().setVisibility(VISIBLE);
      getTitleView().setVisibility(GONE);

      AlarmEvent item = items.get(editIndex);
      savedYear = item.query.getYear();
      savedMonth = item.query.getMonth();
      savedDay = item.query.getDay();
    }
    getDivider().setVisibility(View.GONE);
  }

  @Override
  public void setupContent() {
    FrameLayout layout = (FrameLayout) getContentView();
    // Disabling clipping on the content view and its parent lets child views draw beyond their own
    // bounds.
    layout.setClipChildren(false);
    ViewGroup parent = (ViewGroup) layout.getParent();
    parent.setClipChildren(false);

    if (items != null && items.size() > editIndex) {
      LinearLayout ll = new LinearLayout(getContext());
      ll.setClipChildren(false);

      if (layout != null) {
        layout.addView(ll);
        ll.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // The row width is the screen width minus contentOffset; for example, a 1080 px screen
        // with a 264 px offset gives 816 px, which buildRepeatLayout divides among the day labels.
        ll.getLayoutParams().width = ScreenUtils.screenWidth - contentOffset;
        // Only the top and bottom margins are zeroed; left and right are kept.
        int contentLeft = ((LinearLayout.LayoutParams)layout.getLayoutParams()).leftMargin;
        int contentRight = ((LinearLayout.LayoutParams)layout.getLayoutParams()).rightMargin;
        ((LinearLayout.LayoutParams)layout.getLayoutParams()).setMargins(contentLeft, 0, contentRight, 0);

        // Saved before building so that turning the switch on later can restore this code.
        savedRepeatCode = items.get(editIndex).query.getDays().getCode();
        // Must run before buildRepeatLayout because it can rewrite the label array passed in.
        localizeDayNames();

        buildRepeatLayout(RepeatLabels.shortDayNames, items.get(editIndex).query, ll);
      }
    }
  }

  @Override
  public void setupDescription() {
    FrameLayout descLayout = (FrameLayout) getDescLayout();
    if (descLayout != null) {
      // Inflated with a null parent and added to the description layout below, after the listener
      // is set.
      FrameLayout inflateLayout = (FrameLayout) inflater.inflate(R.layout.widget_switch_button, null);
      repeatSwitch = (SwitchButton) inflateLayout.findViewById(R.id.custom_swichbutton);
      repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          // Turning on shows the rows and rebuilds the repeat set from savedRepeatCode; for type 4
          // sets, the date saved in setupTitle is written back as well.
          if (repeatSwitch.isChecked()) {
            setRepeateLayoutVisibility(VISIBLE);
            items.get(editIndex).query.setRepeatSet(new RepeatSet(RepeateView.this.savedRepeatCode));
            if (items.get(editIndex).query.getRepeatSet().getType() == 4) {
              items.get(editIndex).query.setYear(savedYear);
              items.get(editIndex).query.setMonth(savedMonth);
              items.get(editIndex).query.setDay(savedDay);
            }
          } else {
            // Turning off saves the current day code first, then replaces the repeat set with code
            // 0 and hides the rows; if the new set has type 4, the date becomes today, with
            // Calendar's 0-based month made 1-based.
            if (items != null && items.size() > editIndex) {
              savedRepeatCode = items.get(editIndex).query.getDays().getCode();
              items.get(editIndex).query.setRepeatSet(new RepeatSet(0));
              if (items.get(editIndex).query.getRepeatSet().getType() == 4) {
                Calendar cl = Calendar.getInstance();
                items.get(editIndex).query.setYear(cl.get(Calendar.YEAR));
                items.get(editIndex).query.setMonth(cl.get(Calendar.MONTH) + 1);
                items.get(editIndex).query.setDay(cl.get(Calendar.DAY_OF_MONTH));
              }
            }
            setRepeateLayoutVisibility(GONE);
          }
        }
      });
      descLayout.addView(inflateLayout);

      //类型为 1 时隐藏开关。
      if (items.size() > editIndex && items.get(editIndex).query.getRepeatSet().getType() == 1) {
        inflateLayout.setVisibility(GONE);
      }
    }
  }

  /**
   * For any language other than English, overwrites the static RepeatLabels arrays with the
   * platform's short day names, ordered Monday to Sunday, so every reader of those arrays sees the
   * change. Index i maps to Calendar day numbers: i = 0 gives 2 (Monday), i = 5 gives 7 % 7 = 0,
   * corrected to 7 (Saturday), and i = 6 gives 8 % 7 = 1 (Sunday). Slots 7 and 8 of dayNames get
   * the every-month and every-year strings.
   */
  private void localizeDayNames() {
    Locale currentLocale = getResources().getConfiguration().locale;
    if (currentLocale.getLanguage().startsWith("en") == false) {
      for (int i = 0; i < 7; i++) {
        int day = (i + 2) % 7;
        if (day == 0) day = 7;
        RepeatLabels.shortDayNames[i] = DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORT);
        RepeatLabels.dayNames[i] = DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORT);
      }
      RepeatLabels.dayNames[7] = getContext().getString(R.string.alarm_every_month);
      RepeatLabels.dayNames[8] = getContext().getString(R.string.alarm_every_year);
    }
  }

  private void setRepeateLayoutVisibility(int visibility) {
    if (repeatLayout != null) {
      repeatLayout.setVisibility(visibility);
    }
    // With date repeat off the date row stays hidden. Otherwise it follows the visibility only for
    // repeat sets of date events (the kind of DATE_GROUP).
    if (!showDateRepeate) {
      dateRepeatLayout.setVisibility(GONE);
    } else {
      if (dateRepeatLayout != null && items.get(editIndex).query.getRepeatSet().getType() == AlarmGroups.DATE_GROUP.getKind()) {
        dateRepeatLayout.setVisibility(visibility);
      }
    }
  }

  /**
   * Clears the given layout and fills it top-down with the date row, the weekday row (one label
   * per entry of labels) and an optional divider, then highlights labels from query and sets the
   * switch. Label index i is passed to containsDay, so labels must follow the order of the day
   * bits. Returns the same layout it was given.
   */
  public View buildRepeatLayout(final String[] labels, final AlarmQuery query, LinearLayout layout) {
    layoutReady = true;
    layout.removeAllViews();
    layout.setOrientation(LinearLayout.VERTICAL);

    repeatLayout = new LinearLayout(getContext());
    dateRepeatLayout = new RelativeLayout(getContext());
    // handleSelection reads groupLabels by position: 0 is every day, 1 is month, 2 is year.
    final LinkedList<TextView> normalLabels = new LinkedList<>();
    final LinkedList<TextView> groupLabels = new LinkedList<>();

    layout.addView(dateRepeatLayout);
    dateRepeatLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    dateRepeatLayout.getLayoutParams().height = ScreenUtils.dp(44);
    dateRepeatLayout.setClipChildren(false);

    layout.addView(repeatLayout);
    repeatLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    repeatLayout.getLayoutParams().height = ScreenUtils.dp(44);
    repeatLayout.setClipChildren(false);

    int i = 0;
    for (final String label : labels) {
      RippleTextView tvDay = new RippleTextView(getContext());
      tvDay.getEffect().setColor(getResources().getColor(R.color.edit_press_state));
      normalLabels.add(tvDay);
      repeatLayout.addView(tvDay);
      tvDay.setTextColor(0xFF979797);
      tvDay.setTextSize(12);
      tvDay.setText(label);

      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvDay.getLayoutParams();

      tvDay.setGravity(Gravity.CENTER);
      params.weight = 1.0f;

      // Each label gets an equal share of the row width and is centred in it by equal margins; for
      // example, a 700 px row with 7 labels gives 100 px, and a 32 dp label of 64 px leaves a gap
      // of (100 - 64) / 2 = 18 px. The width was set by setupContent inside a FrameLayout, hence
      // the cast.
      final int maxWidth = ((FrameLayout.LayoutParams)layout.getLayoutParams()).width / labels.length;
      params.gravity = Gravity.CENTER;
      params.width = ScreenUtils.dp(32);
      params.height = ScreenUtils.dp(32);
      final int gap = (maxWidth - params.width) / 2;
      params.setMargins(gap,gap,gap,gap);

      tvDay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          DelayedTaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
              String tempday = ((TextView)view).getText().toString();
              // Toggles by text: a label whose text is in selectedDays is deselected, and any
              // other label is selected.
              boolean selected = selectedDays.contains(tempday);
              if (selected) {
                // For type 1 sets the last remaining day cannot be deselected; a toast is shown
                // and nothing is written.
                if (
                    items.size() > editIndex &&
                        items.get(editIndex).query.getRepeatSet().getType() == 1 &&
                        selectedDays.size() == 1
                   ) {
                  Toast.makeText(getContext(), getResources().getString(R.string.invalid_msg_addalarm_selecttime), Toast.LENGTH_SHORT).show();
                  return;
                } else {
                  setDayHighlight((TextView) view, true);
                }
              }
              else {
                setDayHighlight((TextView)view,false);
              }
              // Any weekday change clears the every-day, month and year labels.
              handleSelection(normalLabels, groupLabels, 1);
              if (query != null) {
                // The whole selection is re-encoded on each click; for type 1 sets the same bits
                // are copied into every item's days.
                query.getDays().setDays(TimeUtils.toRepeatBits(selectedDays, getContext()));
                if (query.getRepeatSet().getType() == 1) { // 类型为 1 时，同步更改所有项的星期
                  for (AlarmEvent event : items) {
                    event.query.getDays().setDays(TimeUtils.toRepeatBits(selectedDays, getContext()));
                  }
                }
              }
            }
          }, 200);
        }
      });

      // Initial highlight: label i is selected when the stored days contain day i.
      if (query != null && query.getDays().containsDay(i)) setDayHighlight(tvDay, false);

      i++;
    }

    // The group labels are placed left, centre and right in the date row.
    TextView regularLabel = createLabel(14, getResources().getColor(R.color.edit_text_sec), dateRepeatLayout);
    regularLabel.setText(getResources().getString(R.string.repeate_day));
    ((RelativeLayout.LayoutParams)regularLabel.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    TextView monthLabel = createLabel(14, getResources().getColor(R.color.edit_text_sec),dateRepeatLayout);
    monthLabel.setText(getResources().getString(R.string.repeate_month));
    ((RelativeLayout.LayoutParams)monthLabel.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
    TextView yearLabel = createLabel(14, getResources().getColor(R.color.edit_text_sec), dateRepeatLayout);
    yearLabel.setText(getResources().getString(R.string.repeate_year));
    ((RelativeLayout.LayoutParams)yearLabel.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    groupLabels.add(regularLabel);
    groupLabels.add(monthLabel);
    groupLabels.add(yearLabel);
    final View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        DelayedTaskRunner.runDelayed(new Runnable() {
          @Override
          public void run() {
            String tempday = ((TextView)view).getText().toString();
            // Same toggle rule as for the weekday labels, but through updateDayTextState, which
            // changes only the text colour and appends the text without a duplicate check.
            boolean statusSelected = selectedDays.contains(tempday);
            boolean stateNormal = false;
            if (statusSelected) {
              updateDayTextState((TextView) view, true);
            }
            else {
              updateDayTextState((TextView)view,false);
              stateNormal = true;
            }


            // Selecting every day replaces the list with that label plus, via handleSelection 2,
            // all weekday labels, which gives eight entries; deselecting it deselects every
            // weekday label.
            if (view == regularLabel) {
              if (stateNormal) {
                selectedDays.clear();
                selectedDays.add(regularLabel.getText().toString());
                handleSelection(normalLabels, groupLabels, 2);
              }
              else {
                for (TextView dayLabel : normalLabels) {
                  updateDayTextState(dayLabel, true);
                }
              }
            }
            else if (view == monthLabel) {
              // Month and year are exclusive: selecting one replaces the list with just its text
              // and clears the weekday labels and the other two group labels.
              if (stateNormal) {
                selectedDays.clear();
                selectedDays.add(monthLabel.getText().toString());
                handleSelection(normalLabels, groupLabels, 3);
              } else {
                selectedDays.remove(monthLabel.getText().toString());
              }
            }
            else if (view == yearLabel) {
              if (stateNormal) {
                selectedDays.clear();
                selectedDays.add(yearLabel.getText().toString());
                handleSelection(normalLabels, groupLabels, 4);
              } else {
                selectedDays.remove(yearLabel.getText().toString());
              }
            }

            if (query != null) {
              query.getDays().setDays(TimeUtils.toRepeatBits(selectedDays, getContext()));
            }
          }
        }, 200);
      }
    };
    regularLabel.setOnClickListener(clickListener);
    monthLabel.setOnClickListener(clickListener);
    yearLabel.setOnClickListener(clickListener);

    if (query != null && query instanceof DayOfMonthRecurrence) {
      // For day-of-month queries, a stored every-day, monthly or yearly code is shown by clicking
      // the matching group label, which goes through the same deferred toggle.
      if (query.getDays().getCode() == RepeatSet.EVERY_DAY) clickListener.onClick(regularLabel);
      else if (query.getDays().getCode() == RepeatSet.MONTHLY) clickListener.onClick(monthLabel);
      else if (query.getDays().getCode() == RepeatSet.YEARLY) clickListener.onClick(yearLabel);
    }

    if (showBottomLine) {
      ImageView ivLine = new ImageView(getContext());
      ivLine.setBackgroundColor(getContext().getResources().getColor(R.color.edit_press_state));
      layout.addView(ivLine);
      ivLine.getLayoutParams().height = ScreenUtils.dp(1);
      ivLine.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      ((LinearLayout.LayoutParams) ivLine.getLayoutParams()).setMargins(0, ScreenUtils.dp(8), 0, 0);
    }

    // Check if repeat is required for initial state.
    if (query != null && query.getDays().getCode() != 0) {
      // repeatSwitch comes from setupDescription and is used here without a null check; a non-zero
      // day code starts with the rows shown, and zero starts with them hidden.
      repeatSwitch.setChecked(true);
      setRepeateLayoutVisibility(VISIBLE);
    } else {
      repeatSwitch.setChecked(false);
      setRepeateLayoutVisibility(GONE);
    }

    return layout;
  }

  /**
   * flag true deselects (clears the background, drops the text from selectedDays, greys it); false
   * selects (sets the background, adds the text once, turns it white).
   */
  private void setDayHighlight(TextView v, boolean flag) {
    if (flag) {
      v.setBackgroundDrawable(null);
      selectedDays.remove(v.getText());
      v.setTextColor(0xFF979797);
    }
    else {
      v.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.normal_background_edit_repeat_text));

      if (!selectedDays.contains(v.getText().toString()))
        selectedDays.add(v.getText().toString());
      v.setTextColor(0xFFFFFFFF);
    }
  }

  /**
   * handleType picks what is cleared: 1 clears the group labels, 2 selects all weekdays and clears
   * month and year, and 3 and 4 clear the weekdays plus the other two group labels.
   */
  private void handleSelection(LinkedList<TextView> normalLabels, LinkedList<TextView> groupLabels, int handleType) {
    if (handleType == 1) {// 处理简单星期重复。
      for (TextView v : groupLabels) {
        updateDayTextState(v, true);
      }
    }
    else if (handleType == 2){// 处理高级按日重复。
      for (TextView dayLabel : normalLabels) {
        setDayHighlight(dayLabel,false);
        if (!selectedDays.contains(dayLabel.getText().toString()))
          selectedDays.add(dayLabel.getText().toString());
      }
      updateDayTextState(groupLabels.get(1), true);
      updateDayTextState(groupLabels.get(2), true);
    }
    else if (handleType == 3) { // 处理高级月重复。
      for (TextView dayLabel : normalLabels) {
        updateDayTextState(dayLabel, true);
      }
      updateDayTextState(groupLabels.get(0), true);
      updateDayTextState(groupLabels.get(2), true);
    }
    else if (handleType == 4){ // 处理高级年重复
      for (TextView dayLabel : normalLabels) {
        updateDayTextState(dayLabel, true);
      }
      updateDayTextState(groupLabels.get(0), true);
      updateDayTextState(groupLabels.get(1), true);
    }
  }

  /**
   * statusChecked true deselects by resetting background and colour and dropping the text; false
   * only recolours and appends the text, so callers manage duplicates themselves.
   */
  private void updateDayTextState(TextView textView, boolean statusChecked) {
    if (statusChecked) {
      textView.setBackgroundDrawable(null);
      selectedDays.remove(textView.getText());
      textView.setTextColor(getResources().getColor(R.color.edit_text_sec));
    }
    else {
      selectedDays.add(textView.getText().toString());
      textView.setTextColor(getResources().getColor(R.color.edit_text_highlight));
    }
  }

  /**
   * Adds the padded ripple label to the given RelativeLayout before returning it, so callers can
   * read its layout params at once.
   */
  private TextView createLabel(int textSize, int color, RelativeLayout layout) {
    RippleTextView button = new RippleTextView(getContext());
    button.setTextColor(color);
    button.setTextSize(textSize);
    button.setPadding(ScreenUtils.dp(4), ScreenUtils.dp(4), ScreenUtils.dp(4), ScreenUtils.dp(4));
    button.getEffect().setColor(getResources().getColor(R.color.colorRepeateHighlight));
    layout.addView(button);
    return button;
  }
}
