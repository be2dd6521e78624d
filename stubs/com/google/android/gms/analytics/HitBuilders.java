// Stands in for Google Analytics' hit builders (com.google.android.gms.analytics; the served
// play-services-analytics holds no such classes): an event hit as the Measurement Protocol's
// parameters (t, ec, ea, el, ev).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }

        private void put(String key, String value) {
            if (value == null) params.remove(key);
            else params.put(key, value);
        }
    }
}
