package app.brightness;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class ButtonBrightnessPrefs {

    private final SharedPreferences prefs;

    public ButtonBrightnessPrefs(Activity act) {
        // The store is private to this activity, so other activities do not see these values.
        prefs = act.getPreferences(Context.MODE_PRIVATE);
    }

    /**
     * Returns the last brightness percent saved for the specified
     * level button id, or -1 if none has been set.
     */
    public int getButtonBrightness(int buttonId) {
        return prefs.getInt("button_brightness_value_" + buttonId, -1);
    }

    public void saveButtonBrightness(Map<Integer,Integer> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<Integer,Integer> entry : values.entrySet()) {
            // Each button id gets its own key, overwriting any earlier value; a null value fails
            // when unboxed.
            editor.putInt("button_brightness_value_" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

}
