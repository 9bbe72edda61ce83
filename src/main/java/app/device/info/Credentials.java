/*
 * Holds a user's login values and turns them into JSON. toJson adds username, userId and token
 * only when each is non-null, so a fresh instance serializes to an empty object {}.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class Credentials extends JsonModel {
    public String username;
    public String userId;
    public String token;
    public String deviceId;

    public Credentials() {
    }

    @Override
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the stack trace is printed and the caller gets null, where most other
        // models here fall back to an empty string.
        return null;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if(username != null){
            jsonObject.put("username", username);
        }
        if(userId != null){
            jsonObject.put("userId", userId);
        }
        if(token != null){
            jsonObject.put("token", token);
        }

        return jsonObject;
    }
}
