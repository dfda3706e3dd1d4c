package unnamed;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Hintable {
    /**
     * The only member; implementations may return any CharSequence, not just a String.
     */
    CharSequence getHint();
}
