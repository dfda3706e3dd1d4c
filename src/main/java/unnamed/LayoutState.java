/*
 * Mutable cursor for a RecyclerView layout pass: the space left, the adapter position and the step
 * direction, plus start and end lines. hasMore checks the position against the item count, and
 * next fetches a view and then steps.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 页面布局状态
 * next(recycler) 每次取一个子view，并按 itemDirection 移动当前位置
 */
public class LayoutState {

    public int available;

    public int currentPosition;

    public boolean infinite;

    public boolean recycle = true;

    public boolean stopInFocusable;

    public int itemDirection;

    //布局方向
    public int layoutDirection;
    //起始线
    public int startLine = 0;
    //终止线
    public int endLine = 0;

    public boolean hasMore(RecyclerView.State state) {
        // The range is [0, itemCount), so stepping by -1 from position 0 reaches -1 and ends the
        // pass.
        return currentPosition >= 0 && currentPosition < state.getItemCount();
    }

    public View next(RecyclerView.Recycler recycler) {
        View view = recycler.getViewForPosition(currentPosition);
        // The position steps after the fetch, e.g. position 3 with itemDirection 1 returns view 3
        // and leaves 4.
        currentPosition += itemDirection;
        return view;
    }

    @Override
    public String toString() {
        return "LayoutState{" +
                "mAvailable=" + available +
                ", mCurrentPosition=" + currentPosition +
                ", mItemDirection=" + itemDirection +
                ", mLayoutDirection=" + layoutDirection +
                ", mStartLine=" + startLine +
                ", mEndLine=" + endLine +
                '}';
    }
}
