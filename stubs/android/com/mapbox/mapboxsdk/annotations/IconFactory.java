// Stand-in for Mapbox's IconFactory (the Mapbox Android SDK is not served here).
package com.mapbox.mapboxsdk.annotations;

import android.graphics.drawable.Drawable;

public class IconFactory {
    public Icon fromDrawable(Drawable drawable) {
        return new Icon(drawable);
    }
}
