/*
 * Helpers for the HTTP layer. buildHeaders assembles request headers from the session id, the
 * device id held by the CloudClient session store, a caller-supplied timestamp and Build fields.
 * encryptBody turns a request body into AES-encrypted or Base64-encoded bytes, and decodeResponse
 * reverses that on a response stream and maps the JSON onto a model class or a list of one.
 * findServerInfo asks the VinService binder for a JSON list of services and picks one by name. In
 * both encryptBody and decodeResponse a null key means Base64 only and a non-null key means AES as
 * well.
 */
package app.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.auth.CloudClient;
import app.auth.NetworkUtils;
import app.auth.SecureStorage;
import app.crypto.CryptoUtils;
import app.device.info.ApiError;
import app.device.info.DatabaseInfo;
import app.device.info.DeviceInfo;
import app.device.info.HostService;
import app.device.info.HostServiceList;
import app.device.info.JsonModel;
import app.device.info.RemoteData;
import app.device.info.ScanReport;
import app.device.info.ScanResult;
import app.device.info.SelvaZaRequest;
import app.device.info.StatusResponse;
import app.exception.InitCipherException;
import app.exception.VinServiceMissingException;
import app.session.SessionCrypto;
import app.session.SessionInfo;
import vin.service.VinServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpUtils {

    /**
     * Returns a fresh map on each call. Session id, device id and the Build-derived values are
     * added only when non-empty, so a missing session id leaves out X-HTTP-SID instead of sending
     * an empty header, while X-HTTP-TIMESTAMP is always present. The device id is read from the
     * CloudClient singleton's session store at call time.
     */
    public static Map<String, String> buildHeaders(String sessionId, long timestamp) {

        Map<String, String> headers = new HashMap<>();

        if (!TextUtils.isEmpty(sessionId)) {
            headers.put("X-HTTP-SID", sessionId);
        }

        SessionCrypto sessionStore = CloudClient.getInstance().getSessionStore();
        String deviceId = sessionStore.getDeviceId();

        if (!TextUtils.isEmpty(deviceId)) {
            headers.put("X-HTTP-DID", deviceId);
        }

        // The timestamp is written in decimal exactly as passed; for example 12345 becomes the
        // string "12345".
        headers.put("X-HTTP-TIMESTAMP", String.valueOf(timestamp));

        String deviceModel = Build.MODEL;

        if (!TextUtils.isEmpty(deviceModel)) {
            headers.put("X-HTTP-DEVICE-MODEL", deviceModel);
        }

        // The API level is sent as text; for example level 30 becomes "30".
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);

        if (!TextUtils.isEmpty(androidVersion)) {
            headers.put("X-HTTP-ANDROID-VERSION", androidVersion);
        }

        // Build.DISPLAY, the build display id, is what this header reports as the firmware
        // version.
        String fwVersion = Build.DISPLAY;

        if (!TextUtils.isEmpty(fwVersion)) {
            headers.put("X-HTTP-FW-VERSION", fwVersion);
        }

        if (!TextUtils.isEmpty("1.0.1")) {
            headers.put("X-HTTP-APP-VERSION", "1.0.1");
        }

        return headers;
    }

    /**
     * Dispatches on the runtime type of body: String, InputStream (read through
     * NetworkUtils.readStream), JsonModel (serialized with toJsonString), and otherwise byte[].
     * With a key every branch ends in CryptoUtils.encryptAes; with a null key every branch ends in
     * CryptoUtils.base64Encode. A null body returns null, and any other type reaches the byte[]
     * cast and throws ClassCastException.
     */
    public static <T> byte[] encryptBody(T body, byte[] key) throws InitCipherException, IOException, BadPaddingException, IllegalBlockSizeException {

        if (body == null) {
            return null;
        }

        if (key != null) {

            if (body instanceof String) {
                return encryptString((String) body, key);
            }

            if (body instanceof InputStream) {
                byte[] contentBody = NetworkUtils.readStream((InputStream) body);
                return CryptoUtils.encryptAes(contentBody, key);
            }

            if (body instanceof JsonModel) {
                // getBytes() with no charset uses the platform default, which is UTF-8 on Android.
                byte[] plainByte = ((JsonModel) body).toJsonString().getBytes();
                return encryptBytes(plainByte, key);
            }

            // Fallback: anything that is not a String, InputStream or JsonModel is treated as a
            // byte[].
            return encryptBytes((byte[]) body, key);
        }

        // The keyless path mirrors the keyed one but only Base64-encodes; a String goes through
        // encryptString with a null key, which encodes its UTF-8 bytes.
        if (body instanceof String) {
            return encryptString((String) body, null);
        }

        if (body instanceof InputStream) {
            byte[] contentBody = NetworkUtils.readStream((InputStream) body);
            return CryptoUtils.base64Encode(contentBody);
        }

        if (body instanceof JsonModel) {
            byte[] plainByte = ((JsonModel) body).toJsonString().getBytes();
            return encryptBytes(plainByte, null);
        }

        return encryptBytes((byte[]) body, null);
    }

    // null encryptKey = base64 encoded
    public static <T> T decodeResponse(InputStream responseStream, Class<T> returnCls, byte[] encryptKey) throws InitCipherException, IOException, BadPaddingException, IllegalBlockSizeException {

        // Returns null when the stream is null or Void is requested. Returns the raw stream
        // untouched when InputStream is requested, so the caller then owns it. Otherwise the whole
        // body is read and Base64-decoded, decrypted with AES/CBC/PKCS5Padding when a key is given
        // (the IV is 16 zero bytes), turned into a UTF-8 string and mapped by returnCls.
        if (responseStream != null && returnCls != Void.class) {

            if (returnCls == InputStream.class) {
                return (T) responseStream;
            }

            byte[] decoded;

            if (encryptKey != null) {
                byte[] readBytes = NetworkUtils.readStream(responseStream);
                // The body on the wire is Base64 text, so it is decoded before decryption;
                // malformed Base64 makes java.util.Base64 throw IllegalArgumentException.
                byte[] encryptedBody = Base64.getDecoder().decode(readBytes);

                // The key length selects AES-128, 192 or 256 (16, 24 or 32 bytes); any other
                // length makes init fail, and that failure is rethrown as InitCipherException.
                SecretKeySpec keySpec = new SecretKeySpec(encryptKey, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);

                Cipher cipher;

                try {
                    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
                    // Only cipher setup failures are wrapped; BadPaddingException and
                    // IllegalBlockSizeException from doFinal propagate as declared.
                    throw new InitCipherException(e);
                }

                // A wrong key usually surfaces here as BadPaddingException, because the PKCS5
                // padding fails to verify.
                decoded = cipher.doFinal(encryptedBody);
            } else {
                byte[] readBytes = NetworkUtils.readStream(responseStream);
                decoded = Base64.getDecoder().decode(readBytes);
            }

            String decodedString = new String(decoded, StandardCharsets.UTF_8);

            // String callers get the decoded text even when it is empty; for any other class,
            // empty text skips the JSON mapping and the method returns null.
            if (returnCls == String.class) {
                return (T) decodedString;
            }

            if (!TextUtils.isEmpty(decodedString) && returnCls != Void.class) {
                try {
                    // nextValue picks object or array from the first token, so the same endpoint
                    // can answer in either shape; a bare string or number ends at the
                    // IllegalArgumentException below.
                    Object value = new JSONTokener(decodedString).nextValue();

                    if (value instanceof JSONObject) {
                        JSONObject responseJson = (JSONObject) value;

                        // A single object is matched against the known model classes in order; any
                        // class not listed, including StatusResponse itself, falls through to
                        // StatusResponse.fromJson.
                        if (returnCls == ApiError.class) {
                            return (T) ApiError.fromJson(responseJson);
                        }

                        if (returnCls == DeviceInfo.class) {
                            return (T) DeviceInfo.fromJson(responseJson);
                        }

                        if (returnCls == DatabaseInfo.class) {
                            return (T) DatabaseInfo.fromJson(responseJson);
                        }

                        if (returnCls == ScanResult.class) {
                            return (T) ScanResult.fromJson(responseJson);
                        }

                        if (returnCls == HostService.class) {
                            return (T) HostService.fromJson(responseJson);
                        }

                        if (returnCls == SessionInfo.class) {
                            return (T) SessionInfo.fromJson(responseJson);
                        }

                        if (returnCls == RemoteData.class) {
                            return (T) RemoteData.fromJson(responseJson);
                        }

                        if (returnCls == SelvaZaRequest.class) {
                            return (T) SelvaZaRequest.fromJson(responseJson);
                        }

                        if (returnCls == ScanReport.class) {
                            return (T) ScanReport.fromJson(responseJson);
                        }

                        return (T) StatusResponse.fromJson(responseJson);
                    }

                    // For an array, returnCls names the element type, and the result is an
                    // ArrayList of that type, not an instance of returnCls.
                    if (value instanceof JSONArray) {
                        JSONArray responseArray = (JSONArray) value;

                        // An empty array yields null rather than an empty list, and elements whose
                        // fromJson returns null are dropped; for example three elements with one
                        // rejected give a list of two.
                        if (returnCls == ApiError.class) {
                            ArrayList<ApiError> list = null;

                            if (responseArray != null) {
                                if (responseArray.length() > 0) {
                                    list = new ArrayList<>();

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        ApiError error = ApiError.fromJson(responseArray.getJSONObject(i));
                                        if (error != null) {
                                            list.add(error);
                                        }
                                    }
                                }
                            }

                            return (T) list;
                        }

                        if (returnCls == DeviceInfo.class) {
                            ArrayList<DeviceInfo> list = null;

                            if (responseArray != null) {
                                if (responseArray.length() > 0) {
                                    list = new ArrayList<>();

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        DeviceInfo info = DeviceInfo.fromJson(responseArray.getJSONObject(i));
                                        if (info != null) {
                                            list.add(info);
                                        }
                                    }
                                }
                            }

                            return (T) list;
                        }

                        if (returnCls == DatabaseInfo.class) {
                            ArrayList<DatabaseInfo> list = null;

                            if (responseArray != null) {
                                if (responseArray.length() > 0) {
                                    list = new ArrayList<>();

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        DatabaseInfo info = DatabaseInfo.fromJson(responseArray.getJSONObject(i));
                                        if (info != null) {
                                            list.add(info);
                                        }
                                    }
                                }
                            }

                            return (T) list;
                        }

                        // ScanResult lists come from ScanResult.listFromJson, so its own rules
                        // apply to empty arrays and null elements.
                        if (returnCls == ScanResult.class) {
                            return (T) ScanResult.listFromJson(responseArray);
                        }

                        if (returnCls == RemoteData.class) {
                            ArrayList<RemoteData> list = null;

                            if (responseArray != null) {
                                if (responseArray.length() > 0) {
                                    list = new ArrayList<>();

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        RemoteData remoteData = RemoteData.fromJson(responseArray.getJSONObject(i));
                                        if (remoteData != null) {
                                            list.add(remoteData);
                                        }
                                    }
                                }
                            }

                            return (T) list;
                        }

                        if (returnCls == ScanReport.class) {
                            ArrayList<ScanReport> list = null;

                            if (responseArray != null) {
                                if (responseArray.length() > 0) {
                                    list = new ArrayList<>();

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        ScanReport scanReport = ScanReport.fromJson(responseArray.getJSONObject(i));
                                        if (scanReport != null) {
                                            list.add(scanReport);
                                        }
                                    }
                                }
                            }

                            return (T) list;
                        }

                        // Array fallback: HostService, SessionInfo, SelvaZaRequest and any other
                        // class get a list of StatusResponse here, because only the types above
                        // have an array branch.
                        ArrayList<StatusResponse> list = null;

                        if (responseArray != null) {
                            if (responseArray.length() > 0) {
                                list = new ArrayList<>();

                                for (int i = 0; i < responseArray.length(); i++) {
                                    StatusResponse response = StatusResponse.fromJson(responseArray.getJSONObject(i));
                                    if (response != null) {
                                        list.add(response);
                                    }
                                }
                            }
                        }

                        return (T) list;
                    }

                    // Reached when the top-level value is neither an object nor an array. A
                    // JSONException, for example from getJSONObject on an element that is not an
                    // object, is turned into IllegalArgumentException below, so callers see an
                    // unchecked exception for bad JSON.
                    throw new IllegalArgumentException("Data is not a valid JSONObject or JSONArray");
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Data is not a valid SONObject or JSONArray");
                }
            }
        }

        return null;
    }

    /**
     * Reads the whole stream through NetworkUtils.readStream and decodes it as UTF-8, with no
     * Base64 or decryption step.
     */
    public static String readStream(InputStream is) throws IOException {
        return new String(NetworkUtils.readStream(is), StandardCharsets.UTF_8);
    }

    /**
     * Queries a content-provider URI and returns the "token" column of the first row; it returns
     * the empty string when the query gives a null cursor or no rows. The cursor is closed on the
     * normal path, and only fixed markers are logged, never the token value.
     */
    public static String getTokenFromProvider(Context context) {
        String result = "";
        Uri uri = Uri.parse("content://com.obritra.android.vinaccount/token");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        Log.i("HttpUtils", "provider=uri");

        if (cursor != null) {
            Log.i("HttpUtils", "provider=cursor");
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("token"));
            }
            cursor.close();
        }

        Log.i("HttpUtils", "provider=result");
        return result;
    }

    /**
     * With a key, the string is encoded in the platform default charset and AES-encrypted by
     * CryptoUtils; without one, its UTF-8 bytes are Base64-encoded. A null data throws
     * NullPointerException at getBytes.
     */
    public static byte[] encryptString(String data, byte[] key) throws InitCipherException, BadPaddingException, IllegalBlockSizeException {
        if (key != null) {
            return CryptoUtils.encryptAes(data.getBytes(), key);
        }

        return CryptoUtils.base64Encode(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Follows the same key rule as encryptString; encryptBody sends JsonModel and byte[] bodies
     * through here.
     */
    public static byte[] encryptBytes(byte[] data, byte[] key) throws InitCipherException, BadPaddingException, IllegalBlockSizeException {
        if (key != null) {
            return CryptoUtils.encryptAes(data, key);
        }

        return CryptoUtils.base64Encode(data);
    }

    /**
     * Looks up a HostService by serviceName in the JSON returned by VinService.getServicesJson,
     * expected to be an object with a "services" array. The binder is used only when a connection
     * exists or connectService succeeds, and only for a system app. On a RemoteException, a JSON
     * error or no match, the method logs and returns null.
     */
    public static HostService findServerInfo(String serviceName) throws VinServiceMissingException {
        VinServiceManager vinServiceManager = SecureStorage.getInstance(CloudClient.getInstance().getContext()).createVinClient();

        String servicesJson = null;

        // The static VinServiceManager.service is checked first, so an existing connection is
        // reused; the short-circuit || means connectService runs only when it is null.
        if (VinServiceManager.service != null || vinServiceManager.connectService() != null) {
            if (vinServiceManager.isSystemApp()) {
                try {
                    servicesJson = VinServiceManager.service.getServicesJson();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(servicesJson)) {
            Log.i("HttpUtils", servicesJson);

            HostServiceList serviceList = null;

            try {
                JSONObject jsonObject = new JSONObject(servicesJson);
                serviceList = new HostServiceList();

                if (!jsonObject.isNull("services")) {
                    JSONArray result = jsonObject.getJSONArray("services");
                    ArrayList<HostService> list = null;

                    if (result != null) {
                        if (result.length() > 0) {
                            list = new ArrayList<>();

                            for (int i = 0; i < result.length(); i++) {
                                HostService hs = HostService.fromJson(result.getJSONObject(i));
                                if (hs != null) {
                                    list.add(hs);
                                }
                            }
                        }
                    }

                    // An empty or wholly rejected array leaves hostServices unassigned instead of
                    // setting it to an empty list.
                    if (list != null) {
                        if (list.size() > 0) {
                            serviceList.hostServices = list;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Setting serviceList to null on a parse error skips the name search, so the
                // method falls through to the error log and returns null.
                serviceList = null;
            }

            if (serviceList != null) {
                for (HostService hostService : serviceList.hostServices) {
                    // TextUtils.equals treats two nulls as equal, so a null serviceName matches an
                    // entry with a null name; the first match in array order wins.
                    if (TextUtils.equals(hostService.serviceName, serviceName)) {
                        return hostService;
                    }
                }
            }
        }

        // Logged on every miss, including when servicesJson is null because the service was
        // unreachable or the app is not a system app.
        Log.e("HttpUtils", "Invalid ServerInfo: " + servicesJson);

        return null;
    }

}
