/*
 * Flattens the sections into one item list: for each enabled section, a ListSection header
 * followed by its options. Headers and options are told apart by runtime type. Selection is
 * tracked by title: tapping an option that has a URI stores its title, redraws the list and
 * reports the choice to the listener. Tapping the option without a URI scans the music folder.
 * When the scan completes, reloadLocal runs on the main thread, replaces that section's options
 * with the local ringtones plus the scan entry, and rebuilds the flat list.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.editor.RingToneView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ringtone list: a header for each enabled section, then its options. The option whose title is
 * the selected name is checked. An option without a URI rescans the music folder and reloads its
 * section from the local sounds.
 */
public class RingtoneAdapter extends ItemAdapter<Object> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_OPTION = 1;

    /**
     * The caller's list; reloadLocal changes the option lists inside it.
     */
    private final List<ListSection> sections;
    private String selectedName;
    private RingToneView.RingtoneSelectListener listener;

    public RingtoneAdapter(Context context, List<ListSection> sections, String selectedName) {
        super(context, new ArrayList<Object>());
        this.sections = sections;
        this.selectedName = selectedName;
        rebuild();
    }

    public void setListener(RingToneView.RingtoneSelectListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        // items is the flat list the base adapter shows and is refilled from sections each time. A
        // disabled section is left out entirely, header included.
        items.clear();
        for (ListSection section : sections) {
            if (!section.isEnabled()) {
                continue;
            }
            items.add(section);
            items.addAll(section.getItems());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a ListSection is bound as a RingtoneOption.
        return items.get(position) instanceof ListSection ? TYPE_HEADER : TYPE_OPTION;
    }

    @Override
    public int getLayoutId(int viewType) {
        return viewType == TYPE_HEADER ? R.layout.item_ringtone_header : R.layout.item_ringtone;
    }

    @Override
    public void onBindItem(ItemViewHolder holder, int position, Object item) {
        if (item instanceof ListSection) {
            holder.getTextView(R.id.tv_title).setText(((ListSection) item).title);
            return;
        }
        final RingtoneOption option = (RingtoneOption) item;
        holder.getTextView(R.id.tv_title).setText(option.getTitle());
        RadioButton check = (RadioButton) holder.getViewById(R.id.rb_check);
        // The scan entry has no URI, so its radio button is INVISIBLE: it keeps its space and the
        // titles stay aligned.
        check.setVisibility(option.getUri() == null ? View.INVISIBLE : View.VISIBLE);
        // Matching is by title, so if two options share a title, both are checked.
        check.setChecked(option.getUri() != null && option.getTitle().equals(selectedName));
        // A new listener is set on each bind because row views are reused for other positions.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option.getUri() == null) {
                    scanMusic();
                    return;
                }
                selectedName = option.getTitle();
                // Redraws every row so the previous check mark clears.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onRingtoneSelected(context, option.getTitle(), option.getUri());
                }
            }
        });
    }

    private void scanMusic() {
        String music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        MediaScannerConnection.scanFile(context, new String[]{music}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // The scan callback does not arrive on the main thread, so the reload is posted
                // there before the adapter and its views change.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reloadLocal();
                    }
                });
            }
        });
    }

    /**
     * Refills the section that holds the scan entry with the local sounds, keeping the scan entry
     * last.
     */
    @SuppressWarnings("unchecked")
    void reloadLocal() {
        for (ListSection section : sections) {
            List<RingtoneOption> options = (List<RingtoneOption>) section.getItems();
            RingtoneOption scan = null;
            // If several options lack a URI, the last one is kept, and the clear below drops the
            // others.
            for (RingtoneOption option : options) {
                if (option.getUri() == null) {
                    scan = option;
                }
            }
            // Sections without a scan entry keep their options unchanged.
            if (scan == null) {
                continue;
            }
            // The section's own list is cleared in place, and the local ringtones are added in the
            // map's iteration order.
            options.clear();
            for (Map.Entry<Uri, String> entry : TimeUtils.getLocalRingtones(context).entrySet()) {
                options.add(new RingtoneOption(entry.getValue(), entry.getKey()));
            }
            // Added back last so the scan entry stays at the bottom.
            options.add(scan);
        }
        // A rebuild is needed because items holds its own copy of each section's entries, not the
        // section lists themselves.
        rebuild();
        notifyDataSetChanged();
    }
}
