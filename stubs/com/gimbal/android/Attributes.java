// Stand-in for the Gimbal SDK's Attributes: the key/value pairs set on a place.
package com.gimbal.android;

import java.util.HashMap;
import java.util.Map;

public class Attributes {

    private final Map<String, String> values;

    public Attributes(Map<String, String> values) {
        this.values = values == null ? new HashMap<>() : new HashMap<>(values);
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
