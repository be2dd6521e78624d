// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: a place made from
// a Geocoder address. Its id stays valid for getPlaceById while the process lives.
package com.google.android.gms.location.places;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Place {
    private static final Map<String, Place> KNOWN = new ConcurrentHashMap<>();

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final Locale locale;

    private Place(String id, String name, String address, LatLng latLng, Locale locale) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.locale = locale;
    }

    /** The place of a Geocoder address (null when the address has no coordinates), remembered under its id. */
    static Place of(Address a) {
        if (!a.hasLatitude() || !a.hasLongitude()) return null;
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (a.getAddressLine(i) != null) lines.add(a.getAddressLine(i));
        }
        if (lines.isEmpty()) {
            for (String part : new String[]{a.getSubThoroughfare(), a.getThoroughfare(), a.getLocality(),
                    a.getAdminArea(), a.getCountryName()}) {
                if (part != null && !part.isEmpty()) lines.add(part);
            }
        }
        String address = String.join(", ", lines);
        String name = a.getFeatureName() != null ? a.getFeatureName() : lines.isEmpty() ? "" : lines.get(0);
        String key = a.getLatitude() + "," + a.getLongitude() + "," + name + "," + address;
        // A name-based UUID of coordinates, name and address, so the same address found twice gets
        // the same id; real Places ids come from the service.
        String id = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
        Place place = new Place(id, name, address, new LatLng(a.getLatitude(), a.getLongitude()), a.getLocale());
        KNOWN.put(id, place);
        return place;
    }

    /** A place made earlier in this process, or null. */
    static Place byId(String id) {
        return id == null ? null : KNOWN.get(id);
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Locale getLocale() {
        return locale;
    }

    /** Geocoder results carry no third-party attributions. */
    public CharSequence getAttributions() {
        return null;
    }
}
