/*
 * Embeds a Google map in a template-driven screen and links it to the document's V8 script engine.
 * Script values arrive through setParam and are applied one second later on the UI handler: a
 * marker template, marker data, zoom, camera moves and route settings. Markers are drawn by
 * filling the template, rendering it to a bitmap and using that as the icon. Routes come from the
 * Directions web service and are drawn as polylines, and place search goes through the Places API.
 * Map clicks, marker clicks and my-location clicks are reported back as script events. googleMap,
 * set in onMapReady, and the connect flag, set by the location client callbacks, decide which
 * calls do anything.
 */
package cn.valbetor.tiny.ui.widget.impl.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.WidgetElement;
import cn.valbetor.tiny.ui.Box;
import cn.valbetor.tiny.ui.widget.Widget;
import cn.valbetor.tiny.util.UIUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.yanzhenjie.permission.Action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.Header;

/**
 * The widget is its own listener for the API client connection, location updates, map clicks, the
 * my-location button and map readiness, so every callback below shares these fields.
 */
public class GoogleMapWidget extends Widget implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMyLocationButtonClickListener,OnMapReadyCallback {
    private static final String TAG        = GoogleMapWidget.class.getSimpleName();
    /**
     * Client from TinyGoogleMapHelper, obtained only inside the location-permission action in
     * onMapReady; search returns at once while it is null.
     */
    private GoogleApiClient mapClient;
    /**
     * Most recently clicked marker, which clearMarkers removes along with the full map clear.
     */
    private Marker          lastClick;
    /**
     * Holds only the last marker icon captured; each new marker replaces the reference, and
     * clearMarkers recycles it.
     */
    private Bitmap          bitmap;
    /**
     * One polyline per travel mode, written by routePlan and looked up by mode in the routeSetting
     * param; a later route of the same mode replaces the reference.
     */
    private Polyline        walkingRoute;
    private Polyline        bicyclingRoute;
    private Polyline        drivingRoute;
    private Polyline        transitRoute;
    /**
     * Null until onMapReady and again after onDestroy; setParam and the marker runnables check it
     * before drawing.
     */
    private GoogleMap       googleMap;
    private SupportMapFragment fragment;
    /**
     * Kept as text and parsed with Integer.parseInt wherever it is used, so it must be
     * whole-number text such as "15"; "15.5" throws NumberFormatException.
     */
    private String                     zoom;
    /**
     * Coordinates parsed from the "data" text given at construction, filled by initParams.
     */
    private List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Template text with "#key" placeholders, set by the "marker" param; addMarkers needs it
     * before it handles "custom" or "window" items.
     */
    private String       markerTML = null;
    /**
     * Maps the map's marker id to the id from the script data, so a marker click can report the
     * script-side id; a marker not in the map reports null.
     */
    private Map<String, String> idMap = new HashMap<String, String>();
    /**
     * True from onConnected until a failure, a suspension or onDestroy; search and getLatLngBounds
     * do nothing while it is false.
     */
    private boolean connect = false;
    /**
     * Mirrors the showLocation attribute as read in onMapReady.
     */
    private boolean myLocation = false;
    /** Where routePlan asks for directions; a setting, so that a run can point it elsewhere. */
    public static String directionsApiUrl = "https://maps.googleapis.com/maps/api/directions/json";

    public GoogleMapWidget(final Context context,
                            final TmlElement element) {
        super(context, element);
        // The engine of the owning document is cached here; routePlan's result runnable builds its
        // V8 objects from this field.
        v8 = ((TmlDocument) element.getOwnerDocument()).getV8();
        ((WidgetElement) element).loadParams();
        // Parameter reading, fragment inflation and the map request are posted to the handler, so
        // they run after the constructor has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String,Object> params = ((WidgetElement)element).params;
                // Here "data" is plain text of "lat,lng;lat,lng" pairs, parsed into points.
                if (params.containsKey("data")) {
                    String array = params.get("data").toString();
                    initParams(array);
                }
                if (params.containsKey("zoom")) {
                    zoom = params.get("zoom").toString();
                }

                FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
                LayoutInflater inflater = LayoutInflater.from(context);
                try {
                    // Three layouts with distinct fragment ids, map1, map2 and map3, let several
                    // widgets share one FragmentManager; the first id not yet registered decides
                    // the layout, and when map1 and map2 are both taken the third layout is
                    // inflated.
                    if (fm.findFragmentById(R.id.map1) == null) {
                        inflater.inflate(R.layout.googlemap_fragment1, GoogleMapWidget.this);
                        fragment = (SupportMapFragment)fm.findFragmentById(R.id.map1);
                    } else if (fm.findFragmentById(R.id.map2) == null) {
                        inflater.inflate(R.layout.googlemap_fragment2, GoogleMapWidget.this);
                        fragment = (SupportMapFragment)fm.findFragmentById(R.id.map2);
                    } else {
                        inflater.inflate(R.layout.googlemap_fragment3, GoogleMapWidget.this);
                        fragment = (SupportMapFragment)fm.findFragmentById(R.id.map3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // fragment stays null if inflation or lookup failed, and then the map is never
                // requested and onMapReady never runs.
                if (fragment != null) {
                    // getMapAsync calls onMapReady on the main thread once the map is ready.
                    fragment.getMapAsync(GoogleMapWidget.this);
                }
            }
        });
    }

