// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): a line on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's Polyline, width and points have no setters here. Only colour and visibility can
 * change.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private int color;
    private boolean visible = true;
    private final Runnable onRemove;
    private final Runnable onChange;

    /** Made by the map: onRemove takes the line off it, onChange redraws it. */
    public Polyline(PolylineOptions options, Runnable onRemove, Runnable onChange) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.onRemove = onRemove;
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setColor(int color) {
        this.color = color;
        onChange.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void remove() {
        onRemove.run();
    }
}
