/*
 * Lists matches in a RecyclerView, one Item per match, made once in the constructor and paired
 * there with any stored alarm. Binding shows the row's date, teams and time, tints today's rows
 * and sets the switch from the paired alarm's first event. Toggles go to the listener with the
 * row's Item.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Match rows: date, teams, kick-off time and a switch for the match's alarm. A stored alarm set
 * to a match's kick-off minute belongs to that match's row.
 */
public class WorldCupAdapter extends RecyclerView.Adapter<WorldCupAdapter.Holder> {

    public interface OnSwitchListener {
        void onSwitchChanged(Item item, boolean on);
    }

    public static class Item {
        public int position;
        public Alarm alarm;
    }

    private final ArrayList<WorldCupMatch> matches;
    private final List<Item> items = new ArrayList<Item>();
    private final int todayKey;
    private OnSwitchListener listener;

    public WorldCupAdapter(ArrayList<WorldCupMatch> matches, int todayPos, List<Alarm> existingAlarms) {
        this.matches = matches;
        // The device's current date, in the same key form as WorldCupMatch.getDateKey, so the two
        // can be compared in the next step.
        int key = WorldCupMatch.dateToKey(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // todayPos falls back to 0 when no match is today, so it marks a row only on a match day.
        todayKey = todayPos < matches.size() && matches.get(todayPos).getDateKey() == key ? key : -1;
        for (int i = 0; i < matches.size(); i++) {
            Item item = new Item();
            item.position = i;
            item.alarm = findAlarm(matches.get(i), existingAlarms);
            items.add(item);
        }
    }

    /**
     * Returns the first stored alarm whose first query falls in the same whole minute as the
     * kick-off. Calendar alarms and alarms without a query are skipped, and a null list gives
     * null.
     */
    private static Alarm findAlarm(WorldCupMatch match, List<Alarm> alarms) {
        if (alarms == null) {
            return null;
        }
        // Integer division drops seconds and milliseconds, so a kick-off at 18:00:30 and an event
        // at 18:00:00 both give the same minute number.
        long minute = match.getMatchTime().getTime() / 60000;
        for (Alarm alarm : alarms) {
            AlarmQuery query = alarm.getFirstQuery();
            if (query != null && !alarm.isCalendarAlarm() && query.getEventTime() / 60000 == minute) {
                return alarm;
            }
        }
        return null;
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_worldcup_match, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WorldCupMatch match = matches.get(position);
        final Item item = items.get(position);
        View row = holder.itemView;
        Calendar time = Calendar.getInstance();
        time.setTime(match.getMatchTime());
        holder.date.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(match.getMatchTime()));
        holder.teams.setText(row.getResources().getString(match.getHomeNameRes()) + " - "
                + row.getResources().getString(match.getAwayNameRes()));
        holder.time.setText(TimeUtils.formatTime(row.getContext(), time));
        // A faint tint (0x1F alpha) marks today's rows. The explicit 0 clears the tint from a
        // recycled row.
        row.setBackgroundColor(match.getDateKey() == todayKey ? 0x1F3F51B5 : 0);
        // The old listener is removed first so that the setChecked below, run on a recycled row,
        // does not report a change to the listener.
        holder.alarmSwitch.setOnCheckedChangeListener(null);
        // The switch is on only when the paired alarm has a first event whose query is enabled.
        holder.alarmSwitch.setChecked(item.alarm != null && item.alarm.getFirstEvent() != null
                && item.alarm.getFirstEvent().query.isEnabled());
        holder.alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // The Item captured at this bind is passed on, so the listener sees this row's
                    // position and alarm.
                    listener.onSwitchChanged(item, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    /**
     * Holds the row's views, found once when the row is inflated and reused on each bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView teams;
        final TextView time;
        final SwitchCompat alarmSwitch;

        Holder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tv_match_date);
            teams = (TextView) itemView.findViewById(R.id.tv_match_teams);
            time = (TextView) itemView.findViewById(R.id.tv_match_time);
            alarmSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_match_alarm);
        }
    }
}
