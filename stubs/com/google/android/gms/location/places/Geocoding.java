// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the calls to
// the Geocoder. From Android 13 on its listener form is used; before, its blocking form runs on a
// worker thread.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class Geocoding {

    interface Answer {
        void onAddresses(List<Address> addresses);

        void onError(String message);
    }

    private static final Executor WORKER = Executors.newCachedThreadPool();

    private Geocoding() {
    }

    /** Addresses that match name, inside bounds when bounds is not null. */
    static void byName(Context context, final String name, final LatLngBounds bounds, final int max, final Answer answer) {
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            Geocoder.GeocodeListener listener = listener(answer);
            if (bounds == null) geocoder.getFromLocationName(name, max, listener);
            else geocoder.getFromLocationName(name, max, bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude, listener);
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                try {
                    answer.onAddresses(bounds == null ? geocoder.getFromLocationName(name, max)
                            : geocoder.getFromLocationName(name, max, bounds.southwest.latitude,
                            bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude));
                } catch (IOException | RuntimeException e) {
                    answer.onError(e.toString());
                }
            }
        });
    }

    /** Addresses at or near a point. */
    static void byLocation(Context context, final double latitude, final double longitude, final int max, final Answer answer) {
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(latitude, longitude, max, listener(answer));
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                try {
                    answer.onAddresses(geocoder.getFromLocation(latitude, longitude, max));
                } catch (IOException | RuntimeException e) {
                    answer.onError(e.toString());
                }
            }
        });
    }

    private static Geocoder.GeocodeListener listener(final Answer answer) {
        return new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                answer.onAddresses(addresses);
            }

            @Override
            public void onError(String errorMessage) {
                answer.onError(errorMessage);
            }
        };
    }
}
