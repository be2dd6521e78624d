// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the kind of places
// an autocomplete look-up asks for. Geocoder results don't say what kind of place they are, so the
// type is kept but narrows nothing.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    public static final int TYPE_FILTER_ESTABLISHMENT = 34;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static final class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
