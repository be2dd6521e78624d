// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): turns points of the
// world into points of the map view and back (Web Mercator, north up, the camera target in the
// middle of the view).
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    /** The world's width in dp at zoom 0. */
    static final double TILE = 256.0;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double scale; // pixels across the world

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.scale = TILE * density * Math.pow(2, camera.zoom);
    }

    /** x of a longitude on a world of width 1. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** y of a latitude on a world of height 1 (0 at the north edge). */
    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    /**
     * The SDK's toScreenLocation is public and returns an integer Point. This package-private one
     * returns a PointF.
     */
    PointF toScreenLocation(LatLng point) {
        double dx = worldX(point.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5) dx -= 1.0;
        if (dx < -0.5) dx += 1.0;
        double dy = worldY(point.latitude) - worldY(camera.target.latitude);
        return new PointF((float) (width / 2.0 + dx * scale), (float) (height / 2.0 + dy * scale));
    }

    /**
     * The SDK's fromScreenLocation takes a Point, not two floats.
     */
    LatLng fromScreenLocation(float x, float y) {
        double wx = worldX(camera.target.longitude) + (x - width / 2.0) / scale;
        double wy = worldY(camera.target.latitude) + (y - height / 2.0) / scale;
        return new LatLng(latitude(Math.max(0, Math.min(1, wy))), longitude(wx));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(0, height), fromScreenLocation(width, 0)));
    }
}
