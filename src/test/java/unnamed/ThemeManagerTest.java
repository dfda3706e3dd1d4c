package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.elmevik.alarmclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Field field = ThemeManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    /** The built-in theme names the app's own drawables; the clock draws its texts as bitmaps. */
    @Test
    public void builtInSkinResolvesToTheAppsDrawables() {
        ConfiguredItem item = ThemeManager.getInstance().getConfiguredItem();
        ThemeConfig.SkinConfig skin = item.getConfig().skinConfig;
        String key = ThemeManager.getInstance().getSkinName();
        assertEquals(app.getPackageName(), key);
        for (String name : new String[]{skin.faceBackground, skin.hourHand, skin.minuteHand,
                skin.secondHand, skin.centerCap}) {
            assertNotNull(name, DrawableProvider.getInstance().getDrawable(key, name));
        }
        assertTrue(DrawableProvider.getInstance().getDrawable(key, skin.amDrawable) instanceof BitmapDrawable);
    }

    /** A theme package without the drawable, or not installed, falls back to the default. */
    @Test
    public void missingThemeDrawableFallsBackToTheDefault() {
        DrawableProvider provider = DrawableProvider.getInstance();
        assertNotNull(provider.getDrawable("com.example.absent.theme", "skin_face"));
        assertNotNull(provider.getDrawable(app.getPackageName(), "no_such_drawable", R.drawable.drawer_background));
        assertNull(provider.getDrawable(app.getPackageName(), "no_such_drawable"));
    }

    /** Applying an installed theme tells every receiver (3005) and the background receiver. */
    @Test
    public void applyingAThemeSendsMessageAndBroadcast() {
        final List<Integer> events = new ArrayList<Integer>();
        MessageManager.MessageReceiver receiver = new MessageManager.MessageReceiver() {
            private final long id = MessageManager.getInstance().nextId();

            public long getReceiverId() {
                return id;
            }

            public long getGroup() {
                return 2001L;
            }

            public boolean onMessage(Object from, int event, int type, Object... args) {
                events.add(event);
                return true;
            }
        };
        MessageManager.getInstance().register(receiver);
        try {
            ThemeManager.getInstance().applyTheme(app, "com.example.absent.theme");
            assertTrue(events.isEmpty());

            ThemeManager.getInstance().applyTheme(app, app.getPackageName());
            assertEquals(1, events.size());
            assertEquals(3005, (int) events.get(0));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals("action_change_background", sent.get(sent.size() - 1).getAction());
        } finally {
            MessageManager.getInstance().unregister(receiver);
        }
    }
}
