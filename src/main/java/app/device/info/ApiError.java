/*
 * Holds an error code and reason and maps them to a JSON object under the keys "code" and
 * "reason"; a field stays null whenever its key is absent or JSON null, and a null field is left
 * out of the output.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiError extends JsonModel{
    public Integer errorCode;
    public String errorReason;

    public ApiError()
    {

    }

    /**
     * Returns null for a null object; getInt throws JSONException when "code" holds a value that
     * cannot be read as an int.
     */
    public static ApiError fromJson(JSONObject object) throws JSONException {
        if (object == null)
            return null;

        ApiError error = new ApiError();
        if (!object.isNull("code")) {
            error.errorCode = object.getInt("code");
        }
        if (!object.isNull("reason")) {
            error.errorReason = object.getString("reason");
        }
        return error;
    }

    @Override
    public String toJsonString() {
        try {
            return  toJson().toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        if (errorCode != null) {
            object.put("code", errorCode);
        }

        if (errorReason != null) {
            object.put("reason", errorReason);
        }
        return object;
    }
}
