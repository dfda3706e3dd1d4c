/*
 * Checks AnimatorFactory's fades on two views in one activity. One view only fades out and must
 * end GONE. The other fades out, is faded in 100 ms later, and must end VISIBLE at full alpha.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimatorFactoryTest {

    /** The ringtone picker counts as closed once its fade-out ends; a fade-in in between wins. */
    @Test
    public void fadeOutEndsGoneUnlessAFadeInFollows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View closing = new View(activity);
        View reopened = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(closing);
        root.addView(reopened);
        activity.setContentView(root);

        AnimatorFactory.fadeOut(closing);
        AnimatorFactory.fadeOut(reopened);
        // Only 100 ms passes, so the fade-in starts while the fade-out is expected to be still
        // running; the second that follows lets every animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AnimatorFactory.fadeIn(reopened);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, closing.getVisibility());
        assertEquals(View.VISIBLE, reopened.getVisibility());
        assertEquals(1f, reopened.getAlpha(), 0.001f);
    }
}
