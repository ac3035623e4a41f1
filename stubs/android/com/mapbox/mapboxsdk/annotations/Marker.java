// Stand-in for Mapbox's Marker (the Mapbox Android SDK is not served here): a marker shown by the
// stand-in MapView as one image view.
package com.mapbox.mapboxsdk.annotations;

import android.widget.ImageView;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private final MarkerOptions options;
    private final ImageView view;

    /**
     * Unlike Mapbox, a marker here is an ImageView whose content description is the title.
     */
    public Marker(MarkerOptions options, ImageView view) {
        this.options = options;
        this.view = view;
        view.setImageDrawable(options.icon.drawable);
        view.setContentDescription(options.title);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setIcon(Icon icon) {
        options.icon = icon;
        view.setImageDrawable(icon.drawable);
    }
}
