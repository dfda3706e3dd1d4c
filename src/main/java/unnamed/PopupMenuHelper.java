package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.appcompat.R;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Shows a menu as a popup at an anchor view. It picks the wide or narrow form from the screen size
 * and builds a new popup after each dismissal.
 */
@RestrictTo
public class PopupMenuHelper {
    private final Context context;
    private final MenuBuilder menu;
    private final boolean overflowOnly;
    private final int defStyleAttr;
    private final int defStyleRes;

    private View anchorView;
    private PopupMenuView popup;
    private PopupWindow.OnDismissListener userDismissListener;
    private MenuPresenter.Callback callback;

    private boolean forceShowIcon;
    private int gravity = Gravity.START;

    public PopupMenuHelper(@NonNull Context context, @NonNull MenuBuilder menu,
            View anchorView, boolean overflowOnly, int defStyleAttr, int defStyleRes) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.defStyleAttr = defStyleAttr;
        this.defStyleRes = defStyleRes;
    }

    public PopupMenuHelper(@NonNull Context context, @NonNull MenuBuilder menu,
            View anchorView, boolean overflowOnly, int defStyleAttr) {
        this(context, menu, anchorView, overflowOnly, defStyleAttr, 0);
    }

    public void setOnDismissListener(@Nullable PopupWindow.OnDismissListener listener) {
        userDismissListener = listener;
    }

    /**
     * Only applies to popups created after this call. A popup that is already showing keeps its
     * anchor.
     */
    public void setAnchorView(@NonNull View anchor) {
        anchorView = anchor;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;

        // Only update the popup if we actually have one.
        if (popup != null) {
            popup.setForceShowIcon(forceShowIcon);
        }
    }

    /**
     * Like the anchor, gravity only reaches popups created after this call.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Shows the popup and throws if there is no anchor to show it at.
     */
    public void checkAnchor() {
        if (!show()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    @NonNull
    public PopupMenuView getPopup() {
        return (popup == null) ? (popup = createPopup()) : popup;
    }

    /**
     * Returns true if the popup is already showing, without moving it. Returns false only when
     * there is no anchor.
     */
    public boolean show() {

        if (isShowing()) {
            return true;
        }

        if (anchorView == null) {
            return false;
        }

        showAt(0, 0, false, false);
        return true;
    }

    public boolean showAt(int x, int y) {

        if (isShowing()) {
            return true;
        }

        if (anchorView == null) {
            return false;
        }

        showAt(x, y, true, true);
        return true;
    }

    @NonNull
    private PopupMenuView createPopup() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();

        // From API 17, getRealSize includes areas taken by system decorations, so the size is the
        // full display.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }

        final int smallestWidth = Math.min(point.x, point.y);
        final int minSmallestWidthCascading = context.getResources()
                .getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width);
        // Only a display whose shorter side reaches the appcompat cascading threshold gets the
        // wide form.
        final boolean isXLargeScreen = smallestWidth >= minSmallestWidthCascading;

        final PopupMenuView popup;
        if (isXLargeScreen) {
            popup = new WidePopupMenu(context, anchorView, defStyleAttr, defStyleRes, overflowOnly);
        } else {
            popup = new NarrowPopupMenu(context, menu, anchorView, defStyleAttr, defStyleRes, overflowOnly);
        }
        // Every stored setting is copied into the new popup, because a popup is rebuilt after each
        // dismissal.
        popup.setMenu(menu);
        popup.setOnDismissListener(internalDismissListener);
        popup.setAnchorView(anchorView);
        popup.setCallback(callback);
        popup.setForceShowIcon(forceShowIcon);
        popup.setGravity(gravity);
        return popup;
    }

    private void showAt(int x, int y, boolean useOffsets, boolean showTitle) {
        final PopupMenuView popupMenuView = getPopup();
        popupMenuView.setShowTitle(showTitle);

        if (useOffsets) {
            final int hgrav =
                    GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(anchorView))
                            & Gravity.HORIZONTAL_GRAVITY_MASK;
            // With right gravity, x counts from the anchor's right edge rather than its left.
            if (hgrav == Gravity.RIGHT) {
                x += anchorView.getWidth();
            }

            popupMenuView.setHorizontalOffset(x);
            popupMenuView.setVerticalOffset(y);

            final float scale = context.getResources().getDisplayMetrics().density;
            // The epicenter is a 48dp square centred on (x, y). At density 2.0, halfSize is 48 and
            // the rect is (x-48, y-48, x+48, y+48).
            final int halfSize = (int) (48 /* dps */ * scale / 2);
            final Rect epicenter = new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
            popupMenuView.setEpicenter(epicenter);
        }

        popupMenuView.show();
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Dropping the popup makes the next show build a fresh one from the current settings.
     */
    protected void onDismissed() {
        popup = null;

        if (userDismissListener != null) {
            userDismissListener.onDismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    private final PopupWindow.OnDismissListener internalDismissListener
            = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            onDismissed();
        }
    };

    public void setCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
        if (popup != null) {
            popup.setCallback(callback);
        }
    }
}
