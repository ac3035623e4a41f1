/*
 * Helpers the Robolectric tests share to arrange the emulated device and read the screen back.
 * app() calls ApiServer.start before returning the Robolectric application, so every helper that
 * goes through it also starts the server. The setters put permission, GPS fix and package-manager
 * answers on that application's shadows. waitFor drives the main looper until a condition holds,
 * and the readers inspect views and the log the app produced.
 */
package kz.ixlavel.ixlavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import api.ApiServer;

/** The host as the app finds it in the tests: Robolectric with the API replacement of stubs/server running. */
final class Host {
    /**
     * The point the map tests search around. MapActivityTest expects five photos near it and none
     * near 0,0.
     */
    static final double LAT = 43.2380, LNG = 76.9450;

    static Application app() throws Exception {
        ApiServer.start();
        return RuntimeEnvironment.getApplication();
    }

    static void grantLocation() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void setLocation(double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The GPS fix exists only once this runs, so a test that never calls it leaves the
        // activity without a location.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** No app is installed that opens the profile links: only a browser, for these web URLs. */
    static void onlyBrowserFor(String... urls) throws Exception {
        // With checkActivities on, startActivity throws when no activity resolves an intent, so
        // only the URLs registered below can be opened.
        shadowOf(app()).checkActivities(true);
        for (String url : urls) {
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of one idle plus a 10 ms sleep give the 15 s limit. The sleep lets
        // background threads, such as network replies, post back to the looper. The assert after
        // the loop fails the test if the condition never held.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean logged(String text) {
        // Matches by substring over every message logged so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** The marker view of an owner on the map. */
    static View marker(ViewGroup map, String ownerId) {
        for (int i = 0; i < map.getChildCount(); i++) {
            // A marker's content description is its title. The owner id must sit between the
            // separator string on both sides, so 1001 does not match 10011 and -3001 matches
            // whole.
            if (map.getChildAt(i).getContentDescription().toString().contains("#<|;" + ownerId + "#<|;")) return map.getChildAt(i);
        }
        throw new AssertionError("no marker of " + ownerId);
    }

    static int drawableRes(View imageView) {
        // Gives the resource id the drawable was created from, so a marker's colour can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static boolean loaded(Activity activity, int imageViewId) {
        // Counts an image as loaded only when the view holds a BitmapDrawable, which is what the
        // image loader sets from a decoded bitmap.
        return ((ImageView) activity.findViewById(imageViewId)).getDrawable() instanceof BitmapDrawable;
    }

    static String snackbar(Activity activity) {
        // Null when no snackbar is showing, because its text view exists only while one is.
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
