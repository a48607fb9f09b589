/*
 * Holds a platform's class-name suffix and the parameter map that ThirdPlatformManager passes
 * unchanged to that platform's reflective constructor.
 */
package com.galvolin.engine.thirdplatform;

import java.util.Map;

public class ThirdPlatformConfig {
    private final String name;
    private final Map<String, String> params;

    public ThirdPlatformConfig(String name, Map<String, String> params) {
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
