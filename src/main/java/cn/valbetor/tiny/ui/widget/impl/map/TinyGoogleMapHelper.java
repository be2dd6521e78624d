/*
 * Keeps one process-wide GoogleApiClient for the location and Places APIs, created lazily under a
 * lock, plus a permission check and a teardown. GetInstance builds the client only on its first
 * call, so the activity and listeners passed to later calls are not used until destroy clears the
 * field. destroy unregisters the given listeners, disconnects and nulls the client, so the next
 * GetInstance builds a fresh one.
 */
package cn.valbetor.tiny.ui.widget.impl.map;

import android.app.Activity;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;

public class TinyGoogleMapHelper {

    private static GoogleApiClient mapClient;
    private static final Object mlock = new Object();
    public static GoogleApiClient GetInstance(FragmentActivity currentActivity, GoogleApiClient.ConnectionCallbacks connection, GoogleApiClient.OnConnectionFailedListener failedListener) {
        synchronized (mlock) {
            if (mapClient == null) {
                mapClient = new GoogleApiClient.Builder(currentActivity)
                        .enableAutoManage(currentActivity, failedListener)
                        .addConnectionCallbacks(connection)
                        .addOnConnectionFailedListener(failedListener)
                        .addApi(LocationServices.API)
                        .addApi(Places.GEO_DATA_API)
                        .addApi(Places.PLACE_DETECTION_API)
                        .build();
            }
            return mapClient;
        }
    }

    public static boolean checkPermissionGranted(Activity activity, String permission) {
        // The check uses this process's own pid and uid and the activity's package, so the result
        // says whether this app holds the permission.
        int result = PermissionChecker.checkPermission(activity, permission,
                android.os.Process.myPid(),
                android.os.Process.myUid(),
                activity.getPackageName());
        return result == PermissionChecker.PERMISSION_GRANTED;
    }

    public static void destroy(FragmentActivity activity, GoogleApiClient.ConnectionCallbacks connection, GoogleApiClient.OnConnectionFailedListener failedListener) {
        if (mapClient != null) {
            mapClient.stopAutoManage(activity);
            mapClient.unregisterConnectionCallbacks(connection);
            mapClient.unregisterConnectionFailedListener(failedListener);
            mapClient.disconnect();
            mapClient = null;
        }
    }
}
