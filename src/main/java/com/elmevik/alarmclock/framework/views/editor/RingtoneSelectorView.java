/*
 * Shows the alarm editor's ringtone row and, when it is tapped, builds a full-screen picker that
 * lists app, system and local ringtones and edits the alarm's events in place. setupTitle installs
 * the tap handler, and setupDescription writes the chosen ringtone's name into the row.
 * showRingtoneList fills three ListSections for a RingtoneAdapter, hands the screen to
 * MainActivity.toggleView, and wires a duration row to showRingtoneDialog. The static weak
 * instance, set in setupIcon, is how the toolbar back button and
 * RingtoneSelectorFragment.applyChanges reach the row to refresh its description and stop the
 * preview sound.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleLinearLayout;
import com.elmevik.alarmclock.framework.views.widget.RadioView;
import com.elmevik.alarmclock.module.activity.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AlarmEvent;
import unnamed.AnimatorFactory;
import unnamed.AlarmNotifier;
import unnamed.AlarmServiceManager;
import unnamed.DelayedTaskRunner;
import unnamed.DurationLabels;
import unnamed.ListSection;
import unnamed.PopupDialog;
import unnamed.RecurrenceRule;
import unnamed.RingManager;
import unnamed.RingtoneAdapter;
import unnamed.RingtoneOption;
import unnamed.ScreenUtils;
import unnamed.SystemBarUtils;
import unnamed.TimeUtils;

public class RingtoneSelectorView extends EditorView {

    /**
     * Rebuilt on every setupDescription call, since that method clears the description layout
     * before adding a new TextView.
     */
    private TextView descriptionView = null;
    /**
     * Static so the toolbar back handler and RingtoneSelectorFragment.applyChanges can refresh the
     * description of the row shown last. Held weakly so a closed screen's row is not kept.
     */
    private static WeakReference<RingtoneSelectorView> instance;
    /**
     * Created anew on each showRingtoneList call, so it always reflects the list most recently
     * opened.
     */
    private RingtoneAdapter adapter;

    public RingtoneSelectorView(Context context) {
        super(context);
    }

    public RingtoneSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingtoneSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupIcon() {
        ImageView imageView = (ImageView)getEventIcon();
        if (imageView != null) {
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.normal_ic_edit_ringtone));
        }
        // Stores this row as the one the back handler and applyChanges refresh, so setupIcon must
        // have run before those callbacks can update anything.
        instance = new WeakReference<RingtoneSelectorView>(this);
    }

    @Override
    public void setupTitle() {
        TextView textView = (TextView)getEventTitle();
        // The title text and margins are only applied when there is at least one event. The click
        // handler below is installed either way.
        if (textView != null && items != null && items.size() > 0) {
            textView.setText(getContext().getResources().getString(R.string.ringtone_application_title));
            textView.setTextSize(16);
            ((RelativeLayout.LayoutParams)textView.getLayoutParams()).setMargins(((RelativeLayout.LayoutParams)textView.getLayoutParams()).leftMargin, 0, ScreenUtils.dp2px(170), 0);
            getTitleView().setVisibility(View.GONE);
        }
        setClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fields as they are at tap time, so a change to editIndex after setup
                // is picked up.
                showRingtoneList(activity, items, editIndex);
            }
        });
    }

    @Override
    public void setupContent() {

    }

    //设置描述
    @Override
    public void setupDescription() {
        FrameLayout frameLayout = (FrameLayout)getDescLayout();
        if (frameLayout != null) {
            frameLayout.removeAllViews();
            descriptionView = new TextView(getContext());
            descriptionView.setTextSize(14);
            descriptionView.setTextColor(getResources().getColor(R.color.edit_tip_textcolor));
            descriptionView.setMaxWidth(ScreenUtils.dp2px(150));
            descriptionView.setSingleLine();
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            // Guards the index before reading the event. With no events the TextView is still
            // added, just empty.
            if (items != null && items.size() > editIndex) {
                Uri uri = items.get(editIndex).trigger.getRingtoneUri();
                // The displayed title comes from the event's ringtone uri, with the ringtone name
                // stored in its settings passed in as well.
                String ringtoneName = TimeUtils.getRingtoneTitle(getContext(), uri, items.get(editIndex).trigger.getSettings().getRingtoneName());
                descriptionView.setText(ringtoneName);
            }
            frameLayout.addView(descriptionView);
        }
    }

    /* 铃声列表show */
    private void showRingtoneList(final Activity activity,
                                  List<AlarmEvent> items,
                                  int editIndex){
        LayoutInflater inflater = (LayoutInflater) activity
              .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.view_edit_ringtone_select,null);
        Toolbar alarmToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        TextView text_duration = (TextView) view.findViewById(R.id.tv_duration);
        TextView durationLabel = (TextView) view.findViewById(R.id.tv_duration_label);

        alarmToolbar.setBackgroundColor(activity.getResources().getColor(R.color.edit_tip_textcolor));
        alarmToolbar.setTitleTextColor(activity.getResources().getColor(R.color.white));
        durationLabel.setTextColor(activity.getResources().getColor(R.color.edit_text_first));
        text_duration.setTextColor(activity.getResources().getColor(R.color.edit_text_highlight));

        alarmToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any preview started by the select listener before leaving the list screen.
                AlarmNotifier.getInstance(activity).stop();
                if(instance != null && instance.get() != null){
                    // Refreshes the row so its description shows the ringtone the select listener
                    // just wrote into the events.
                    instance.get().setupDescription();
                }
                ((MainActivity)activity).toggleView(true, null);
            }
        });
        alarmToolbar.setTitle(R.string.ringtone_application_title);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.rv_list_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        //获取铃声名称
        Map<Uri,String> mapRingtone = TimeUtils.getAppRingtones(activity);
        Map<Uri,String> mapSysRingtone = TimeUtils.getSystemRingtones(activity);
        Map<Uri,String> mapLocRingtone = TimeUtils.getLocalRingtones(activity);
        // Rules from RingManager are merged into the app section below, and also serve as the last
        // lookup when naming the current ringtone.
        List<RecurrenceRule> rings = RingManager.getInstance().getRings();
        List<RingtoneOption> appRingtones = new ArrayList<RingtoneOption>(mapRingtone.size());
        List<RingtoneOption> sysRingtones = new ArrayList<>(mapSysRingtone.size());
        // One extra slot is reserved for the scan-music entry appended after the local ringtones.
        List<RingtoneOption> locRingtones = new ArrayList<>(mapLocRingtone.size() + 1);

        for(Map.Entry<Uri,String> entry : mapRingtone.entrySet()) {
            appRingtones.add(new RingtoneOption(entry.getValue(), entry.getKey()));
        }
        String active = AlarmServiceManager.getInstance(MainApp.getInstance()).getActiveRingNames();
        for (RecurrenceRule rule : rings){
            // Tests by substring against the single string of active ring names. Rules not found
            // go to the front of the app list, and each later one pushes the earlier ones down.
            if (!active.contains(rule.ringName)){
                appRingtones.add(0,new RingtoneOption(rule.ringName, Uri.parse(rule.soundPath)));
            }else {
                // Active rules are inserted two places before the current end, or at 0 when there
                // are fewer than two entries. With five entries, for example, the rule lands at
                // index 3, leaving the last two app ringtones after it.
                appRingtones.add(Math.max(0, appRingtones.size()-2), new RingtoneOption(rule.ringName, Uri.parse(rule.soundPath)));
            }
        }

        for (Map.Entry<Uri,String> entry : mapSysRingtone.entrySet()){
           sysRingtones.add(new RingtoneOption(entry.getValue(), entry.getKey()));
        }

        for (Map.Entry<Uri,String> entry : mapLocRingtone.entrySet()) {
            locRingtones.add(new RingtoneOption(entry.getValue(), entry.getKey()));
        }
        // Appended last, with a null uri, so the local section always has at least this entry even
        // when no local files are found.
        locRingtones.add(new RingtoneOption(activity.getResources().getString(R.string.scan_music), null));

        ListSection appSection = new ListSection(true, activity.getResources().getString(R.string.ringtone_application_title), appRingtones);

        ListSection sysSection = new ListSection(true, activity.getResources().getString(R.string.ringtone_system_title), sysRingtones);

        ListSection locSection = new ListSection(true, activity.getResources().getString(R.string.ringtone_local_title), locRingtones);

        List<ListSection> sections = new ArrayList<ListSection>(4);
        sections.add(appSection);
        sections.add(sysSection);
        sections.add(locSection);

        // Falls back to resolving the stored ringtone name when the event has no uri. If there are
        // no events, uri stays null.
        Uri uri = null;
        if (items != null && items.size() > editIndex) {
            uri = items.get(editIndex).trigger.getRingtoneUri();
            if (uri == null) {
                uri = TimeUtils.getRingtoneUri(activity, items.get(editIndex).trigger.getSettings().getRingtoneName());
            }
        }
        // Looks the uri up in the app, system and local maps in that order, then among the rules
        // by parsed soundPath. The first match wins, and name stays null if none matches.
        String name = mapRingtone.get(uri);
        if (name == null) {
            name = mapSysRingtone.get(uri);
        }
        if (name == null) {
            name = mapLocRingtone.get(uri);
        }
        if (name == null){
            for (RecurrenceRule rule : rings) {
                if (Uri.parse(rule.soundPath).equals(uri)) {
                    name = rule.ringName;
                    break;
                }
            }
        }

        // Final copies so the listener and dialog callbacks below can capture the current list and
        // index.
        final List<AlarmEvent> events = items;
        final int index = editIndex;
        RingToneView.RingtoneSelectListener listener = new RingToneView.RingtoneSelectListener() {
            @Override
            public void onRingtoneSelected(Context context, String title, Uri uri) {
                if (events != null && events.size() > index) {
                    // Writes the choice only into the edited event, unless repeat mode is 1, in
                    // which case every event in the list gets the same uri.
                    events.get(index).trigger.setRingtoneUri(uri);
                    if (events.get(index).trigger.getSettings().getRepeatMode() == 1) {
                        for (AlarmEvent event : events) {
                            event.trigger.setRingtoneUri(uri);
                        }
                    }
                }
                // Runs even when the index guard above fails, so the stored name and the preview
                // follow every selection.
                AlarmServiceManager.getInstance(MainApp.getInstance()).setRingtoneName(title);
                AlarmNotifier.getInstance(context).play(uri, 0, false,false, null);
            }
        };

        adapter = new RingtoneAdapter(activity, sections, name);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        //设置提醒时长
        RippleLinearLayout layout_ringtone = (RippleLinearLayout) view.findViewById(R.id.layout_content);
        final TextView durationString = (TextView) view.findViewById(R.id.tv_duration);
        if (items != null && items.size() > editIndex) {
            // The duration text is the DurationLabels entry indexed by the event's ringtone type.
            // The same lookup is repeated after the dialog closes.
            durationString.setText(DurationLabels.labels.get(items.get(editIndex).trigger.getRingtoneType()));
        }

        layout_ringtone.getEffect().setColor(MainApp.getInstance().getResources().getColor(R.color.common_press_state));
        // 弹出提醒时长对话框
        layout_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the duration dialog 200 ms after the tap rather than within the click
                // callback.
                DelayedTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = showRingtoneDialog(
                              activity,
                              DurationLabels.labels,
                              events,
                              index
                        );
                        // Refreshes the duration label from the event, whose ringtone type the
                        // dialog's select listener has already changed before dismissing.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (events != null && events.size() > index) {
                                    durationString.setText(DurationLabels.labels.get(events.get(index).trigger.getRingtoneType()));
                                }
                            }
                        });
                    }
                }, 200L);
            }
        });

        int topPadding = SystemBarUtils.getStatusBarHeight();
        int bottomPadding = SystemBarUtils.getNavigationBarHeight(activity);
		// The toolbar grows by the status bar height and takes it as top padding, and the root is
		// padded by the navigation bar height. This keeps content clear of both system bars.
		alarmToolbar.getLayoutParams().height += topPadding;
        alarmToolbar.setPadding(alarmToolbar.getPaddingLeft(), topPadding, alarmToolbar.getPaddingRight(), alarmToolbar.getPaddingBottom());
		view.setPadding(0,0,0,bottomPadding);
        ((MainActivity)activity).toggleView(false, view);
    }

    /**
     * Shows a popup RadioView of duration labels and returns the dialog already shown. The caller
     * may still attach a dismiss listener, since dismissal only happens on a selection.
     */
    public static Dialog showRingtoneDialog(
          Activity activity,
          List<String> items,
          List<AlarmEvent> events,
          int position){

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);

        RadioView content = new RadioView(activity);

        if (events != null && events.size() > position) {
            // Items are set only when the position is valid. Otherwise the dialog opens with an
            // empty RadioView.
            content.setItems(items, DurationLabels.labels.get(events.get(position).trigger.getRingtoneType()));
        }
        builder.setView(content);


        final Dialog dialog = builder.create();
        dialog.show();


        content.setItemSelectListener(new RadioView.ItemSelectListener() {
            @Override
            public void onItemSelected(String item, int index) {

                if (events != null && events.size() > position) {
                    // The radio index becomes the ringtone type, so items must follow the same
                    // order as DurationLabels.labels. Repeat mode 1 copies the type to every
                    // event.
                    events.get(position).trigger.setRingtoneType(index);

                    if (events.get(position).trigger.getSettings().getRepeatMode() == 1) {
                        for (AlarmEvent event : events) {
                            event.trigger.setRingtoneType(events.get(position).trigger.getRingtoneType());
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Holds the picker screen's content inside layout_content. Content given before the view
     * exists is kept and added in onCreateView.
     */
    public static class RingtoneSelectorFragment extends Fragment {
        View content = null;
        LinearLayout container = null;

        public void setContent(View content) {
            this.content = content;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_edit_custom_remark, null);
            this.container = (LinearLayout)view.findViewById(R.id.layout_content);
            if (content != null) {
                this.container.addView(content);
            }
            // The layout's root is layout_content itself, so the container returned is the
            // inflated root and has no parent yet.
            return this.container;
        }

        public void replaceView(View view) {
            // Stores the view even when no container exists yet, so the next onCreateView adds it.
            this.content = view;
            if (this.container != null) {
                this.container.removeAllViews();
                this.container.addView(view);
            }
        }

        /**
         * On the first show the view is not created yet; it then starts visible.
         */
        public void showContainer() {
            if (this.container != null) {
                AnimatorFactory.fadeIn(this.container);
            }
        }

        /**
         * Fades the container out, then refreshes the row's description. It stops playback only
         * while a row instance is still reachable.
         */
        public void applyChanges() {
            AnimatorFactory.fadeOut(this.container);
            if (instance != null && instance.get() != null) {
                instance.get().setupDescription();
                AlarmNotifier.getInstance(getContext()).stop();
            }
        }
    }
}
