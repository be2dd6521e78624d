// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): makes camera
// changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the Maps SDK, whose factory methods throw until a map or MapsInitializer has set the
 * factory up, these methods work at any time.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                LatLng target = position.target != null ? position.target : current.target;
                float zoom = position.zoom >= 0 ? position.zoom : current.zoom;
                return new CameraPosition(target, zoom, position.tilt, position.bearing);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit, padding pixels inside the view's edges. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            boolean needsSize() {
                return true;
            }

            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double x0 = Projection.worldX(bounds.southwest.longitude);
                double x1 = Projection.worldX(bounds.northeast.longitude);
                if (x1 < x0) x1 += 1.0; // the bounds cross the 180th meridian
                double y0 = Projection.worldY(bounds.northeast.latitude);
                double y1 = Projection.worldY(bounds.southwest.latitude);
                double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
                double tile = Projection.TILE * density;
                double zx = x1 > x0 ? Math.log(w / ((x1 - x0) * tile)) / Math.log(2) : Projection.MAX_ZOOM;
                double zy = y1 > y0 ? Math.log(h / ((y1 - y0) * tile)) / Math.log(2) : Projection.MAX_ZOOM;
                LatLng center = new LatLng(Projection.latitude((y0 + y1) / 2), Projection.longitude((x0 + x1) / 2));
                return new CameraPosition(center, (float) Math.min(zx, zy), current.tilt, current.bearing);
            }
        };
    }
}
