package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

class PathAnimatorLegacyImpl implements PathAnimatorCreator {
    @Override
    public <T> ObjectAnimator createAnimator(T target, Property<T, PointF> prop, Path path) {
        // Animates a float from 0 to 1 through a PathFloatProperty built from prop and path.
        return ObjectAnimator.ofFloat(target, new PathFloatProperty(prop, path), 0.0f, 1.0f);
    }
}
