/*
 * Shows the profile of the last opened VK or Instagram account, read back from PrefManager: an
 * avatar, a name, buttons that open that profile outside the app, and a grid of the account's
 * photos. onCreate runs four steps in a fixed order. It loads the saved profile fields, configures
 * the shared ImageLoader, builds the views and starts the photo download, then wires the profile
 * buttons. The photos arrive asynchronously, through a VK SDK request or a Volley string request.
 * Both parsers append to the one shared mGridData list and hand it to the adapter. Tapping a photo
 * opens a full-size pane over the grid, and the photoView flag lets back or up close that pane
 * before the screen finishes.
 */
package kz.ixlavel.ixlavel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import kz.ixlavel.ixlavel.adapters.GridViewAdapter;
import kz.ixlavel.ixlavel.app.App;
import kz.ixlavel.ixlavel.helpers.PrefManager;
import kz.ixlavel.ixlavel.models.GridItem;
import kz.ixlavel.ixlavel.widgets.ExpandableHeightGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every branch that differs by network compares social with "vk" or "instagram". Any other value
 * leaves the name and icon views unset, starts no download and sends no analytics events.
 */
public class ProfileActivity extends AppCompatActivity {
    
    private RelativeLayout rlPhotoBottomContent;
    private RelativeTimeTextView tvSubName;
    
    private RelativeLayout mPhotoContent;
    private ImageView mPhotoView;
    private DonutProgress donutProgress;
    
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsBackground;
    
    private ScrollView mainScrollView;
    private ImageView ivPhotoBackground;
    private CircleImageView ivAvatarVkPhoto;
    private CircleImageView ivAvatarPhoto;
    private TextView tvNameVk;
    private TextView tvName;
    private ImageButton ibGoVkProfileTop;
    private ImageButton ibGoVkProfile;
    
