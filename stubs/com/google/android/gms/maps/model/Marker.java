// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps, not served): a marker on the
// map; removing it takes it off the map it is on.
package com.google.android.gms.maps.model;

/**
 * Unlike the SDK's Marker, it has no setters: position, title and icon stay as first given.
 */
public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final Runnable onRemove;

    /** Made by the map: onRemove takes the marker off it. */
    public Marker(String id, MarkerOptions options, Runnable onRemove) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position set for the marker");
        this.id = id;
        this.options = options;
        this.onRemove = onRemove;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        onRemove.run();
    }
}
