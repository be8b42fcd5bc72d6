package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in SDK's GSObject: a JSON object. A nested object is read back by
 * getString as its JSON text.
 */
public class GSObject {
    private final JSONObject json;

    public GSObject() {
        json = new JSONObject();
    }

    public GSObject(String jsonText) {
        try {
            json = new JSONObject(jsonText);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value instanceof GSObject ? ((GSObject) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key, String defaultValue) {
        return json.has(key) ? json.opt(key).toString() : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    public String toJsonString() {
        return json.toString();
    }
}
