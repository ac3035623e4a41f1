// Stand-in for Mapbox's LatLng (the Mapbox Android SDK is not served here): a point in degrees.
package com.mapbox.mapboxsdk.geometry;

/**
 * Unlike Mapbox's LatLng, equals here compares identity, not coordinates.
 */
public class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
