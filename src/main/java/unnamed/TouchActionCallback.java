/*
 * Callback through which a caller allows or forbids dragging and swiping for each Marker.
 */
package unnamed;

public interface TouchActionCallback {
    boolean canDrag(Marker marker);
    boolean canSwipe(Marker marker);
    void clearView(Marker marker);
    boolean isLongPressDragEnabled();
}
