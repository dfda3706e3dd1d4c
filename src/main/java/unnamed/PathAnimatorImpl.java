package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

class PathAnimatorImpl implements PathAnimatorCreator {
    @Override
    public <T> ObjectAnimator createAnimator(T target, Property<T, PointF> prop, Path path) {
        // A null converter works here because the property already takes PointF, the Path
        // overload's point type.
        return ObjectAnimator.ofObject(target, prop, null, path);
    }
}
