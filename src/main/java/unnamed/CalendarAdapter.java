/*
 * Binds a list of alarms to rows showing the time each first rings on the day CalendarController
 * has selected, and a label. setItems and setConfig replace the data and the text colour; refresh
 * or setConfig redraws. The selected day is read from the controller at bind time, so rows follow
 * a new selection on redraw without new items.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The selected day's alarms and calendar events on the calendar page: the time each rings that
 * day and its label. A tap reports action 11.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.Holder> {

    private final Context context;
    private final boolean showGroup;
    private CalendarListener.Callback listener;
    private List<Alarm> items = new ArrayList<Alarm>();
    private int mode;
    private int textColor = 0xFFFFFFFF;

    /** showGroup: rows without a label show their group's name. */
    public CalendarAdapter(Context context, boolean showGroup) {
        this.context = context;
        this.showGroup = showGroup;
    }

    public void setListener(CalendarListener.Callback listener) {
        this.listener = listener;
    }

    /** Which page's list this is (1003 the calendar's). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List<Alarm> items) {
        // Copies the list, so later changes to the caller's list never reach the rows; null gives
        // an empty list. Call refresh to redraw.
        this.items = items == null ? new ArrayList<Alarm>() : new ArrayList<Alarm>(items);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setConfig(ConfiguredItem item) {
        if (item != null) {
            // A null item keeps the current colour and skips the redraw.
            textColor = item.getConfig().textColor;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_calendar_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Alarm alarm = items.get(position);
        long dayStart = CalendarController.getInstance().getSelected().getTimeInMillis();
        // firstTimeOn returns -1 for an alarm that does not ring that day; the clamp then shows
        // the day's midnight. An offset of 27,000,000 ms shows 07:30.
        long offset = Math.max(0, CalendarController.firstTimeOn(alarm, dayStart));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(dayStart + offset);
        holder.timeView.setText(TimeUtils.formatTime(context, time));
        holder.timeView.setTextColor(textColor);
        holder.labelView.setText(labelOf(alarm));
        holder.labelView.setTextColor(textColor);
        // The listener field is read at click time, so one set after binding still receives taps;
        // with none set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlarmAction(11, alarm, null, null);
                }
            }
        });
    }

    private String labelOf(Alarm alarm) {
        AlarmQuery query = alarm.getFirstQuery();
        if (query == null) {
            return "";
        }
        // A non-empty label always wins; without showGroup the label is returned as it is, even
        // when empty.
        if (!TextUtils.isEmpty(query.getLabel()) || !showGroup) {
            return query.getLabel();
        }
        AlarmGroups group = query.getGroup();
        // A group without a label of its own falls back to its string resource.
        return group.getLabel() != null ? group.getLabel() : context.getString(group.getLabelRes());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView timeView;
        final TextView labelView;

        Holder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.calendar_item_time);
            labelView = (TextView) itemView.findViewById(R.id.calendar_item_label);
        }
    }
}
