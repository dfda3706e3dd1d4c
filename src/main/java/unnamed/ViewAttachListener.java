package unnamed;

import android.view.View;

/**
 * Each callback receives the view that was attached or detached.
 */
public interface ViewAttachListener extends BaseListener {
	void onViewAttached(View v);
	void onViewDetached(View v);
}
