/*
 * Keeps the signed-in user's status and profile in one private SharedPreferences file. Each setter
 * writes a single key with apply(), which updates the in-memory copy at once and writes to disk in
 * the background. Each getter reads the key back with an empty-string default, so a value never
 * set reads as "". getHeaders builds a fresh map from the stored user id on every call. The code
 * needs no call order, but before setUserId the header carries "".
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's login status and profile, kept in SharedPreferences so they survive
 * restarts. Every instance reads and writes the same preferences file.
 */
public class AppManager {
    /**
     * Stored values are found only under these exact file and key names; changing one leaves data
     * saved under the old name unread.
     */
    private static final String PREFS_NAME = "AppManager";
    private static final String LOGIN_STATUS = "loginStatus";
    private static final String USER_ID = "userId";
    private static final String PROFILE_NAME = "profileName";
    private static final String PROFILE_EMAIL = "profileEmail";
    private static final String PROFILE_MOBILE = "profileMobile";

    private final SharedPreferences sharedPreferences;

    public AppManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on every call instead of caching one; all of them agree because the
     * state lives in the shared file.
     */
    public static AppManager getInstance(Context context) {
        return new AppManager(context);
    }

    /**
     * The headers sent with every API request: the signed-in user's id.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        // The header name is the same "userId" string used as the preference key.
        headers.put(USER_ID, getInstance(context).getUserId());
        return headers;
    }

    public void setLoginStatus(boolean loginStatus) {
        sharedPreferences.edit().putBoolean(LOGIN_STATUS, loginStatus).apply();
    }

    public void setUserId(String userId) {
        sharedPreferences.edit().putString(USER_ID, userId).apply();
    }

    public String getUserId() {
        return sharedPreferences.getString(USER_ID, "");
    }

    public void setProfileName(String name) {
        sharedPreferences.edit().putString(PROFILE_NAME, name).apply();
    }

    public String getProfileName() {
        return sharedPreferences.getString(PROFILE_NAME, "");
    }

    public void setProfileEmail(String email) {
        sharedPreferences.edit().putString(PROFILE_EMAIL, email).apply();
    }

    public String getProfileEmail() {
        return sharedPreferences.getString(PROFILE_EMAIL, "");
    }

    public void setProfileMobile(String mobile) {
        sharedPreferences.edit().putString(PROFILE_MOBILE, mobile).apply();
    }

    public String getProfileMobile() {
        return sharedPreferences.getString(PROFILE_MOBILE, "");
    }
}
