/*
 * Moves a remote record's id, type and data string between JSON and fields. The JSON keys
 * remote_id and remote_type are snake_case while the fields are camelCase, and fromJson and toJson
 * use the same key names, so a round trip is symmetric. Absent or null keys leave fields null, and
 * null fields are omitted on output.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteData extends JsonModel {

    public String remoteId;
    public String remoteType;
    public String data;

    public static RemoteData fromJson(JSONObject jsonObject) throws JSONException {
        // Null input returns null instead of an empty RemoteData.
        if(jsonObject == null) return null;
        RemoteData remoteData = new RemoteData();

        if(!jsonObject.isNull("remote_id")){
            remoteData.remoteId = jsonObject.getString("remote_id");
        }
        if(!jsonObject.isNull("remote_type")){
            remoteData.remoteType = jsonObject.getString("remote_type");
        }
        if(!jsonObject.isNull("data")){
            remoteData.data = jsonObject.getString("data");
        }

        return remoteData;
    }

    @Override
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When serialization fails, the trace is printed and an empty string is returned.
        return "";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if(remoteId != null){
            jsonObject.put("remote_id", remoteId);
        }
        if(remoteType != null){
            jsonObject.put("remote_type", remoteType);
        }
        if(data != null){
            jsonObject.put("data", data);
        }

        return jsonObject;
    }
}
