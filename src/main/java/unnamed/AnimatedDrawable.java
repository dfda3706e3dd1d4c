package unnamed;

import android.graphics.drawable.Animatable;

/** Marker interface for animatable drawables. */
public interface AnimatedDrawable extends Animatable {
}
