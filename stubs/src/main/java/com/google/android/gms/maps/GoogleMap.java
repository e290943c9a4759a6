// Stand-in for Google Maps' GoogleMap: keeps the camera, markers and listeners in memory; draws no tiles.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** The markers on the map, oldest first. */
    public final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnCameraChangeListener cameraChangeListener;
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Always 21 here, while Google Maps gives a maximum that depends on the map type and the
     * camera's place.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** No my-location layer is drawn on the plain view. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The camera moves at once; the listener and the callback hear of it on the main thread. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        cameraPosition = update.apply(cameraPosition, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
        final CameraPosition position = cameraPosition;
        // onCancel is never called here, while Google Maps calls it when another camera move or
        // stopAnimation cuts an animation short.
        handler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(position);
            }
            if (callback != null) {
                callback.onFinish();
            }
        });
    }
}
