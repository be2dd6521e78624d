// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): makes marker
// images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Lacks the SDK's defaultMarker and fromResource.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) throw new NullPointerException("image");
        // a copy, so that the caller may recycle its bitmap
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
    }
}
