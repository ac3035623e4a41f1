// Starts the app here, with Robolectric as its host (`mvn test -Dtest=StartApp`): the VK and Instagram
// API replacement runs, the host grants the location permission and has a location fix (latitude and
// longitude from -Dlat and -Dlng, default a point in Almaty near the replacement's data), then the
// launcher MapActivity is started and what it shows is printed once its search has finished.
package api;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.mapboxsdk.views.MapView;

import kz.ixlavel.ixlavel.MapActivity;
import kz.ixlavel.ixlavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("lat", "43.2380")));
        location.setLongitude(Double.parseDouble(System.getProperty("lng", "76.9450")));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        View fab = activity.findViewById(R.id.fab);
        for (int i = 0; i < 3000 && !fab.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ViewGroup map = (MapView) activity.findViewById(R.id.mapView);
        System.out.println("MapActivity shows " + map.getChildCount() + " markers:");
        for (int i = 0; i < map.getChildCount(); i++) {
            System.out.println("  " + map.getChildAt(i).getContentDescription());
        }
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        if (snackbar != null) System.out.println("snackbar: " + snackbar.getText());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
