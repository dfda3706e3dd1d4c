/*
 * Wraps a RecyclerView row view and memoizes child lookups by id, so getters like getTextView
 * search the item view's hierarchy only on the first request for each id.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private SparseArray<View> views;

    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArray<View>();
    }

    /**
     * The cast to T is unchecked; asking for the wrong type fails with ClassCastException at the
     * caller's assignment.
     */
    public <T extends View> T findCachedView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public View getViewById(int id) {
        return findCachedView(id);
    }

    public View getItemView() {
        return itemView;
    }

    public TextView getTextView(int id) {
        return (TextView) getViewById(id);
    }

}
