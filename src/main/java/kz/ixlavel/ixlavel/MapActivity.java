/*
 * Shows a map centred on the device's location, searches VK and Instagram for geotagged photos
 * near it, puts one marker on the map for each photo, and lets the user preview a photo, expand it
 * to full screen and open the author's profile. The flow is permission check, then
 * moveCameraToMyLocation, then one VK search and one Instagram search started together; each
 * parser turns its results into markers. Every marker stores its data as two strings joined by the
 * "#<|;" separator, and a marker tap splits them back into the tmp fields that the preview, full
 * view and profile code read. The PARSE_VK_* and PARSE_INSTA_* fields are the state the two
 * searches share: parsePhotosEnd reports and re-enables the refresh button only after both
 * searches have set their end flag. onCreate must build the map, views, listeners and image loader
 * before the permission step, because that step may start a search at once.
 */
package kz.ixlavel.ixlavel;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appsee.Appsee;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeClipBounds;
import com.transitionseverywhere.ChangeImageTransform;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kz.ixlavel.ixlavel.app.App;
import kz.ixlavel.ixlavel.app.Config;
import kz.ixlavel.ixlavel.helpers.PrefManager;
import kz.ixlavel.ixlavel.helpers.QueryRandom;
import kz.ixlavel.ixlavel.helpers.Size;

