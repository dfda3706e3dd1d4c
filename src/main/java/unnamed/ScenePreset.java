package unnamed;

import android.graphics.drawable.Drawable;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;

/**
 * The presets the add button offers. Each id is the preset id of the alarm group it creates
 * (AlarmGroups.fromPreset).
 */
public enum ScenePreset {
    GETUP(1), SLEEP(2), EXERCISE(3), DRINK_WATER(4), BIRTHDAY(5), ANNIVERSARY(6),
    SEDENTARY_REMIND(7), RELAX_EYES(8), SCHEDULE(9), CUSTOM(10);

    private final int id;

    ScenePreset(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** Null for an unknown id. */
    public static ScenePreset fromId(int id) {
        for (ScenePreset preset : values()) {
            if (preset.id == id) {
                return preset;
            }
        }
        return null;
    }

    /** The group a preset's alarm belongs to. */
    public static AlarmGroups typeOf(int id) {
        return AlarmGroups.fromPreset(id);
    }

    public int getTitleRes() {
        return typeOf(id).getLabelRes();
    }

    /**
     * kind 1: the preset's icon; 2: the grid item's background, which is also its ripple mask.
     */
    public Drawable getIconDrawable(int kind) {
        int res = kind == 1 ? typeOf(id).getIconRes() : R.drawable.scene_item_background;
        return MainApp.getInstance().getResources().getDrawable(res);
    }
}
