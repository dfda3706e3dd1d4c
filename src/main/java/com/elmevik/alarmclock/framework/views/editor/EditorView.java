/*
 * Base class for the alarm editor rows: it inflates a shared layout and offers lookups into it,
 * while subclasses fill in the icon, description, title and content. init stores the alarm, item
 * list and activity, inflates the base layout once, and then calls the four setup hooks in the
 * fixed order icon, description, title, content. setEditIndex and setTodoMode only store values
 * that init and the hooks read, so they take effect only if called before init.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;

import java.util.List;

import unnamed.Alarm;
import unnamed.AlarmEvent;

public abstract class EditorView extends LinearLayout {

    public Alarm model = null;
    public List<AlarmEvent> items = null;
    public Activity activity = null;
    /**
     * Position in items that the subclass edits; subclasses check it against items.size() before
     * using it.
     */
    public int editIndex = 0;
    /**
     * When false, init hides the divider and the description once setup has run.
     */
    public boolean showDetails = true;

    private View baseView = null;
    protected LayoutInflater inflater = null;

    public EditorView(Context context) {
        super(context);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Applied on attach and overrides the width and height the parent gave, so every row spans
        // the parent's width and wraps its height.
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setOrientation(LinearLayout.VERTICAL);
    }

    public abstract void setupIcon();

    public abstract void setupTitle();

    public abstract void setupContent();

    public abstract void setupDescription();

    /**
     * Must run before any getter here, since they all read baseView; setTodoMode only takes
     * effect if called before this.
     */
    public void init(Activity context, Alarm alarm, List<AlarmEvent> items) {
        this.model = alarm;
        this.items = items;
        this.activity = context;
        inflateBase();
        setupViews();
        if (!showDetails) {
            getDivider().setVisibility(View.GONE);
            getDescLayout().setVisibility(View.GONE);
        }
    }

    private void inflateBase() {
        // Guards repeat init calls, so the row holds one base layout while the setup hooks run
        // again each time.
        if (baseView != null) {
            return;
        }
        if (inflater == null) {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated with no parent and added afterwards, so the root's own layout attributes from
        // the XML are not applied.
        this.baseView = inflater.inflate(R.layout.view_edit_base, null);
        addView(baseView);
    }

    private void setupViews() {
        // AdvanceEditorView relies on this order: setupIcon records the instance before the
        // description is built.
        setupIcon();
        setupDescription();
        setupTitle();
        setupContent();
    }

    public boolean hasItems() {
        // A null list and an empty list both count as having no items.
        return items != null && !items.isEmpty();
    }

    public void setEditIndex(int index) {
        this.editIndex = index;
    }

    public void setTodoMode(boolean show) {
        this.showDetails = show;
    }

    public View getDivider() {
        return baseView.findViewById(R.id.iv_bottom_line);
    }

    public View getIcon() {
        return baseView.findViewById(R.id.iv_event);
    }

    protected View getEventIcon() {
        return baseView.findViewById(R.id.iv_type);
    }

    protected View getTitleView() {
        return baseView.findViewById(R.id.et_title);
    }

    protected View getEventTitle() {
        return baseView.findViewById(R.id.tv_event_title);
    }

    protected View getDescLayout() {
        return baseView.findViewById(R.id.layout_describe);
    }

    public View getContentView() {
        return baseView.findViewById(R.id.layout_edit_content);
    }

    protected View getCommonContent() {
        return baseView.findViewById(R.id.layout_content);
    }

    protected void setClickListner(final OnClickListener listener) {
        // Before init this returns without doing anything, because the layout does not exist yet.
        if (baseView == null) {
            return;
        }
        ((RippleRelativeLayout) getCommonContent()).getEffect().setColor(getContext().getResources().getColor(R.color.common_press_state));
        // Tappable rows show the plain event title in place of the editable title view.
        getTitleView().setVisibility(View.GONE);
        getEventTitle().setVisibility(View.VISIBLE);
        getCommonContent().setOnClickListener(listener);
    }
}
