/*
 * Wraps one timestamp string for JSON output. toJson adds the timestamp key only when it is set,
 * and toJsonString falls back to an empty string if serialization throws.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class Timestamp extends JsonModel {

    public String timestamp;

    @Override
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if(timestamp != null) {
            jsonObject.put("timestamp", timestamp);
        }

        return jsonObject;
    }
}
