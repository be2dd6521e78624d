/*
 * Connects script-side location requests to Android location updates and Places lookups, and
 * reports results to script functions. start stores the script's success and error functions and
 * options, then requests location permissions with a callback that creates and connects a
 * GoogleApiClient. onConnected registers a MyLocationListener on the chosen provider, and each fix
 * it receives goes to onLocationChange. That method asks the Places API for the current place,
 * picks the most likely entry and posts a result object to the script handler. Connection failure,
 * an unavailable provider and a null fix each send the error function an object with status "402".
 * stop and onDestory remove the updates and pass the client to TinyGoogleMapHelper.destroy.
 */
package com.example.hellotiny.plus.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.ScriptEmbedObject;
import cn.valbetor.tiny.ui.widget.impl.map.TinyGoogleMapHelper;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * The instance is its own client connection callback, connection failure listener and location
 * sink, so the Google client and MyLocationListener call back into the methods below.
 */
public class TPGoogleLocation extends ScriptEmbedObject implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, OnLocationListener {

    /**
     * Serves as both the log tag and the class name returned to the script bridge.
     */
    private String TAG = "TPGoogleLocation";
    /**
     * Created lazily inside the permission callback and reused by later start calls on this
     * instance.
     */
    private GoogleApiClient mGoogleApiClient;
    private V8Function success;
    /**
     * Replaced only when a config contains "error", so a start call without it keeps the previous
     * function.
     */
    private V8Function error;
    /**
     * This listener is registered with mLocationManager; stop, onDestory and onConnected remove it
     * before dropping or replacing it.
     */
    private MyLocationListener mLocationListener;
    private LocationManager mLocationManager;
    /**
     * Defaults to the network provider. A "provider" value from config stays in effect for later
     * start calls that omit it.
     */
    private String mProvider = LocationManager.NETWORK_PROVIDER;
    private long TIME_DURATION = 20000;
    private boolean timeouted = false;

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public String init(V8Object config, String... jsBridgeId) {
        return super.init(config, jsBridgeId);
    }

