// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: a place that
// matches an autocomplete query; getFullText marks the matched words with the given style.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final Place place;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query;
    }

    public String getPlaceId() {
        return place.getId();
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        String text = place.getName() + ", " + place.getAddress();
        if (place.getAddress().toString().startsWith(place.getName().toString())) text = place.getAddress().toString();
        if (matchStyle == null) return text;
        SpannableString spanned = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (word.isEmpty()) continue;
            // Matches come from a case-insensitive search for each query word, whereas the real
            // API styles the matched ranges that the Places service reports.
            for (int at = lower.indexOf(word); at >= 0; at = lower.indexOf(word, at + word.length())) {
                spanned.setSpan(CharacterStyle.wrap(matchStyle), at, at + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanned;
    }
}
