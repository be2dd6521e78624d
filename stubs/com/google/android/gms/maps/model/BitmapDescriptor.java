// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): the image of a
// marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The SDK's descriptor exposes no bitmap getter.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
