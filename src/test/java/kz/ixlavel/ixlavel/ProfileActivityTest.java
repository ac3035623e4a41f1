/*
 * Tests ProfileActivity, which takes the owner to show from what PrefManager stored last, as
 * MapActivity's owner bar does, and loads that owner's photos from the ApiServer into a grid. Each
 * test writes the profile with open() and then builds the activity, so the activity reads the new
 * values when it is created. A second open in the same test builds a fresh activity. VK and
 * Instagram owners differ in the header icon, in the request that fills the grid and in the links
 * the buttons open. Loading is awaited by waiting for the grid to appear or the progress bar to
 * go.
 */
package kz.ixlavel.ixlavel;

import static kz.ixlavel.ixlavel.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import kz.ixlavel.ixlavel.helpers.PrefManager;
import kz.ixlavel.ixlavel.models.GridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private ProfileActivity activity;
    private GridView grid;

    /** Opens the profile that MapActivity stored last. */
    private void open(String social, String ownerId, String username, String name) throws Exception {
        // The avatar URL is built from the owner id in the same form MapActivityTest sees stored,
        // so the avatar loads from the server.
        new PrefManager(app()).setLastProfile(social, ownerId, username, "https://api.vk.com/img/user" + ownerId + ".png", name);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        grid = activity.findViewById(R.id.gridView);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String gridIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are read through the grid, so the order is the one the activity gave the
            // adapter.
            ids.append(((GridItem) grid.getItemAtPosition(i)).getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void headerShowsTheStoredVkProfileAndItsAvatarThrice() throws Exception {
        open("vk", "1001", "-", "Aliya Nurova");
        assertEquals("Aliya Nurova", text(R.id.tvNameVk));
        assertEquals("Aliya Nurova", text(R.id.tvName));
        // A VK profile's top button shows the app icon.
        assertEquals(R.drawable.ic_ab_app, drawableRes(activity.findViewById(R.id.ibGoVkProfileTop)));
        // One avatar fills three image views, and all three are awaited together.
        waitFor(() -> loaded(activity, R.id.ivAvatarVkPhoto) && loaded(activity, R.id.ivAvatarPhoto) && loaded(activity, R.id.ivPhotoBackground));
    }

    @Test
    public void vkGridShowsTheWholeProfileAlbumNewestFirst() throws Exception {
        open("vk", "1001", "-", "Aliya Nurova");
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // The album is listed newest first, so the ids are not in numeric order.
        assertEquals("112 114 113 111", gridIds());
        assertEquals(View.GONE, visibility(R.id.progressBar));
        // Child views exist only once the grid is laid out, hence this second wait.
        waitFor(() -> grid.getChildCount() == 4);
    }

    @Test
    public void instagramProfileShowsTheUsernameForAnEmptyNameAndTheRecentMedia() throws Exception {
        open("instagram", "2001", "dana.k", "Dana Kassymova");
        // For an Instagram owner the lower button shows the Instagram icon.
        assertEquals(R.drawable.ic_instagram_white_36dp, drawableRes(activity.findViewById(R.id.ibGoVkProfile)));
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals("m1 m3", gridIds());

        // An empty name falls back to the username in both name views.
        open("instagram", "2002", "timur_a", "");
        assertEquals("timur_a", text(R.id.tvNameVk));
        assertEquals("timur_a", text(R.id.tvName));
    }

    @Test
    public void noPhotosOrAnInstagramErrorCodeHideTheProgressAndTheGrid() throws Exception {
        open("vk", "1002", "-", "Yerlan Sadykov");
        // Owner 1002 has no photos: the progress bar goes away and the grid stays hidden.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, grid.getVisibility());

        // For owner 9999 the Instagram answer carries an error code. The activity toasts it and
        // hides the grid, as it does when there are no photos.
        open("instagram", "9999", "nobody", "");
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Error code on parse insta photos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void gridPhotoOpensFullAndBackClosesItThenTheScreen() throws Exception {
        open("vk", "1001", "-", "Aliya Nurova");
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // Clearing the memory cache makes the full photo load again, so donut_progress is seen
        // before it arrives.
        ImageLoader.getInstance().clearMemoryCache();
        // A null view still reaches the item-click listener, with position 0.
        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, visibility(R.id.rlPhotoContent));
        assertEquals(View.GONE, visibility(R.id.mainScrollView));
        assertEquals(View.VISIBLE, visibility(R.id.donut_progress));
        assertEquals(DateUtils.getRelativeTimeSpanString(1797000000000L, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString(), text(R.id.tvSubName));
        waitFor(() -> loaded(activity, R.id.fivPhotoView));
        assertEquals(View.GONE, visibility(R.id.donut_progress));

        // Up closes the full photo and shows the scroll view again without finishing. Back does
        // the same for a second photo and finishes the activity only when no photo is open.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.GONE, visibility(R.id.rlPhotoContent));
        assertEquals(View.VISIBLE, visibility(R.id.mainScrollView));
        assertFalse(activity.isFinishing());
        grid.performItemClick(null, 1, 1);
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.rlPhotoContent));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileButtonsOpenTheOwnerInTheAppOrOnTheWebWithAnalytics() throws Exception {
        open("vk", "1001", "-", "Aliya Nurova");
        // The top button opens the VK app link and logs PROFYLE_TYPE=APP. Once only a browser
        // resolves, the lower button opens the https page and logs WEB.
        activity.findViewById(R.id.ibGoVkProfileTop).performClick();
        assertEquals(Uri.parse("vk://vk.com/id1001"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(logged("PROFYLE_TYPE=APP"));

        onlyBrowserFor("https://vk.com/id1001", "http://instagram.com/dana.k");
        activity.findViewById(R.id.ibGoVkProfile).performClick();
        assertEquals(Uri.parse("https://vk.com/id1001"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(logged("PROFYLE_TYPE=WEB"));

        // onlyBrowserFor still holds for this new activity, because it was set on the application,
        // so the Instagram web address opens.
        open("instagram", "2001", "dana.k", "Dana Kassymova");
        activity.findViewById(R.id.ibGoVkProfileTop).performClick();
        assertEquals(Uri.parse("http://instagram.com/dana.k"), shadowOf(activity).getNextStartedActivity().getData());

        // An empty owner id makes the button show the profile error toast.
        open("vk", "", "", "");
        activity.findViewById(R.id.ibGoVkProfile).performClick();
        assertEquals("Error on get user profile", ShadowToast.getTextOfLatestToast());
    }
}
