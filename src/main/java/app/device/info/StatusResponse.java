/*
 * Parses and writes a status reply made of a numeric status, an error code and a message. The
 * errorCode field maps to the snake_case key error_code in both directions. Absent or null keys
 * leave fields null, and null fields are omitted on output.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse extends JsonModel {

    public Integer status;
    public Integer errorCode;
    public String message;

    public static StatusResponse fromJson(JSONObject jsonObject) throws JSONException {
        // Null input returns null.
        if(jsonObject == null) return null;
        StatusResponse statusResponse = new StatusResponse();

        if(!jsonObject.isNull("status")){
            statusResponse.status = jsonObject.getInt("status");
        }
        if(!jsonObject.isNull("error_code")){
            statusResponse.errorCode = jsonObject.getInt("error_code");
        }
        if(!jsonObject.isNull("message")){
            statusResponse.message = jsonObject.getString("message");
        }

        return statusResponse;
    }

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

        if(status != null){
            jsonObject.put("status", status);
        }
        if(errorCode != null){
            jsonObject.put("error_code", errorCode);
        }
        if(message != null){
            jsonObject.put("message", message);
        }

        return jsonObject;
    }

    public Integer getErrorCode() {
        // Returns 0 when no error_code was present, so callers get a number without a null check.
        // A reply that explicitly sends 0 looks the same.
        return errorCode != null ? errorCode : 0;
    }

}
