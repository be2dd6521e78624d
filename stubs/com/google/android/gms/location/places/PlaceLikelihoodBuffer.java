// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the places near the
// current location, with their likelihoods.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceLikelihoodBuffer extends PlacesBuffer<PlaceLikelihood> {
    PlaceLikelihoodBuffer(Status status, List<PlaceLikelihood> items) {
        super(status, items);
    }
}
