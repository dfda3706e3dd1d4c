package unnamed;

import java.util.List;

public interface ItemsBinder<T> {
    /**
     * Called when the items change; action says how (e.g. 1 added, 2 deleted, 3 edited,
     * 4 reloaded) and args carries values specific to the sender.
     */
    void onItemsChanged(List<T> items, int action, Object... args);
}
