package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public final class DirectBitmapDisplayer implements BitmapLoadListener {

	@Override
	public void display(Bitmap bitmap, ImageInfo imageInfo, LoadedFrom loadedFrom) {
		imageInfo.setBitmap(bitmap);
	}
}
