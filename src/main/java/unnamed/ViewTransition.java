/*
 * Declares a transition run for a view inside a scene root, and a factory building one from view,
 * parent and matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public interface ViewTransition {

    void transition(ViewGroup sceneRoot, View view);

    void setVisibility(int visibility);

    interface ViewTransitionFactory {
        ViewTransition createTransition(View view, ViewGroup parent, Matrix m);

        void clearState(View view);
    }
}
