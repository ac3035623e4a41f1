// Stand-in for Mapbox's marker Icon (the Mapbox Android SDK is not served here): wraps a drawable.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.drawable.Drawable;

public class Icon {
    final Drawable drawable;

    Icon(Drawable drawable) {
        this.drawable = drawable;
    }
}
