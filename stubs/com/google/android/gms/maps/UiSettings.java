// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): which controls the
// map view shows.
package com.google.android.gms.maps;

/**
 * Unlike the SDK's UiSettings, this holds only the my-location button setting.
 */
public final class UiSettings {
    private final Runnable onChange;
    private boolean myLocationButtonEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }

    boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
