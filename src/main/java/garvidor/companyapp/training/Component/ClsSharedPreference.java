/*
 * Reads and writes the app's settings in the default SharedPreferences of the given context, one
 * key per accessor. Getters return a default when a key is absent (an empty string, 0, false, or
 * speed 1), so a signed-out user shows up as blank values rather than null. Setters use apply,
 * which updates the in-memory values at once and writes to disk in the background.
 */
package garvidor.companyapp.training.Component;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings. The signed-in user's values (uuid, api_token, phone, file_url,
 * max_size_upload in kilobytes, auto_play, percent_active) are written by the app's sign-in screens.
 */
public class ClsSharedPreference {
    private final SharedPreferences preferences;

    public ClsSharedPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String get_file_url() {
        return preferences.getString("file_url", "");
    }

    public boolean get_Percent_Active() {
        return preferences.getBoolean("percent_active", false);
    }

    public String get_uuid() {
        return preferences.getString("uuid", "");
    }

    public String get_api_token() {
        return preferences.getString("api_token", "");
    }

    public String get_phone() {
        return preferences.getString("phone", "");
    }

    /**
     * Reads 0 when the value was never written.
     */
    public int get_max_size_upload() {
        return preferences.getInt("max_size_upload", 0);
    }

    public boolean get_auto_play() {
        return preferences.getBoolean("auto_play", false);
    }

    public void setReload(boolean reload) {
        preferences.edit().putBoolean("reload", reload).apply();
    }

    /** Ends the signed-in user's session. */
    public void logoutUser() {
        // clear removes every key in the file, including the player's resize mode and speed, which
        // then read their defaults again.
        preferences.edit().clear().apply();
    }

    public int getLastResizeMode() {
        return preferences.getInt("last_resize_mode", 0);
    }

    public void setLastResizeMode(int resizeMode) {
        preferences.edit().putInt("last_resize_mode", resizeMode).apply();
    }

    public float getLastSpeedVideoPlayer() {
        // 1f, normal speed, until a speed is saved.
        return preferences.getFloat("last_speed_video_player", 1f);
    }

    public void setLastSpeedVideoPlayer(float speed) {
        preferences.edit().putFloat("last_speed_video_player", speed).apply();
    }

    public void set_list_course_all(boolean reload) {
        preferences.edit().putBoolean("list_course_all", reload).apply();
    }

    public void set_list_course_doing(boolean reload) {
        preferences.edit().putBoolean("list_course_doing", reload).apply();
    }

    public void set_list_course_complete(boolean reload) {
        preferences.edit().putBoolean("list_course_complete", reload).apply();
    }
}