    /**
     * Parses both strings as doubles; a non-numeric or null argument throws inside the try, which
     * is logged and turns into a null return, so every caller checks for null. Example: "31.23"
     * and "121.47" give LatLng(31.23, 121.47).
     */
    public static LatLng convertToLatLng(String latitude, String longitude) {
        LatLng latLng = null;
        try {
            latLng = new LatLng(Double.parseDouble(latitude),
                    Double.parseDouble(longitude));
        } catch (Exception e) {
            e.printStackTrace();
            TinyLog.i(TAG, "坐标参数错误");
        }
        return latLng;
    }
    /**
     * 将视图的绘制缓存复制为Bitmap，失败时返回null。
     */
    private Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = null;
        try {
            // The cache is built at low quality and turned off again after the copy.
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // getDrawingCache returns null for a view with no width or height; createBitmap then
            // throws, the catch logs it and null is returned.
            Bitmap oldBmp = view.getDrawingCache();
            // The pixels are taken from the cache before destroyDrawingCache below frees it, so
            // the marker keeps its own bitmap.
            bitmap = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.getWidth(), oldBmp.getHeight());
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Decodes the Google encoded polyline format: each coordinate is a delta from the one before,
     * stored as a zigzag-signed integer in 5-bit chunks, each chunk offset by 63 into a printable
     * character, with bit 0x20 set on every chunk but the last. Latitude and longitude deltas
     * alternate, and the running sums divided by 1E5 give degrees. The input must hold whole
     * pairs; a cut-off string makes charAt throw StringIndexOutOfBoundsException.
     */
    private List<LatLng> decodePoly(String encoded){
        List<LatLng> poly = new ArrayList< >();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len ){
            int b, shift = 0, result = 0;

            do{
                // Subtracting 63 gives the raw chunk; its low five bits are OR-ed in at the
                // current shift, and a value of 0x20 or more means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= ( b & 0x1f ) << shift;
                shift += 5;
            } while ( b >= 0x20);
            // Zigzag sign: an even result is halved, an odd one halved and bit-inverted. Example:
            // result 6 gives 3 and result 5 gives ~2, which is -3; a delta of 3 moves the latitude
            // by 0.00003 degrees.
            int dlat = (( result & 1 ) != 0 ? ~ (result >> 1 ) : (result >> 1 ));
            lat += dlat;
            shift = 0;
            result = 0;
            do{
                b = encoded.charAt(index++) - 63;
                result |= ( b & 0x1f ) << shift;
                shift += 5;
            }while (b >= 0x20 );
            int dlng = (( result & 1 ) != 0 ? ~ (result >> 1 ) : (result >> 1 ));
            // Longitude uses the same chunk loop, with shift and result reset above so the two
            // values do not mix.
            lng += dlng;

            // lat and lng are running totals in units of 1E-5 degrees, so each point added is an
            // absolute position, not a delta.
            LatLng p = new LatLng((((double) lat / 1E5 )), ((double) lng / 1E5 ));
            poly.add(p );
        }

