/*
 * Edits one alarm, either a new one or an existing one. newInstance or updateData store the group,
 * the alarm, its event list, the edit type and the source tag, and take a copy of the alarm.
 * onCreateView inflates the layout once, fills listContainer with editor views chosen by the first
 * query's kind, and records a string snapshot of the alarm's queries. closeEditor builds a new
 * snapshot and compares it with the stored one to decide whether to ask about unsaved changes;
 * saveAlarm validates, then edits or adds through AlarmRepository, and finishEditing animates the
 * view out and refreshes MainActivity's list. The static clickLocked flag and interceptLayout
 * block repeated taps while a close or save is pending, and the fragment is registered with
 * MessageManager only between onViewCreated and onDestroyView.
 */
package com.elmevik.alarmclock.module.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.editor.AdvanceEditorView;
import com.elmevik.alarmclock.framework.views.editor.HealthyEditorView;
import com.elmevik.alarmclock.framework.views.editor.RemarkEditorView;
import com.elmevik.alarmclock.framework.views.editor.ReminderEditorView;
import com.elmevik.alarmclock.framework.views.editor.RepeatTitleView;
import com.elmevik.alarmclock.framework.views.editor.RepeateView;
import com.elmevik.alarmclock.framework.views.editor.RingtoneSelectorView;
import com.elmevik.alarmclock.framework.views.editor.TDPickerView;
import com.elmevik.alarmclock.framework.views.editor.TimePickerView;
import com.elmevik.alarmclock.framework.views.ripple.RippleFrameLayout;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;
import com.elmevik.alarmclock.framework.views.widget.TitlePickerView;
import com.elmevik.alarmclock.module.activity.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AlarmEvent;
import unnamed.AlarmGroups;
import unnamed.AlarmNotifier;
import unnamed.AlarmQuery;
import unnamed.AlarmRepository;
import unnamed.AlarmTrigger;
import unnamed.Alarm;
import unnamed.AnimatorFactory;
import unnamed.DelayedTaskRunner;
import unnamed.DialogHelper;
import unnamed.EventTracker;
import unnamed.Listeners;
import unnamed.MessageManager;
import unnamed.ScreenUtils;
import unnamed.SystemBarUtils;
import unnamed.TimeUtils;

/**
 * 这是添加闹钟和增加时间点用的Fragment
 * This is the Fragment used for adding alarms and time points
 */
public class EditFragment extends Fragment implements View.OnClickListener, MessageManager.MessageReceiver {

    //闹钟ID alarm ID
    public int alarmId = -1;
    //layout 布局类型 layout type
    public int editType = -1;

    /**
     * Starting value of sourceTag until newInstance or updateData replaces it.
     */
    public static String defaultSource = "2";
    /**
     * Edit type that, like 12, makes saveAlarm add the alarm instead of editing an existing one.
     */
    public static int defaultType = 4;

    /**
     * When visible it consumes every touch, because its listener returns true; setInterceptVisible
     * toggles it while a close or save is pending.
     */
    private View interceptLayout = null;
    /**
     * Strip whose height is set to the status bar height; tapping it closes the editor with the
     * unsaved-changes check.
     */
    private View blankLayout = null;
    //闹铃备份，用于判断是否进行保存
    //alarm backup, used to determine if a save is needed
    public String originalContent = "";
    /**
     * Copy of the alarm taken on each load; it stays null if copy throws
     * CloneNotSupportedException.
     */
    public Alarm backupModel = null;
    /**
     * Static, so it is shared by every instance: closeEditor sets it and a delayed task clears it
     * 520 ms later, and any close requested in between is ignored.
     */
    private static boolean clickLocked = false;
    private View rootView = null;
    private NestedScrollView contentScroll = null;
    private LinearLayout listContainer = null;
    private RippleRelativeLayout okLayout = null;
    private RippleRelativeLayout deleteLayout = null;
    private RippleFrameLayout backLayout = null;
    private ImageView dividerView = null;

    /**
     * Position in itemList that addCompactEditors compares against the list size before it adds
     * the title, repeat and ringtone editors.
     */
    private int index = -1;

