package unnamed;

import android.support.annotation.RestrictTo;

@RestrictTo
public interface Hintable {
    /**
     * The only member; implementations may return any CharSequence, not just a String.
     */
    CharSequence getHint();
}
