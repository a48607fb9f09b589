/*
 * Holds a tracker's name, which TrackManagerImpl turns into a class name, and the parameter map
 * passed to that tracker's constructor.
 */
package com.galvolin.engine.track;

import java.util.Map;

public class TrackerConfig {
    private final String name;
    private final Map<String, String> params;

    public TrackerConfig(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
