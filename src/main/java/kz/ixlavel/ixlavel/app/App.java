/*
 * Process-wide start-up, plus an analytics helper that is static so any screen can call it without
 * an instance.
 */
package kz.ixlavel.ixlavel.app;

import android.app.Application;

import com.appsee.Appsee;
import com.vk.sdk.VKSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: starts the VK SDK, which allows that only from Application.onCreate, and reports
 * content-view events to the analytics.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }

    public static void sendContentViewEvent(String name, String type, String id) {
        sendContentViewEvent(name, type, id, null, null);
    }

    /**
     * The event is named by name; type, id and the optional attribute go along as its properties.
     */
    public static void sendContentViewEvent(String name, String type, String id, String attrName, String attrValue) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("contentType", type);
        properties.put("contentId", id);
        // Without attrName the map holds only contentType and contentId; with one, attrValue is
        // put even if null. For example, name Profile, type RETURN and id vk send the properties
        // contentId=vk and contentType=RETURN.
        if (attrName != null) {
            properties.put(attrName, attrValue);
        }
        Appsee.addEvent(name, properties);
    }
}
