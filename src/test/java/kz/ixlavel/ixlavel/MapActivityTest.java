/*
 * Drives MapActivity end to end under Robolectric against the ApiServer data: location permission
 * and its denial, no network, no fix, the search and its markers, the photo preview and full view,
 * and the links to owner profiles. Each test arranges permission, location and connectivity
 * through Host before launch(), because the activity reads them while it is set up. Asynchronous
 * work is awaited with waitFor, mostly until the floating button is enabled again, which marks the
 * end of a search. Markers are found by owner id among the map view's children.
 */
package kz.ixlavel.ixlavel;

import static kz.ixlavel.ixlavel.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import kz.ixlavel.ixlavel.helpers.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * The permissions array passed back into onRequestPermissionsResult, matching the single
     * permission the activity asks for.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    private ActivityController<MapActivity> controller;
    private MapActivity activity;
    private ViewGroup map;

    private void launch() {
        // setup() runs create, start, resume and visible, so the activity starts its permission
        // and location checks inside this call.
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        activity = controller.get();
        map = activity.findViewById(R.id.mapView);
    }

    /** Granted, with a location fix at the data's centre, and the search finished. */
    private void launchSearched() throws Exception {
        grantLocation();
        setLocation(LAT, LNG);
        launch();
        // The button is disabled while a search runs, so it being enabled again means the search
        // is done.
        waitFor(() -> activity.findViewById(R.id.fab).isEnabled());
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long volleyThreads() {
        // Counts the Volley NetworkDispatcher threads alive in the JVM. Every RequestQueue that is
        // started adds its own, so an unchanged count means no new queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private void openFullPhoto(String ownerId) {
        // A marker click opens the preview, and a click on its mini photo opens the full photo.
        marker(map, ownerId).performClick();
        activity.findViewById(R.id.ivPhotoMini).performClick();
    }

    @Test
    public void permissionIsAskedAndItsGrantStartsTheSearch() throws Exception {
        // The fix is set but permission is not yet granted, so launch must ask with request code 8
        // and show no markers.
        setLocation(LAT, LNG);
        launch();
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, map.getChildCount());

        grantLocation();
        // Permission is granted on the shadow first and the callback is then called by hand, since
        // Robolectric does not answer the request. Five markers must follow from the search.
        activity.onRequestPermissionsResult(8, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> map.getChildCount() == 5);
    }

    @Test
    public void permissionDeniedBeforeShowsThePanelThatAsksAgainOrFinishes() throws Exception {
        // A system that asks for a rationale stands for a user who denied before. The activity
        // then shows its own panel instead of asking directly.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(FINE[0], true);
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.rlErrorGetLocationPermission));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        activity.findViewById(R.id.bGoLocationRequestPermission).performClick();
        assertEquals(FINE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A second denial keeps the panel and adds a toast. Cancel then finishes the activity.
        activity.onRequestPermissionsResult(8, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, visibility(R.id.rlErrorGetLocationPermission));
        assertEquals(activity.getString(R.string.error_on_get_permission_request_location), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bCancelLocationRequestPermission).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchShowsOneRedMarkerPerPhotoInRangeAndCountsThem() throws Exception {
        launchSearched();
        assertEquals(5, map.getChildCount());
        // These five owners are all the photos near LAT, LNG: 1001 and 1002 from VK, -3001 a
        // community, and 2001 and 2002 from Instagram. All must start red, and the snackbar counts
        // them.
        for (String owner : new String[]{"1001", "1002", "-3001", "2001", "2002"}) {
            assertEquals(R.drawable.ic_place_red_36dp, drawableRes(marker(map, owner)));
        }
        assertEquals("Found 5 photos", snackbar(activity));
    }

    @Test
    public void vkFindingNothingAsksFiveTimesMoreThenReportsNotFound() throws Exception {
        grantLocation();
        // Nothing is found at 0,0, so VK keeps answering count 0. The log must show an empty
        // answer numbered 4 but none numbered 5 before the not-found snackbar.
        setLocation(0, 0);
        launch();
        waitFor(() -> activity.findViewById(R.id.fab).isEnabled());
        assertTrue(logged("Count 0 in 4 request"));
        assertFalse(logged("Count 0 in 5 request"));
        assertEquals(0, map.getChildCount());
        assertEquals(activity.getString(R.string.not_found_photos), snackbar(activity));
    }

    @Test
    public void noNetworkShowsTheInternetPanelWhoseRefreshRetries() throws Exception {
        grantLocation();
        setLocation(LAT, LNG);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The real NetworkInfo is saved so that it can be restored before refresh. A null active
        // network is what the activity treats as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.rlErrorGetInternet));
        assertEquals(activity.getString(R.string.error_no_internet_connection_try_again_later), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.bRefreshInternetSettings).performClick();
        waitFor(() -> map.getChildCount() == 5);
        assertEquals(View.GONE, visibility(R.id.rlErrorGetInternet));
    }

    @Test
    public void noLocationFixShowsTheLocationPanelWithSettingsAndRefresh() throws Exception {
        grantLocation();
        // Permission is granted but no fix is simulated, so the activity gets no location.
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.rlErrorGetLocation));
        assertEquals(activity.getString(R.string.error_on_get_location_try_again), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bGoLocationSettings).performClick();
        // The settings button must open the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        setLocation(LAT, LNG);
        // Once a fix exists, refresh must run the search again, hide the panel and show the map.
        activity.findViewById(R.id.bRefreshLocationSettings).performClick();
        waitFor(() -> map.getChildCount() == 5);
        assertEquals(View.GONE, visibility(R.id.rlErrorGetLocation));
        assertEquals(View.VISIBLE, visibility(R.id.mapView));
    }

    @Test
    public void fabClosesThePreviewClearsTheMarkersAndSearchesAgain() throws Exception {
        launchSearched();
        // A marker is opened first so that the button can also be seen closing the preview.
        marker(map, "1001").performClick();
        // Counted before the second search, so a newly started RequestQueue would show up as extra
        // dispatcher threads.
        long dispatchers = volleyThreads();
        activity.findViewById(R.id.fab).performClick();
        assertEquals(View.GONE, visibility(R.id.llPhotoMiniLayout));
        assertEquals(0, map.getChildCount());
        // Right after the click the map is empty and the button stays disabled until the new
        // search ends.
        assertFalse(activity.findViewById(R.id.fab).isEnabled());
        waitFor(() -> activity.findViewById(R.id.fab).isEnabled());
        assertEquals(5, map.getChildCount());
        assertEquals("the Instagram search reuses its request queue", dispatchers, volleyThreads());
    }

    @Test
    public void markerOpensThePreviewAndTurnsGreyAndTheMapClosesIt() throws Exception {
        launchSearched();
        // Clearing the memory cache makes the preview load its photo again, so the progress view
        // dpPhotoMini is seen before the image arrives.
        ImageLoader.getInstance().clearMemoryCache();
        View marker = marker(map, "1001");
        marker.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.llPhotoMiniLayout));
        assertEquals(View.VISIBLE, visibility(R.id.dpPhotoMini));
        // The selected marker switches from the red icon to the white one.
        assertEquals(R.drawable.ic_place_white_36dp, drawableRes(marker));
        // Analytics events are checked through the log that the Appsee stub writes.
        assertTrue(logged("addEvent MarkerSelected"));
        waitFor(() -> loaded(activity, R.id.ivPhotoMini));
        assertEquals(View.GONE, visibility(R.id.dpPhotoMini));

        // Both a tap on the map and a scroll of it must close the preview.
        map.performClick();
        assertEquals(View.GONE, visibility(R.id.llPhotoMiniLayout));
        marker.performClick();
        map.scrollBy(0, 40);
        assertEquals(View.GONE, visibility(R.id.llPhotoMiniLayout));
    }

    @Test
    public void fullPhotoShowsTheVkUserAndBackClosesItThenThePreviewThenTheScreen() throws Exception {
        launchSearched();
        openFullPhoto("1001");
        assertEquals(View.VISIBLE, visibility(R.id.rlPhotoContent));
        assertEquals(View.VISIBLE, visibility(R.id.ibGoVkProfile));
        // The expected subtitle is the photo's time in milliseconds, formatted as a relative span
        // with the same arguments, so the expected text does not depend on when the test runs.
        assertEquals(DateUtils.getRelativeTimeSpanString(1797100000000L, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString(), text(R.id.tvSubName));
        // The owner's name and avatar arrive from the VK user request, so they are awaited.
        waitFor(() -> text(R.id.tvName).equals("Aliya Nurova") && loaded(activity, R.id.ivAvatarPhoto));

        View bar = activity.findViewById(R.id.rlPhotoBottomContent);
        // Each tap on the full photo toggles the bottom bar's alpha between 0 and 1. Idling the
        // looper for a second lets the change run to its end.
        activity.findViewById(R.id.ivPhotoMini).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, bar.getAlpha(), 0f);
        activity.findViewById(R.id.ivPhotoMini).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, bar.getAlpha(), 0f);

        // Up and back close one layer at a time: first the full photo, then the preview, and only
        // then does the activity finish.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.GONE, visibility(R.id.rlPhotoContent));
        assertEquals(View.VISIBLE, visibility(R.id.llPhotoMiniLayout));
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.llPhotoMiniLayout));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullPhotoOfACommunityHasNoOwnerAndOfAnInstagramUserShowsTheUsername() throws Exception {
        launchSearched();
        openFullPhoto("-3001");
        // A community owner, with a negative id, shows no name, no avatar and no VK button.
        assertEquals(View.GONE, visibility(R.id.tvName));
        assertEquals(View.GONE, visibility(R.id.ivAvatarPhoto));
        assertEquals(View.GONE, visibility(R.id.ibGoVkProfile));

        activity.onBackPressed();
        // An Instagram photo shows the username and only the Instagram button.
        openFullPhoto("2002");
        assertEquals("timur_a", text(R.id.tvName));
        assertEquals(View.VISIBLE, visibility(R.id.ibGoInstaProfile));
        assertEquals(View.GONE, visibility(R.id.ibGoVkProfile));
    }

    @Test
    public void profileButtonsOpenTheOwnerInTheAppOrOnTheWeb() throws Exception {
        launchSearched();
        // With no photo opened, the VK button shows the profile error toast instead of starting
        // anything.
        activity.findViewById(R.id.ibGoVkProfile).performClick();
        assertEquals(activity.getString(R.string.error_on_get_user_profile), ShadowToast.getTextOfLatestToast());

        openFullPhoto("1001");
        activity.findViewById(R.id.ibGoVkProfile).performClick();
        // While an app can take them, the VK link uses the vk scheme and the Instagram link uses
        // the _u path bound to the Instagram package.
        assertEquals(Uri.parse("vk://vk.com/id1001"), shadowOf(activity).getNextStartedActivity().getData());
        openFullPhoto("2002");
        activity.findViewById(R.id.ibGoInstaProfile).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://instagram.com/_u/timur_a"), app.getData());
        assertEquals("com.instagram.android", app.getPackage());

        // Once only a browser resolves these web URLs, both buttons fall back to them: Instagram
        // without _u and VK over https.
        onlyBrowserFor("https://vk.com/id1001", "http://instagram.com/timur_a");
        activity.findViewById(R.id.ibGoInstaProfile).performClick();
        assertEquals(Uri.parse("http://instagram.com/timur_a"), shadowOf(activity).getNextStartedActivity().getData());
        openFullPhoto("1001");
        activity.findViewById(R.id.ibGoVkProfile).performClick();
        assertEquals(Uri.parse("https://vk.com/id1001"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void ownerBarOpensTheProfileAndComingBackRestoresThePreview() throws Exception {
        launchSearched();
        openFullPhoto("1001");
        waitFor(() -> text(R.id.tvName).equals("Aliya Nurova"));
        // The owner bar stores the owner in PrefManager and starts ProfileActivity, which reads it
        // back from there.
        activity.findViewById(R.id.rlPhotoBottomContent).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        PrefManager pref = new PrefManager(activity);
        assertEquals("vk", pref.getLastSocial());
        assertEquals("1001", pref.getLastOwnerId());
        assertEquals("Aliya Nurova", pref.getLastName());
        assertEquals("https://api.vk.com/img/user1001.png", pref.getLastPhoto100());

        // Leaving the activity and coming back must keep the map and the open preview, and log a
        // RETURN event for the profile.
        controller.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, visibility(R.id.mapView));
        assertEquals(View.VISIBLE, visibility(R.id.llPhotoMiniLayout));
        assertEquals(View.VISIBLE, visibility(R.id.ivPhotoMini));
        assertTrue(logged("addEvent Profile {contentId=vk, contentType=RETURN}"));
    }
}
