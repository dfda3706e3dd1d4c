/*
 * WindowToken that captures a view's WindowId at construction; two tokens are equal when their
 * WindowIds are equal, and the hash matches, so they work as map keys.
 */
package unnamed;

import android.view.View;
import android.view.WindowId;

class ViewWindowIdToken implements WindowToken {
	private final WindowId windowId;

	ViewWindowIdToken(View view) {
		windowId=view.getWindowId();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ViewWindowIdToken) {
			return ((ViewWindowIdToken)o).windowId.equals(windowId);
		} else
			return false;
	}

	@Override
	public int hashCode() {
		return windowId.hashCode();
	}
}
