/*
 * Saves two small string records in one private preferences file: a latitude and longitude pair,
 * and a last profile made of social network, owner id, username, photo100 and name. Each getter
 * reads straight from the file and returns "" when its key was never written or was cleared.
 */
package kz.ixlavel.ixlavel.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "Ixlavel" preferences file. Every setter commits at once, so the shared editor never
 * holds pending edits between calls.
 */
public class PrefManager {
    // Shared preferences file name
    private static final String PREF_NAME = "Ixlavel";

    private static final String KEY_LAT = "LAT";
    private static final String KEY_LONG = "LONG";

    private static final String KEY_LAST_PROFILE_SOCIAL = "social";
    private static final String KEY_LAST_PROFILE_OWNER_ID = "owner_id";
    private static final String KEY_LAST_PROFILE_USERNAME = "username";
    private static final String KEY_LAST_PROFILE_PHOTO_100 = "photo100";
    private static final String KEY_LAST_PROFILE_NAME = "name";

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Constructor
    public PrefManager(Context context){
        this._context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created here and reused by every setter.
        editor = pref.edit();
    }

    public void clearSession(){
        // clear removes every key in the file, both location and profile.
        editor.clear();
        // commit writes to storage synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Both coordinates go in one commit, so a reader never sees a new latitude with an old
     * longitude.
     */
    public void setLocation(String lat, String lng){
        editor.putString(KEY_LAT, lat);
        editor.putString(KEY_LONG, lng);
        editor.commit();
    }

    public String getLocationLat(){
        // Returns "" until setLocation has run, and again after clearSession.
        return pref.getString(KEY_LAT, "");
    }

    public String getLocationLong(){
        return pref.getString(KEY_LONG, "");
    }

    /**
     * All five fields share one commit; passing null for a value removes that key, so its getter
     * then returns "".
     */
    public void setLastProfile(String social, String owner_id, String username, String photo100, String name){
        editor.putString(KEY_LAST_PROFILE_SOCIAL, social);
        editor.putString(KEY_LAST_PROFILE_OWNER_ID, owner_id);
        editor.putString(KEY_LAST_PROFILE_USERNAME, username);
        editor.putString(KEY_LAST_PROFILE_PHOTO_100, photo100);
        editor.putString(KEY_LAST_PROFILE_NAME, name);
        editor.commit();
    }

    public String getLastSocial(){
        return pref.getString(KEY_LAST_PROFILE_SOCIAL, "");
    }

    public String getLastOwnerId(){
        return pref.getString(KEY_LAST_PROFILE_OWNER_ID, "");
    }

    public String getLastUsername(){
        return pref.getString(KEY_LAST_PROFILE_USERNAME, "");
    }

    public String getLastPhoto100(){
        return pref.getString(KEY_LAST_PROFILE_PHOTO_100, "");
    }

    public String getLastName(){
        return pref.getString(KEY_LAST_PROFILE_NAME, "");
    }
}