    public void start(final V8Object config) {
        // success is replaced on every call, so a config without "success" leaves the field
        // holding whatever getObject returns for a missing key.
        timeouted = false;
        success = (V8Function) config.getObject("success");

        if (config.contains("error")) {
            error = (V8Function) config.getObject("error");
        }

        // The value is turned into a string and then parsed as an integer, so a value such as
        // "5.5" makes parseInt throw NumberFormatException.
        if (config.contains("timeout")) TIME_DURATION = Integer.parseInt(config.get("timeout").toString());

        // The name must match an enabled provider when onConnected runs; otherwise that method
        // reports failure instead of registering.
        if (config.contains("provider")) mProvider = config.get("provider").toString();

        Action<List<String>> permissionsCallback = new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // The cast requires the hosting context to be a FragmentActivity.
                if (mGoogleApiClient == null)
                    mGoogleApiClient = TinyGoogleMapHelper.GetInstance((FragmentActivity) tiny.getContext(), TPGoogleLocation.this, TPGoogleLocation.this);
                // An already connected client gets no new connect, so onConnected does not run
                // again. The existing listener keeps reporting, now to the newly stored callbacks,
                // and a changed provider is not applied.
                if (!mGoogleApiClient.isConnected()) mGoogleApiClient.connect();
            }
        };

        // The error function is passed along so the permission layer can report to the script as
        // well.
        tiny.getTinyContext().requestPermission(permissionsCallback, error, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isGpsEnabled() {
        LocationManager alm = (LocationManager) tiny.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Returns true only when both the GPS and the network providers are enabled.
        return alm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void stop(final V8Object config) {
        // Both references are cleared after removal, so a later stop or onDestory skips this block
        // and onConnected starts from a fresh listener.
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
            mLocationListener = null;
        }
        TinyGoogleMapHelper.destroy((FragmentActivity) tiny.getContext(), this, this);
    }

    @Override
    public void onDestory() {
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
            mLocationListener = null;
        }
        TinyGoogleMapHelper.destroy((FragmentActivity) tiny.getContext(), this, this);
    }

    /**
     * Static nested listener that turns framework Location callbacks into OnLocationListener calls
     * carrying only the latitude and longitude.
     */
    private static class MyLocationListener implements LocationListener {

        private static final String TAG = "TPGoogleLocation"
                + '$' + "MyLocationListener";
        private OnLocationListener mListener;

        MyLocationListener(OnLocationListener listener) {
            mListener = listener;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(Location location) {
            if (mListener != null) {
                // A null Location is reported as an error rather than passed on.
                if (location != null) mListener.onLocationChange(location.getLatitude(), location.getLongitude());
                else mListener.onLocationError();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status and provider changes are only logged and reach neither script function.
            TinyLog.i(TAG, provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            TinyLog.i(TAG, provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            TinyLog.i(TAG, provider);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        // The script call is posted to tiny's handler, and the v8 check skips it once the runtime
        // has been released.
        tiny.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (tiny != null && !v8.isReleased()) {
                    V8Object mapResult = new V8Object(v8);
                    mapResult.add("status", "402");
                    mapResult.add("statusMsg", "Locate failure");
                    tiny.callFunction(error, new Object[]{mapResult});
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        TinyLog.i(TAG, "连接成功");
        // A manager is fetched on every connection, and any listener left from an earlier
        // connection is removed first so updates do not stack.
        mLocationManager = (LocationManager) tiny.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (mLocationListener != null) mLocationManager.removeUpdates(mLocationListener);
        mLocationListener = new MyLocationListener(this);
        // getProviders(true) lists only enabled providers. Registration asks for updates at least
        // 1000 ms and 1 m apart.
        if (mLocationManager.getProviders(true).contains(mProvider)) {
            mLocationManager.requestLocationUpdates(mProvider, 1000, 1f, mLocationListener);
        } else {
            // Unlike the other error paths, this one calls the error function directly instead of
            // posting it.
            if (tiny != null && !v8.isReleased()) {
                V8Object mapResult = new V8Object(v8);
                mapResult.add("status", "402");
                mapResult.add("statusMsg", "Locate failure");
                tiny.callFunction(error, new Object[]{mapResult});
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension is only logged, and no reconnect is attempted here.
        TinyLog.i(TAG, "" + i);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChange(final double latitude, final double longitude) {
        // Runs for every fix, so each update triggers a Places query. The null filter leaves the
        // candidate places unrestricted.
        PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi.getCurrentPlace(mGoogleApiClient, null);
        result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
            @Override
            public void onResult(PlaceLikelihoodBuffer likelyPlaces) {

                Place place = null;
                if (likelyPlaces.getStatus().isSuccess()) {
                    PlaceLikelihood like = null;
                    // Keeps the highest likelihood, with ">=" so ties go to the later entry. For
                    // example, likelihoods 0.3, 0.6, 0.6 select the third entry. Starting at 0
                    // means even a zero-likelihood place is chosen.
                    float lad = 0f;
                    for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                        if (placeLikelihood.getLikelihood() >= lad) {
                            lad = placeLikelihood.getLikelihood();
                            like = placeLikelihood;
                        }
                    }
                    // An empty buffer or a failed status leaves place null, and every field below
                    // then falls back to "".
                    place = like != null ? like.getPlace() : null;
                }
                String attributions = !likelyPlaces.isClosed() && place != null && place.getAttributions() != null ? place.getAttributions().toString() : "";

                String languageCode = !likelyPlaces.isClosed() && place != null && place.getLocale() != null ? place.getLocale().toString() : "";

                String name = !likelyPlaces.isClosed() && place != null && place.getName() != null ? place.getName().toString() : "";

                String address = !likelyPlaces.isClosed() && place != null && place.getAddress() != null ? place.getAddress().toString() : "";

                String id = !likelyPlaces.isClosed() && place != null && place.getId() != null ? place.getId() : "";

                // The country is the trimmed last comma-separated part of the address. For
                // example, "1 Main St, Springfield, USA" splits into 3 parts, giving "USA".
                int length = address.split(",").length;

                String contry = "".equals(address) ? "" : address.split(",")[length - 1].trim();

                TinyLog.d(TAG, String.format("onResult: %s", contry));



                String finalAddress = address;
                String finalContry = contry;
                String finalId = id;
                tiny.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only country, street (the full address) and adCode (the place id) carry
                        // data; the other keys are sent as empty strings.
                        if (!v8.isReleased()) {
                            V8Object mapResult = new V8Object(v8);
                            mapResult.add("country", finalContry);
                            mapResult.add("province", "");
                            mapResult.add("city", "");
                            mapResult.add("district", "");
                            mapResult.add("street", finalAddress);
                            mapResult.add("streetNum", "");
                            mapResult.add("cityCode", "");
                            mapResult.add("adCode", finalId);
                            if (tiny != null)
                                tiny.callFunction(success, new Object[]{latitude, longitude, finalAddress, mapResult});
                            mapResult.release();
                        }
                    }
                });
                // The buffer can be released before the posted task runs because that task uses
                // only the Strings copied out above.
                likelyPlaces.release();
            }
        });
    }

    @Override
    public void onLocationError() {
        // Failures are posted to the handler and answered with the same status "402" object used
        // for connection failures.
        tiny.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (tiny != null && !v8.isReleased()) {
                    V8Object mapResult = new V8Object(v8);
                    mapResult.add("status", "402");
                    mapResult.add("statusMsg", "Locate failure");
                    if (tiny != null)tiny.callFunction(TPGoogleLocation.this.error, new Object[]{mapResult});
                    mapResult.release();
                }
            }
        });
    }
}
