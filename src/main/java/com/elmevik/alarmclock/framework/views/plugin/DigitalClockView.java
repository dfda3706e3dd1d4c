/*
 * Turns raw touches on this layout into a few high-level callbacks for one listener: touch start,
 * vertical scroll steps, scroll end, touch end and double tap. onTouchEvent handles lift and
 * cancel itself, then passes every event to a GestureDetectorCompat whose callbacks report down,
 * scroll and double tap. The two paths share the scrolled flag: the down callback clears it, the
 * scroll callback sets it, and the end-of-touch check reads it to decide whether to report a
 * scroll end.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DigitalClockView extends RelativeLayout {

    /**
     * Optional receiver; while it is null, gestures are still tracked but nothing is reported.
     */
    private DigitalClockListener listener;
    private boolean scrolled = false;
    private GestureDetectorCompat gestureDetector;

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestures(context);
    }

    public DigitalClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initGestures(context);
    }

    private void initGestures(Context context) {
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Clearing the flag here ties it to one touch sequence, so a scroll from an
                // earlier touch cannot trigger a scroll end for this one.
                scrolled = false;
                if (listener != null) {
                    listener.onTouchStart();
                }

                // Returning true claims the down event, so the view keeps receiving the move and
                // up events the detector needs.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener != null) {
                    // This is reported even when distanceY is 0. By GestureDetector's convention
                    // it is the previous position minus the current one, so dragging upward gives
                    // positive values.
                    listener.onScroll(distanceY);
                }

                if (distanceY != 0) {
                    scrolled = true;
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }
        });

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // This callback sees the down, the moves and the up of the second tap; acting only
                // on up reports the double tap once, when that tap ends.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onDoubleTap();
                    }
                }

                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int action = me.getAction();

        // The end-of-touch callbacks fire before the detector sees this event, so on a double tap
        // onTouchEnd comes before onDoubleTap.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onTouchEnd();

                if (scrolled) {
                    listener.onScrollEnd();
                }
            }
        }

        return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setListener(DigitalClockListener listener) {
        this.listener = listener;
    }

    public interface DigitalClockListener {
        void onTouchStart();

        void onTouchEnd();

        void onScroll(float value);

        void onScrollEnd();

        void onDoubleTap();
    }
}
