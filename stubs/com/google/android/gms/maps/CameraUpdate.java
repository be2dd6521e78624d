// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): a change of the
// camera, worked out against the camera and the view size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** Whether the change needs the size of the view. */
    boolean needsSize() {
        return false;
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
