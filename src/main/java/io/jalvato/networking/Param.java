package io.jalvato.networking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request fields. A Param value becomes a nested object; a null value leaves the key out.
 */
public class Param {

    private final JSONObject json = new JSONObject();

    public Param put(String key, Object value) {
        try {
            json.put(key, value instanceof Param ? ((Param) value).toJson() : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject toJson() {
        return json;
    }
}
