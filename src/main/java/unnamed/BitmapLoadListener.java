package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public interface BitmapLoadListener {

	/**
	 * Called with the loaded bitmap. loadedFrom reports which source supplied it.
	 */
	void onBitmapLoaded(Bitmap bitmap, ImageAware imageInfo, LoadedFrom loadedFrom);

}
