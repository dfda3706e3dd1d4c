/*
 * Computes scrollbar offset, extent and range for a RecyclerView from two laid-out child views via
 * an OrientationHelper. Each method returns 0 when there are no children, no items, or a null
 * view. With the smooth scrollbar off, the results count items. With it on, they are pixels
 * estimated from the average decorated size per item between the two views.
 */
package unnamed;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerScrollUtils {
    /**
     * 计算scroll的偏移。
     * @param currentView 当前的一个子视图。
     * @param seekingView 目标视图
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper helper, View currentView, View seekingView, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {

        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && currentView != null && seekingView != null) {
            // This takes the smaller adapter position of the two views.
            int itemsBefore = Math.min(layoutManager.getPosition(currentView), layoutManager.getPosition(seekingView));
            int maxPosition = Math.max(layoutManager.getPosition(currentView), layoutManager.getPosition(seekingView));
            // A reversed layout counts items after the larger position instead. For example, 100
            // items with a max position of 20 give 79.
            itemsBefore = reverseLayout?Math.max(0, state.getItemCount() - maxPosition - 1):Math.max(0, itemsBefore);
            if(!smoothScrollbarEnabled) {
                return itemsBefore;
            } else {
                int laidOutSize = Math.abs(helper.getDecoratedEnd(seekingView) - helper.getDecoratedStart(currentView));
                int itemRange = Math.abs(layoutManager.getPosition(currentView) - layoutManager.getPosition(seekingView)) + 1;
                // Views spanning 500 px over positions 10 to 14 give itemRange 5 and 100 px per
                // item.
                float sizePerItem = (float)laidOutSize / itemRange;
                // This adds how far currentView starts before the padded start. For example,
                // itemsBefore 10 at 100 px plus a start of -30 with zero padding gives 1030.
                return Math.round(itemsBefore * sizePerItem + (helper.getStartAfterPadding() - helper.getDecoratedStart(currentView)));
            }
        } else {
            return 0;
        }
    }

    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper helper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
            if(!smoothScrollbarEnabled) {
                // This counts the items between the two views, inclusive of both ends.
                return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
            } else {
                int extent = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild);
                // The cap keeps partly visible children from making the extent exceed the visible
                // space.
                return Math.min(helper.getTotalSpace(), extent);
            }
        } else {
            return 0;
        }
    }

    public static int computeScrollRange(RecyclerView.State state, OrientationHelper helper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
            if(!smoothScrollbarEnabled) {
                return state.getItemCount();
            } else {
                int start = helper.getDecoratedStart(startChild);
                int end = helper.getDecoratedEnd(endChild);
                int laidOutSize = end - start;
                int itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
                // This extrapolates the average size over all items: 500 px over 5 items with 100
                // items gives 10000. The cast truncates.
                return (int)((float)laidOutSize / itemRange * state.getItemCount());
            }
        } else {
            return 0;
        }
    }
}
