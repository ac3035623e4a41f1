// Stand-in for Mapbox's MapView (a native map renderer, not served here and unable to load under
// Robolectric). It draws no map: it keeps the centre, zoom and markers it is given and shows each
// marker as a child image view placed by the Web Mercator projection around the centre. A click
// on a marker view calls the marker listener, a click on the map the map-click listener, a scroll
// (a drag) the scroll listener. getMyLocation() is the host's last known location once enabled.
package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class MapView extends FrameLayout {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnScrollListener {
        void onScroll();
    }

    private LatLng center = new LatLng(0, 0);
    private double zoom;
    private boolean myLocationEnabled;
    private float lastX, lastY;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnScrollListener scrollListener;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This stub always passes the current centre, while the real map-click listener
                // gets the point that was tapped.
                if (mapClickListener != null) mapClickListener.onMapClick(center);
            }
        });
    }

    /**
     * The token is ignored here, while the real MapView needs a valid Mapbox access token to load
     * its map.
     */
    public void setAccessToken(String accessToken) {
    }

    /**
     * The style URL is ignored, while the real view loads its map style from it.
     */
    public void setStyleUrl(String styleUrl) {
    }

    public void setZoomLevel(double zoomLevel) {
        zoom = zoomLevel;
        requestLayout();
    }

    /**
     * Rotation, compass, logo and attribution settings are ignored here, as nothing is drawn to
     * change.
     */
    public void setRotateEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setLogoVisibility(int visibility) {
    }

    public void setAttributionMargins(int left, int top, int right, int bottom) {
    }

    public void setAttributionVisibility(int visibility) {
    }

    public IconFactory getIconFactory() {
        return new IconFactory();
    }

    public void setCenterCoordinate(LatLng centerCoordinate) {
        center = centerCoordinate;
        requestLayout();
    }

    public void setCenterCoordinate(LatLng centerCoordinate, boolean animated) {
        // The animated flag is ignored: the centre always jumps at once.
        setCenterCoordinate(centerCoordinate);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void addMarkers(List<MarkerOptions> markerOptionsList) {
        for (MarkerOptions options : markerOptionsList) {
            ImageView view = new ImageView(getContext());
            final Marker marker = new Marker(options, view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
                }
            });
            view.setTag(marker);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void removeAllAnnotations() {
        removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
        }
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) scrollListener.onScroll();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        double[] c = project(center);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            double[] p = project(((Marker) view.getTag()).getPosition());
            view.setTranslationX((float) (getWidth() / 2.0 + p[0] - c[0] - view.getWidth() / 2.0));
            view.setTranslationY((float) (getHeight() / 2.0 + p[1] - c[1] - view.getHeight()));
        }
    }

    /** Web Mercator pixel coordinates of a point at the current zoom (256 dp tiles). */
    private double[] project(LatLng point) {
        double world = 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(point.getLatitude()));
        return new double[]{(point.getLongitude() + 180) / 360 * world,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }

    /**
     * These lifecycle calls do nothing here, while the real MapView relies on them being forwarded
     * from its activity to start, pause and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
