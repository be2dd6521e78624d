/*
 * Runs script's TPGoogleLocation start() on a blank page hosted by a FragmentActivity. Before the
 * script runs, the test puts in place everything start() checks before it connects. It grants both
 * location permissions, enables the network provider and makes sure the package carries the
 * version meta-data entry. The test then waits until script's log has anything in it. The
 * assertion allows one or more err402 entries, so a repeated error call passes but any success
 * entry fails.
 */
package com.example.hellotiny.plus.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.embed.EmbedPage;
import cn.valbetor.tiny.TinyTestSupport;

/**
 * Script's {@code new TPGoogleLocation()} {@code start()} asks for the location permissions and
 * connects the Google API client (LocationServices and the Places stand-in). LocationServices binds
 * to Google Play services, which no test machine has, so the client fails to connect and script's
 * error gets status 402; fixes and places (onConnected onwards) can't run here.
 */
@RunWith(RobolectricTestRunner.class)
public class TPGoogleLocationTest {

    @Test
    public void withoutGooglePlayServicesScriptHearsStatus402() throws Exception {
        EmbedPage page = new EmbedPage(FragmentActivity.class);
        // Both permissions are granted on the application shadow, so the permission request passes
        // without a dialog.
        shadowOf(page.t.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(page.t.activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the entry a Gradle build's manifest merger takes from play-services-basement
        ApplicationInfo app = shadowOf(page.t.activity.getPackageManager()).getInternalMutablePackageInfo(page.t.activity.getPackageName()).applicationInfo;
        // The meta-data bundle can be null when the manifest has none, so it is made before the
        // key is added.
        if (app.metaData == null) app.metaData = new Bundle();
        // The entry is added only when absent, so a value already merged into the manifest is
        // kept.
        if (!app.metaData.containsKey("com.google.android.gms.version")) app.metaData.putInt("com.google.android.gms.version", 12451000);
        page.blank();
        page.js("var loc = new TPGoogleLocation(); loc.provider = 'network';"
                + " loc.success = function (lat, lng, address, info) { log.push(lat + ',' + lng + '|' + address); };"
                + " loc.error = function (e) { log.push('err' + e.status); }; loc.start();");
        // The connection failure comes back asynchronously, so waitFor polls the log until it is
        // non-empty before reading it.
        TinyTestSupport.waitFor(() -> !"".equals(page.t.tiny.executeScript("log.join(',')")));
        String log = (String) page.js("log.join(',')");
        // The regex accepts "err402" once or repeated with commas between. The log itself is the
        // failure message.
        assertTrue(log, log.matches("err402(,err402)*"));
    }
}
