/*
 * Holds one SharedPreferences and a single editor created in the constructor. Writes go through
 * that shared editor, and each write is applied at once or left pending until apply(). Reads go
 * straight to the preferences, so pending edits are not visible there yet.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceWrapper {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PreferenceWrapper(Context context, String name) {
        // TextUtils.equals accepts null. The name "system_sp" selects the app's default
        // preferences file, and any other name opens a private file.
        if (TextUtils.equals(name, "system_sp")) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        // One editor serves the object's whole life, so edits from several setters accumulate in
        // it until applied.
        this.editor = this.preferences.edit();
    }

    public void setBoolean(String key, boolean value) {
        this.setBoolean(key, value, true);
    }

    /**
     * When applyNow is false, the value stays queued in the editor until a later apply().
     */
    public void setBoolean(String key, boolean value, boolean applyNow) {
        this.editor.putBoolean(key, value);
        if (applyNow) {
            this.apply();
        }

    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public void apply() {
        this.editor.apply();
    }
}
