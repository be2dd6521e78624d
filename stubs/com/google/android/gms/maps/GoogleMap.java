// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served). There are no
// map tiles here: the map keeps the camera, markers, polylines and listeners, and draws the markers,
// lines, info window and my-location layer on a plain view (north up; tilt and bearing are kept but
// not drawn). Taps on the view reach the click listeners.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        /** Returning false lets the map move the camera to the user's location. */
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        /** Returning false lets the map centre the marker and show its info window. */
        boolean onMarkerClick(Marker marker);
    }

    private final PlainMapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM, 0, 0);
    private CameraUpdate pendingUpdate;
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    Marker infoWindowMarker;
    private int nextMarker;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings;
    OnMapClickListener mapClickListener;
    OnMyLocationButtonClickListener myLocationButtonClickListener;
    OnMarkerClickListener markerClickListener;

    GoogleMap(PlainMapView view) {
        this.view = view;
        this.uiSettings = new UiSettings(new Runnable() {
            @Override
            public void run() {
                GoogleMap.this.view.invalidate();
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Shows the user's last known location and, if the UI settings allow, the my-location button. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION");
        }
        myLocationEnabled = enabled;
        view.invalidate();
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        // The Maps SDK throws IllegalStateException when a bounds update is applied before the map
        // has a size. This stub instead keeps only the latest such update and applies it from
        // onSizeKnown, so any earlier pending one is dropped.
        if (update.needsSize() && (view.getWidth() == 0 || view.getHeight() == 0)) {
            // applied once the view has its size
            pendingUpdate = update;
            return;
        }
        CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight(), view.density());
        float zoom = Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        view.invalidate();
    }

    /** Moves the camera like moveCamera; the stand-in shows the end of the move at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void onSizeKnown() {
        if (pendingUpdate != null) {
            CameraUpdate update = pendingUpdate;
            pendingUpdate = null;
            moveCamera(update);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.density());
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        holder[0] = new Marker("m" + (nextMarker++), options, new Runnable() {
            @Override
            public void run() {
                markers.remove(holder[0]);
                if (infoWindowMarker == holder[0]) infoWindowMarker = null;
                view.invalidate();
            }
        });
        markers.add(holder[0]);
        view.invalidate();
        return holder[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] holder = new Polyline[1];
        Runnable redraw = new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        };
        holder[0] = new Polyline(options, new Runnable() {
            @Override
            public void run() {
                polylines.remove(holder[0]);
                view.invalidate();
            }
        }, redraw);
        polylines.add(holder[0]);
        view.invalidate();
        return holder[0];
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        view.invalidate();
    }
}
