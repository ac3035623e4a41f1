/*
 * Holds app-wide constants: a log tag, social network names, deep-link URI prefixes, profile and
 * location key strings, analytics labels, message identifiers and one query limit. No code here
 * reads them, so each value's meaning is fixed only by the code that uses it elsewhere.
 */
package kz.ixlavel.ixlavel.app;

public class Config {
    public static final String LOG_TAG = "Logging";

    // API Constants
    public static final String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    public static final String INSTAGRAM = "instagram";

    public static final String SOCIAL = "social";
    public static final String VK = "vk";

    public static final String STRING_PARSER = "#<|;";

    public static final String INSTAGRAM_APP_PACKAGE = "com.instagram.android";
    /**
     * The app and web Instagram prefixes differ only by the extra "_u/" segment.
     */
    public static final String INSTAGRAM_INTENT_APP_PROFILE_URI = "http://instagram.com/_u/";
    public static final String INSTAGRAM_INTENT_WEB_PROFILE_URI = "http://instagram.com/";

    public static final String VK_INTENT_APP_URI = "vk://vk.com/id";
    public static final String VK_INTENT_WEB_URI = "https://vk.com/id";



    // Profile keys
    public static final String OWNER_ID = "owner_id";
    /**
     * These profile key values match the strings PrefManager uses for its last-profile keys
     * (owner_id, name, username, photo100).
     */
    public static final String NAME = "name";
    public static final String USERNAME = "username";
    public static final String PHOTO_100 = "photo100";



    // Analytics
    public static final String APP = "APP";
    public static final String WEB = "WEB";

    public static final String ANALYTICS_VIEW_PHOTO = "VIEW_PHOTO";
    public static final String ANALYTICS_VIEW_PROFILE = "VIEW_PROFILE";

    public static final String ANALYTICS_CLICK_BUTTON = "CLICK_BUTTON";
    public static final String ANALYTICS_RETURN = "RETURN";

    public static final String ANALYTICS_WARNING = "Warning";
    public static final String ANALYTICS_MAP = "Map";

    public static final String ANALYTICS_PROFILE = "Profile";
    public static final String ANALYTICS_PROFILE_TYPE = "PROFYLE_TYPE";


    // General messages
    public static final String LOCATION_SETTINGS = "Location_settings";
    public static final String UPDATE_LOCATION = "Update_location";
    public static final String CHECK_AGAIN_INTERNET_CONNECTION = "Check_again_internet_connection";
    public static final String CHECK_AGAIN_LOCATION_SETTINGS = "Check_again_location_settings";

    /**
     * QUERY_MAX_COUNT is the only numeric constant.
     */
    public static final int QUERY_MAX_COUNT = 5;

    /**
     * LAT and LONG hold the same strings as PrefManager's location keys.
     */
    public static final String LAT = "LAT";
    public static final String LONG = "LONG";

}
