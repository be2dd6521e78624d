/*
 * Drives the map widget through a TML page on a FragmentActivity and checks several behaviours:
 * markers built from a template, events for map taps, marker taps and the location button, place
 * search, and route planning. load prepares everything the widget reads when it starts: the flag
 * that selects this map, granted location permissions, a GPS fix and the Play services version in
 * the manifest metadata. It then waits for the map fragment, keeps that fragment's view as the
 * target for taps and calls onConnected itself. Helpers read private fields by reflection and read
 * the page's events array through t.script. tearDown resets the static flag, stops any HTTP server
 * and destroys the widget, so no state carries into the next test.
 */
package cn.valbetor.tiny.ui.widget.impl.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyTestSupport;

/**
 * The map view of {@code <widget type="mapview">} on the stand-in map. The test plays the host's
 * parts: the device's last known location, the granted location permission, the Play services
 * connection (without Play services the served client cannot connect LocationServices, so the test
 * calls the widget's onConnected), the geocoder (a small gazetteer) and the Directions server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GoogleMapWidgetTest.Gazetteer.class)
public class GoogleMapWidgetTest {

    /** The device geocoder, answering from a few known places. */
    @Implements(Geocoder.class)
    public static class Gazetteer {
        /**
         * Shared by every lookup and filled once in the static block. Two entries lie close
         * together and one lies far away, so the bounds filter in search has an entry to exclude.
         */
        static final List<Address> PLACES = new ArrayList<>();

        static {
            PLACES.add(place("Ben Thanh Market", "Le Loi, District 1", 10.7725, 106.6980));
            PLACES.add(place("Ben Thanh Bus Station", "Ham Nghi, District 1", 10.7710, 106.6990));
            PLACES.add(place("Ben Thanh Hanoi", "Hoan Kiem, Hanoi", 21.0285, 105.8542));
        }

        /**
         * Builds an Address with one address line; callbacks report that line as the place's
         * address.
         */
        static Address place(String name, String line, double lat, double lng) {
            Address a = new Address(Locale.US);
            a.setFeatureName(name);
            a.setAddressLine(0, line);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }

        /**
         * Makes Geocoder.isPresent() answer true under this shadow.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES)
                if (Math.abs(a.getLatitude() - lat) < 0.0005 && Math.abs(a.getLongitude() - lng) < 0.0005) found.add(a);
            return found.subList(0, Math.min(max, found.size()));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES)
                if (a.getFeatureName().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))
                        && a.getLatitude() >= south && a.getLatitude() <= north
                        && a.getLongitude() >= west && a.getLongitude() <= east) found.add(a);
            return found.subList(0, Math.min(max, found.size()));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, double south, double west, double north, double east,
                Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocationName(name, max, south, west, north, east));
        }
    }

    private TinyTestSupport t;
    private GoogleMapWidget widget;
    private View view;
    private HttpServer server;

    private void load() throws Exception {
        // This is a static switch that outlives the test, so tearDown sets it back to false.
        TinyConfig.USE_GOOGLE_MAP = true;
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and a GPS fix are in place before the page loads, because the first test
        // expects the camera to start at this last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.7769);
        here.setLongitude(106.7009);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        // The Play services version entry that the Android build merges into the manifest from the
        // play-services-basement library; this build merges no library manifests.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The metadata bundle can be null on a bare package, so it is created before the version
        // entry is put in.
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putInt("com.google.android.gms.version", app.getResources().getInteger(vn.cimbbank.octo.R.integer.google_play_services_version));

        // FragmentActivity is required because the map lives in a support fragment, which is found
        // through getSupportFragmentManager.
        t = new TinyTestSupport(FragmentActivity.class);
        // .pin gives the marker template a fixed 30 by 20 red box to draw.
        t.write("map/index.css", ".pin { width: 30; height: 20; background-color: #ff0000; }");
        // Each listener appends one line to events; events() splits them on '|' in the order they
        // arrived.
        t.write("map/index.js", "var events = []; var m = document.getElementById('m');"
                + "m.addEventListener('click', function(p) { events.push('click ' + p.latitude + ',' + p.longitude); });"
                + "m.addEventListener('markerClick', function(p) { events.push('marker ' + p.id + ' ' + p.address); });"
                + "m.addEventListener('myLocationClick', function() { events.push('me'); });");
        t.load("map/index.tml", "<tml><head><style href=\"index.css\"/><script src=\"index.js\"/></head><body>"
                + "<widget id=\"m\" type=\"mapview\" showLocation=\"true\" showLocationButton=\"true\">"
                + "<param name=\"zoom\" value=\"15\"/></widget></body></tml>");
        FragmentManager fragments = ((FragmentActivity) t.activity).getSupportFragmentManager();
        // The fragment appears asynchronously, so the test waits until R.id.map1 resolves before
        // taking its view.
        TinyTestSupport.waitFor(() -> fragments.findFragmentById(R.id.map1) != null);
        view = fragments.findFragmentById(R.id.map1).getView();
        widget = find(t.root, GoogleMapWidget.class);
        // Runs 100 ms of queued main-looper work before the connection is reported.
        advance(100);
        // Play services would report the connection; here the test does
        widget.onConnected(null);
        // Runs the remaining pending tasks, so each test starts from a settled state.
        TinyTestSupport.idle();
    }

    @After
    public void tearDown() {
        TinyConfig.USE_GOOGLE_MAP = false;
        // Only the route test sets server, and widget stays null if load fails before finding it.
        if (server != null) server.stop(0);
        if (widget != null) widget.onDestroy();
    }

    @SuppressWarnings("unchecked")
    private static <V> V find(View v, Class<V> type) {
        // Generic depth-first search: returns the first view of the given class in child order, or
        // null.
        if (type.isInstance(v)) return (V) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getDeclaredField sees only fields declared on exactly type, not inherited ones, so the
     * caller passes the declaring class.
     */
    private Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private List<Marker> markers() throws Exception {
        GoogleMap map = (GoogleMap) field(widget, GoogleMapWidget.class, "googleMap");
        // The unchecked cast relies on the map keeping its markers in a List field named markers.
        return (List<Marker>) field(map, GoogleMap.class, "markers");
    }

    /**
     * A single tap at view coordinates: DOWN, then UP 50 ms later at the same point, then pending
     * tasks run so the listeners reach the script.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TinyTestSupport.idle();
    }

    private List<String> events() {
        // When nothing was recorded, this returns a list holding one empty string, because
        // splitting "" yields one element.
        return java.util.Arrays.asList(((String) t.script("events.join('|')")).split("\\|"));
    }

    @Test
    public void markersFromTheTemplateAnswerTapsTheMapReportsTapsBoundsAndTheLocationButton() throws Exception {
        load();
        // the widget moved the camera to the device's last known location
        String[] bounds = ((String) t.script("var b = m.getBounds(); b[0].latitude + ',' + b[0].longitude + ','"
                + " + b[1].latitude + ',' + b[1].longitude")).split(",");
        assertTrue(Double.parseDouble(bounds[0]) < 10.7769 && 10.7769 < Double.parseDouble(bounds[2]));
        assertTrue(Double.parseDouble(bounds[1]) < 106.7009 && 106.7009 < Double.parseDouble(bounds[3]));

        // marker is a template whose #title is filled from each item's data, so the icon shows
        // 'Ben Thanh'. moveCamera centres the view on that same point, so the later taps can aim
        // at the middle.
        t.script("m.setParam('marker', '<div class=\"pin\"><text>#title</text></div>');"
                + "m.setParam('data', [{id: 'shop1', type: 'custom', latitude: '10.7725', longitude: '106.6980',"
                + " data: {title: 'Ben Thanh'}}]);"
                + "m.setParam('moveCamera', {latitude: '10.7725', longitude: '106.6980'});");
        // The test waits 1200 ms so the three params are applied and the icon is drawn before the
        // markers are read.
        advance(1200);
        assertEquals(1, markers().size());
        assertEquals(new LatLng(10.7725, 106.6980).latitude, markers().get(0).getPosition().latitude, 1e-9);
        assertNotNull("the marker is the template drawn to a picture", markers().get(0).getIcon());
        assertEquals("Ben Thanh", markers().get(0).getTitle());

        // the marker stands on the middle of the view (the camera target): a tap on it, then on the map above it
        tap(view.getWidth() / 2f, view.getHeight() / 2f - 5);
        // y = 50 lands on open map well above the marker. So the clicked latitude is larger than
        // the marker's, while the longitude stays at the centre's 106.6980.
        tap(view.getWidth() / 2f, 50);
        List<String> events = events();
        // The marker event carries the address line of the gazetteer entry within 0.0005 degrees
        // of the marker.
        assertEquals("marker shop1 Le Loi, District 1", events.get(0));
        String[] click = events.get(1).substring("click ".length()).split(",");
        assertTrue(Double.parseDouble(click[0]) > 10.7725);
        assertEquals(106.6980, Double.parseDouble(click[1]), 1e-6);

        // the my-location button in the top right corner
        float density = view.getResources().getDisplayMetrics().density;
        tap(view.getWidth() - 32 * density, 32 * density);
        assertEquals("me", events().get(2));

        // addMarkers puts new markers in place of the old ones, clearMarkers takes them away
        t.script("m.addMarkers([{id: 'a', type: 'window', latitude: '10.78', longitude: '106.70',"
                + " window: {title: 'Office', detail: 'open 8-17'}, data: {title: 'A'}},"
                + " {id: 'b', type: 'custom', latitude: '10.79', longitude: '106.71', data: {title: 'B'}}]);");
        advance(200);
        assertEquals(2, markers().size());
        assertEquals("open 8-17", markers().get(0).getSnippet());
        // No advance is needed here, because the list is already empty when the next line reads
        // it.
        t.script("m.clearMarkers();");
        assertEquals(0, markers().size());
    }

    @Test
    public void searchFindsPlacesInsideTheBoundsOnceConnected() throws Exception {
        load();
        // got sorts the formatted places, so the order the geocoder returns them in does not
        // matter. saigon is a south-west and north-east pair that spans both nearby entries.
        t.script("var found = null; function got(places) { found = places.map(function(p) {"
                + " return p.name + '@' + p.latitude + ',' + p.longitude + ' ' + p.address; }).sort().join('|'); }"
                + "var saigon = [{latitude: '10.70', longitude: '106.60'}, {latitude: '10.85', longitude: '106.80'}];");
        // a query without bounds is not asked, nor is one while the location client is not connected
        t.script("m.search({query: 'Ben Thanh'}, got);");
        // Marks the location client as disconnected, so the bounded query below gets no answer
        // either.
        widget.onConnectionSuspended(1);
        t.script("m.search({query: 'ben thanh', bounds: saigon}, got);");
        // There is no callback to wait for, so the test runs the looper for about 300 ms of real
        // time and then checks that found stayed null.
        for (int i = 0; i < 30; i++) {
            TinyTestSupport.idle();
            Thread.sleep(10);
        }
        assertEquals(null, t.script("found"));

        widget.onConnected(null);
        // Once reconnected, a bounded query is answered: the lowercase text still matches, and the
        // entry at latitude 21 falls outside the bounds.
        t.script("m.search({query: 'ben thanh', bounds: saigon, timeout: '3000'}, got);");
        TinyTestSupport.waitFor(() -> t.script("found") != null);
        assertEquals("Ben Thanh Bus Station@10.771,106.699 Ham Nghi, District 1|"
                + "Ben Thanh Market@10.7725,106.698 Le Loi, District 1", t.script("found"));
    }

    @Test
    public void routePlanDrawsTheRouteAndReportsItsSteps() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 picks a free local port. The handler records every query string and answers like
        // a directions service.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/directions", exchange -> {
            asked.add(exchange.getRequestURI().getQuery());
            // Each step has the same encoded polyline plus a distance, a duration, an HTML
            // instruction and a maneuver; the first step's maneuver is empty.
            String step = "{\"polyline\": {\"points\": \"_p~iF~ps|U_ulLnnqC\"}, \"distance\": {\"text\": \"%s\"},"
                    + " \"duration\": {\"text\": \"%s\"}, \"html_instructions\": \"%s\", \"maneuver\": \"%s\"}";
            String body = "{\"status\": \"OK\", \"routes\": [{\"bounds\": {\"southwest\": {\"lat\": 38.5, \"lng\": -120.95},"
                    + " \"northeast\": {\"lat\": 40.7, \"lng\": -120.2}}, \"legs\": [{\"distance\": {\"text\": \"2.1 km\"},"
                    + " \"duration\": {\"text\": \"7 mins\"}, \"steps\": ["
                    + String.format(step, "1.5 km", "5 mins", "Head <b>north</b> on Le Loi", "") + ","
                    + String.format(step, "0.6 km", "2 mins", "Turn left", "turn-left") + "]}]}]}";
            // Every transit request gets ZERO_RESULTS, so the callback for that plan must never
            // set none.
            if (exchange.getRequestURI().getQuery().contains("mode=transit")) body = "{\"status\": \"ZERO_RESULTS\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Set before load so the widget created in load sends its requests to the local server.
        GoogleMapWidget.directionsApiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/directions";
        load();

        // The first plan expects no route. The second passes a coordinate origin, a colour and a
        // stroke width, and its callback flattens the result into one string.
        t.script("var route = null, none = null;"
                + "m.routePlan({origin: 'District3', destination: 'District1', mode: 'transit', language: 'en'},"
                + " function(r) { none = r; });"
                + "m.routePlan({origin: {latitude: '38.5', longitude: '-120.2'}, destination: 'District1', mode: 'driving',"
                + " language: 'vi', color: '#0000ff', strokeWidth: '4'}, function(r) {"
                + " route = r.distanceAll + ' ' + r.durationAll + ' ' + r.instructions.map(function(s) {"
                + " return s.id + ':' + s.instruction + ':' + s.direction + ':' + s.distance; }).join(';'); });");
        TinyTestSupport.waitFor(() -> t.script("route") != null);
        // The tags are removed from the instruction, the empty maneuver comes back as 'forward',
        // and each id is the step's index.
        assertEquals("2.1 km 7 mins 0:Head north on Le Loi:forward:1.5 km;1:Turn left:turn-left:0.6 km", t.script("route"));
        assertEquals("no route: no answer", null, t.script("none"));
        // The coordinate origin goes out as 'lat,lng', and units, optimize and key are appended
        // after language.
        assertTrue(asked.toString(), asked.contains("origin=38.5,-120.2&destination=District1&mode=driving&language=vi"
                + "&units=metric&optimize=true&key=YOUR_GOOGLE_MAPS_API_KEY"));

        Polyline driving = (Polyline) field(widget, GoogleMapWidget.class, "drivingRoute");
        assertEquals(4, driving.getPoints().size());
        assertEquals(40.7, driving.getPoints().get(1).latitude, 1e-9);
        // #0000ff is parsed to the opaque ARGB value 0xff0000ff.
        assertEquals(0xff0000ff, driving.getColor());
        assertTrue(driving.isVisible());

        // routeSetting changes the existing driving polyline in place: after 1100 ms it is hidden
        // and green, and no new polyline is read.
        t.script("m.setParam('routeSetting', {mode: 'driving', visible: 'false', color: '#00ff00'});");
        advance(1100);
        assertFalse(driving.isVisible());
        assertEquals(0xff00ff00, driving.getColor());
    }
}
