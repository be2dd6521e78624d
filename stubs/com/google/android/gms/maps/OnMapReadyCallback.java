// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): called with the
// map once SupportMapFragment has made it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
