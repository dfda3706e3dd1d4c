/*
 * Serves as the base RecyclerView adapter over a list of items. Subclasses supply a layout id for
 * each view type and bind each item. onCreateViewHolder inflates that layout into an
 * ItemViewHolder and attaches any item click and long-click listeners. onBindViewHolder looks up
 * the item at the position and passes it to onBindItem.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<T> extends RecyclerView.Adapter{

  public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
  }

  public interface OnItemLongClickListener {
    void onItemLongClick(View itemView, int position);
  }


  public abstract int getLayoutId(int viewType);


  /** The list of items to show. */
  protected final List<T> items;
  private OnItemClickListener onItemClickListener;
  private OnItemLongClickListener onItemLongClickListener;
  protected final Context context;
  protected LayoutInflater inflater;


  public ItemAdapter(Context context, List<T> items) {
    // A null list becomes an empty one, so getItemCount returns 0 instead of failing. A given list
    // is kept by reference, so changes the caller makes to it are what the adapter shows.
    this.items = items != null ? items : new ArrayList<T>();
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The cast relies on every holder coming from createItemViewHolder.
    bindViewHolder((ItemViewHolder) viewHolder, position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

    final ItemViewHolder holder =
            new ItemViewHolder(context, inflater.inflate(getLayoutId(viewType), parent, false));
    // Listeners are read when a holder is created, so holders created before a listener was set
    // get no handler.
    if (onItemClickListener != null) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The position is read at click time, so it follows the holder's current place in the
          // list, not the one it had when created.
          onItemClickListener.onItemClick(holder.itemView, holder.getPosition());
        }
      });
    }
    if (onItemLongClickListener != null) {
      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
          onItemLongClickListener.onItemLongClick(holder.itemView, holder.getPosition());
          // Returning true marks the long press as handled.
          return true;
        }
      });
    }
    return holder;
  }

  public void bindViewHolder(ItemViewHolder holder, int position) {
    T item = items.get(position);
    onBindItem(holder, position, item);
  }

  public abstract void onBindItem(ItemViewHolder holder, int position, T item);
}
