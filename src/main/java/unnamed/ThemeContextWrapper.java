package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RestrictTo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A {@link ContextWrapper} which allows overriding of the Resources and Theme
 * class used for the wrapped Context.
 */
@RestrictTo
public class ThemeContextWrapper extends ContextWrapper {

    private static final Object lock = new Object();
    /**
     * Weak references let unused wrappers be collected; the list is read and changed only while
     * holding lock.
     */
    private static ArrayList<WeakReference<ThemeContextWrapper>> wrapperRefs;

    /**
     * Returns either a new {@link ThemeContextWrapper} wrapping {@code context}, or an existing
     * one.
     */
    public static Context wrap(Context context) {
        if (shouldWrap(context)) {
            synchronized (lock) {
                if (wrapperRefs == null) {
                    wrapperRefs = new ArrayList<>();
                } else {
                    /*
                        Iterate over the wrapper references, removing null values, and returning an
                        existing cached wrapper if we find one wrapping the same Context instance
                     */
                    for (int i = wrapperRefs.size() - 1; i >= 0; i--) {
                        final WeakReference<ThemeContextWrapper> ref = wrapperRefs.get(i);
                        if (ref == null || ref.get() == null) {
                            // If the reference doesn't exist, or already has a null value,
                            // remove it from the list
                            wrapperRefs.remove(i);
                        }
                    }
                    // Now iterate over the cache from end to beginning
                    for (int i = wrapperRefs.size() - 1; i >= 0; i--) {
                        final WeakReference<ThemeContextWrapper> ref = wrapperRefs.get(i);
                        final ThemeContextWrapper wrapper = ref != null ? ref.get() : null;
                        // Identity comparison: a wrapper is reused only for the very same Context
                        // instance.
                        if (wrapper != null && wrapper.getBaseContext() == context) {
                            // If this is wrapping our context, return it
                            return wrapper;
                        }
                    }
                }

                // Either we don't have a cached wrapper, or there wasn't one for that context,
                // so let's create and cache one
                final ThemeContextWrapper wrapper = new ThemeContextWrapper(context);
                // Cached only weakly, so the caller's reference is what keeps this wrapper alive.
                wrapperRefs.add(new WeakReference<>(wrapper));
                return wrapper;
            }
        }

        // Nope, nothing to do here
        return context;
    }

    /**
     * Prevents double wrapping and the wrapping of contexts whose Resources were already replaced.
     */
    private static boolean shouldWrap(Context context) {
        // The context is not wrapped when it already is a wrapper or already uses one of the
        // replacement Resources classes. Otherwise it is wrapped below API 21, or when the
        // vector-enabled resources are to be used.
        return !(context instanceof ThemeContextWrapper
                || context.getResources() instanceof TintingResources
                || context.getResources() instanceof VectorEnabledResources)
                && (Build.VERSION.SDK_INT < 21 || VectorEnabledResources.shouldBeUsed());
    }

    private final Resources wrappedResources;
    private final Resources.Theme wrappedTheme;

    private ThemeContextWrapper(Context base) {
        super(base);
        if (VectorEnabledResources.shouldBeUsed()) {
            wrappedResources = new VectorEnabledResources(this, base.getResources());
            // A separate theme copied from the base theme, so styles applied to it later leave the
            // base theme unchanged.
            wrappedTheme = wrappedResources.newTheme();
            wrappedTheme.setTo(base.getTheme());
        } else {
            wrappedResources = new TintingResources(this, base.getResources());
            // A null theme makes getTheme and setTheme fall through to the base context.
            wrappedTheme = null;
        }

    }

    @Override
    public Resources.Theme getTheme() {
        return wrappedTheme == null ? super.getTheme() : wrappedTheme;
    }

    @Override
    public void setTheme(int resid) {
        if (wrappedTheme == null) {
            super.setTheme(resid);
        } else {
            // force set to true lets the style override attributes the theme already defines.
            wrappedTheme.applyStyle(resid, true);
        }
    }

    @Override
    public Resources getResources() {
        return wrappedResources;
    }

    @Override
    public AssetManager getAssets() {
        // Assets are taken from the replacement Resources, not from the base context.
        return wrappedResources.getAssets();
    }
}
