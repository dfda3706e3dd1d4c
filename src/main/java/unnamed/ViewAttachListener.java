/*
 * Callback with one method for a view being attached and one for it being detached, each receiving
 * that view.
 */
package unnamed;

import android.view.View;

public interface ViewAttachListener {
	void onViewAttached(View v);
	void onViewDetached(View v);
}