        return poly ;
    }

    /**
     * Reverse-geocodes one address for the point and joins its address lines with newlines. It
     * returns an empty string when there is no result or the geocoder throws IOException, and it
     * runs on the calling thread, here the marker click listener.
     */
    private String getAddress(LatLng point) {
        Geocoder gcd = new Geocoder(getContext());
        String string = "";
        try {
            List<Address> addresses = gcd.getFromLocation(point.latitude, point.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address= addresses.get(0);
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    string = string + (i==0 ? address.getAddressLine(i) : "\n" + address.getAddressLine(i));
                }
            }
        } catch(IOException e) { }
        return string;
    }

    /**
     * Orders keys longest first, so in addMarkers a key such as "nameFull" is replaced before
     * "name"; replacing "#name" first would also rewrite the start of "#nameFull" and leave "Full"
     * behind. Null entries compare as equal.
     */
    class LengthComparator implements Comparator<Object> {
        @Override
        public int compare(Object t0, Object t1) {
            if (t0 == null || t1 == null) {
                return 0;
            }
            return t1.toString().length() - t0.toString().length();
        }
    }

    /**
     * Replaces "#id" placeholders in the template with the value and returns the new text. Whole
     * numbers that arrive from V8 as Double lose their ".0", so 3.0 is written as "3". replaceAll
     * treats "#" plus the id as a regex; the last branch escapes the replacement with
     * Matcher.quoteReplacement, so a "$" or "\" in the value is written literally.
     */
    private String replaceTemplate(String tml, Object id, Object value) {
        String replaceStr = value.toString();
        if (value instanceof Double) {
            if (replaceStr.endsWith(".0")) {
                replaceStr = replaceStr.replace(".0", "");
            }
            tml = tml.replaceAll("#" + id, replaceStr);
        } else if (value instanceof V8Array || value instanceof V8Object) {
            // Arrays and objects expect a path after the placeholder, such as "#user.name" or
            // "#list[0]"; the path reaches up to the next double quote and is evaluated as a
            // script against the value.
            String key = id.toString();
            // start points just past "#key"; if the character there begins a path, the loop walks
            // to the next '"', which must exist or charAt throws. With no path, end equals start
            // and the bare placeholder is evaluated as "foo" alone.
            int start = tml.indexOf("#" + key) + key.length() + 1;
            char endChar = tml.charAt(start);
            if (endChar == '.' || endChar == '[') {
                while (true) {
                    if (endChar == '"') {
                        break;
                    } else {
                        start = start + 1;
                        endChar = tml.charAt(start);
                    }
                }
            }
            int end = start;

            // Example: template text title="#user.name" with key "user" gives fooId "#user.name"
            // and fooKey ".name", so the script run is "foo.name".
            String fooId = tml.substring(tml.indexOf("#" + key), end);
            // The value is bound to the global name "foo" in the document's engine just below, so
            // the path is evaluated against it; each call overwrites that global.
            String fooKey = fooId.replaceAll("#" + id, "");
            ((TmlDocument)element.getOwnerDocument()).getV8().add("foo", (V8Object)value);
            try {
            String fooValue = ((TmlDocument)element.getOwnerDocument()).getV8().executeStringScript("foo"+fooKey);
                // replace swaps every copy of this exact path; the recursive call then handles
                // remaining placeholders with the same key but a different path.
                tml = tml.replace(fooId, fooValue);
                if (tml.indexOf("#" + key) > -1) {
                    tml = replaceTemplate(tml, id, value);
                }
            } catch (Exception e) {
                // A script error is only logged, and the text comes back with that placeholder
                // still in it.
                TinyLog.w(TAG, e.getMessage());
            }
        } else {
            tml = tml.replaceAll("#" + id, Matcher.quoteReplacement(replaceStr));
        }
        return tml;
    }

    /**
     * Sends the request through the document's NetClient with a 3000 ms timeout. The callback gets
     * the parsed JSON body, or null when decoding or parsing fails, the request reports an error,
     * or sending throws.
     */
    private void requestRoutes(String url, final MapReadyCallback callback) {
        try {
            NetClient netClient = element.getContext().getNetClient();
            Request request = new Request(url, netClient);
            request.method = 0;
            request.timeout = 3000;
            request.priority = 100;
            request.addListener(new RequestListener() {
                @Override
                public void onData(byte[] data, Header[] headers) {
                    String respose;
                    try {
                        // The body is decoded as UTF-8 and must be a single JSON object; a
                        // top-level array or any parse error goes to the catch, and the callback
                        // gets null.
                        respose = new String(data, "utf-8");
                        JSONObject json = new JSONObject(respose);

                        callback.onReady(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onReady(null);
                        TinyLog.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onData(Object data) {

                }

                @Override
                public void onProgress(long percent) {

                }

                @Override
                public void onError(Object e, Object... args) {
                    // Transport errors are reported with null, the same as a bad body, so a caller
                    // needs only one null check.
                    callback.onReady(null);
                }

                @Override
                public void onTransferred(long num, long toltal) {

                }
            });
            netClient.sendPacket(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onReady(null);
        }
    }

    /**
     * Rebuilds all markers from a script array: existing markers are cleared first, then each
     * item's "type" decides how it is drawn. Items whose id or type cannot be read are skipped,
     * but an unparseable coordinate returns from the method and ends processing of the items after
     * it. Drawing is posted to the UI handler, so markers appear after this method returns.
     */
    public void addMarkers(V8Array data) {
        clearMarkers();
        for (int i = 0; i < data.length(); i++) {
            // Each item starts from the unfilled template; substitution below rewrites only this
            // local copy.
            String tmlOld = markerTML;
            String tmlNew = "";
            V8Object json;
            final String id;
            String type;
            LatLng latLng = null;
            try {
                json = data.getObject(i);
                // Any failure while reading the item, id or type is caught below and the item
                // skipped.
                id = json.getString("id");
                type = json.getString("type");
                if (json == null || type == null || id == null) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            // "custom" items: "data" fills the template placeholders, the filled template is
            // rendered and its image becomes the icon, and a "title" key in data becomes the
            // marker title.
            if ("custom".equals(type)) {
                String latitude = json.getString("latitude");
                String longitude = json.getString("longitude");
                V8Object hash = json.getObject("data");
                latLng = convertToLatLng(latitude, longitude);
                if (latLng == null) return;
                String title = "";
                if (hash.contains("title")) {
                    title = hash.getString("title");
                }
                // Keys are sorted longest first (see LengthComparator) so overlapping placeholder
                // names do not clobber each other.
                String allids[] = hash.getKeys();
                if (allids.length > 1) {
                    Arrays.sort(allids, new LengthComparator());
                }
                for (int j = 0; j < allids.length; j++) {
                    TinyLog.d(TAG, "allid:" + allids[j] + ",value:" + hash.get(allids[j]));
                    // Only keys whose "#key" occurs in the template are substituted; other data
                    // keys are ignored.
                    if (tmlOld.contains("#"+allids[j])) {
                        tmlOld = replaceTemplate(tmlOld, allids[j], hash.get(allids[j]));
                    }
                }
                tmlNew = tmlOld;
                // The filled template becomes an element here; its view is measured, laid out and
                // captured in the posted runnable.
                final TmlElement markerElement = element.getTemplateUI(tmlNew, 0);
                final LatLng finalLatLng = latLng;
                final String finalTitle = title;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Box renderable = markerElement.getRenderable();
                        // UNSPECIFIED specs with size 0 let the view take its natural size, and
                        // laying it out at that size gives the drawing cache real dimensions.
                        int w = MeasureSpec.makeMeasureSpec(0,
                                MeasureSpec.UNSPECIFIED);
                        int h = MeasureSpec.makeMeasureSpec(0,
                                MeasureSpec.UNSPECIFIED);
                        renderable.measure(w, h);
                        renderable.layout(0, 0, renderable.getMeasuredWidth(),
                                renderable.getMeasuredHeight());
                        renderable.buildDrawingCache();
                        // Capture runs 100 ms after layout; googleMap and bitmap are checked at
                        // that moment, so a map destroyed in the meantime or a failed capture adds
                        // no marker.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bitmap = convertViewToBitmap(renderable);
                                if (googleMap != null && bitmap != null && finalLatLng != null && finalTitle != null) {
                                    Marker marker = googleMap.addMarker(new MarkerOptions()
                                            .title(finalTitle)
                                            .position(finalLatLng)
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                    // This pair is what the marker click listener reports as "id".
                                    idMap.put(marker.getId(), id);
                                }
                            }
                        }, 100);
                    }
                });
            } else if ("window".equals(type)) {
                // "window" items take title and detail from a "window" object for the marker's
                // title and snippet; missing values become empty strings. A marker is drawn only
                // when "data" is present with at least one key, since its icon still comes from
                // the template.
                String title = null;
                String detail = null;
                String latitude = json.getString("latitude");
                String longitude = json.getString("longitude");
                V8Object cb = json.getObject("window");
                if (cb != null) {
                    try {
                        title = cb.getString("title");
                        detail = cb.getString("detail");
                    } catch (Exception e) {

                    }
                }
                if (title == null) title = "";
                if (detail == null) detail = "";
                latLng = convertToLatLng(latitude, longitude);
                if (latLng == null) return;
                V8Object hash = json.getObject("data");
                String[] allids = null;
                // A null or undefined "data" means no marker for this item.
                if (hash != null && !hash.isUndefined()) {
                    try {
                        allids = hash.getKeys();
                    } catch (Exception e) {

                    }
                    if (allids != null && allids.length > 0) {
                        if (allids.length > 1) {
                            Arrays.sort(allids, new LengthComparator());
                        }
                        for (int j = 0; j < allids.length; j++) {
                            TinyLog.d(TAG, "allid:" + allids[j] + ",value:" + hash.get(allids[j]));
                            if (tmlOld.contains("#"+allids[j])) {
                                tmlOld = replaceTemplate(tmlOld, allids[j]+"", hash.get(allids[j]));
                            }
                        }
                        tmlNew = tmlOld;
                        final TmlElement markerElement = element.getTemplateUI(tmlNew, 0);
                        final LatLng finalLatLng = latLng;
                        final String finalTitle = title;
                        final String finalDetail = detail;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                final Box renderable = markerElement.getRenderable();
                                int w = MeasureSpec.makeMeasureSpec(0,
                                        MeasureSpec.UNSPECIFIED);
                                int h = MeasureSpec.makeMeasureSpec(0,
                                        MeasureSpec.UNSPECIFIED);
                                renderable.measure(w, h);
                                renderable.layout(0, 0, renderable.getMeasuredWidth(),
                                        renderable.getMeasuredHeight());
                                renderable.buildDrawingCache();
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bitmap = convertViewToBitmap(renderable);
                                        if (googleMap != null && bitmap != null && finalLatLng != null && finalTitle != null) {
                                            // The snippet is the second line of the info window
                                            // shown when the marker is tapped.
                                            Marker marker = googleMap.addMarker(new MarkerOptions()
                                                    .snippet(finalDetail) .title(finalTitle)
                                                    .position(finalLatLng)
                                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                            idMap.put(marker.getId(), id);
                                        }
                                    }
                                }, 100);
                            }
                        });
                    }
                }
            } else if ("polygon".equals(type)) {
                String color = json.getString("color");
                List<LatLng> points = new ArrayList<>();
                V8Array array = json.getArray("points");
                for (int j = 0; j < array.length(); j++) {
                    V8Object point = array.getObject(j);
                    String latitude = point.getString("latitude");
                    String longitude = point.getString("longitude");
                    latLng = convertToLatLng(latitude, longitude);
                    if (latLng == null) return;
                    points.add(latLng);
                }
                color = color.replaceAll("#", "");
                boolean fill = json.getBoolean("fill");
                if (fill) {
                    Color.parseColor("#55" + color);
                }
            }
        }
        // The array handle is released after all items are read; the posted runnables hold only
        // Java values and the rendered element, not V8 handles.
        data.release();
    }

    /**
     * Clears the state that addMarkers builds: the last icon bitmap is recycled, the clicked
     * marker removed and the id map emptied. googleMap.clear also removes every polyline, so lines
     * drawn by routePlan disappear too, while the route fields keep their references.
     */
    public void clearMarkers() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (lastClick != null) {
            lastClick.remove();
        }
        idMap.clear();
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    /**
     * Returns the visible map area as a two-element V8 array, southwest then northeast, each with
     * latitude and longitude as strings. It returns null while not connected, before the map is
     * ready, or when the engine is released. The caller owns the returned array.
     */
    public V8Array getLatLngBounds() {
        if (! connect) return null;
        if (googleMap != null) {
            VisibleRegion visibleRegion = googleMap.getProjection()
                    .getVisibleRegion();
            V8 v8 = ((TmlDocument) element.getOwnerDocument()).getV8();
            if (v8 == null || v8.isReleased()) {
                return null;
            }

            LatLngBounds bounds = visibleRegion.latLngBounds;
            LatLng southwest = bounds.southwest;
            LatLng northeast = bounds.northeast;
            V8Object southwest0 = new V8Object(v8);
            southwest0.add("latitude", "" + southwest.latitude);
            southwest0.add("longitude", "" + southwest.longitude);
            V8Object northeast0 = new V8Object(v8);
            northeast0.add("latitude", "" + northeast.latitude);
            northeast0.add("longitude", "" + northeast.longitude);

            V8Array result = new V8Array(v8);
            result.push(southwest0);
            result.push(northeast0);
            return result;
        }
        return null;
    }

    /**
     * Looks up a string resource id by name in the app package; getIdentifier returns 0 when no
     * such string exists.
     */
    public int getStringId(String name) {
        Resources resources = getContext().getResources();
        return resources.getIdentifier(name, "string", getContext()
                .getPackageName());
    }

    /**
     * Engine handle refreshed by routePlan and search before use.
     */
    private V8 v8;

    /**
     * Splits text such as "31.2,121.5;30.1,120.2" on ';' into pairs and each pair on ',' into
     * latitude and longitude, appending one LatLng per pair to points. Entries with fewer than two
     * fields are logged and skipped, and fields after the second are ignored. A pair that fails to
     * parse is logged by convertToLatLng and appended as null.
     */
    public void initParams(String data) {
        try {
            String[] params = data.split(";");
            for (String temp : params) {
                String[] paramsTemp = temp.split(",");
                if (paramsTemp.length > 1) {
                    LatLng latLng = convertToLatLng(paramsTemp[0].trim(), paramsTemp[1].trim());
                    points.add(latLng);
                } else {
                    TinyLog.i(TAG, "坐标参数错误");
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            TinyLog.i(TAG, "坐标参数错误");
        }
    }


    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(@Nullable Bundle bundle) {
        // The connection flag is set first, so search and getLatLngBounds work even when no
        // location is known.
        connect = true;
        LocationManager locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
        // The last GPS fix is tried first; without one, the best provider for coarse accuracy is
        // asked, and false there lets a disabled provider be returned too.
        Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (myLocation == null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            String provider = locationManager.getBestProvider(criteria, false);
            myLocation = locationManager.getLastKnownLocation(provider);
        }
        TinyLog.i(TAG, "myLocation:"+myLocation);
       if (myLocation != null) {
           LatLng ll = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
           // Animates to the last known position with bearing 90 and tilt 30 and keeps the current
           // zoom; googleMap is already set, because this widget asks for the client only after
           // onMapReady.
           CameraPosition mCameraPosition = new CameraPosition.Builder().target(ll).bearing(90f).tilt(30).build();
           this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
       }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The failure is shown as a toast and clears connect, so later search and getLatLngBounds
        // calls return with no result.
        UIUtils.showToast(this.getContext(),"Google Location Connection Fail");
        connect = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection also clears connect until onConnected runs again.
        connect = false;
    }

    @Override
    public void onDestroy() {
        try {
            // Markers are cleared while googleMap is still set; after the null assignment below,
            // clearMarkers would skip googleMap.clear.
            clearMarkers();
            connect = false;
            myLocation = false;
            googleMap = null;
            // The same two listeners given to GetInstance in onMapReady are handed back to the
            // helper here.
            TinyGoogleMapHelper.destroy((FragmentActivity)getContext(),this,this);
            // Removing the fragment frees its map id, so a later widget's constructor finds that
            // slot empty and reuses its layout.
            if(fragment != null) {
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            removeAllViews();
        }catch(Exception ex){
            // Teardown errors are only logged, so super.onDestroy still runs.
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update recenters on the new position and animates to the configured zoom; zoom must
        // hold whole-number text here, as null or other text throws NumberFormatException.
        if (location != null) {
            if (googleMap != null) {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(ll));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(Integer.parseInt(zoom)));
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Emits "click" to the script with latitude and longitude as strings, for example "31.23"
        // and "121.47".
        V8 v8 = ((TmlDocument) element.getOwnerDocument()).getV8();
        V8Object latLngV8 = new V8Object(v8);
        latLngV8.add("latitude", String.valueOf(latLng.latitude));
        latLngV8.add("longitude", String.valueOf(latLng.longitude));
        element.onEmbedEvent("click",new Object[]{latLngV8});
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Until this point googleMap is null, so setParam skips every param applied earlier and
        // marker runnables add nothing.
        this.googleMap = googleMap;
        this.googleMap.setOnMapClickListener(this);
        String myLocationValue = element.getAttribute("showLocation");
        String myLocationButtonValue = element.getAttribute("showLocationButton");

        myLocation = false;
        // Only the exact text "true" turns on the location layer or the button; any other value,
        // "TRUE" included, leaves them off.
        if(myLocationValue != null && myLocationValue.equals("true")) {
            myLocation = true;
        }
        boolean showLocationButton = false;
        if(myLocationButtonValue != null && myLocationButtonValue.equals("true")) {
            showLocationButton = true;
        }
        final boolean finalShowLocationButton = showLocationButton;
        if (myLocation == true) {
            // Asks for both coarse and fine location permission; the action then gets the client,
            // connects it, which later leads to onConnected, turns on the my-location layer and
            // applies the button setting and zoom. Any error in the action is only logged.
            if (element != null || ((TmlDocument) element.getOwnerDocument()) != null) {
                ((TmlDocument) element.getOwnerDocument()).getContext().requestPermission(new Action() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onAction(Object result) {
                        enableLocation((List<String>)result);
                    }

                    @SuppressLint("MissingPermission")
                    public void enableLocation(List<String> permissions) {
                        try {
                            mapClient = TinyGoogleMapHelper.GetInstance((FragmentActivity)getContext(),GoogleMapWidget.this, GoogleMapWidget.this);
                            // A client that is already connected is left as it is.
                            if (!mapClient.isConnected()) {
                                mapClient.connect();
                            }
                            GoogleMapWidget.this.googleMap.setMyLocationEnabled(true);
                            TinyLog.i(TAG, "setMyLocationEnabled:"+true);
                            GoogleMapWidget.this.googleMap.setOnMyLocationButtonClickListener(GoogleMapWidget.this);
                            if (finalShowLocationButton) {
                                GoogleMapWidget.this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                                GoogleMapWidget.this.googleMap.setOnMyLocationButtonClickListener(GoogleMapWidget.this);
                            } else {
                                GoogleMapWidget.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            }
                            // zoom must be whole-number text; otherwise the catch swallows the
                            // NumberFormatException and only the zoom step is skipped.
                            if (!TextUtils.isEmpty(zoom)) {
                                GoogleMapWidget.this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(Integer.parseInt(zoom)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }, null, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }


        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                // Remembers the marker so clearMarkers can remove it, then reports "markerClick"
                // with its position as strings, the script id from idMap and the reverse-geocoded
                // address. Returning false keeps the map's default action of centering on the
                // marker and opening its info window.
                lastClick = arg0;
                V8 v8 = ((TmlDocument) element.getOwnerDocument()).getV8();
                V8Object latLngV8 = new V8Object(v8);
                latLngV8.add("latitude", "" + arg0.getPosition().latitude);
                latLngV8.add("longitude", "" + arg0.getPosition().longitude);
                String id = idMap.get(arg0.getId());
                latLngV8.add("id", id);
                latLngV8.add("address", getAddress(arg0.getPosition()));
                element.onEmbedEvent("markerClick",new Object[]{latLngV8});
                return false;
            }
        });

    }

    /**
     * Requests a route from the Directions web service and draws it. Origin and destination may
     * each be an address text or an object with latitude and longitude; mode is required. The
     * script callback runs on the UI handler with distanceAll, durationAll and instructions, but
     * only when the response has status "OK" and parses.
     */
    public void routePlan(Object arg,final V8Function callback) {
        v8 = ((TmlDocument) element.getOwnerDocument()).getV8();
        if (v8 == null || v8.isReleased()) return;
        V8Object param = (V8Object)arg;
        if (param.contains("origin") && param.contains("destination") && param.contains("mode")) {
            Object oirginO = param.get("origin");
            String oirgin = "";
            if (oirginO instanceof String) {
                oirgin = (String)oirginO;
            } else if (oirginO instanceof V8Object) {
                V8Object latlng = (V8Object)oirginO;
                String latitude = latlng.getString("latitude");
                String longitude = latlng.getString("longitude");
                // An object origin becomes "lat,lng", for example "31.23,121.47"; a value of any
                // other type leaves it empty.
                oirgin = latitude+","+longitude;
            }

            Object destinationO = param.get("destination");
            String destination = "";
            if (destinationO instanceof String) {
                destination = (String)destinationO;
            } else if (destinationO instanceof V8Object) {
                V8Object latlng = (V8Object)destinationO;
                String latitude = latlng.getString("latitude");
                String longitude = latlng.getString("longitude");
                destination = latitude + "," + longitude;
            }

            final String mode = param.getString("mode");

            String language = param.contains("language") ? param.getString("language") : null;
            // The key comes from the "googleMap_key" string resource; an empty value is replaced
            // by placeholder text.
            String key = getContext().getResources().getString(getStringId("googleMap_key"));
            if (key == null || key.equals("")) {
                key = "YOUR_GOOGLE_MAPS_API_KEY";
            }
            Object color = param.get("color");
            final Object strokeWidth = param.get("strokeWidth");
            // Origin, destination and language are URL-encoded, while mode and key are inserted as
            // given. Example: origin "31.23,121.47" with mode "walking" gives
            // origin=31.23%2C121.47 and mode=walking, followed by units=metric, optimize=true and
            // the key.
            String Direction_API_URL =
                    directionsApiUrl +
                            "?origin="+Uri.encode(oirgin)+ "&destination="+Uri.encode(destination)+"&mode="+
                            mode+(language == null ? "" : "&language="+Uri.encode(language))+"&units=metric&optimize=true&key="+key;
            // The callback is twinned because the response arrives later, after the caller's
            // handle may have been released.
            final V8Function twin = callback.twin();
            requestRoutes(Direction_API_URL,new MapReadyCallback() {
                @Override
                public void onReady(JSONObject result) {
                    // A null result from a network or parse failure, or a status other than "OK",
                    // ends here and the script is never called.
                    if (result == null) return;
                    if(result.optString("status") == null) return;
                    String distanceAll;
                    String durationAll;
                    if(result.optString("status").equals("OK")) {
                        try {
                            JSONArray routes = result.getJSONArray("routes");
                            // The camera bounds come from the first route only, and the totals
                            // from its first leg, so with several legs the totals cover only the
                            // first.
                            JSONObject bounds = routes.getJSONObject(0).getJSONObject("bounds");
                            JSONObject southwest = bounds.getJSONObject("southwest");
                            final LatLng mSwCourner = new LatLng(southwest.optDouble("lat"), southwest.optDouble("lng"));
                            JSONObject northeast = bounds.getJSONObject("northeast");
                            final LatLng mNeCourner = new LatLng(northeast.optDouble("lat"), northeast.optDouble("lng"));
                            final LatLngBounds mapBounds = new LatLngBounds(mSwCourner, mNeCourner);

                            final PolylineOptions rectOptions = new PolylineOptions();
                            // strokeWidth is scaled by TinyContext.ratio; a missing or non-numeric
                            // value falls back to twice the ratio. Example: strokeWidth 4 with
                            // ratio 2.0 gives width 8.
                            try {
                                rectOptions.width(TinyContext.ratio * Float.parseFloat(strokeWidth.toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                rectOptions.width(2 * TinyContext.ratio);
                            }
                            try {
                                // A missing or unparseable color falls back to red.
                                rectOptions.color(Color.parseColor(color.toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                rectOptions.color(Color.parseColor("#ff0000"));
                            }
                            final List<Map<String, String>> list = new ArrayList<>();
                            distanceAll = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance").optString("text");
                            durationAll = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("duration").optString("text");
                            // Every step of every leg of every route in the response is appended
                            // to the same PolylineOptions, so all of them form one line.
                            for (int i = 0; i < routes.length(); i++) {
                                JSONArray legs = ((JSONObject) routes.get(i)).getJSONArray("legs");
                                for (int j = 0; j < legs.length(); j++) {
                                    JSONArray steps = ((JSONObject) legs.get(j)).getJSONArray("steps");
                                    for (int k = 0; k < steps.length(); k++) {
                                        String polyline = "";
                                        polyline = (String) ((JSONObject) ((JSONObject) steps.get(k))
                                                .get("polyline"))
                                                .get("points");
                                        List<LatLng> list0 = decodePoly(polyline);

                                        Map<String, String> map = new HashMap<String, String>();
                                        String distance = steps.getJSONObject(k).getJSONObject("distance").optString("text");
                                        String duration = steps.getJSONObject(k).getJSONObject("duration").optString("text");
                                        String instructions = steps.getJSONObject(k).optString("html_instructions");
                                        String direction = steps.getJSONObject(k).optString("maneuver");
                                        map.put("distance", distance);
                                        map.put("duration", duration);
                                        map.put("instruction", instructions);
                                        // Steps without a maneuver get "forward", so each
                                        // instruction has a direction.
                                        if (direction == null || direction.equals("")) direction = "forward";
                                        map.put("direction", direction);
                                        list.add(map);

                                        for (int l = 0; l < list0.size(); l++) {
                                            double lat = list0.get(l).latitude;
                                            double lng = list0.get(l).longitude;
                                            LatLng position = new LatLng(lat, lng);
                                            rectOptions.add(position);
                                        }
                                    }
                                }
                            }

                            final String finalDistance = distanceAll;
                            final String finalDuration = durationAll;
                            handler.post(new Runnable() {
                                public void run() {
                                    // The camera is fitted to the route bounds with 100 px padding
                                    // before the line is added.
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 100));
                                    // Modes other than driving, walking and bicycling, "transit"
                                    // included, are stored as transitRoute, which routeSetting
                                    // finds under the mode "transit".
                                    if (mode.equals("driving")) {
                                        drivingRoute = googleMap.addPolyline(rectOptions);
                                    } else if (mode.equals("walking")) {
                                        walkingRoute = googleMap.addPolyline(rectOptions);
                                    } else if (mode.equals("bicycling")) {
                                        bicyclingRoute = googleMap.addPolyline(rectOptions);
                                    } else {
                                        transitRoute = googleMap.addPolyline(rectOptions);
                                    }

                                    V8Array instructions = new V8Array(v8);
                                    for (int i = 0; i < list.size(); i++) {
                                        Map<String, String> m = list.get(i);
                                        String distance = m.get("distance");
                                        String duration = m.get("duration");
                                        String direction = m.get("direction");
                                        String instruction = m.get("instruction");
                                        // Tags are stripped only when "<b>" is present; the
                                        // non-greedy pattern removes each tag, so "Turn
                                        // <b>left</b>" becomes "Turn left".
                                        if (instruction.contains("<b>")) {
                                            instruction = instruction.replaceAll("\\<.*?>","");
                                        }
                                        V8Object instraction = new V8Object(v8);
                                        // Ids are positions in the flattened step list as text,
                                        // "0", "1" and so on across all legs and routes.
                                        instraction.add("id", "" + i);
                                        instraction.add("distance", distance);
                                        instraction.add("duration", duration);
                                        instraction.add("direction", direction);
                                        instraction.add("instruction", instruction);
                                        instructions.push(instraction);
                                    }
                                    V8Object routeInfo = new V8Object(v8);
                                    routeInfo.add("distanceAll", finalDistance);
                                    routeInfo.add("durationAll", finalDuration);
                                    routeInfo.add("instructions", instructions);
                                    element.getContext().getTiny().callFunction(twin, new Object[]{routeInfo});
                                    instructions.release();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

        }
    }


    /**
     * Searches for establishments matching "query" inside the required "bounds" pair, southwest
     * then northeast, and calls args[0] with an array of places. It returns without calling back
     * when not connected, when the engine is released, or when query or a two-entry bounds array
     * is missing. Each place has fullName and, once its details arrive, name, address, latitude
     * and longitude.
     */
    public void search(Object arg, final V8Function... args) {
        if (!connect || mapClient == null) return;
        v8 = ((TmlDocument) element.getOwnerDocument()).getV8();
        if (v8 == null || v8.isReleased()) return;
        final V8Function finalCallback = args[0].twin();
        V8Object param = (V8Object)arg;
        if (!param.contains("query")) return;
        String query = param.getString("query");
        int timeout = 10000;
        if (param.contains("timeout")) {
            // timeout is how many milliseconds the worker waits for place details, 10000 by
            // default; it must be integer text.
            timeout = Integer.parseInt(param.getString("timeout"));
        }

        LatLng southwest = null;
        LatLng northeast = null;
        if (param.contains("bounds")) {
            if (param.getArray("bounds").length() != 2) return;
            V8Array bounds = param.getArray("bounds");
            V8Object south = (V8Object)bounds.get(0);
            V8Object north = (V8Object)bounds.get(1);
            // Coordinates are parsed as float before building LatLng, so they keep about seven
            // significant digits.
            float lat0 = Float.parseFloat(south.getString("latitude"));
            float lng0 = Float.parseFloat(south.getString("longitude"));
            southwest = new LatLng(lat0, lng0);
            float lat1 = Float.parseFloat(north.getString("latitude"));
            float lng1 = Float.parseFloat(north.getString("longitude"));
            northeast = new LatLng(lat1, lng1);
        } else {
            return;
        }

        // Only establishment-type predictions are requested.
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT)
                .build();
        final int finalTimeout = timeout;
        PendingResult<AutocompletePredictionBuffer> result =
                Places.GeoDataApi.getAutocompletePredictions(mapClient, query,
                      new LatLngBounds(southwest, northeast), autocompleteFilter);
        result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {

            @Override
            public void onResult(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
                onPredictions(autocompletePredictions);
            }

            public void onPredictions(@NonNull final AutocompletePredictionBuffer buffer) {
                // A separate thread is used because it blocks in the polling loop below while
                // details arrive.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<Map<String, String>> places = new ArrayList<Map<String, String>>();
                        Status status = buffer.getStatus();
                        int count = buffer.getCount();
                        // Predictions are read only when the call succeeded with at least one
                        // result; the buffer is released after every detail request has been sent.
                        if (status.isSuccess() && count > 0) {
                            for (int i = 0; i < count; i++) {
                                final AutocompletePrediction predictions = buffer.get(i);
                                String fullName = predictions.getFullText(null) != null
                                    ? predictions.getFullText(null).toString() : "";
                                final String placeId = predictions.getPlaceId();
                                // One map per prediction is shared with its detail callback, which
                                // fills the other fields and adds it to places; a failed detail
                                // lookup never adds it, and the wait below then runs until the
                                // timeout.
                                final Map<String, String> place = new HashMap<String, String>();
                                place.put("fullName", fullName);

                                com.google.android.gms.common.api.PendingResult<com.google.android.gms.location.places.PlaceBuffer> placeResult =
                                        Places.GeoDataApi.getPlaceById(mapClient, placeId);

                                // 地点详情异步返回后加入结果列表
                                placeResult.setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.places.PlaceBuffer>() {
                                    @Override
                                    public void onResult(@NonNull com.google.android.gms.location.places.PlaceBuffer placeBuffer) {
                                        Status status = placeBuffer.getStatus();
                                        int size = placeBuffer.getCount();
                                        if (status.isSuccess() && size > 0) {
                                            for (int i = 0; i < size; i++) {
                                                final Place place0 = placeBuffer.get(i);
                                                String id = place0.getId();
                                                String name = place0.getName().toString();
                                                String address = place0.getAddress().toString();
                                                LatLng latLng = place0.getLatLng();
                                                place.put("name", name);
                                                place.put("address", address);
                                                place.put("latitude", latLng.latitude + "");
                                                place.put("longitude", latLng.longitude + "");
                                                places.add(place);
                                            }
                                        }
                                        placeBuffer.release();
                                    }
                                });
                            }
                            buffer.release();
                        }

                        // 等待地点详情返回，超过timeout毫秒则停止等待
                        int count0 = 0;
                        // places grows by one for each successful detail lookup, so the loop ends
                        // when every prediction has details or count0 passes finalTimeout.
                        // Example: with the default 10000 it gives up after 1001 sleeps of 10 ms,
                        // when count0 reaches 10010; with count 0 it does not run.
                        while (places.size() < count) {
                            try {
                                Thread.sleep(10);
                                count0+=10;
                                if (count0 > finalTimeout) break;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The places are turned into V8 objects on the context handler, one object
                        // per map with the same keys.
                        element.getContext().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                V8 v8 = ((TmlDocument) element.getOwnerDocument()).getV8();
                                V8Array placeArray = new V8Array(v8);
                                for (int i = 0; i < places.size(); i++) {
                                    V8Object v8Object = new V8Object(v8);
                                    Map<String, String> map = places.get(i);
                                    Set<String> set = map.keySet();
                                    for (String value : set) {
                                        v8Object.add(value, map.get(value));
                                    }
                                    placeArray.push(v8Object);
                                }
                                element.getContext().getTiny().callFunction(finalCallback, new Object[]{placeArray});
                                placeArray.release();
                            }
                        });
                    }
                }).start();
            }
        });

    }

    /**
     * Reports "myLocationClick" with no arguments; returning false lets the map still move the
     * camera to the user's location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        element.onEmbedEvent("myLocationClick", new Object[]{});
        return false;
    }
    /**
     * The V8 value is twinned at once because the runnable runs one second later, when the
     * caller's handle may be released; only the twin that matches the value's kind is non-null.
     * Nothing is applied if the map is not ready by then.
     */
    @Override
    public void setParam(final String name, Object value) {
        super.setParam(name, value);
        // 延迟1000ms执行
        final Object val = value;
        final V8Array arrayTwin = (value instanceof  V8Array ? ((V8Array) value).twin() : null);
        final V8Object objectTwin = (value instanceof  V8Object ? ((V8Object) value).twin() : null);
        handler.postDelayed( new Runnable() {

            @Override
            public void run() {
                if (googleMap == null) return;
                // routeSetting: "mode" selects a stored polyline. "clear" with "true" removes it
                // and stops; with "clear" absent, "visible" is applied, where only "false" hides
                // the line; "color" recolors it. An unknown mode, or a route never drawn, changes
                // nothing.
                if ("routeSetting".equals(name)) {
                    Polyline route = null;
                    V8Object map0 = objectTwin;
                    if (map0 == null || map0.isReleased() || map0.isUndefined()) return;
                    if (map0.contains("mode")) {
                        String mode = map0.getString("mode");
                        if (mode.equals("driving")) {
                            route = drivingRoute;
                        } else if (mode.equals("walking")) {
                            route = walkingRoute;
                        } else if (mode.equals("bicycling")) {
                            route = bicyclingRoute;
                        } else if(mode.equals("transit")) {
                            route = transitRoute;
                        }
                    }
                    if(route != null){
                        if (map0.contains("clear")) {
                            if (map0.getString("clear").equals("true")) {
                                route.remove();
                                map0.release();
                                return;
                            }
                        } else if(map0.contains("visible")){
                            route.setVisible(map0.getString("visible").equals("false") ? false : true);
                        }
                        if (map0.contains("color")) {
                            route.setColor(Color.parseColor(map0.getString("color")));
                        }
                    }
                    map0.release();
                }

                // "data" goes to addMarkers, which also releases the array it is given.
                if ("data".equals(name)) { // Parse markers
                    V8Array array = arrayTwin;
                    if (array != null && ! array.isReleased() && ! arrayTwin.isUndefined()) {
                        addMarkers(arrayTwin);
                        arrayTwin.release();
                    }
                } else if ("marker".equals(name)) {
                    // "marker" only stores the template; set it before "data", since both run
                    // after the same delay in the order they were posted.
                    markerTML = val.toString();
                } else if ("zoom".equals(name)) {
                    // "zoom" must be whole-number text here, as Integer.parseInt is used.
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(Integer.parseInt(val.toString())));
                } else if ("moveCamera".equals(name)) {
                    // "moveCamera" takes latitude and longitude and pans without changing zoom;
                    // unparseable coordinates leave the camera where it is.
                    V8Object latlng0 = objectTwin;
                    if (latlng0 == null || latlng0.isReleased() || latlng0.isUndefined()) return;
                    LatLng latLng = convertToLatLng(latlng0.getString("latitude"),
                            latlng0.getString("longitude"));
                    if (latLng != null)
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    latlng0.release();
                }
            }
        }, 1000);
    }
}
