/*
 * Carries a request's values in nullable fields and maps them to and from JSON under keys named
 * after the fields. fromJson sets a field only when its key is present and non-null, and it parses
 * the time unit from its constant name. toJson writes back only the non-null fields.
 */
package app.device.info;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SelvaZaRequest extends JsonModel {

    public String selvaZaPass;
    public String email;

    /**
     * fromJson fills duration and timeUnit independently, so either can be set while the other
     * stays null.
     */
    public Integer duration;
    public TimeUnit timeUnit;

    public Integer slot;
    public String otp;

    public String oldEmail;
    public String oldPass;

    public static SelvaZaRequest fromJson(JSONObject jsonObject) throws JSONException {
        // Null input returns null rather than an empty request.
        if(jsonObject == null) return null;
        SelvaZaRequest request = new SelvaZaRequest();

        if(!jsonObject.isNull("selvaZaPass")){
            request.selvaZaPass = jsonObject.getString("selvaZaPass");
        }
        if(!jsonObject.isNull("email")){
            request.email = jsonObject.getString("email");
        }
        if(!jsonObject.isNull("duration")){
            request.duration = jsonObject.getInt("duration");
        }
        if(!jsonObject.isNull("timeUnit")) {
            // Any exception while reading timeUnit is printed and swallowed, which leaves timeUnit
            // null while parsing goes on. Errors on every other key propagate out of fromJson.
            try {
                String timeUnitStr = jsonObject.getString("timeUnit");
                // Only exact upper-case constant names match. Any other string, such as "seconds"
                // or "WEEKS", falls to the default and becomes SECONDS rather than null.
                switch (timeUnitStr) {
                    case "NANOSECONDS":
                        request.timeUnit = TimeUnit.NANOSECONDS;
                        break;
                    case "MICROSECONDS":
                        request.timeUnit = TimeUnit.MICROSECONDS;
                        break;
                    case "MILLISECONDS":
                        request.timeUnit = TimeUnit.MILLISECONDS;
                        break;
                    case "SECONDS":
                        request.timeUnit = TimeUnit.SECONDS;
                        break;
                    case "MINUTES":
                        request.timeUnit = TimeUnit.MINUTES;
                        break;
                    case "HOURS":
                        request.timeUnit = TimeUnit.HOURS;
                        break;
                    case "DAYS":
                        request.timeUnit = TimeUnit.DAYS;
                        break;
                    default:
                        request.timeUnit = TimeUnit.SECONDS;

                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        if(!jsonObject.isNull("slot")){
            request.slot = jsonObject.getInt("slot");
        }
        if(!jsonObject.isNull("otp")){
            request.otp = jsonObject.getString("otp");
        }
        if(!jsonObject.isNull("oldEmail")){
            request.oldEmail = jsonObject.getString("oldEmail");
        }
        if(!jsonObject.isNull("oldPass")){
            request.oldPass = jsonObject.getString("oldPass");
        }

        return request;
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

        if(selvaZaPass != null){
            jsonObject.put("selvaZaPass", selvaZaPass);
        }
        if(email != null){
            jsonObject.put("email", email);
        }
        if(duration != null){
            jsonObject.put("duration", duration);
        }
        if(timeUnit != null){
            // The TimeUnit itself is stored, and it is written as its constant name, such as
            // "SECONDS". That is the form the switch in fromJson reads back to the same constant.
            jsonObject.put("timeUnit", timeUnit);
        }
        if(slot != null){
            jsonObject.put("slot", slot);
        }
        if(otp != null){
            jsonObject.put("otp", otp);
        }
        if(oldEmail != null){
            jsonObject.put("oldEmail", oldEmail);
        }
        if(oldPass != null){
            jsonObject.put("oldPass", oldPass);
        }

        return jsonObject;
    }
}
