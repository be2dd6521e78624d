// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the places at the
// device's last known location. Each address the Geocoder finds there is weighted by its distance
// from the location; the weights add up to 1.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class PlaceDetectionApi {
    private static final int MAX_RESULTS = 5;
    /** Distance, in metres, at which a place counts half as likely as one at the location itself. */
    private static final float HALF_WEIGHT_METRES = 50f;

    PlaceDetectionApi() {
    }

    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter) {
        final Context context = client.getContext();
        return new PlacesResult<PlaceLikelihoodBuffer>() {
            @Override
            void lookUp() {
                final Location here = lastLocation(context);
                if (here == null) {
                    finish(failed(new Status(CommonStatusCodes.ERROR, "no known location")));
                    return;
                }
                if (!Geocoder.isPresent()) {
                    finish(failed(new Status(CommonStatusCodes.ERROR, "no geocoder on this device")));
                    return;
                }
                // The filter is never read here, unlike the real API, where it narrows the places
                // returned, and the likelihoods come from the Geocoder rather than the Places
                // service.
                Geocoding.byLocation(context, here.getLatitude(), here.getLongitude(), MAX_RESULTS, new Geocoding.Answer() {
                    @Override
                    public void onAddresses(List<Address> addresses) {
                        List<Place> places = new ArrayList<>();
                        List<Float> weights = new ArrayList<>();
                        float sum = 0f;
                        if (addresses != null) {
                            for (Address a : addresses) {
                                Place place = Place.of(a);
                                if (place == null) continue;
                                float[] metres = new float[1];
                                Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                                        place.getLatLng().latitude, place.getLatLng().longitude, metres);
                                // Worked example: a place at 0 m weighs 1 and one at 50 m weighs
                                // 1/(1+1)=0.5, so after dividing by their sum of 1.5 their
                                // likelihoods are 0.67 and 0.33.
                                float weight = 1f / (1f + metres[0] / HALF_WEIGHT_METRES);
                                places.add(place);
                                weights.add(weight);
                                sum += weight;
                            }
                        }
                        if (places.isEmpty()) {
                            finish(failed(new Status(CommonStatusCodes.ERROR, "no place found at the location")));
                            return;
                        }
                        List<PlaceLikelihood> likelihoods = new ArrayList<>();
                        for (int i = 0; i < places.size(); i++) {
                            likelihoods.add(new PlaceLikelihood(places.get(i), weights.get(i) / sum));
                        }
                        finish(new PlaceLikelihoodBuffer(Status.RESULT_SUCCESS, likelihoods));
                    }

                    @Override
                    public void onError(String message) {
                        finish(failed(new Status(CommonStatusCodes.NETWORK_ERROR, message)));
                    }
                });
            }

            @Override
            PlaceLikelihoodBuffer failed(Status status) {
                return new PlaceLikelihoodBuffer(status, null);
            }
        }.start();
    }

    /** The newest last known location of the enabled providers, or null. */
    private static Location lastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
