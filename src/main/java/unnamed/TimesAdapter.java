/*
 * Fills lap rows from a list of Stopwatch values that the caller swaps in whole through setTimes.
 * Each row derives its lap time from the next-older entry in the list. Every row's text takes one
 * shared colour, and applyTheme replaces that colour.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lap rows, newest first: lap number, the lap's own time and the total at the lap.
 */
public class TimesAdapter extends ItemAdapter<Stopwatch> {
    private int textColor;

    public TimesAdapter(Context context) {
        super(context, new ArrayList<Stopwatch>());
        textColor = context.getResources().getColor(R.color.white);
    }

    public void setTimes(List<Stopwatch> times) {
        items.clear();
        items.addAll(times);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void applyTheme() {
        // With no current theme item the colour stays as it was, white on first use.
        ConfiguredItem item = ThemeManager.getInstance().getCurrentItem();
        if (item != null) {
            textColor = item.getConfig().theme.textColor;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_stopwatch_lap;
    }

    @Override
    public void onBindItem(ItemViewHolder holder, int position, Stopwatch item) {
        // The row below holds the previous lap, so the split is this total measured from that one.
        // The bottom row is the first lap and uses its own total as its split.
        Stopwatch split = position + 1 < items.size() ? item.elapsedSince(items.get(position + 1)) : item;
        // Numbers run down from the top: with 3 laps, position 0 shows "03" and position 2 shows
        // "01".
        bind(holder.getTextView(R.id.tv_lap_index), String.format("%02d", items.size() - position));
        bind(holder.getTextView(R.id.tv_lap_split), split.getFormattedTime() + "." + split.getHundredths());
        bind(holder.getTextView(R.id.tv_lap_total), item.getFormattedTime() + "." + item.getHundredths());
    }

    private void bind(TextView view, String text) {
        view.setText(text);
        view.setTextColor(textColor);
    }
}
