/*
 * Keeps the application's preferences as one serialized string under the key "data" in the main
 * activity's private SharedPreferences. restore parses that string unless the preferences are
 * already restored. save writes the current serialization back, but only after a restore, so an
 * unloaded in-memory state cannot overwrite the stored data.
 */
package com.garmeza.mobilauto;

import android.app.Activity;
import android.content.SharedPreferences;

public class PreferencesAndroid extends Preferences {

    public static PreferencesAndroid createInstance() {
        return new PreferencesAndroid();
    }

    /**
     * Restores the preferences.
     */
    @Override
    public boolean restore() {
        if (this.isRestored()) return true;
        return restore(getData());
    }

    /**
     * Clears first, so empty or unparsable data leaves the preferences empty and returns false.
     * Only a successful parse refreshes the order message count.
     */
    private boolean restore(final String data) {
        this.clear();
        if (Utilities.isStringEmpty(data, false)) return false;
        Utilities.log("Preferences.restore:" + data);
        if (!this.parse(data)) return false;
        MessageDataList.getInstance().refreshOrderMessageCount();
        return true;
    }
    @Override
    public String getData() {
        Activity activity = MainActivity.getInstance();
        if (activity == null) return null;
        SharedPreferences preferences = activity.getPreferences(android.content.Context.MODE_PRIVATE);
        if (preferences == null) return null;
        return preferences.getString("data", null);
    }
    /**
     * Saves the preferences.
     */
    @Override
    public boolean save() {
        if (!this.isRestored()) return false;
        Application application = Application.getInstance();
        if (application == null || (!(application instanceof ApplicationAndroid))) return false;
        Activity activity = MainActivity.getInstance();
        if (activity == null) return false;
        SharedPreferences preferences = activity.getPreferences(android.content.Context.MODE_PRIVATE);
        if (preferences == null) return false;
        String message = this.serialize();
        if (Utilities.isStringEmpty(message, false)) return false;
        Utilities.log("Preferences.save:message=" + message);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("data", message);
        // commit writes synchronously, and its success flag becomes the result of save.
        return editor.commit();
    }
}
