// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): the plain
// view that SupportMapFragment shows. It draws the map's polylines, markers (their icons, or a pin),
// the info window of the last tapped marker and the my-location dot and button; a drag moves the
// camera, a tap goes to the button, a marker or the map click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

final class PlainMapView extends View {
    final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    PlainMapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.rgb(232, 228, 216));
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) map.onSizeKnown();
    }

    private RectF buttonRect() {
        float d = density(), size = 40 * d, margin = 12 * d;
        return new RectF(getWidth() - margin - size, margin, getWidth() - margin, margin + size);
    }

    private boolean buttonShown() {
        return map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled();
    }

    /** The user's last known location, or null. */
    private Location lastLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /** Where a marker's icon is drawn: its bottom centre on the marker's position. */
    private RectF markerRect(Projection projection, Marker marker) {
        PointF p = projection.toScreenLocation(marker.getPosition());
        float d = density();
        float w = 20 * d, h = 30 * d;
        if (marker.getIcon() != null) {
            w = marker.getIcon().getBitmap().getWidth();
            h = marker.getIcon().getBitmap().getHeight();
        }
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        float d = density();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.polylines) {
            if (!line.isVisible() || line.getPoints().isEmpty()) continue;
            Path path = new Path();
            boolean first = true;
            for (LatLng point : line.getPoints()) {
                PointF p = projection.toScreenLocation(point);
                if (first) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
                first = false;
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            RectF r = markerRect(projection, marker);
            if (marker.getIcon() != null) {
                Bitmap icon = marker.getIcon().getBitmap();
                canvas.drawBitmap(icon, r.left, r.top, null);
            } else {
                paint.setColor(Color.rgb(234, 67, 53));
                canvas.drawCircle(r.centerX(), r.top + r.width() / 2, r.width() / 2, paint);
                Path tip = new Path();
                tip.moveTo(r.left + r.width() * 0.15f, r.top + r.width() * 0.8f);
                tip.lineTo(r.right - r.width() * 0.15f, r.top + r.width() * 0.8f);
                tip.lineTo(r.centerX(), r.bottom);
                tip.close();
                canvas.drawPath(tip, paint);
            }
        }

        Marker info = map.infoWindowMarker;
        if (info != null && (info.getTitle() != null || info.getSnippet() != null)) {
            RectF r = markerRect(projection, info);
            paint.setTextSize(14 * d);
            String title = info.getTitle() != null ? info.getTitle() : "";
            String snippet = info.getSnippet() != null ? info.getSnippet() : "";
            float w = Math.max(paint.measureText(title), paint.measureText(snippet)) + 16 * d;
            float line = paint.getFontSpacing();
            float h = (snippet.isEmpty() ? line : 2 * line) + 12 * d;
            RectF box = new RectF(r.centerX() - w / 2, r.top - h - 4 * d, r.centerX() + w / 2, r.top - 4 * d);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(box, 4 * d, 4 * d, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(title, box.left + 8 * d, box.top + 6 * d - paint.ascent(), paint);
            if (!snippet.isEmpty()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(snippet, box.left + 8 * d, box.top + 6 * d + line - paint.ascent(), paint);
            }
        }

        if (map.isMyLocationEnabled()) {
            // Unlike the SDK's my-location layer, this stub requests no location updates: the dot
            // shows whatever last known fix the providers hold at each redraw, and it moves only
            // when something else invalidates the view.
            Location location = lastLocation();
            if (location != null) {
                PointF p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 9 * d, paint);
                paint.setColor(Color.rgb(66, 133, 244));
                canvas.drawCircle(p.x, p.y, 7 * d, paint);
            }
            if (buttonShown()) {
                RectF b = buttonRect();
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(b, 2 * d, 2 * d, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * d);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(b.centerX(), b.centerY(), b.width() / 4, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(b.centerX(), b.centerY(), b.width() / 10, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag pans the map here. There is no pinch zoom, double-tap zoom,
        // rotation or tilt gesture as on the SDK's map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    // the point under the finger stays under it
                    Projection projection = map.getProjection();
                    LatLng target = projection.fromScreenLocation(getWidth() / 2f - (event.getX() - lastX),
                            getHeight() / 2f - (event.getY() - lastY));
                    map.moveCamera(CameraUpdateFactory.newLatLng(target));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) tap(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        if (buttonShown() && buttonRect().contains(x, y)) {
            boolean consumed = map.myLocationButtonClickListener != null
                    && map.myLocationButtonClickListener.onMyLocationButtonClick();
            if (!consumed) {
                // The SDK animates to the user's location. Here the camera jumps there, and
                // nothing happens while no provider has a fix.
                Location location = lastLocation();
                if (location != null)
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
            return;
        }
        Projection projection = map.getProjection();
        List<Marker> markers = new ArrayList<>(map.markers);
        for (int i = markers.size() - 1; i >= 0; i--) { // the topmost first
            Marker marker = markers.get(i);
            if (!markerRect(projection, marker).contains(x, y)) continue;
            boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
            if (!consumed) {
                map.infoWindowMarker = marker;
                map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        map.infoWindowMarker = null;
        invalidate();
        if (map.mapClickListener != null) map.mapClickListener.onMapClick(projection.fromScreenLocation(x, y));
    }
}
