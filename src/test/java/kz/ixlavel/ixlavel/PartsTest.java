/*
 * Checks two small parts on their own: PhotoGridFragment attached to a bare Activity, and the
 * location PrefManager stores. The fragment test commits synchronously and idles the main looper
 * before reading the view, so the layout exists by then.
 */
package kz.ixlavel.ixlavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;

import kz.ixlavel.ixlavel.fragments.PhotoGridFragment;
import kz.ixlavel.ixlavel.helpers.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void photoGridFragmentIsAThreeColumnGridOnColorPrimaryDark() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoGridFragment fragment = new PhotoGridFragment();
        // commitNow adds the fragment before returning, so getView below is not null.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) fragment.getView();
        assertEquals(3, grid.getNumColumns());
        // The background is read as a ColorDrawable, so the layout must set a plain colour rather
        // than another drawable.
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark), ((ColorDrawable) grid.getBackground()).getColor());
    }

    @Test
    public void prefManagerKeepsTheLocationUntilTheSessionIsCleared() {
        PrefManager pref = new PrefManager(Robolectric.buildActivity(Activity.class).get());
        assertEquals("", pref.getLocationLat());
        pref.setLocation("43.238", "76.945");
        pref.setLastProfile("vk", "1001", "-", "photo", "Aliya Nurova");
        assertEquals("43.238", pref.getLocationLat());
        assertEquals("76.945", pref.getLocationLong());

        // clearSession must wipe the stored profile as well as the location.
        pref.clearSession();
        assertEquals("", pref.getLocationLat());
        assertEquals("", pref.getLocationLong());
        assertEquals("", pref.getLastOwnerId());
    }
}
