/*
 * JSON-backed record of a session: device and app identity, session id, DH key strings and timing
 * values. fromJson and toJson copy the fields one by one and skip keys that are absent or null, so
 * unset fields stay null. toJsonString wraps toJson and returns null on a JSON error.
 * SessionCrypto.deriveSessionKey reads privateKey and remotePublicKey from this object.
 */
package app.session;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.info.JsonModel;

public class SessionInfo extends JsonModel {

    public String deviceId;
    public String appId;
    public String appPackage;
    public String sessionId;
    public String remotePublicKey;
    /**
     * Neither fromJson nor toJson touches this field, so a JSON round trip leaves it null.
     */
    public String privateKey;
    public String localPublicKey;
    /**
     * These are boxed Longs, so a missing JSON key stays null rather than becoming 0.
     */
    public Long sessionDuration;
    public Long initTime;
    public Long expireTime;


    /**
     * A null object returns null. isNull is true for both missing keys and JSON null, so a field
     * is read only when a value is present. A value of an incompatible type throws JSONException.
     */
    public static SessionInfo fromJson(JSONObject object) throws JSONException {
        if (object == null) return null;
        SessionInfo sessionInfo = new SessionInfo();
        if (!object.isNull("deviceId")) {
            sessionInfo.deviceId = object.getString("deviceId");
        }
        if (!object.isNull("appId")) {
            sessionInfo.appId = object.getString("appId");
        }
        if (!object.isNull("appPackage")) {
            sessionInfo.appPackage = object.getString("appPackage");
        }
        if (!object.isNull("sessionId")) {
            sessionInfo.sessionId = object.getString("sessionId");
        }
        if (!object.isNull("remotePublicKey")) {
            sessionInfo.remotePublicKey = object.getString("remotePublicKey");
        }
        if (!object.isNull("localPublicKey")) {
            sessionInfo.localPublicKey = object.getString("localPublicKey");
        }
        if (!object.isNull("sessionDuration")) {
            // getLong also accepts numeric strings; for example, "5000" becomes 5000L.
            sessionInfo.sessionDuration = object.getLong("sessionDuration");
        }
        if (!object.isNull("initTime")) {
            sessionInfo.initTime = object.getLong("initTime");
        }
        if (!object.isNull("expireTime")) {
            sessionInfo.expireTime = object.getLong("expireTime");
        }
        return sessionInfo;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (deviceId != null) {
            jsonObject.put("deviceId", deviceId);
        }
        if (appId != null) {
            jsonObject.put("appId", appId);
        }
        if (appPackage != null) {
            jsonObject.put("appPackage", appPackage);
        }
        if (sessionId != null) {
            jsonObject.put("sessionId", sessionId);
        }
        if (remotePublicKey != null) {
            jsonObject.put("remotePublicKey", remotePublicKey);
        }
        if (localPublicKey != null) {
            jsonObject.put("localPublicKey", localPublicKey);
        }
        if (sessionDuration != null) {
            jsonObject.put("sessionDuration", sessionDuration);
        }
        if (initTime != null) {
            jsonObject.put("initTime", initTime);
        }
        if (expireTime != null) {
            jsonObject.put("expireTime", expireTime);
        }
        return jsonObject;
    }

    @Override
    public String toJsonString() {
        try {
            JSONObject jsonObject = toJson();
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
