/*
 * Shows a MenuBuilder's items as popup rows, leaving out whichever item the menu reports as
 * expanded. The list is either the visible items or the non-action items, chosen once at
 * construction. updateCurrentIndex records the expanded item's position, and getCount and
 * getMenuItem both read it to shrink the count and shift positions past the gap. It must be
 * recomputed whenever the menu changes, which notifyDataSetChanged does.
 */
package unnamed;

import android.support.annotation.RestrictTo;
import android.support.v7.appcompat.R;
import android.support.v7.view.menu.ListMenuItemView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MenuAdapter extends BaseAdapter {

    static final int ITEM_LAYOUT = R.layout.abc_popup_menu_item_layout;

    MenuBuilder menu;
    /**
     * Index of the expanded item among the listed items, or -1 when none is expanded.
     */
    private int currentIndex = -1;
    private final LayoutInflater inflater;
    private final boolean useVisibleItems;
    private boolean forceShowIcon;

    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean useVisibleItems) {
        this.useVisibleItems = useVisibleItems;
        this.inflater = inflater;
        this.menu = menu;
        updateCurrentIndex();
    }

    public void setForceShowIcon(boolean forceShow) {
        forceShowIcon = forceShow;
    }

    @Override
    public int getCount() {
        // One fewer row while an item is expanded, because that item is hidden.
        final ArrayList<MenuItemImpl> items = useVisibleItems
                ? menu.getVisibleItems() : menu.getNonActionItems();
        if (currentIndex < 0) {
            return items.size();
        }
        return items.size() - 1;
    }

    public MenuBuilder getMenu() {
        return menu;
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    /**
     * Maps an adapter position to a menu index by stepping over the hidden slot: with items A, B,
     * C, D and C expanded at index 2, positions 0 and 1 give A and B, while position 2 becomes 3
     * and gives D.
     */
    public MenuItemImpl getMenuItem(int position) {
        final ArrayList<MenuItemImpl> items = useVisibleItems
                ? menu.getVisibleItems() : menu.getNonActionItems();
        // If this is the item we currently have expanded, we have to skip it in the adapter.
        if (currentIndex >= 0 && position >= currentIndex) {
            position++;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated from ITEM_LAYOUT and cast to MenuView.ItemView, so the layout's
            // root must implement that interface.
            convertView = inflater.inflate(ITEM_LAYOUT, parent, false);
        }
        final MenuView.ItemView itemView = (MenuView.ItemView) convertView;
        if (forceShowIcon) {
            ((ListMenuItemView) convertView).setForceShowIcon(true);
        }
        itemView.initialize(getMenuItem(position), 0);
        return convertView;
    }

    void updateCurrentIndex() {
        final MenuItemImpl expandedItem = menu.getExpandedItem();
        if (expandedItem != null) {
            final ArrayList<MenuItemImpl> items = useVisibleItems
                    ? menu.getVisibleItems() : menu.getNonActionItems();
            final int count = items.size();
            for (int i = 0; i < count; i++) {
                final MenuItemImpl item = items.get(i);
                // Identity comparison: the expanded item must be the same instance that the list
                // holds.
                if (item == expandedItem) {
                    currentIndex = i;
                    return;
                }
            }
        }
        currentIndex = -1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputing first keeps getCount and getMenuItem in step with the changed menu by the
        // time observers query them.
        updateCurrentIndex();
        super.notifyDataSetChanged();
    }
}
