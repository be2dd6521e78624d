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
            void lookUp() {
                if (!Geocoder.isPresent()) {
                    finish(failed(new Status(CommonStatusCodes.ERROR, "no geocoder on this device")));
                    return;
                }
                if (query == null || query.trim().isEmpty()) {
                    finish(failed(new Status(CommonStatusCodes.DEVELOPER_ERROR, "empty query")));
                    return;
                }
                // The Geocoder restricts results to bounds, while the real Places API only biases
                // predictions toward them; the filter argument is never read.
                Geocoding.byName(context, query, bounds, MAX_RESULTS, new Geocoding.Answer() {
                    @Override
                    public void onAddresses(List<Address> addresses) {
                        List<AutocompletePrediction> predictions = new ArrayList<>();
                        if (addresses != null) {
                            for (Address a : addresses) {
                                Place place = Place.of(a);
                                if (place != null) predictions.add(new AutocompletePrediction(place, query));
                            }
                        }
                        finish(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions));
                    }

                    @Override
                    public void onError(String message) {
                        finish(failed(new Status(CommonStatusCodes.NETWORK_ERROR, message)));
                    }
                });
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
            void lookUp() {
                // Only ids made by Place.of in this process resolve, unlike the real API, where a
                // place id stays valid beyond the process.
                Place place = Place.byId(placeId);
                if (place == null) finish(failed(new Status(CommonStatusCodes.ERROR, "unknown place id " + placeId)));
                else finish(new PlaceBuffer(Status.RESULT_SUCCESS, new ArrayList<>(Collections.singletonList(place))));
            }

            @Override
            PlaceBuffer failed(Status status) {
                return new PlaceBuffer(status, null);
            }
        }.start();
    }
}
