// Stand-in for Google Maps' CameraUpdate: how a camera move changes the camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A null target or NaN zoom keeps the camera's own. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), fitZoom(current.zoom, width, height), current.tilt, current.bearing);
        }
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
    }

    /** The highest zoom (Web Mercator, 256-pixel tiles) at which the bounds fit the view inside the padding. */
    private float fitZoom(float currentZoom, int width, int height) {
        int w = width - 2 * padding;
        int h = height - 2 * padding;
        // A view with no room inside the padding keeps the current zoom here, whereas Google Maps
        // throws IllegalStateException when a bounds update is applied before the map view has a
        // size.
        if (w <= 0 || h <= 0) {
            return currentZoom;
        }
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = lngFraction > 0 ? log2(w / (256 * lngFraction)) : GoogleMap.MAX_ZOOM;
        double zoomY = latFraction > 0 ? log2(h / (256 * latFraction)) : GoogleMap.MAX_ZOOM;
        return (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
