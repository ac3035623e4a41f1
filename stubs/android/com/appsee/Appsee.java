// Stand-in for the Appsee analytics SDK (a service, not served here): logs what it is given.
package com.appsee;

import android.util.Log;

import java.util.Map;

public class Appsee {
    private static final String TAG = "Appsee";

    public static void start(String apiKey) {
        Log.i(TAG, "start");
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void addEvent(String eventName) {
        Log.i(TAG, "addEvent " + eventName);
    }

    /**
     * Unlike the Appsee SDK, which sends events to its service, this only logs them.
     */
    public static void addEvent(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "addEvent " + eventName + " " + properties);
    }
}
