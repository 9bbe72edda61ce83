/*
 * Maps a database descriptor between JSON and five public fields. fromJson reads each key only
 * when it is present and not JSON null, and otherwise leaves the field null. toJson writes back
 * only the non-null fields, under the same key names, so absent keys stay absent after a round
 * trip.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseInfo extends JsonModel {
    public Integer dbVersion;
    public String type;
    public String id;
    public String checksum;
    public String dbId;

    public static DatabaseInfo fromJson(JSONObject jsonObject) throws JSONException {
        // A null object yields null rather than an empty DatabaseInfo.
        if(jsonObject == null) return null;
        DatabaseInfo databaseInfo = new DatabaseInfo();

        if(!jsonObject.isNull("dbVersion")){
            // getInt throws JSONException when the value cannot be read as an int, and that
            // exception propagates out of fromJson, aborting the whole parse.
            databaseInfo.dbVersion = jsonObject.getInt("dbVersion");
        }
        if(!jsonObject.isNull("type")){
            databaseInfo.type = jsonObject.getString("type");
        }
        if(!jsonObject.isNull("id")){
            databaseInfo.id = jsonObject.getString("id");
        }
        if(!jsonObject.isNull("checksum")){
            databaseInfo.checksum = jsonObject.getString("checksum");
        }
        if(!jsonObject.isNull("dbId")){
            databaseInfo.dbId = jsonObject.getString("dbId");
        }

        return databaseInfo;
    }

    @Override
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When serialization fails, the stack trace is printed and an empty string is returned,
        // not null.
        return "";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if(dbVersion != null){
            jsonObject.put("dbVersion", dbVersion);
        }
        if(type != null){
            jsonObject.put("type", type);
        }
        if(id != null){
            jsonObject.put("id", id);
        }
        if(checksum != null){
            jsonObject.put("checksum", checksum);
        }
        if(dbId != null){
            jsonObject.put("dbId", dbId);
        }

        return jsonObject;
    }
}
