/*
 * Carries a service name and its host, read from and written to JSON under the keys serviceName
 * and host. Both directions skip absent or null values: keys missing from the input leave their
 * fields null, and null fields are left out of the output.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class HostService extends JsonModel {

    public String serviceName;
    public String host;


    public static HostService fromJson(JSONObject jsonObject) throws JSONException {
        // Null input gives null, not an empty HostService.
        if(jsonObject == null) return null;
        HostService hostServices = new HostService();

        if(!jsonObject.isNull("host")){
            hostServices.host = jsonObject.getString("host");
        }
        if(!jsonObject.isNull("serviceName")){
            hostServices.serviceName = jsonObject.getString("serviceName");
        }

        return hostServices;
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

        if(serviceName != null){
            jsonObject.put("serviceName", serviceName);
        }
        if(host != null){
            jsonObject.put("host", host);
        }

        return jsonObject;
    }
}
