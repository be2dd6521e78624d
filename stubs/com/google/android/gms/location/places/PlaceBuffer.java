// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the places of a look-up
// by id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer extends PlacesBuffer<Place> {
    PlaceBuffer(Status status, List<Place> items) {
        super(status, items);
    }
}
