package unnamed;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * The AccessibilityDelegate used by RecyclerView.
 * <p/>
 * This class handles basic accessibility actions and delegates them to LayoutManager.
 */
public class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateCompat {
  final RecyclerView recyclerView;
  final AccessibilityDelegateCompat itemDelegate;

  public RecyclerViewAccessibilityDelegate(RecyclerView view) {
    recyclerView = view;
    // One item delegate, shared by all item views. It reads the owner's state on each call.
    itemDelegate = new ItemAccessibilityDelegate(this);
  }

  /**
   * When this returns true, nothing is forwarded to the LayoutManager and only the base handling
   * applies.
   */
  boolean shouldIgnore() {
    return recyclerView.ޓ();
  }

  @Override
  public boolean performAccessibilityAction(View host, int action, Bundle args) {
    // The base class gets the first chance. The LayoutManager is asked only when the base class
    // does not handle the action.
    if (super.performAccessibilityAction(host, action, args)) {
      return true;
    }
    if (!shouldIgnore() && recyclerView.getLayoutManager() != null) {
      return recyclerView.getLayoutManager().performAccessibilityAction(action, args);
    }
    return false;
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
    super.onInitializeAccessibilityNodeInfo(host, info);
    // The class name is always reported as RecyclerView, even for subclasses. After that, the
    // LayoutManager may add more node info.
    info.setClassName(RecyclerView.class.getName());
    if (!shouldIgnore() && recyclerView.getLayoutManager() != null) {
      recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfo(info);
    }
  }

  @Override
  public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(host, event);
    event.setClassName(RecyclerView.class.getName());
    // Unlike the node-info path, this uses the host's own LayoutManager, and only when the host is
    // a RecyclerView.
    if (host instanceof RecyclerView && !shouldIgnore()) {
      RecyclerView rv = (RecyclerView) host;
      if (rv.getLayoutManager() != null) {
        rv.getLayoutManager().onInitializeAccessibilityEvent(event);
      }
    }
  }

  public AccessibilityDelegateCompat getItemDelegate() {
    return itemDelegate;
  }

  /**
   * A delegate to set on item views; forwards node info and actions to the LayoutManager.
   */
  public static class ItemAccessibilityDelegate extends AccessibilityDelegateCompat {
    final RecyclerViewAccessibilityDelegate owner;

    public ItemAccessibilityDelegate(RecyclerViewAccessibilityDelegate parent) {
      owner = parent;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
      super.onInitializeAccessibilityNodeInfo(host, info);
      // Item views are forwarded to the ForItem variants. Without a LayoutManager only the base
      // handling applies.
      if (!owner.shouldIgnore() && owner.recyclerView.getLayoutManager() != null) {
        owner.recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfoForItem(host, info);
      }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
      if (super.performAccessibilityAction(host, action, args)) {
        return true;
      }
      if (!owner.shouldIgnore() && owner.recyclerView.getLayoutManager() != null) {
        return owner.recyclerView.getLayoutManager()
                .performAccessibilityActionForItem(host, action, args);
      }
      return false;
    }
  }
}
