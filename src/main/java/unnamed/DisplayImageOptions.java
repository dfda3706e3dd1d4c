/*
 * Holds an immutable set of image loading settings for the Universal Image Loader classes it
 * imports: placeholders, caching, scaling, decoding, delay, processors, displayer and handler.
 * Values are gathered in the nested Builder and copied field by field into a new instance by
 * build(). copyFrom loads an existing instance back into a builder so a variant can be derived,
 * and defaults() builds one from the builder's initial values.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class DisplayImageOptions {

  private final int imageResOnLoading;
  private final int imageResForEmptyUri;
  private final int imageResOnFail;
  private final Drawable loadingDrawable;
  private final Drawable failDrawable;
  private final Drawable emptyDrawable;
  private final boolean resetViewBeforeLoading;
  private final boolean cacheInMemory;
  private final boolean cacheOnDisk;
  private final ImageScaleType imageScaleType;
  private final BitmapFactory.Options decodingOptions;
  private final int delayBeforeLoading;
  private final boolean considerExifParams;
  private final Object extraForDownloader;
  private final BitmapProcessor preProcessor;
  private final BitmapProcessor postProcessor;
  private final BitmapDisplayer displayer;
  private final Handler handler;
  private final boolean isSyncLoading;

  /**
   * Copies every builder field. Objects such as decodingOptions, the drawables and the processors
   * are shared by reference, so changing one of those objects later also affects every instance
   * built with it.
   */
  private DisplayImageOptions(Builder builder) {
    imageResOnLoading = builder.imageResOnLoading;
    imageResOnFail = builder.imageResOnFail;
    imageResForEmptyUri = builder.imageResForEmptyUri;
    loadingDrawable = builder.loadingDrawable;
    failDrawable = builder.failDrawable;
    emptyDrawable = builder.emptyDrawable;
    resetViewBeforeLoading = builder.resetViewBeforeLoading;
    cacheInMemory = builder.cacheInMemory;
    cacheOnDisk = builder.cacheOnDisk;
    imageScaleType = builder.imageScaleType;
    decodingOptions = builder.decodingOptions;
    delayBeforeLoading = builder.delayBeforeLoading;
    considerExifParams = builder.considerExifParams;
    extraForDownloader = builder.extraForDownloader;
    preProcessor = builder.preProcessor;
    postProcessor = builder.postProcessor;
    displayer = builder.displayer;
    handler = builder.handler;
    isSyncLoading = builder.isSyncLoading;
  }

  public boolean hasImageForEmptyUri() {
    // True when either an empty-URI drawable or a non-zero resource id is set; a resource id of 0
    // counts as none.
    return emptyDrawable != null || imageResForEmptyUri != 0;
  }

  public boolean hasPreProcessor() {
    return preProcessor != null;
  }

  public boolean hasPostProcessor() {
    return postProcessor != null;
  }

  public boolean hasDelay() {
    // A delay of 0 or a negative value means no delay.
    return delayBeforeLoading > 0;
  }

  public Drawable getImageForEmptyUri(Resources res) {
    // The resource id wins over the drawable when both are set; with id 0 the drawable is
    // returned, which may be null.
    return imageResForEmptyUri != 0 ? res.getDrawable(imageResForEmptyUri) : emptyDrawable;
  }

  public boolean isCacheInMemory() {
    return cacheInMemory;
  }

  public boolean isCacheOnDisk() {
    return cacheOnDisk;
  }

  public ImageScaleType getImageScaleType() {
    return imageScaleType;
  }

  public BitmapFactory.Options getDecodingOptions() {
    return decodingOptions;
  }

  public int getDelayBeforeLoading() {
    return delayBeforeLoading;
  }

  public boolean isConsiderExifParams() {
    return considerExifParams;
  }

  public Object getExtraForDownloader() {
    return extraForDownloader;
  }

  public BitmapProcessor getPreProcessor() {
    return preProcessor;
  }

  public BitmapProcessor getPostProcessor() {
    return postProcessor;
  }

  public BitmapDisplayer getDisplayer() {
    return displayer;
  }


  public static DisplayImageOptions defaults() {
    // Each call returns a new instance with no caching, power-of-2 sampling, no delay and a
    // SimpleBitmapDisplayer.
    return new Builder().build();
  }

  /**
   * Builder for {@link DisplayImageOptions}
   */
  public static class Builder {
    private int imageResOnLoading = 0;
    private int imageResForEmptyUri = 0;
    private int imageResOnFail = 0;
    private Drawable loadingDrawable = null;
    private Drawable failDrawable = null;
    private Drawable emptyDrawable = null;
    private boolean resetViewBeforeLoading = false;
    private boolean cacheInMemory = false;
    private boolean cacheOnDisk = false;
    private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
    /**
     * Each builder starts with its own Options object, but copyFrom replaces it with the source's
     * shared one.
     */
    private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
    private int delayBeforeLoading = 0;
    private boolean considerExifParams = false;
    private Object extraForDownloader = null;
    private BitmapProcessor preProcessor = null;
    private BitmapProcessor postProcessor = null;
    private BitmapDisplayer displayer = new SimpleBitmapDisplayer();
    private Handler handler = null;

    private boolean isSyncLoading = false;

    public Builder() {
    }

    public Builder imageResOnLoading(int imageResOnLoading) {
      this.imageResOnLoading = imageResOnLoading;
      return this;
    }

    public Builder imageResOnFail(int imageResOnFail) {
      this.imageResOnFail = imageResOnFail;
      return this;
    }

    /**
     * Passing 0 clears the resource so that emptyDrawable becomes the fallback.
     */
    public Builder imageResForEmptyUri(int imageResForEmptyUri) {
      this.imageResForEmptyUri = imageResForEmptyUri;
      return this;
    }

    public Builder cacheInMemory(boolean cacheInMemory) {
      this.cacheInMemory = cacheInMemory;
      return this;
    }

    public Builder cacheOnDisk(boolean cacheOnDisk) {
      this.cacheOnDisk = cacheOnDisk;
      return this;
    }

    public Builder imageScaleType(ImageScaleType imageScaleType) {
      this.imageScaleType = imageScaleType;
      return this;
    }

    /**
     * Fields with no setter here, such as the drawables, processors, displayer, delay, handler and
     * isSyncLoading, can move away from their defaults only by being copied from existing options.
     */
    public Builder copyFrom(DisplayImageOptions options) {
      imageResOnLoading = options.imageResOnLoading;
      imageResOnFail = options.imageResOnFail;
      imageResForEmptyUri = options.imageResForEmptyUri;
      loadingDrawable = options.loadingDrawable;
      failDrawable = options.failDrawable;
      emptyDrawable = options.emptyDrawable;
      resetViewBeforeLoading = options.resetViewBeforeLoading;
      cacheInMemory = options.cacheInMemory;
      cacheOnDisk = options.cacheOnDisk;
      imageScaleType = options.imageScaleType;
      decodingOptions = options.decodingOptions;
      delayBeforeLoading = options.delayBeforeLoading;
      considerExifParams = options.considerExifParams;
      extraForDownloader = options.extraForDownloader;
      preProcessor = options.preProcessor;
      postProcessor = options.postProcessor;
      displayer = options.displayer;
      handler = options.handler;
      isSyncLoading = options.isSyncLoading;
      return this;
    }

    /**
     * Builds configured {@link DisplayImageOptions} object
     */
    public DisplayImageOptions build() {
      return new DisplayImageOptions(this);
    }
  }
}
