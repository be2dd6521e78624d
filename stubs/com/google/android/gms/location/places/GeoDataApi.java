// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: places by name
// (autocomplete, limited to bounds) and by id.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeoDataApi {
    private static final int MAX_RESULTS = 5;

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        final Context context = client.getContext();
        return new PlacesResult<AutocompletePredictionBuffer>() {
            @Override
            AutocompletePredictionBuffer lookUp() {
                if (!Geocoder.isPresent()) return failed(new Status(CommonStatusCodes.ERROR, "no geocoder on this device"));
                if (query == null || query.trim().isEmpty()) return failed(new Status(CommonStatusCodes.DEVELOPER_ERROR, "empty query"));
                Geocoder geocoder = new Geocoder(context);
                List<Address> found;
                try {
                    found = bounds == null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                            : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
                            bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                } catch (IOException e) {
                    return failed(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
                }
                List<AutocompletePrediction> predictions = new ArrayList<>();
                if (found != null) {
                    for (Address a : found) {
                        Place place = Place.of(a);
                        if (place != null) predictions.add(new AutocompletePrediction(place, query));
                    }
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            }

            @Override
            AutocompletePredictionBuffer failed(Status status) {
                return new AutocompletePredictionBuffer(status, null);
            }
        }.start();
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String placeId) {
        return new PlacesResult<PlaceBuffer>() {
            @Override
            PlaceBuffer lookUp() {
                Place place = Place.byId(placeId);
                if (place == null) return failed(new Status(CommonStatusCodes.ERROR, "unknown place id " + placeId));
                return new PlaceBuffer(Status.RESULT_SUCCESS, new ArrayList<>(Collections.singletonList(place)));
            }

            @Override
            PlaceBuffer failed(Status status) {
                return new PlaceBuffer(status, null);
            }
        }.start();
    }
}