    private String sourceTag = defaultSource;
    /**
     * False while the hide animation runs, so a second hideWithAnimation call does not start
     * another animation.
     */
    private boolean canHide = true;
    /**
     * Becomes true only when the show animation has ended, and is reset to false each time
     * showWithAnimation starts.
     */
    private boolean isShown = false;
    /**
     * Taken from MessageManager in onViewCreated just before registering, and returned by
     * getReceiverId.
     */
    private long receiverId;

    /**
     * While this dialog is showing, closeEditor returns without doing anything.
     */
    private Dialog confirmDialog = null;

    /**
     * Its kind is passed to TimeUtils.resolveAlarmId, and it is handed back to updateData when a
     * message rebuilds the editor.
     */
    private AlarmGroups alarmGroup = null;
    //修改的闹铃事件列表的容器
    //container for the list of modified alarm events
    private List<AlarmEvent> itemList = null;
    /**
     * Alarm that the editor views receive in init; buildSnapshot reads it and saveAlarm persists
     * it.
     */
    private Alarm alarmModel = null;

    /**
     * The values are assigned directly on the new instance rather than passed through an arguments
     * Bundle, so they exist only on this object.
     */
    public static EditFragment newInstance(AlarmGroups alarmGroup, Alarm alarm, int index, int editType, String sourceTag) {
        EditFragment f = new EditFragment();
        f.alarmGroup = alarmGroup;
        f.itemList = alarm.getEventList();
        // layout-type
        f.editType = editType;
        f.index = index;
        //闹铃model alarm model
        f.alarmModel = alarm;
        //从哪里进入编辑器 where the editor was opened from
        f.sourceTag = sourceTag;
        //设置id set id
        f.alarmId = TimeUtils.resolveAlarmId(alarmGroup.getKind());

        try {
            // If copying fails, the stack trace is printed, backupModel is left null and the
            // instance is still returned.
            f.backupModel = alarm.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; later calls return the same view, keeping the current
        // editors and snapshot.
        if (rootView != null) {
            return rootView;
        }
        // Inflated without a parent, so the root's XML layout parameters are not applied here.
        rootView = inflater.inflate(R.layout.fragment_edit, null);

        contentScroll = (NestedScrollView) rootView.findViewById(R.id.layout_content);
        listContainer = (LinearLayout) rootView.findViewById(R.id.layout_list_content);

        blankLayout = rootView.findViewById(R.id.blank_layout);
        blankLayout.setOnClickListener(this);

        okLayout = (RippleRelativeLayout) rootView.findViewById(R.id.layout_ok_function);
        //设置波纹颜色  set ripple color
        okLayout.getEffect().setColor(getContext().getResources().getColor(R.color.edit_press_state));
        okLayout.setOnClickListener(this);

        deleteLayout = (RippleRelativeLayout) rootView.findViewById(R.id.layout_delete_function);
        deleteLayout.getEffect().setColor(getContext().getResources().getColor(R.color.edit_press_state));
        // The delete button and its divider start hidden; refreshEditorViews shows them for edit
        // types 13 and 14.
        deleteLayout.setVisibility(View.GONE);
        deleteLayout.setOnClickListener(this);

        dividerView =  (ImageView) rootView.findViewById(R.id.edit_divider);
        dividerView.setVisibility(View.GONE);

        backLayout = (RippleFrameLayout) rootView.findViewById(R.id.ly_back);
        backLayout.getEffect().setColor(getContext().getResources().getColor(R.color.edit_press_state));
        backLayout.setOnClickListener(this);

        // With no event list at this point the container stays empty and originalContent keeps its
        // empty initial value.
        if (itemList != null) {
            showSaveButton();
            refreshEditorViews();

            // The snapshot is taken after the editors are built, so closeEditor compares later
            // edits against the state at this moment.
            originalContent = buildSnapshot(alarmModel);
        }
        interceptLayout = rootView.findViewById(R.id.layout_intercept);
        interceptLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Must run after blankLayout and contentScroll are looked up, because it changes their
        // sizes.
        adjustLayoutPadding();
        return rootView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Exceptions from the show animation are swallowed so that registration still happens.
        if (rootView != null) {
            try {
                showWithAnimation();
            } catch (Exception e) {
            }
            // The id is taken before register, so getReceiverId already returns it while the
            // fragment is being registered.
            receiverId = MessageManager.getInstance().nextId();
            MessageManager.getInstance().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated; because the view is cached, a later
        // onViewCreated registers again with a new id.
        MessageManager.getInstance().unregister(this);
    }

    /**
     * 设置LayoutPadding
     */
    private void adjustLayoutPadding() {
        // The top strip takes the status bar height and the scroll content gets bottom padding
        // equal to the navigation bar height, so the last editor can scroll clear of that bar.
        int statusBarHeight = SystemBarUtils.getStatusBarHeight();
        int navigationBarHeight = SystemBarUtils.getNavigationBarHeight(getActivity());
        blankLayout.getLayoutParams().height = statusBarHeight;
        contentScroll.setPadding(0, 0, 0, navigationBarHeight);
    }

    /**
     * 判断当前页面展示
     */
    public boolean isShown() {
        return isShown;
    }

    public boolean updateData(AlarmGroups alarmGroup, Alarm alarm, int index, int editType, String sourceTag) {
        // With no view or no activity nothing is changed; both this path and the normal path
        // return false.
        if (rootView == null || getActivity() == null) {
            return false;
        }
        this.alarmGroup = alarmGroup;
        itemList = alarm.getEventList();
        this.editType = editType;
        this.index = index;
        this.alarmModel = alarm;
        this.sourceTag = sourceTag;
        alarmId = TimeUtils.resolveAlarmId(alarmGroup.getKind());

        try {
            backupModel = alarm.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Also rebuilds group alarms that have no event list while the fragment is added, because
        // refreshEditorViews can then take the query from alarmModel.getFirstQuery.
        if (itemList != null || (alarm.isGroup() && isAdded())) {
            showSaveButton();
            refreshEditorViews();

            originalContent = buildSnapshot(alarmModel);
        }
        // Clears any touch block left by closeEditor or saveAlarm.
        setInterceptVisible(false);
        return false;
    }

    /**
     * 显示保存按钮 show the save button
     */
    private void showSaveButton() {
        if (rootView == null || getActivity() == null) {
            return;
        }
        // Group alarms never have the save button made visible here.
        if (!alarmModel.isGroup()) {
            okLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the first query from the first event, or from the alarm itself for a group alarm with
     * an empty list, and returns without changes if neither gives one.
     */
    private void refreshEditorViews() {

        AlarmQuery query = null;
        if (itemList != null && itemList.size() > 0) {
            query = itemList.get(0).query;
        } else if (alarmModel.isGroup()) {

            query = alarmModel.getFirstQuery();
        }

        if (query == null || rootView == null) {
            return;
        }

        try {
            // Clearing first makes a rebuild replace the editors instead of appending to them.
            listContainer.removeAllViews();

            // Kinds 4, 2, 1 and 3 each get their own editor set; any other kind leaves the
            // container empty.
            int type = query.getType().getKind();
            if (type == 4) {
                addAlarmEditors();

            } else if (type == 2) {
                addCompactEditors();

            } else if (type == 1) {
                addSimpleEditors();
            } else if (type == 3) {
                // For kind 3, MainActivity's requestCalendarPermission runs before the editors are added.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).requestCalendarPermission();
                }
                addTodoEditors();
            }

            // For example, editType 13 with a kind-3 query that is not editable ends with
            // showDelete false, so the button stays hidden.
            boolean showDelete = (editType == 13 ||
                    editType == 14);

            if (type == 3) {
                // Assumes every kind-3 query is an AlarmTrigger.
                AlarmTrigger trigger = (AlarmTrigger) query;
                if (!trigger.isEditable()) {
                    showDelete = false;
                }
            }

            if (showDelete) {
                deleteLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Order on screen: remark, time, repeat, ringtone, then the reminder editor only when the
     * event list is non-empty.
     */
    private void addAlarmEditors() {
        //备注  notes
        RemarkEditorView remarkEditor = new RemarkEditorView(this.getContext());
        remarkEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(remarkEditor);

        TimePickerView timePickerView = new TimePickerView(this.getContext());
        timePickerView.init(getActivity(), alarmModel, itemList);
        listContainer.addView(timePickerView);

        RepeateView repeateView = new RepeateView(this.getContext());
        repeateView.init(getActivity(), alarmModel, itemList);
        listContainer.addView(repeateView);

        //显示警报音和强度
        //show alarm tone and intensity
        RingtoneSelectorView ringtoneSelect = new RingtoneSelectorView(this.getContext());
        ringtoneSelect.init(getActivity(), alarmModel, itemList);
        listContainer.addView(ringtoneSelect);

        if (itemList != null && itemList.size() > 0) {
            ReminderEditorView reminderEditor = new ReminderEditorView(this.getContext());
            // The reminder editor is made visible before init when the first event's type code
            // equals AlarmGroups.SNOOZE's code.
            if (itemList.get(0).query.getType().getCode() == AlarmGroups.SNOOZE.getCode()) {
                reminderEditor.setVisible(true);
            }
            reminderEditor.init(getActivity(), alarmModel, itemList);
            listContainer.addView(reminderEditor);
        }

    }

    /**
     * Remark, advance and reminder editors are always added; the others depend on the event list
     * and on index.
     */
    private void addCompactEditors() {
        //备注  notes
        RemarkEditorView remarkEditor = new RemarkEditorView(this.getContext());
        remarkEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(remarkEditor);
        if (itemList != null && itemList.size() > 0) {

            // For DATE-kind events the time picker comes before the title; for other kinds the
            // title comes first.
            if (itemList.get(0).query.getType().getKind() == AlarmGroups.DATE.getKind()) {
                TimePickerView timePickerView = new TimePickerView(this.getContext());
                timePickerView.init(getActivity(), alarmModel, itemList);
                listContainer.addView(timePickerView);


                //标题 title
                TitlePickerView titleView = new TitlePickerView(this.getContext());
                titleView.init(getActivity(), alarmModel, itemList);
                listContainer.addView(titleView);



            } else {

                // The title is added only when index is below the list size.
                if (itemList != null && itemList.size() > index) {

                    //标题 title
                    TitlePickerView titleView = new TitlePickerView(this.getContext());
                    titleView.init(getActivity(), alarmModel, itemList);
                    listContainer.addView(titleView);

                }

                TimePickerView timePickerView = new TimePickerView(this.getContext());
                timePickerView.init(getActivity(), alarmModel, itemList);
                listContainer.addView(timePickerView);
            }
        }

        //重复  repeat
        if (itemList != null && itemList.size() > index &&
                itemList.get(index).query.getType().getKind() == AlarmGroups.DATE.getKind()) {
            // Added only when the event at index is DATE kind; the flag is set before init so the
            // editor starts in date-repeat mode.
            RepeateView repeateView = new RepeateView(this.getContext());
            repeateView.setmIsShowDateRepeate(true);
            repeateView.init(getActivity(), alarmModel, itemList);
            listContainer.addView(repeateView);
        }


        if (itemList != null && itemList.size() > index) {
            // The ringtone editor needs index to be within the event list.
            RingtoneSelectorView ringtoneSelect = new RingtoneSelectorView(this.getContext());
            ringtoneSelect.init(getActivity(), alarmModel, itemList);
            listContainer.addView(ringtoneSelect);
        }

        AdvanceEditorView advanceEditor = new AdvanceEditorView(this.getContext());
        advanceEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(advanceEditor);
        ReminderEditorView reminderEditor = new ReminderEditorView(this.getContext());
        reminderEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(reminderEditor);
    }

    private void addTodoEditors() {

        // Editability comes from the alarm's first query, and each editor gets it through
        // setTodoMode before init.
        boolean canEdit = alarmModel.getFirstQuery().isEditable();
        RemarkEditorView remarkEditor = new RemarkEditorView(this.getContext());
        remarkEditor.setTodoMode(canEdit);
        remarkEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(remarkEditor);

        TDPickerView datePicker = new TDPickerView(this.getContext());
        datePicker.setTodoMode(canEdit);
        datePicker.init(getActivity(), alarmModel, itemList);
        listContainer.addView(datePicker);

        RepeatTitleView repeatSelect = new RepeatTitleView(this.getContext());
        repeatSelect.setTodoMode(canEdit);
        repeatSelect.init(getActivity(), alarmModel, itemList);
        listContainer.addView(repeatSelect);

        HealthyEditorView healthyEditor = new HealthyEditorView(this.getContext());
        healthyEditor.setTodoMode(canEdit);
        healthyEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(healthyEditor);

    }

    /**
     * Order on screen: remark, healthy, repeat, ringtone, reminder, with no checks on the event
     * list.
     */
    private void addSimpleEditors() {
        //备注  notes
        RemarkEditorView remarkEditor = new RemarkEditorView(this.getContext());
        remarkEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(remarkEditor);

        HealthyEditorView healthyEditor = new HealthyEditorView(this.getContext());
        healthyEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(healthyEditor);

        RepeateView repeateView = new RepeateView(this.getContext());
        repeateView.init(getActivity(), alarmModel, itemList);
        listContainer.addView(repeateView);

        //显示警报音和强度  show alarm tone and intensity
        RingtoneSelectorView ringtoneSelect = new RingtoneSelectorView(this.getContext());
        ringtoneSelect.init(getActivity(), alarmModel, itemList);
        listContainer.addView(ringtoneSelect);

        ReminderEditorView reminderEditor = new ReminderEditorView(this.getContext());
        reminderEditor.init(getActivity(), alarmModel, itemList);
        listContainer.addView(reminderEditor);
    }

    /**
     * Concatenates the toString of every query in order; a null model or one with no queries
     * yields "". Two snapshots are equal only when every query renders the same text.
     */
    String buildSnapshot(Alarm model) {
        String ret = "";
        if (model != null) {
            for (AlarmQuery query : model.getQueries()) {
                ret += query.toString();
            }
        }
        return ret;
    }

    /**
     * Close Editor界面关闭编辑框 close the editor
     */
    public void closeEditor(final boolean simulateExit) {
        // The lock and the open dialog both make repeat taps return here before anything is
        // scheduled.
        if (clickLocked) {
            return;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        // Because clickLocked is static, a second close within 520 ms is ignored even when it
        // comes from another instance.
        clickLocked = true;
        DelayedTaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 520L);

        // Touches are blocked at once, while the comparison and any dialog run 200 ms later.
        setInterceptVisible(true);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The notification is cancelled before deciding whether to prompt.
                AlarmNotifier.getInstance(EditFragment.this.getContext()).cancelNotification();
                String curContent = buildSnapshot(alarmModel);
                // The dialog appears only when the content changed and simulateExit is true; with
                // simulateExit false the editor always closes without saving.
                if ((originalContent != null) &&
                        !curContent.equals(originalContent) &&
                        simulateExit) {
                    confirmDialog = DialogHelper.createUnsavedDialog(getContext(),
                            //确定保存
                            //will save
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // saveAlarm manages the touch block and closing itself;
                                    // dismissing the dialog then fires the dismiss listener.
                                    saveAlarm();
                                    dialog.dismiss();
                                }
                            },
                            //不保存
                            //not save
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishEditing(false);
                                    dialog.dismiss();
                                    setInterceptVisible(false);
                                }
                            },
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Runs for every dismissal, including back or a tap outside,
                                    // so touches are never left blocked after the dialog goes
                                    // away.
                                    setInterceptVisible(false);
                                }
                            }
                    );
                    confirmDialog.show();
                } else {
                    finishEditing(false);
                }
            }
        }, 200);
    }

    public void finishEditing(final boolean saved) {
        // With no activity nothing is scheduled, and the touch block stays as it is.
        if (getActivity() == null) {
            return;
        }

        // Runs on the UI thread 350 ms later. saved true adds the save toast and sends
        // onToggle(false) when the activity implements the listener; both paths refresh the list.
        DelayedTaskRunner.runDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                //消除闹钟编辑页面 eliminate the alarm editing page
                hideWithAnimation();

                // The activity is read again inside the task because the fragment may have been
                // detached during the 350 ms delay; for other activities the view is only hidden
                // and unblocked.
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {

                    if (saved) {
                        Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT).show();

                        ((MainActivity) activity).refreshList(null);
                        if (activity instanceof Listeners.OnToggleListener) {
                            ((Listeners.OnToggleListener) activity).onToggle(false);
                        }
                    } else {
                        ((MainActivity) activity).refreshList(null);
                    }
                }
                // Clears the block for every path that reaches the task, saved or not.
                setInterceptVisible(false);
            }
        }, 350);
    }

    /**
     * Hide with animation
     */
    public void hideWithAnimation() {
        try {
            // Failures while hiding the keyboard are ignored so the hide still proceeds.
            TimeUtils.hideKeyboard(getContext(), rootView.getWindowToken());
        } catch (Exception e) {
        }

        // A call while the out animation runs returns here after only hiding the keyboard.
        if (!canHide) {
            return;
        }
        canHide = false;
        try {
            AnimatorFactory.animateOut(getContext(), rootView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    canHide = true;
                    rootView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // If the animation cannot start, the flag is restored and the view is hidden at once.
            canHide = true;
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示展示动画 show
     */
    public void showWithAnimation() {
        // Called from onViewCreated; isShown stays false until the entry animation finishes.
        isShown = false;
        rootView.setVisibility(View.VISIBLE);
        AnimatorFactory.animateIn(getContext(), rootView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                isShown = true;
            }
        });
    }

    /**
     * Intercept touch gestures设置不能点击事件
     */
    public void setInterceptVisible(boolean intercept) {

        // Null until onCreateView has run, so earlier calls do nothing.
        if (interceptLayout == null) {
            return;
        }

        if (intercept) {
            interceptLayout.setVisibility(View.VISIBLE);
        } else {
            interceptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 保存闹铃 save the alarm
     */
    private void saveAlarm() {
        // Validates with checkState false, so a past one-time reminder of kind 2 is rejected
        // instead of being moved to the next day.
        AlarmNotifier.getInstance(getContext()).cancelNotification();
        setInterceptVisible(true);
        if (!validate(getContext(), alarmModel, false)) {
            setInterceptVisible(false);
            return;
        }

        // Types 13 and 14 mark every event's query as checked and then update the stored alarm.
        if (editType == 14 ||
                editType == 13) {
            for (AlarmEvent reminder : alarmModel.events) {
                reminder.query.setChecked(true);
            }

            AlarmRepository.getInstance().editAlarm(alarmModel, getContext());

        } else if (editType == 12 ||
                editType == defaultType) {
            // Types 12 and defaultType attach the edited event list before adding the alarm; any
            // other type stores nothing yet still closes as saved.
            alarmModel.setEventList(itemList);

            AlarmRepository.getInstance().addAlarm(alarmModel, getContext());
        }
        finishEditing(true);
    }

    @Override
    public boolean onMessage(Object channel, int messageType, int arg1, Object... messages) {
        // Message 3005 rebuilds the editor from the current fields, keeping the snapshot taken at
        // load so unsaved edits still ask before closing. Every message is reported as handled.
        if (messageType == 3005) {
            if (getActivity() != null && alarmModel != null) {
                String snapshot = originalContent;
                updateData(alarmGroup, alarmModel, index, editType, sourceTag);
                // updateData replaces originalContent with a fresh snapshot when it rebuilds, so
                // the earlier value is put back here.
                originalContent = snapshot;
            }
        }
        return true;
    }

    @Override
    public long getReceiverId() {
        return receiverId;
    }

    /**
     * 校验闹铃
     */
    public static boolean validate(Context context, Alarm alarm, boolean checkState) {


        // The Calendar holds the current time and is used both for the comparison and as the base
        // for the next-day date.
        Calendar calendar = Calendar.getInstance();

        if (!alarm.isGroup()) {
            for (AlarmEvent reminder : alarm.events) {

                // Only non-repeating events, those whose repeat value is 0, with a time before now
                // are checked.
                if (reminder.query.getRepeat().getValue() == 0 &&
                        reminder.query.getTime().before(calendar)) {

                    if (reminder.query.getType().getKind() == 2 &&
                            checkState) {
                        // For example, if now falls on the last day of December, adding one day
                        // gives January 1 of the next year, and Calendar.MONTH 0 is stored as
                        // month 1.
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        reminder.query.setYear(calendar.get(Calendar.YEAR));
                        reminder.query.setMonth(calendar.get(Calendar.MONTH) + 1);
                        reminder.query.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                        // break stops the loop, so the remaining events are not checked and the
                        // method returns true.
                        break;
                    }

                    // Otherwise the first past event shows a toast and fails validation.
                    Toast.makeText(context, context.getResources().getString(R.string.invalid_msg_addalarm_date),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } else {

            // Group alarms keep the first event for each trigger alarm id; for ids 5, 7, 5 the
            // third event is dropped.
            List<Long> ids = new ArrayList<>();
            List<AlarmEvent> invalids = new ArrayList<>();
            for (AlarmEvent event : alarm.events) {

                if (ids.contains(((AlarmTrigger) event.query).getAlarmId())) {
                    invalids.add(event);
                } else {
                    ids.add(((AlarmTrigger) event.query).getAlarmId());
                }
            }

            // Removal happens after the loop rather than inside it, because removing from a
            // standard Java list during a for-each throws ConcurrentModificationException.
            for (AlarmEvent invalid : invalids) {
                alarm.events.remove(invalid);
            }

            // The group path always returns true after normalizing.
            alarm.normalize();
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == okLayout) {
            saveAlarm();
            // The save event is logged even when validation stopped the save.
            EventTracker.logClockSave();
        } else if (view == deleteLayout) {
            // The confirmation dialog receives this fragment along with the alarm.
            DialogHelper.showDeleteConfirm(getContext(), alarmModel, this);
        } else if (view == backLayout) {
            // The back button and the blank strip both close with the unsaved-changes check.
            closeEditor(true);
        } else if (view == blankLayout) {
            closeEditor(true);
        }
    }

    @Override
    public long getGroup() {
        // A fixed group value that this fragment reports to MessageManager.
        return 2000L;
    }

    /**
     * Coordinator behavior that fades and scales the collapsing toolbar's second child as the app
     * bar moves, while keeping the usual scrolling-view positioning.
     */
    public static class EditListBehavior extends
            AppBarLayout.ScrollingViewBehavior {

        /**
         * 190 dp converted to pixels once, when the behavior is created.
         */
        int headerOffset = ScreenUtils.dpToPx(190.0F);

        public EditListBehavior() {
            super();
        }

        public EditListBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
                                              View dependency) {

            int y = dependency.getBottom();
            // Assumes the dependency is an AppBarLayout whose first child is a
            // CollapsingToolbarLayout with at least two children.
            AppBarLayout bar = (AppBarLayout) dependency;
            int range = bar.getTotalScrollRange();

            // With headerOffset 570 px and range 400, a bottom of 570 gives alpha 1 and a bottom
            // of 370 gives 1 - 200/400 = 0.5; the value is not clamped.
            float alpha = 1.0f - (headerOffset - y) / (1.0f * range);

            CollapsingToolbarLayout collapsedlayout = (CollapsingToolbarLayout) bar.getChildAt(0);
            View image = collapsedlayout.getChildAt(1);
            image.setAlpha(alpha);
            image.setScaleX(alpha);
            image.setScaleY(alpha);

            // Delegating to the parent class keeps the scrolling content positioned below the app
            // bar.
            return super.onDependentViewChanged(parent, child, dependency);
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            return super.onLayoutChild(parent, child, layoutDirection);
        }


    }

}
