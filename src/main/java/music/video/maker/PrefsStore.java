/*
 * Wraps the app's default SharedPreferences with int and string getters and setters. Setters
 * reject a null key or value with NullPointerException before any edit, and getters fall back to 0
 * or defaultString when the key is absent.
 */
package music.video.maker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {
    private SharedPreferences prefs;
    private String defaultString = "";

    public PrefsStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key) {
        return this.prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        checkKey(key);
        // apply() updates the in-memory values at once, writes to disk asynchronously and reports
        // no failure.
        this.prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        checkKey(key);
        checkValue(value);
        this.prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return this.prefs.getString(key, this.defaultString);
    }

    public void checkKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    public void checkValue(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
