package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ViewTransitionUtils {
    /**
     * Chosen once at class load from the running SDK level. Lollipop and later get the Api21
     * factory; older devices get the legacy one.
     */
    private static ViewTransition.ViewTransitionFactory IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new ViewTransitionApi21.Factory();
        } else {
            IMPL = new ViewTransitionLegacy.Factory();
        }
    }

    public static ViewTransition createTransition(View view, ViewGroup parent, Matrix m) {
        return IMPL.createTransition(view, parent, m);
    }

    public static void clearState(View view) {
        IMPL.clearState(view);
    }
}
