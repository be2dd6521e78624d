// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the predictions of an
// autocomplete look-up.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AutocompletePredictionBuffer extends PlacesBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> items) {
        super(status, items);
    }
}