import mbanje.kurt.fabbutton.FabButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity
{
    /**
     * Request code for the fine-location permission. Both request sites pass it, and
     * onRequestPermissionsResult ignores any other code.
     */
    private static final int MY_LOCATION_REQUEST_CODE = 8;
    private ImageLoader imageLoader;
    /**
     * Kept so setMap can hand the saved map state to mapView.onCreate, so it is assigned before
     * setMap runs.
     */
    private Bundle savedInstanceState;
    private MapView mapView = null;
    /**
     * optionsBackground is also the image loader's default. optionsAvatar differs only in the
     * colour shown while an avatar loads.
     */
    private DisplayImageOptions optionsBackground,optionsAvatar;
    private PrefManager pref;
    private ViewGroup sceneRoot;
    private FabButton fab;
    private ActionBar mActionBar;
    private CoordinatorLayout coordinatorLayout;
    private RelativeLayout mPhotoContent,rlErrorGetLocation,rlErrorGetInternet,rlErrorGetLocationPermission;
    private RelativeLayout rlPhotoMiniContainer;
    private RelativeLayout rlPhotoBottomContent;
    private ImageView mPhotoView;
    private DonutProgress donutProgress,dpPhotoMini;
    private Button bGoLocationSettings,bRefreshLocationSettings,bRefreshInternetSettings,bGoLocationRequestPermission,bCancelLocationRequestPermission;
    private FrameLayout flPhotoMiniSeparator;
    private ImageButton ibGoVkProfile,ibGoInstaProfile;
    private LinearLayout llPhotoMiniLayout;
    private ImageView ivPhotoMini;
    private Animation animationViewPhotoMini,animationClosePhotoMini;

    /**
     * photoView is true while the full-screen photo is shown and is set only by setVisibleMap.
     * photoMiniView is true while the preview card is open. onBackPressed checks them in that
     * order.
     */
    private boolean photoView = false;
    private boolean photoMiniView = false;
    /**
     * translationY is 0, so every animateView call here changes only alpha, and -translationY is
     * the same value.
     */
    private final float translationY = 0.0f;
    private final float invisible = 0.0f;
    private final float visible = 1.0f;
    /**
     * These hold the currently selected marker. The marker click listener fills them from the
     * marker's title and snippet, and the profile buttons, the full view, openProfile and onResume
     * read them.
     */
    private String tmpSocial = "", tmpOwnerId = "", tmpUsername = "", tmpPhoto100 = "", tmpImageUrl = "", tmpImageTime = "";
    /**
     * New markers get iconRed. A marker switches to iconGray once it has been tapped.
     */
    private Icon iconRed,iconGray;
    private String APP_TITLE = "";
    private List<MarkerOptions> markersVK;
    private List<MarkerOptions> markersInsta;
    private RequestQueue queue;

    /**
     * The last position read by moveCameraToMyLocation, reused when an empty VK search is retried.
     */
    private double lat = 0,lon = 0;
    private String tmpName = null;
    private TextView tvName;
    private RelativeTimeTextView tvSubName;
    private CircleImageView ivAvatarPhoto;
    /**
     * Passed unchanged to each VK search; nothing in this class changes it.
     */
    private int offset = 0;
    /**
     * Sent as the VK radius parameter and as the Instagram distance parameter.
     */
    private int VK_RADIUS = 5000;
    private int INSTA_RADIUS = 5000;

    /**
     * Counts VK retries made after empty results. The refresh button resets it, and
     * parseResultVkPhotos compares it with Config.QUERY_MAX_COUNT.
     */
    private int countQueryVkPhotos = 0;
    /**
     * Each flag turns true once its search has ended, whether by results, by an empty result or by
     * an error. parsePhotosEnd acts only when both are true.
     */
    private boolean PARSE_VK_END = false;
    private boolean PARSE_INSTA_END = false;

    /**
     * The number of photos each source returned in the current round. parsePhotosEnd sums them for
     * the result message.
     */
    private int PARSE_VK_COUNT = 0;
    private int PARSE_INSTA_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_box);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.savedInstanceState = savedInstanceState;
        APP_TITLE = getResources().getString(R.string.app_name);

        pref = new PrefManager(this);

        // The order matters. setMap creates mapView and the marker icons, setView finds the views
        // that setClickListener wires, and the image loader must be initialised before any
        // displayImage call. The permission step comes last because on a granted permission it
        // starts the searches immediately.
        setAppsee();
        setMap();
        setView();
        setClickListener();
        setImageLoader();
        getLocationPermission();
    }

    private void setAppsee()
    {
        // Starts Fabric, starts an Appsee session with the key from resources, and then tags the
        // session with a user id.
        Fabric.with(this);
        Appsee.start(getString(R.string.com_appsee_apikey));
        onUserSessionStarted();
    }

    private void onUserSessionStarted()
    {
        // The same fixed id string is sent for every session.
        Appsee.setUserId("UserIxlavel");
    }

    private void onUserSelectMarker(final String id, final String social)
    {
        // Each marker tap records two events. The second carries the owner id and the source name
        // in a map built with double-brace initialisation, which creates an anonymous HashMap
        // subclass.
        Appsee.addEvent("UserSelectFinished");

        Appsee.addEvent("MarkerSelected", new HashMap<String, Object>() {{
            put("id", id);
            put("Social", social);
        }});
    }

    private void setMap()
    {
        mapView = (MapView)findViewById(R.id.mapView);
        // Configures the map before mapView.onCreate: access token, dark style, zoom 11, no
        // rotation, compass, logo or attribution.
        mapView.setAccessToken(getString(R.string.com_mapbox_accessToken));
        mapView.setStyleUrl("mapbox://styles/mapbox/dark-v8");
        mapView.setZoomLevel(11);
        mapView.setRotateEnabled(false);
        mapView.setCompassEnabled(false);
        mapView.setLogoVisibility(View.GONE);
        mapView.setAttributionMargins(0,0,0,0);
        mapView.setAttributionVisibility(View.GONE);
        // Must follow the setup above. The activity's later lifecycle methods keep forwarding to
        // the map in the same way.
        mapView.onCreate(savedInstanceState);
        // Both icons are built once here and reused for every marker on each refresh.
        IconFactory iconFactory = mapView.getIconFactory();
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_place_red_36dp);
        iconRed = iconFactory.fromDrawable(drawable);
        drawable = ContextCompat.getDrawable(this, R.drawable.ic_place_white_36dp);
        iconGray = iconFactory.fromDrawable(drawable);
    }

    @SuppressLint("CutPasteId")
    private void setView()
    {
        // sceneRoot and coordinatorLayout are the same view looked up twice under two types. One
        // serves as the root for transitions and the other as the Snackbar anchor, which is what
        // the CutPasteId suppression covers.
        sceneRoot = (ViewGroup) findViewById(R.id.coordinatorLayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        mPhotoContent = (RelativeLayout)findViewById(R.id.rlPhotoContent);
        rlPhotoBottomContent = (RelativeLayout)findViewById(R.id.rlPhotoBottomContent);
        rlErrorGetLocation = (RelativeLayout)findViewById(R.id.rlErrorGetLocation);
        rlErrorGetInternet = (RelativeLayout)findViewById(R.id.rlErrorGetInternet);
        rlErrorGetLocationPermission = (RelativeLayout)findViewById(R.id.rlErrorGetLocationPermission);
        rlPhotoMiniContainer = (RelativeLayout)findViewById(R.id.rlPhotoMiniContainer);
        flPhotoMiniSeparator = (FrameLayout)findViewById(R.id.flPhotoMiniSeparator);
        ivAvatarPhoto = (CircleImageView)findViewById(R.id.ivAvatarPhoto);
        tvName = (TextView)findViewById(R.id.tvName);
        tvSubName = (RelativeTimeTextView)findViewById(R.id.tvSubName);
        mPhotoView = (ImageView)findViewById(R.id.fivPhotoView);
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        dpPhotoMini = (DonutProgress) findViewById(R.id.dpPhotoMini);
        // Both progress rings are turned by 270 degrees. The null checks let the layout lack
        // either ring.
        if (donutProgress != null)donutProgress.setRotation(270);
        if (dpPhotoMini != null)dpPhotoMini.setRotation(270);
        bGoLocationSettings = (Button)findViewById(R.id.bGoLocationSettings);
        bRefreshLocationSettings = (Button)findViewById(R.id.bRefreshLocationSettings);
        bRefreshInternetSettings = (Button)findViewById(R.id.bRefreshInternetSettings);
        bGoLocationRequestPermission = (Button)findViewById(R.id.bGoLocationRequestPermission);
        bCancelLocationRequestPermission = (Button)findViewById(R.id.bCancelLocationRequestPermission);
        ibGoVkProfile = (ImageButton)findViewById(R.id.ibGoVkProfile);
        ibGoInstaProfile = (ImageButton)findViewById(R.id.ibGoInstaProfile);
        llPhotoMiniLayout = (LinearLayout)findViewById(R.id.llPhotoMiniLayout);
        ivPhotoMini = (ImageView)findViewById(R.id.ivPhotoMini);


        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null)
        {
            // The toolbar is transparent over the map and its title stays blank until
            // moveCameraToMyLocation finds a location and sets APP_TITLE.
            mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhiteAlpha80));
            mToolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhiteAlpha80));
            setSupportActionBar(mToolbar);
        }
        mActionBar = getSupportActionBar();
        if (mActionBar != null)mActionBar.setTitle("");
        fab = (FabButton) findViewById(R.id.fab);
        // The preview's show and hide animations are loaded once and reused by viewPhotoMini and
        // closePhotoMini.
        animationViewPhotoMini = AnimationUtils.loadAnimation(this, R.anim.view_photo_mini);
        animationClosePhotoMini = AnimationUtils.loadAnimation(this, R.anim.close_photo_mini);
    }


    private void setClickListener()
    {
        mapView.setOnMarkerClickListener(new MapView.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                mapView.setCenterCoordinate(marker.getPosition(),true);
                // The bottom bar stays unclickable until the author's data is ready: parseVkUser
                // enables it for VK, and viewFullImageUserInfo enables it at once for Instagram.
                rlPhotoBottomContent.setEnabled(false);
                // The title splits into social, owner id, username, full name and photo URL. For
                // example, "vk#<|;123#<|;-#<|;-#<|;-" gives {"vk","123","-","-","-"}. The snippet
                // splits into the image URL and the creation time in seconds.
                String[] title = getParsedPhotoTitle(marker.getTitle());
                String[] snippet = getParsedPhotoSnippet(marker.getSnippet());
                tmpSocial = title[0];
                tmpOwnerId = title[1];
                tmpUsername = title[2];
                tmpName = title[3];
                tmpPhoto100 = title[4];
                tmpImageUrl = snippet[0];
                tmpImageTime = snippet[1];
                viewPhotoMini();

                // Loads the photo into the preview with the background options, so it is delayed
                // by 1000 ms and cached. The small ring is shown while loading and hidden on
                // failure or completion, and completion also resets it to 0.
                imageLoader.displayImage(snippet[0], ivPhotoMini, optionsBackground, new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        dpPhotoMini.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        dpPhotoMini.setVisibility(View.GONE);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        dpPhotoMini.setVisibility(View.GONE);
                        dpPhotoMini.setProgress(0);
                    }
                }, new ImageLoadingProgressListener()
                {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total)
                    {
                        // Integer percentage, multiplied before dividing so the result is not
                        // truncated to 0. For example, 30000 of 120000 bytes gives 3000000 /
                        // 120000 = 25.
                        dpPhotoMini.setProgress(current * 100 / total);
                    }
                });

                onUserSelectMarker(tmpOwnerId, tmpSocial);
                // The grey icon marks the photo as seen. Returning true tells the map the click
                // was handled, so its own default marker handling is skipped.
                marker.setIcon(iconGray);
                return true;
            }
        });

        mapView.setOnMapClickListener(new MapView.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng point) {
                // A tap anywhere on the map closes the preview fully and restores the title.
                closePhotoMini(true);
            }
        });

        mapView.setOnScrollListener(new MapView.OnScrollListener()
        {
            @Override
            public void onScroll()
            {
                // Scrolling the map closes the preview in the same way.
                closePhotoMini(true);
            }
        });

        ivPhotoMini.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewFullPhoto();
            }
        });

        // Refresh. It closes the preview, resets the retry counter and both end flags and counts
        // so that parsePhotosEnd waits for two fresh results, resets the zoom, and starts a new
        // search. The button stays disabled until parsePhotosEnd enables it again.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                closePhotoMini(true);
                App.sendContentViewEvent("Map", "CLICK_BUTTON", "Update_location");
                countQueryVkPhotos = 0;
                mapView.setZoomLevel(11);
                PARSE_VK_END = false;
                PARSE_VK_COUNT = 0;
                PARSE_INSTA_END = false;
                PARSE_INSTA_COUNT = 0;
                moveCameraToMyLocation();
                fab.setEnabled(false);
            }
        });

        bGoLocationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Opens the system location settings. After returning, the user taps the refresh
                // button on the same panel.
                Intent locationSetting = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(locationSetting);
                App.sendContentViewEvent("Warning", "CLICK_BUTTON", "Location_settings");
            }
        });

        bRefreshLocationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Both refresh buttons retry the whole path, and moveCameraToMyLocation rechecks
                // network and location each time.
                moveCameraToMyLocation();
                App.sendContentViewEvent("Warning", "CLICK_BUTTON", "Check_again_location_settings");
            }
        });

        bRefreshInternetSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                moveCameraToMyLocation();
                App.sendContentViewEvent("Warning", "CLICK_BUTTON", "Check_again_internet_connection");
            }
        });

        rlPhotoBottomContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the author's profile screen. This works only when the bar has been enabled
                // for the current photo.
                openProfile();
            }
        });

        bGoLocationRequestPermission.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks for the permission again from the rationale panel, with the same request
                // code.
                ActivityCompat.requestPermissions(MapActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST_CODE);
            }
        });

        bCancelLocationRequestPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Declining on the rationale panel closes the activity.
                finish();
            }
        });

        ibGoVkProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // An empty owner id means no marker has been picked yet, so a toast is shown
                // instead.
                if (tmpOwnerId.length() > 0)
                {
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vk://vk.com/id"+tmpOwnerId)));
                    }
                    catch(Exception e)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/id"+tmpOwnerId)));
                    }
                }
                else
                {
                    Toast.makeText(MapActivity.this,getResources().getString(R.string.error_on_get_user_profile),Toast.LENGTH_LONG).show();
                }
            }
        });
        ibGoInstaProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Guarded by the owner id being non-empty, like the VK button, but the profile
                // URLs are built from the username.
                if (tmpOwnerId.length() > 0)
                {
                    // The /_u/ URL is aimed at the Instagram app package. If no such activity
                    // exists, ActivityNotFoundException opens the plain web profile instead.
                    Uri uri = Uri.parse("http://instagram.com/_u/"+tmpUsername);
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    likeIng.setPackage("com.instagram.android");
                    try
                    {
                        startActivity(likeIng);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"+tmpUsername)));
                    }
                }
                else
                {
                    Toast.makeText(MapActivity.this,getResources().getString(R.string.error_on_get_user_profile),Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Animates translation and alpha together over 200 ms.
     */
    private void animateView(View view, float alpha, float translationY) {
        ViewCompat.animate(view).setDuration(200).translationY(translationY).alpha(alpha);
    }


    private void setImageLoader()
    {
        // The disk cache lives in the app's cache directory returned by StorageUtils.
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Both option sets show a colour while loading and on failure or an empty URI, wait 1000
        // ms before each load, and cache in memory and on disk.
        optionsBackground = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorPrimaryDark)
                .showImageForEmptyUri(R.color.colorPrimary)
                .showImageOnFail(R.color.colorPrimary)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(1000)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        optionsAvatar = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorAvatarLoading)
                .showImageForEmptyUri(R.color.colorPrimary)
                .showImageOnFail(R.color.colorPrimary)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(1000)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Keeps one decoded size per image in memory, with an LRU memory cache of 2 * 1024 * 1024
        // = 2,097,152 bytes and an unlimited disk cache in cacheDir.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .defaultDisplayImageOptions(optionsBackground)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .writeDebugLogs()
                .build();

        // ImageLoader is a process-wide singleton, and init configures it for every displayImage
        // call in this class.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * On API 23 and above there are three cases. If the permission is granted, hide the panel,
     * enable my-location and search. If a rationale should be shown, show the panel with its
     * request and cancel buttons. Otherwise request the permission directly, and the answer
     * arrives in onRequestPermissionsResult. Below API 23 the code goes straight to enabling and
     * searching.
     */
    private void getLocationPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                rlErrorGetLocationPermission.setVisibility(View.GONE);
                mapView.setMyLocationEnabled(true);
                moveCameraToMyLocation();
            }
            else if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION))
            {
                rlErrorGetLocationPermission.setVisibility(View.VISIBLE);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST_CODE);
            }
        }
        else
        {
            mapView.setMyLocationEnabled(true);
            moveCameraToMyLocation();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == MY_LOCATION_REQUEST_CODE)
        {
            // Requires exactly one entry, for fine location, that was granted. The length check
            // short-circuits before grantResults[0] is read, so an empty result takes the else
            // branch.
            if (permissions.length == 1 && permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                rlErrorGetLocationPermission.setVisibility(View.GONE);
                // Rechecks fine or coarse permission before enabling my-location on the map.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    mapView.setMyLocationEnabled(true);
                    moveCameraToMyLocation();
                }
            }
            else
            {
                // A denial shows the rationale panel again and a toast.
                rlErrorGetLocationPermission.setVisibility(View.VISIBLE);
                Toast.makeText(this, getResources().getString(R.string.error_on_get_permission_request_location), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * isLong chooses Snackbar.LENGTH_LONG or LENGTH_SHORT. Both use the same background colour.
     */
    private void setSnackbar(String text, boolean isLong)
    {
        if (isLong)
        {
            Snackbar snack =  Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG);
            snack.getView().setBackgroundColor(getResources().getColor(R.color.windowBackground));
            snack.show();
        }
        else
        {
            Snackbar snack =  Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_SHORT);
            snack.getView().setBackgroundColor(getResources().getColor(R.color.windowBackground));
            snack.show();
        }
    }

    private void moveCameraToMyLocation()
    {
        // Checks the network before the location. Each failure hides the map and the refresh
        // button and shows its own error panel and toast.
        if (hasActiveInternetConnection(this))
        {
            rlErrorGetInternet.setVisibility(View.GONE);
            // Without a location on the map yet, getMyLocation gives null and the location error
            // panel with its refresh button appears.
            if (mapView.getMyLocation() != null)
            {
                if (mActionBar != null)mActionBar.setTitle(APP_TITLE);
                // Clears the old markers so repeated refreshes do not pile up batches.
                mapView.removeAllAnnotations();
                lat = mapView.getMyLocation().getLatitude();
                lon = mapView.getMyLocation().getLongitude();
                mapView.setCenterCoordinate(new LatLng(lat,lon));
                // Both searches start together. Each ends by setting its flag and calling
                // parsePhotosEnd, and viewMapStart then shows the map and the spinning refresh
                // button.
                getVkPhotos(new QueryRandom().getQueryString(), lat,lon,offset,VK_RADIUS);
                getInstaPhotos(lat,lon,INSTA_RADIUS);
                viewMapStart();
            }
            else
            {
                mapView.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                rlErrorGetLocation.setVisibility(View.VISIBLE);
                Toast.makeText(this, getResources().getString(R.string.error_on_get_location_try_again), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            rlErrorGetInternet.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.error_no_internet_connection_try_again_later), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isNetworkAvailable(Context context)
    {
        // Counts as available only when the connectivity service reports an active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Wraps isNetworkAvailable and logs when no network is reported.
     */
    public boolean hasActiveInternetConnection(Context context)
    {
        if (isNetworkAvailable(context))
        {
            return true;
        }
        else
        {
            Log.d("Logging", "No network available!");
        }
        return false;
    }

    private void getVkPhotos(String query, double latitude,  double longitude, int offset, int radius)
    {
        // Calls VK photos.search with the query, the position, sort 0, the offset, up to 100
        // results and the radius.
        VKRequest request = new VKRequest("photos.search", VKParameters.from("q", query, "lat", latitude, "long", longitude, "sort", 0,"offset",offset,"count",100,"radius",radius));
        request.executeWithListener(new VKRequest.VKRequestListener()
        {
            @Override
            public void onComplete(VKResponse response)
            {
                // A fresh list for each response, because the parser inserts by index from 0.
                markersVK = new ArrayList<>();
                parseResultVkPhotos(response.json);
            }
            @Override
            public void onError(VKError error)
            {
                PARSE_VK_END = true;
                parsePhotosEnd();
                Log.d("Logging", error.toString());
            }
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
            {
                // Marks VK finished without calling parsePhotosEnd. The check happens only in the
                // other callbacks.
                PARSE_VK_END = true;
                Log.d("Logging", "attemptFailed");
            }
        });
    }

    /**
     * There are three outcomes. Items become markers and end the VK side. An empty result with
     * retries left sends a new random query while the VK flag stays false. An empty result at the
     * limit ends the VK side with a count of 0.
     */
    private void parseResultVkPhotos(JSONObject json)
    {
        try
        {
            JSONArray items = json.getJSONObject("response").getJSONArray("items");
            if (items.length() > 0)
            {
                for (int i = 0; i < items.length();i++)
                {
                    // VK items carry only the owner id, so the title pads username, name and photo
                    // with "-". This keeps five fields, so getParsedPhotoTitle splits every title
                    // the same way.
                    markersVK.add(i, new MarkerOptions()
                            .position(new LatLng(items.getJSONObject(i).getDouble("lat"), items.getJSONObject(i).getDouble("long")))
                            .title("vk#<|;" + items.getJSONObject(i).getString("owner_id")+"#<|;"+"-"+"#<|;"+"-"+"#<|;"+"-")
                            .snippet(items.getJSONObject(i).getString("photo_604") + "#<|;"+ items.getJSONObject(i).getString("date"))
                            .icon(iconRed));
                }
                // Markers are added only after the loop. If any item lacks a field, JSONException
                // jumps to the catch and none of this batch reaches the map.
                mapView.addMarkers(markersVK);
                PARSE_VK_END = true;
                PARSE_VK_COUNT = items.length();
                parsePhotosEnd();
            }
            else if(countQueryVkPhotos != Config.QUERY_MAX_COUNT)
            {
                String query = new QueryRandom().getQueryString();
                Log.d("Logging", "Count 0 in "+countQueryVkPhotos+" request:" + query);
                countQueryVkPhotos = countQueryVkPhotos+1;
                getVkPhotos(query,lat,lon,offset,VK_RADIUS);
            }
            else
            {
                PARSE_VK_END = true;
                PARSE_VK_COUNT = 0;
                parsePhotosEnd();
            }
        }
        catch (JSONException e)
        {
            // A malformed response still ends the VK side, so the round can finish. The count
            // keeps its earlier value.
            PARSE_VK_END = true;
            parsePhotosEnd();
            Log.d("Logging", "catch onComplete");
            e.printStackTrace();
        }
        // Logs the raw response after every branch.
        Log.d("Logging", json.toString());
    }

    private void getInstaPhotos(double latitude,  double longitude, int radius)
    {
        // One Volley queue is created lazily, reused for each search and stopped in onDestroy.
        if (queue == null) queue = Volley.newRequestQueue(this);
        // The URL is built by plain concatenation of latitude, longitude and distance.
        String url ="https://api.instagram.com/v1/media/search?lat="+latitude+"&lng="+longitude+"&distance="+radius+"&client_id=YOUR_INSTAGRAM_CLIENT_ID";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                markersInsta = new ArrayList<>();
                parseResultInstaPhotos(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A failed request ends the Instagram side so the round can still finish.
                PARSE_INSTA_END = true;
                parsePhotosEnd();
                Log.d("Logging","Error get insta photos!");
            }
        });
        queue.add(stringRequest);
    }

    private void parseResultInstaPhotos(String response)
    {
        try
        {
            JSONObject json = new JSONObject(response);
            // Only a meta code of 200 is parsed. Any other code ends the Instagram side with its
            // count unchanged and shows a toast.
            if (json.getJSONObject("meta").getInt("code") == 200)
            {
                JSONArray data = json.getJSONArray("data");
                if (data.length() > 0)
                {
                    for (int i = 0; i < data.length();i++)
                    {
                        JSONObject item = data.getJSONObject(i);
                        JSONObject location = item.getJSONObject("location");
                        JSONObject standard_resolution = item.getJSONObject("images").getJSONObject("standard_resolution");
                        JSONObject user = item.getJSONObject("user");
                        // The title carries all five fields: the source name, user id, username,
                        // full name and profile picture URL. The snippet holds the
                        // standard-resolution URL and created_time.
                        markersInsta.add(i, new MarkerOptions()
                                .position(new LatLng(location.getDouble("latitude"), location.getDouble("longitude")))
                                .title("instagram"
                                        +"#<|;" + user.getString("id")
                                        +"#<|;" + user.getString("username")
                                        +"#<|;" + user.getString("full_name")
                                        +"#<|;" + user.getString("profile_picture"))
                                .snippet(standard_resolution.getString("url")
                                        +"#<|;"+ item.getString("created_time"))
                                .icon(iconRed));
                    }
                    mapView.addMarkers(markersInsta);
                    PARSE_INSTA_END = true;
                    PARSE_INSTA_COUNT = data.length();
                    parsePhotosEnd();
                }
                else
                {
                    PARSE_INSTA_END = true;
                    PARSE_INSTA_COUNT = 0;
                    parsePhotosEnd();
                }
            }
            else
            {
                PARSE_INSTA_END = true;
                parsePhotosEnd();
                Toast.makeText(this, getResources().getString(R.string.error_code_on_parse_insta_photos), Toast.LENGTH_LONG).show();
            }
        }
        catch (JSONException e)
        {
            // A parse error ends the Instagram side as an error response does.
            PARSE_INSTA_END = true;
            parsePhotosEnd();
            Log.d("Logging", "catch parse insta photos");
            e.printStackTrace();
        }
        Log.d("Logging", response);
    }

    private void getVkUser(String id)
    {
        // Clears the name and shows the loading text until users.get answers with the name and the
        // photo_100 avatar.
        tmpName = null;
        String loading = getResources().getString(R.string.loading) + "...";
        tvName.setText(loading);
        VKRequest request = new VKRequest("users.get", VKParameters.from("user_id", id, "fields", "photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener()
        {
            @Override
            public void onComplete(VKResponse response)
            {
                parseVkUser(response.json);
            }
            @Override
            public void onError(VKError error)
            {
                // Errors are only logged, so the bar keeps the loading text and stays disabled.
                Log.d("Logging", error.toString());
            }
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
            {
                Log.d("Logging", "attemptFailed");
            }
        });
    }

    private void parseVkUser(JSONObject json)
    {
        try
        {
            JSONArray res = json.getJSONArray("response");
            if (res.length() > 0)
            {
                // Joins the first and last name with a space, so "A" and "B" give "A B". These
                // values then go to the bar and later to openProfile.
                tmpName = res.getJSONObject(0).getString("first_name")+ " "+res.getJSONObject(0).getString("last_name");
                tmpPhoto100 = res.getJSONObject(0).getString("photo_100");
                tvName.setText(tmpName);
                imageLoader.displayImage(tmpPhoto100, ivAvatarPhoto, optionsAvatar);
                // Enables the bottom bar now that the name and avatar exist for openProfile to
                // store.
                rlPhotoBottomContent.setEnabled(true);
            }
        }
        catch (JSONException e)
        {
            Log.d("Logging", "catch onComplete");
            e.printStackTrace();
        }
    }

    private void parsePhotosEnd()
    {
        // Whichever source ends second triggers the report. Either way the refresh button is
        // enabled again and its progress stops.
        if (PARSE_VK_END && PARSE_INSTA_END)
        {
            // With no photos from either source, a long "not found" Snackbar is shown. Otherwise
            // the sum is shown in a short one, for example VK 100 plus Instagram 20 gives 120.
            if (PARSE_VK_COUNT <= 0 && PARSE_INSTA_COUNT <= 0)
            {
                fab.setEnabled(true);
                fab.showProgress(false);
                setSnackbar(getResources().getString(R.string.not_found_photos), true);
            }
            else
            {
                setSnackbar(getResources().getString(R.string.found) + " " + (PARSE_VK_COUNT + PARSE_INSTA_COUNT) + " " + getResources().getString(R.string._photos), false);
                fab.setEnabled(true);
                fab.showProgress(false);
            }
        }
    }

    /**
     * Walks the title with two cursors, taking each of the first four fields up to the next
     * separator and the photo field after the last one. A title with fewer than four separators
     * makes indexOf return -1, and substring then throws.
     */
    private String[] getParsedPhotoTitle(String title)
    {
        String social, id, username, full_name, photo;
        int cursorBefore = 0,cursorAfter = 0;
        cursorAfter = title.indexOf("#<|;");
        social = title.substring(cursorBefore, cursorAfter);
        cursorBefore = cursorAfter+"#<|;".length();
        cursorAfter = title.indexOf("#<|;",cursorBefore);
        id = title.substring(cursorBefore, cursorAfter);
        cursorBefore = cursorAfter+"#<|;".length();
        cursorAfter = title.indexOf("#<|;",cursorBefore);
        username = title.substring(cursorBefore, cursorAfter);
        cursorBefore = cursorAfter+"#<|;".length();
        cursorAfter = title.indexOf("#<|;",cursorBefore);
        full_name = title.substring(cursorBefore, cursorAfter);
        photo = title.substring(title.lastIndexOf("#<|;")+"#<|;".length());
        return new String[]{social,id,username,full_name,photo};
    }

    private String[] getParsedPhotoSnippet(String snippet)
    {
        // Splits at the last separator into the URL and the time, so "…/a.jpg#<|;1234" gives the
        // URL and "1234".
        return new String[]{snippet.substring(0,snippet.lastIndexOf("#<|;")),snippet.substring(snippet.lastIndexOf("#<|;")+"#<|;".length())};
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full photo and returns to the preview, then closes the preview,
        // and only then finishes.
        if (photoView)
        {
            closeFullPhoto();
        }
        else if (photoMiniView)
        {
            closePhotoMini(true);
        }
        else
        {
            finish();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow, which setVisibleMap enables only in full view, goes through the back
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The map view needs each activity lifecycle call forwarded to it.
        mapView.onStart();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        mapView.onStop();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // The map is hidden while paused and shown again in onResume.
        mapView.setVisibility(View.GONE);
        mapView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapView.setVisibility(View.VISIBLE);
        mapView.onResume();
        // A non-empty tmpSocial means a marker was picked earlier, so resuming logs a return for
        // that source.
        if (tmpSocial.equals("vk"))
        {
            App.sendContentViewEvent("Profile", "RETURN", "vk");
        }
        else if(tmpSocial.equals("instagram"))
        {
            App.sendContentViewEvent("Profile", "RETURN", "instagram");
        }
        // Brings back the preview views that openProfile hid, if the preview was still open.
        if (photoMiniView)
        {
            llPhotoMiniLayout.setVisibility(View.VISIBLE);
            rlPhotoMiniContainer.setVisibility(View.VISIBLE);
            ivPhotoMini.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the Volley queue, which exists only after the first Instagram search.
        if (queue != null) queue.stop();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The map's state is saved here and comes back through savedInstanceState into
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }




    private void viewPhotoMini()
    {
        // Animates in only when the card is hidden. Tapping another marker while it is open just
        // swaps the content.
        ivPhotoMini.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if(llPhotoMiniLayout.getVisibility() == View.GONE)
        {
            llPhotoMiniLayout.startAnimation(animationViewPhotoMini);
            llPhotoMiniLayout.setVisibility(View.VISIBLE);
            photoMiniView = true;
            if (mActionBar != null)mActionBar.setTitle("");
        }
    }

    /**
     * Every caller in this class passes true, which also clears photoMiniView and restores the
     * title.
     */
    private void closePhotoMini(boolean fullClose)
    {
        if(llPhotoMiniLayout.getVisibility() == View.VISIBLE)
        {
            llPhotoMiniLayout.startAnimation(animationClosePhotoMini);
            llPhotoMiniLayout.setVisibility(View.GONE);
        }
        if (fullClose)
        {
            photoMiniView = false;
            if (mActionBar != null)mActionBar.setTitle(APP_TITLE);
        }
    }


    private void viewFullPhoto()
    {
        // In full view, a tap toggles the bottom bar. Alpha exactly 1.0 fades it out, and any
        // other value fades it in.
        if(photoView)
        {
            float alpha = ViewCompat.getAlpha(rlPhotoBottomContent);
            if (alpha == visible)
            {
                animateView(rlPhotoBottomContent, invisible, translationY);
            }
            else
            {
                animateView(rlPhotoBottomContent, visible, -translationY);
            }
        }
        else
        {
            mPhotoView.setVisibility(View.GONE);
            donutProgress.setVisibility(View.GONE);
            TransitionSet set = new TransitionSet();
            set.addTransition(new Fade());
            set.addTransition(new ChangeBounds());
            set.addTransition(new ChangeImageTransform());
            set.addTransition(new ChangeClipBounds());
            set.setOrdering(TransitionSet.ORDERING_TOGETHER);
            set.setDuration(500);
            set.setInterpolator(new AccelerateInterpolator());
            // beginDelayedTransition records the current layout, then animates the changes below
            // together over 500 ms. These changes grow the preview container to full size by
            // zeroing its margins and padding.
            TransitionManager.beginDelayedTransition(sceneRoot, set);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlPhotoMiniContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            rlPhotoMiniContainer.setLayoutParams(params);
            rlPhotoMiniContainer.setPadding(0, 0, 0, 0);
            viewFullImageUserInfo();
            setVisibleMap(false);
            // FIT_CENTER shows the whole photo in full view. closeFullPhoto restores CENTER_CROP.
            ivPhotoMini.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPhotoContent.setVisibility(View.VISIBLE);
            animateView(rlPhotoBottomContent, visible, -translationY);
            mPhotoContent.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    private void closeFullPhoto()
    {
        mPhotoView.setVisibility(View.GONE);
        donutProgress.setVisibility(View.GONE);
        // The bottom bar fades out before the transition starts, so it is not part of the layout
        // animation.
        animateView(rlPhotoBottomContent, invisible, translationY);
        mPhotoContent.setVisibility(View.GONE);
        mPhotoContent.setBackgroundColor(getResources().getColor(R.color.windowBackground));

        TransitionSet set = new TransitionSet();
        set.addTransition(new Fade());
        set.addTransition(new ChangeBounds());
        set.addTransition(new ChangeImageTransform());
        set.addTransition(new ChangeClipBounds());
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
        set.setDuration(500);
        set.setInterpolator(new AccelerateInterpolator());
        // Records the layout, then animates the return to the map and card mode over 500 ms.
        TransitionManager.beginDelayedTransition(sceneRoot, set);

        flPhotoMiniSeparator.setVisibility(View.INVISIBLE);
        setVisibleMap(true);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlPhotoMiniContainer.getLayoutParams();
        // Restores the margin and padding from Size.convertDpToPx(16) and (8), undoing the zeroing
        // in viewFullPhoto.
        int margin = Size.convertDpToPx(16,this);
        int padding = Size.convertDpToPx(8,this);
        params.setMargins(margin, margin, margin, margin);
        rlPhotoMiniContainer.setLayoutParams(params);
        rlPhotoMiniContainer.setPadding(padding, padding, padding, padding);
        ivPhotoMini.setScaleType(ImageView.ScaleType.CENTER_CROP);

    }

    /**
     * true is map mode: no home arrow, photoView false and the refresh button visible. false is
     * full-photo mode.
     */
    private void setVisibleMap(boolean enabled)
    {
        if (enabled)
        {
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(false);
                mActionBar.setHomeButtonEnabled(false);
            }
            photoView = false;
            fab.setVisibility(View.VISIBLE);
            flPhotoMiniSeparator.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (mActionBar != null)
            {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
            }
            photoView = true;
            fab.setVisibility(View.GONE);
            mPhotoContent.setVisibility(View.VISIBLE);
            flPhotoMiniSeparator.setVisibility(View.GONE);
        }
    }

    private void viewFullImageUserInfo()
    {
        // Shows all user fields and hides both profile buttons, then each source shows only its
        // own button.
        rlPhotoBottomContent.setVisibility(View.VISIBLE);
        ibGoVkProfile.setVisibility(View.GONE);
        ibGoInstaProfile.setVisibility(View.GONE);
        tvName.setVisibility(View.VISIBLE);
        tvSubName.setVisibility(View.VISIBLE);
        ivAvatarPhoto.setVisibility(View.VISIBLE);

        if (tmpSocial.equals("vk"))
        {
            // Negative VK owner ids belong to communities, not users
            if (tmpOwnerId.substring(0, 1).equals("-"))
            {
                tvName.setVisibility(View.GONE);
                tvSubName.setVisibility(View.GONE);
                ivAvatarPhoto.setVisibility(View.GONE);
            }
            else
            {
                ibGoVkProfile.setVisibility(View.VISIBLE);
                getVkUser(tmpOwnerId);
            }
            App.sendContentViewEvent("Map", "VIEW_PHOTO", "vk");
        }
        else if (tmpSocial.equals("instagram"))
        {
            // Instagram titles already carry the user data, so the bar is enabled at once.
            rlPhotoBottomContent.setEnabled(true);
            ibGoInstaProfile.setVisibility(View.VISIBLE);
            // Uses the full name, or falls back to the username when the full name is empty.
            if (tmpName.length() > 0)
            {
                tvName.setText(tmpName);
            }
            else
            {
                tvName.setText(tmpUsername);
            }
            // Clears the previous avatar before loading, so an earlier user's picture does not
            // linger.
            ivAvatarPhoto.setImageResource(0);
            imageLoader.displayImage(tmpPhoto100, ivAvatarPhoto, optionsAvatar);
            App.sendContentViewEvent("Map", "VIEW_PHOTO", "instagram");
        }
        // The time is in seconds and the view takes milliseconds, so "1234" becomes 1,234,000.
        tvSubName.setReferenceTime(Long.parseLong(tmpImageTime) * 1000);
    }

    private void openProfile()
    {
        // Leaves full view, hides the preview and the map, stores the selected profile through
        // pref.setLastProfile for ProfileActivity, logs the source and starts that screen.
        // onResume restores the hidden views on return.
        closeFullPhoto();
        setVisibleMap(true);
        ivPhotoMini.setVisibility(View.GONE);
        rlPhotoMiniContainer.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        Intent profileActivity = new Intent(this, ProfileActivity.class);
        pref.setLastProfile(tmpSocial,tmpOwnerId,tmpUsername,tmpPhoto100,tmpName);
        if (tmpSocial.equals("vk")) {
            App.sendContentViewEvent("Map", "VIEW_PROFILE", "vk");
        }
        else if(tmpSocial.equals("instagram")) {
            App.sendContentViewEvent("Map", "VIEW_PROFILE", "instagram");
        }
        startActivity(profileActivity);
    }

    private void viewMapStart()
    {
        // Fades the map in over 500 ms and hides all three error panels.
        TransitionSet set = new TransitionSet();
        set.addTransition(new Fade());
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
        set.setDuration(500);
        set.setInterpolator(new AccelerateInterpolator());
        TransitionManager.beginDelayedTransition(sceneRoot, set);

        rlErrorGetLocation.setVisibility(View.GONE);
        rlErrorGetInternet.setVisibility(View.GONE);
        rlErrorGetLocationPermission.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);
        // The refresh button spins and stays disabled until parsePhotosEnd reports the round.
        fab.showProgress(true);
        fab.setEnabled(false);
    }
}
