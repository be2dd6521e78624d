/*
 * Callback contract for delivering a location fix or a location failure.
 */
package com.example.hellotiny.plus.location;

public interface OnLocationListener {
    void onLocationChange(double latitude, double longitude);
    void onLocationError();
}
