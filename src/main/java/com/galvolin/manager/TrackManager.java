/*
 * Declares event tracking: a TrackEvent pairs a name with string extras and is handed to the
 * manager, and the Tracker interface takes events through the same trackEvent signature.
 */
package com.galvolin.manager;

import com.galvolin.engine.manager.ComponentLifecycle;

import java.util.HashMap;
import java.util.Map;

public interface TrackManager extends ComponentLifecycle {

    void trackEvent(TrackEvent trackEvent);

    /**
     * An ads tracker, loaded by name from the run config.
     */
    interface Tracker {
        void trackEvent(TrackEvent trackEvent);
    }

    public static class TrackEvent {

        private final String eventName;

        private final Map<String, String> extraParams = new HashMap<String, String>();

        public TrackEvent(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

        /**
         * Returns null for a key never set.
         */
        public String getExtraParam(String key) {
            return extraParams.get(key);
        }

        /**
         * Returns this so calls chain; setting a key again replaces its earlier value.
         */
        public TrackEvent setExtraParams(String key, String value) {
            extraParams.put(key, value);
            return this;
        }
    }
}
