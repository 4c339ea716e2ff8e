/* Stand-in for Google Analytics, see GoogleAnalytics.java: builds the parameters of a hit. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hit parameters; events take only category and action here, while Google Analytics'
 * EventBuilder also sets label and value.
 */
public class HitBuilders {
    private static Map<String, String> hit(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("&t", type);
        return params;
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return hit("screenview");
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = hit("event");

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
