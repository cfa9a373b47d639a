package com.zenrozo.mobile.app.mysociety.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    // LogCat tag
    private static String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "AndroidLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private static final String ROLE = "role";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the life of this object and reused by every write below.
        editor = pref.edit();
    }

    /**
     * Stores the login state and the role of the user
     *
     * @param isLoggedIn: Boolean
     */
    public void setLogin(boolean isLoggedIn, String role) {

        // Login flag and role are written in the same commit, so both change together.
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.putString(ROLE, role);
        // commit changes
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public void logoutUser() {
        // clearing all data from Shared Preferences
        editor.clear();
        // clear() drops every key in this file, so afterwards isLoggedIn() returns false and
        // getRole() falls back to "member".
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public String getRole() {
        // Returns "member" when no role has been stored yet.
        return pref.getString(ROLE, "member");
    }

}
