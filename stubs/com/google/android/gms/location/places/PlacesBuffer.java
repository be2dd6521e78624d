// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the items a
// look-up found, with its status; after release the buffer is closed and empty.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PlacesBuffer<T> implements Result, Releasable, Iterable<T> {
    private final Status status;
    private List<T> items;

    PlacesBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T get(int position) {
        if (items == null) throw new IllegalStateException("buffer is closed");
        return items.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return items == null ? new ArrayList<T>().iterator() : new ArrayList<T>(items).iterator();
    }

    public boolean isClosed() {
        return items == null;
    }

    @Override
    public void release() {
        items = null;
    }
}