    private PrefManager pref;
    /**
     * These start as empty strings but getLastProfile replaces them with whatever PrefManager
     * returns before any view code reads them.
     */
    private String social = "";
    private String owner_id = "";
    private String username = "";
    private String photo100 = "";
    private String name = "";
    /**
     * True while the full-size photo pane is showing. setVisiblePhoto keeps it in step with the
     * pane, and onBackPressed reads it.
     */
    private boolean photoView = false;
    /**
     * Written only by the Instagram parser from the response's pagination object. It is true with
     * next_url stored when pagination has any keys, and false with "" otherwise.
     */
    private boolean morePhotos = false;
    private String morePhotosNextUrl = "";
    
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private ProgressBar mProgressBar;
    private ExpandableHeightGridView mGridView;
    private GridViewAdapter mGridAdapter;
    /**
     * One list shared by the adapter and both parsers. Parsers only append to it, so a second
     * successful response adds to the photos already shown.
     */
    private ArrayList<GridItem> mGridData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_vk);
        
        // The isTablet resource picks the orientation: landscape on tablets, portrait elsewhere.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // Must exist before getLastProfile, which reads every saved field from it.
        pref = new PrefManager(this);
        
        // Order matters here. setView switches on social and starts the download with owner_id, so
        // the profile must be loaded first. setView also calls imageLoader.displayImage, so
        // setImageLoader must run before it. setClickListener uses the buttons that setView finds,
        // so it comes last.
        getLastProfile();
        setImageLoader();
        setView();
        setClickListener();
    }
    
    private void getLastProfile() {
        social = pref.getLastSocial();
        owner_id = pref.getLastOwnerId();
        username = pref.getLastUsername();
        photo100 = pref.getLastPhoto100();
        name = pref.getLastName();
    }
    
    /**
     * Builds optionsBackground, which serves both as the loader's default options and as the
     * options for the full-size photo. A color shows while loading, another for an empty URI or a
     * failure, and each load waits one second before it starts.
     */
    private void setImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        
        optionsBackground = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorPrimaryDark) // resource or drawable
                .showImageForEmptyUri(R.color.colorPrimary) // resource or drawable
                .showImageOnFail(R.color.colorPrimary) // resource or drawable
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(1000)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        
        // Memory cache limit is 2 * 1024 * 1024 = 2,097,152 bytes, and the disk cache size is 50 *
        // 1024 * 1024 = 52,428,800 bytes in the app's cache directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .defaultDisplayImageOptions(optionsBackground)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .writeDebugLogs() // Remove for release app
                .build();
        
        // ImageLoader is a process-wide singleton, so this configuration is shared with any other
        // screen that uses the loader.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
    
    /**
     * Binds the views, fills the header for the chosen network, loads the avatar, sets up the
     * toolbar and grid, and finally sends the photo request with the progress bar showing.
     */
    private void setView() {
        mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        mPhotoContent = (RelativeLayout) findViewById(R.id.rlPhotoContent);
        rlPhotoBottomContent = (RelativeLayout) findViewById(R.id.rlPhotoBottomContent);
        mPhotoView = (ImageView) findViewById(R.id.fivPhotoView);
        
        tvName = (TextView) findViewById(R.id.tvName);
        tvSubName = (RelativeTimeTextView) findViewById(R.id.tvSubName);
        
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        if (donutProgress != null) {
            donutProgress.setRotation(270);
        }
        
        // Top profile background
        ivPhotoBackground = (ImageView) findViewById(R.id.ivPhotoBackground);
        ivAvatarVkPhoto = (CircleImageView) findViewById(R.id.ivAvatarVkPhoto);
        ivAvatarPhoto = (CircleImageView) findViewById(R.id.ivAvatarPhoto);
        tvNameVk = (TextView) findViewById(R.id.tvNameVk);
        ibGoVkProfileTop = (ImageButton) findViewById(R.id.ibGoVkProfileTop);
        ibGoVkProfile = (ImageButton) findViewById(R.id.ibGoVkProfile);
        
        if (ibGoVkProfile != null) {
            ibGoVkProfile.setVisibility(View.VISIBLE);
        }
        
        // On VK the saved name is shown. On Instagram an empty name falls back to the username, so
        // name "" with username "abc" shows "abc" in both text views.
        switch (social) {
            case "vk":
                ibGoVkProfileTop.setImageDrawable(getResources().getDrawable(R.drawable.ic_ab_app));
                ibGoVkProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_ab_app));
                tvNameVk.setText(name);
                tvName.setText(name);
                break;
            case "instagram":
                ibGoVkProfileTop.setImageDrawable(getResources().getDrawable(R.drawable.ic_instagram_white_36dp));
                ibGoVkProfile.setImageDrawable(getResources().getDrawable(R.drawable.ic_instagram_white_36dp));
                if (name.length() > 0) {
                    tvNameVk.setText(name);
                    tvName.setText(name);
                } else {
                    tvNameVk.setText(username);
                    tvName.setText(username);
                }
                break;
        }
        
        // Only the small avatar is loaded by URL. On success the same bitmap is copied into the
        // background and the second avatar, so one download fills all three views. On failure
        // those two keep their layout images.
        imageLoader.displayImage(photo100, ivAvatarVkPhoto, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ivPhotoBackground.setImageBitmap(loadedImage);
                ivAvatarPhoto.setImageBitmap(loadedImage);
            }
        });
        
        // A transparent toolbar with white text and an empty title lets the profile background
        // show through. The up arrow it enables is handled in onOptionsItemSelected.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mToolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("");
        }
        
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The list is empty when bound. The grid stays disabled and GONE until a parser adds at
        // least one photo and makes it visible.
        mGridData = new ArrayList<>();
        mGridAdapter = new GridViewAdapter(this, R.layout.item_grid_layout, mGridData);
        
        mGridView = (ExpandableHeightGridView) findViewById(R.id.gridView);
        if (mGridView != null) {
            mGridView.setAdapter(mGridAdapter);
            mGridView.setExpanded(true);
            mGridView.setEnabled(false);
            mGridView.setVisibility(View.GONE);
            
            // Clicking a photo logs it, records a VIEW_PHOTO event for the network, sets the
            // relative-time subtitle, opens the photo pane and loads the large image with the
            // donut showing progress.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    //Get item at position
                    GridItem item = (GridItem) parent.getItemAtPosition(position);
                    
                    Log.d("Logging", "id: " + item.getId());
                    Log.d("Logging", "photo_mini: " + item.getPhotoMini());
                    Log.d("Logging", "photo_big: " + item.getPhotoBig());
                    
                    if (social.equals("vk")) {
                        App.sendContentViewEvent("Profile", "VIEW_PHOTO", "vk");
                    } else if (social.equals("instagram")) {
                        App.sendContentViewEvent("Profile", "VIEW_PHOTO", "instagram");
                    }
                    
                    // VK's "date" and Instagram's "created_time" are Unix seconds, but
                    // setReferenceTime expects milliseconds. For example, 1400000000 s becomes
                    // 1400000000000 ms.
                    tvSubName.setReferenceTime(item.getTime() * 1000);
                    
                    // The pane is made visible before loading starts, so the placeholder color and
                    // the progress ring are seen during the download.
                    setVisiblePhoto(true);
                    
                    imageLoader.displayImage(item.getPhotoBig(), mPhotoView,
                            optionsBackground,
                            new SimpleImageLoadingListener() {
                                
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // The donut shows on start and hides on failure or completion.
                                    // Only completion resets it to 0, so after a failed load the
                                    // next photo starts from the old value.
                                    donutProgress.setVisibility(View.VISIBLE);
                                }
                                
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    donutProgress.setVisibility(View.GONE);
                                }
                                
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    donutProgress.setVisibility(View.GONE);
                                    donutProgress.setProgress(0);
                                }
                            },
                            new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    // Multiplying before dividing keeps integer precision. For
                                    // current 30000 and total 120000, 3000000 / 120000 = 25,
                                    // whereas 30000 / 120000 would already be 0.
                                    donutProgress.setProgress(100 * current / total);
                                }
                            });
                    
                }
            });
            
            mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Only logs when the last item is in view, for example 0 + 12 >= 12 when all
                    // twelve items fit on screen.
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        Log.d("Logging", "Scroll end");
                    }
                }
            });
        }
        
        // Every response and error path in the request and parse methods hides this bar again.
        mProgressBar.setVisibility(View.VISIBLE);
        if (social.equals("vk")) {
            // VK starts at offset 0, and this is the only call made, so at most the first 100
            // profile photos are fetched.
            getVkUserPhotos(owner_id, 0);
        } else if (social.equals("instagram")) {
            // Asks Instagram for the 33 most recent media of owner_id.
            String url = "https://api.instagram.com/v1/users/" + owner_id + "/media/recent/?count=33&client_id=YOUR_INSTAGRAM_CLIENT_ID";
            getInstaUserPhotos(url);
        }
    }
    
    private void setClickListener() {
        
        ibGoVkProfileTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (owner_id.length() > 0) {
                    if (social.equals("vk")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("vk://vk.com/id" + owner_id)));
                            App.sendContentViewEvent("Profile", "VIEW_PROFILE", "vk", "PROFYLE_TYPE", "APP");
                        } catch (Exception ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://vk.com/id" + owner_id)));
                            App.sendContentViewEvent("Profile", "VIEW_PROFILE", "vk", "PROFYLE_TYPE", "WEB");
                        }
                    } else {
                        // The check above tests owner_id, but the Instagram URLs are built from
                        // username.
                        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                        
                        likeIng.setPackage("com.instagram.android");
                        
                        try {
                            startActivity(likeIng);
                            App.sendContentViewEvent("Profile", "VIEW_PROFILE", "instagram", "PROFYLE_TYPE", "APP");
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/" + username)));
                            App.sendContentViewEvent("Profile", "VIEW_PROFILE", "instagram", "PROFYLE_TYPE", "WEB");
                        }
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, "Error on get user profile", Toast.LENGTH_LONG).show();
                }
            }
        });
        
        // Same behavior as ibGoVkProfileTop, so keep the two handlers identical.
        ibGoVkProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (owner_id.length() > 0) {
                    if (social.equals("vk")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("vk://vk.com/id" + owner_id)));
                            App.sendContentViewEvent("Profile", "VIEW_PROFILE", "vk", "PROFYLE_TYPE", "APP");
                        } catch (Exception ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://vk.com/id" + owner_id)));
                            App.sendContentViewEvent("Profile", "VIEW_PROFILE", "vk", "PROFYLE_TYPE", "WEB");
                        }
                    } else {
                        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                        
                        likeIng.setPackage("com.instagram.android");
                        
                        try {
                            startActivity(likeIng);
                            App.sendContentViewEvent("Profile", "VIEW_PROFILE", "instagram", "PROFYLE_TYPE", "APP");
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/" + username)));
                            App.sendContentViewEvent("Profile", "VIEW_PROFILE", "instagram", "PROFYLE_TYPE", "WEB");
                        }
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, "Error on get user profile", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    /**
     * Exactly one of the scroll view and the photo pane is visible after each call, and photoView
     * always matches the pane.
     */
    private void setVisiblePhoto(boolean enabled) {
        if (enabled) {
            photoView = true;
            mainScrollView.setVisibility(View.GONE);
            mPhotoContent.setVisibility(View.VISIBLE);
        } else {
            photoView = false;
            mainScrollView.setVisibility(View.VISIBLE);
            mPhotoContent.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routing up through onBackPressed makes the toolbar arrow close an open photo pane before
        // it leaves the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
    //------ VK api ----------------------------------------------------------------------------------------------------
    private void getVkUserPhotos(String owner_id, int offset) {
        VKRequest request = new VKRequest("photos.get",
                VKParameters.from("owner_id", owner_id,
                        "album_id", "profile",
                        "rev", 1,
                        "extended", 0,
                        "offset", offset,
                        "count", 100));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                parseVkUserPhotosResult(response.json);
            }
            
            @Override
            public void onError(VKError error) {
                mProgressBar.setVisibility(View.GONE);
                Log.d("Logging", error.toString());
            }
            
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                mProgressBar.setVisibility(View.GONE);
                Log.d("Logging", "attemptFailed");
            }
        });
    }
    
    /**
     * "response" and its "items" array are required, and a missing "count" also throws, since
     * getInt is called even though its value is discarded. Each photo's fields are read with opt
     * calls, so a missing id or URL becomes "" and a missing date becomes 0 rather than aborting.
     * An empty items array just hides the progress bar and leaves the grid hidden. The whole JSON
     * is logged after the try block, whatever the outcome.
     */
    private void parseVkUserPhotosResult(JSONObject json) {
        try {
            JSONObject res = json.getJSONObject("response");
            res.getInt("count");
            JSONArray items = res.getJSONArray("items");
            
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject photo = items.optJSONObject(i);
                    String id = photo.optString("id");
                    String photo_130 = photo.optString("photo_130");
                    String photo_604 = photo.optString("photo_604");
                    long time = photo.optLong("date");
                    
                    GridItem item = new GridItem();
                    item.setId(id);
                    item.setPhotoMini(photo_130);
                    item.setPhotoBig(photo_604);
                    item.setTime(time);
                    mGridData.add(item);
                }
                
                mProgressBar.setVisibility(View.GONE);
                // The adapter receives the full accumulated list and not just this batch.
                mGridAdapter.setGridData(mGridData);
                
                mGridView.setEnabled(true);
                mGridView.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Log.d("Logging", "catch onComplete");
            mProgressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
        Log.d("Logging", json.toString());
    }
    
    //------ Instagram api ----------------------------------------------------------------------------------------------------
    private void getInstaUserPhotos(String url) {
        RequestQueue queue = Volley.newRequestQueue(this);
        
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseInstaUserPhotosResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                Log.d("Logging", "Error get insta photos!");
            }
        });
        
        queue.add(stringRequest);
    }
    
    /**
     * Requires meta.code to be 200, and any other code shows a toast and stops. Unlike the VK
     * parser, every field here is read with get calls, so one item missing images, a URL, an id or
     * created_time throws and ends the loop. Items added before that stay in mGridData, but the
     * adapter is not updated and the grid stays hidden. A pagination object that has keys but
     * lacks next_url also throws before any item is read.
     */
    private void parseInstaUserPhotosResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject meta = json.getJSONObject("meta");
            int code = meta.getInt("code");
            if (code == 200) {
                JSONObject pagination = json.getJSONObject("pagination");
                // An empty pagination object means there is no further page, so it clears the
                // next-page state.
                if (pagination.length() > 0) {
                    morePhotos = true;
                    morePhotosNextUrl = pagination.getString("next_url");
                } else {
                    morePhotos = false;
                    morePhotosNextUrl = "";
                }
                
                JSONArray data = json.getJSONArray("data");
                if (data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject itemInsta = data.getJSONObject(i);
                        
                        JSONObject images = itemInsta.getJSONObject("images");
                        JSONObject thumbnail = images.getJSONObject("thumbnail");
                        JSONObject standard_resolution = images.getJSONObject("standard_resolution");
                        
                        String id = itemInsta.getString("id");
                        long created_time = itemInsta.getLong("created_time");
                        
                        String photoMini = thumbnail.getString("url");
                        String photoStandart = standard_resolution.getString("url");
                        
                        GridItem item = new GridItem();
                        item.setId(id);
                        item.setPhotoMini(photoMini);
                        item.setPhotoBig(photoStandart);
                        item.setTime(created_time);
                        mGridData.add(item);
                    }
                    
                    // Same finish as the VK path: hide the progress bar, push the list, then
                    // enable and show the grid.
                    mProgressBar.setVisibility(View.GONE);
                    mGridAdapter.setGridData(mGridData);
                    
                    mGridView.setEnabled(true);
                    mGridView.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            } else {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Error code on parse insta photos", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.d("Logging", "catch insta parse photos");
            mProgressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
        Log.d("Logging", response);
    }
    
    /**
     * The first back press closes an open photo pane, and only a press with the grid showing
     * finishes the activity. finish is called directly in place of super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (photoView) {
            setVisiblePhoto(false);
        } else {
            finish();
        }
    }
    
    /**
     * onResume also follows onCreate, so the RETURN event fires on the first display as well as on
     * every return to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (social.equals("vk")) {
            App.sendContentViewEvent("Profile", "RETURN", "vk");
        } else if (social.equals("instagram")) {
            App.sendContentViewEvent("Profile", "RETURN", "instagram");
        }
    }
}
