/*
 * Shows missed alarms in a RecyclerView with a single view type: each row has the group icon,
 * label, date with weekday, and time with AM/PM. The list from setItems is held by reference, and
 * setItems sends no change notice, so the caller has to notify the adapter for the view to
 * refresh. Binding looks items up through getItem, which tolerates a null list and bad positions.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 错过的闹钟列表适配器
 */
public class MissedAlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MissedAlarmStore.MissedEntry> items;

    private Context context;

    public MissedAlarmAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MissedAlarmStore.MissedEntry> records) {
        this.items = records;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated without a parent, so the XML root's layout params are not applied; match-parent
        // width and wrap-content height are set by hand instead.
        View view = inflater.inflate(R.layout.view_missed_listitem, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MissedAlarmStore.MissedEntry item = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        Calendar calendar = Calendar.getInstance();
        // An out-of-range position gives null from getItem, and the row then keeps whatever it
        // showed before.
        if (viewHolder != null && item != null) {

            // item.group is a stored group id mapped back to AlarmGroups.
            AlarmGroups eventType = AlarmGroups.fromId(item.group);

            viewHolder.eventTypeIcon.setImageResource(eventType.getIconResId());

            viewHolder.titleView.setText(item.label);

            // missedTime is epoch milliseconds; the "E" pattern below gives the short weekday name
            // in the default locale, e.g. Mon.
            calendar.setTimeInMillis(item.missedTime);

            //日期
            viewHolder.dateView.setText(TimeUtils.formatDate(calendar) +
                    " " + new SimpleDateFormat("E").format(calendar.getTime()));
            //时间
            viewHolder.timeView.setText(TimeUtils.formatTime(calendar, context) +
                    TimeUtils.getAmPm(context, calendar));
        }
    }


    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    private MissedAlarmStore.MissedEntry getItem(int position) {
        return items != null && position < items.size() && position >= 0 ? items.get(position) : null;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup rootView;
        public TextView titleView;
        public TextView timeView;
        public TextView dateView;
        public TextView noteView;

        public ImageView eventTypeIcon;

        public ViewHolder(View convertView) {
            super(convertView);
            rootView = (ViewGroup) convertView;
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            timeView = (TextView) rootView.findViewById(R.id.time);
            dateView = (TextView) rootView.findViewById(R.id.tv_date);
            noteView = (TextView) rootView.findViewById(R.id.tv_note);
            eventTypeIcon = (ImageView) rootView.findViewById(R.id.iv_event_type);
        }

    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }


}
