package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class DirectBitmapDisplayer implements BitmapLoadListener {

	@Override
	public void onBitmapLoaded(Bitmap bitmap, ImageAware imageInfo, LoadedFrom loadedFrom) {
		imageInfo.setImageBitmap(bitmap);
	}
}
