package unnamed;

import android.graphics.Rect;
import android.support.annotation.RestrictTo;

/**
 * Views that pass the insets they receive to one listener.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface FitSystemWindowsView
{
	
	void setOnFitSystemWindowsListener(OnFitSystemWindowsListener onFitSystemWindowsListener);
	
	interface OnFitSystemWindowsListener
	{
		
		void onFitSystemWindows(Rect insets);
		
	}
	
}
