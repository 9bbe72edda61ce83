/*
 * Static helpers for the app's HTTP calls, secure key-value storage and small device queries. The
 * three request methods share one pattern. Each opens a connection with connect and read timeouts
 * and pins HTTPS to the certificate from SecureStorage's VinServiceManager client. It then sends
 * the body, follows a 301 by calling itself again, and turns the reply into a payload, a string or
 * a typed exception. Connection failures are sorted by hasInternet into service-unavailable or
 * no-network errors. The secure-data helpers reach the TzSecureManager through
 * SecureStorage.getInstance(null), so the singleton must already have been created with a real
 * Context.
 */
package app.auth;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.IInterface;
import android.os.UserHandle;
import android.os.UserManager;
import android.telephony.CellInfo;
import android.text.TextUtils;
import android.util.TypedValue;

import app.crypto.CryptoUtils;
import app.device.info.CellInfoJson;
import app.device.info.JsonModel;
import app.device.info.StatusResponse;
import app.exception.DeviceAlreadyActiveException;
import app.exception.ErrorResponseException;
import app.exception.InfoException;
import app.exception.InvalidAccountException;
import app.exception.NetworkException;
import app.exception.ParameterException;
import app.exception.RemoteIdException;
import app.exception.RequestTimeoutException;
import app.exception.ServiceUnavailableException;
import app.exception.SessionExpiredException;
import app.exception.TzServiceMissingException;
import app.exception.UnauthenticationException;
import app.exception.UnknownErrorException;
import app.http.HttpUtils;
import app.session.StreamPayload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.obritra.vlocksim.R;
import net.obritra.vtzservice.TzSecureManager;

import vin.service.VinService;
import vin.service.VinServiceProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkUtils {
    /**
     * Sends a request and, on any 2xx reply, hands back the response stream unread, so the caller
     * must read and close it. When the method is POST and formData is set, the encoded form
     * replaces requestData and a form Content-Type is put into headers. That changes the caller's
     * map when one was passed. Non-2xx replies become exceptions in the error branch.
     */
    public static StreamPayload sendRequestBytes(String requestMethod, String url,
                                                 byte[] requestData, Map<String, String> formData,
                                                 Map<String, String> headers) throws Exception {
        try {
            URL urlObject = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection) urlObject.openConnection();
            // Both limits are in milliseconds, so each phase may wait up to one minute. A read
            // timeout surfaces as RequestTimeoutException from the catch at the end.
            httpConnection.setConnectTimeout(60000);
            httpConnection.setReadTimeout(60000);

            if (httpConnection instanceof HttpsURLConnection) {
                try {
                    // For HTTPS, the certificate loaded through VinServiceManager is the only
                    // trust anchor. A server chain not rooted in it fails the handshake. Any
                    // failure here is rethrown as a bare Exception with no cause.
                    SecureStorage client = SecureStorage.getInstance(CloudClient.getInstance().getContext());
                    byte[] rootCert = client.createVinClient().loadKeyBytes();
                    X509Certificate certificate = CryptoUtils.parseCertificate(rootCert);

                    final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with a null stream creates an empty in-memory keystore, so the
                    // single "ca" entry is the only certificate the trust manager accepts.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", certificate);

                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(keyStore);

                    SSLContext sslCtx = SSLContext.getInstance("TLS");
                    // Null key managers mean no client certificate is offered, and null randomness
                    // uses the default source.
                    sslCtx.init(null, trustManagerFactory.getTrustManagers(), null);
                    ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslCtx.getSocketFactory());
                } catch (Exception e) {
                    throw new Exception();
                }
            }

            // A null method leaves the connection's default method in place.
            if (requestMethod != null) {
                httpConnection.setRequestMethod(requestMethod);
            }

            // TextUtils.equals is null-safe, so a null method skips the form step even when
            // formData is present.
            if (TextUtils.equals(requestMethod, "POST") && formData != null) {
                if (headers == null) {
                    headers = new HashMap<>();
                }
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                StringBuilder sb = new StringBuilder();
                boolean first = true;
                // Pairs are joined with "&" in the map's iteration order. With a=1 visited before
                // b="x y", the result is "a=1&b=x+y", since URLEncoder turns a space into "+".
                for (String key : formData.keySet()) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append("&");
                    }
                    String value = formData.get(key);
                    String encodedName = URLEncoder.encode(key, "UTF-8");
                    sb.append(encodedName);
                    sb.append("=");
                    String encodedValue = URLEncoder.encode(value, "UTF-8");
                    sb.append(encodedValue);
                }
                // After URL encoding the text is plain ASCII, so the default charset used by
                // getBytes() does not change it.
                requestData = sb.toString().getBytes();
            }

            // Headers are applied after the form step, so the form Content-Type goes out on this
            // connection.
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    String value = headers.get(key);
                    httpConnection.addRequestProperty(key, value);
                }
            }

            if (requestData != null) {
                // setDoOutput must come before getOutputStream, and the body is written before
                // getResponseCode so it goes out with the request.
                httpConnection.setDoOutput(true);
                OutputStream out = httpConnection.getOutputStream();
                out.write(requestData);
                out.flush();
                out.close();
            }

            // Only 301 is followed, and other 3xx codes fall into the error branch. The retry
            // passes the original formData too, so a POST form is encoded again for the new
            // location.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = httpConnection.getHeaderField("Location");
                // When this check fails the 301 is not followed. Since 301 / 100 is 3, not 2, the
                // reply ends in the error branch below.
                if (keepsTransportSecurity(urlObject, location)) {
                    return sendRequestBytes(requestMethod, location, requestData, formData, headers);
                }
            }

            // Integer division maps 200 through 299 to 2, so 204 counts as success just like 200.
            if ((httpConnection.getResponseCode() / 100) == 2) {
                InputStream is = httpConnection.getInputStream();
                httpConnection.getContentLength();
                // The payload carries the reply's X-HTTP-SID and X-HTTP-TIMESTAMP. A missing or
                // non-numeric timestamp leaves 0.
                String sessionId = httpConnection.getHeaderField("X-HTTP-SID");
                long timestamp = 0L;
                try {
                    String timestampStr = httpConnection.getHeaderField("X-HTTP-TIMESTAMP");
                    if (timestampStr != null) {
                        timestamp = Long.valueOf(timestampStr);
                    }
                } catch (Exception e) {
                }
                StreamPayload response = new StreamPayload();
                // The stream stays tied to the open connection, and nothing here closes it.
                response.stream = is;
                response.timestamp = timestamp;
                response.sessionId = sessionId;

                return response;
            } else {
                int responseCode = httpConnection.getResponseCode();
                // A 403 is raised before the error body is read, whatever that body holds.
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new SessionExpiredException();
                }
                InputStream is = httpConnection.getErrorStream();
                // A body that is not JSON only prints a stack trace. statusResponse then stays
                // null, and the raw text goes out in ErrorResponseException.
                String responseText = HttpUtils.readStream(is);
                StatusResponse statusResponse = null;
                try {
                    statusResponse = StatusResponse.fromJson(new JSONObject(responseText));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (statusResponse == null || statusResponse.getErrorCode() == null) {
                    throw new ErrorResponseException(responseCode, responseText);
                }
                // A 500 carrying one of these error codes becomes its own exception type. Any
                // other code leaves the switch and reaches the generic ErrorResponseException
                // below.
                if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    switch (statusResponse.getErrorCode()) {
                        case 100000:
                            throw new UnknownErrorException();
                        case 300004:
                            throw new InfoException();
                        case 300006:
                            throw new RemoteIdException();
                        case 300007:
                            throw new ParameterException();
                        case 300008:
                            throw new DeviceAlreadyActiveException();
                        case 300009:
                            throw new InvalidAccountException(R.string.error_not_match_account);
                    }
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A 401 maps to UnauthenticationException only for this one code. Other codes
                    // fall through to ErrorResponseException.
                    if (statusResponse.getErrorCode() == 200002)
                        throw new UnauthenticationException();
                }

                throw new ErrorResponseException(responseCode, responseText);
            }
        } catch (ConnectException | UnknownHostException e) {
            if (hasInternet(CloudClient.getInstance().getContext())) {
                throw new ServiceUnavailableException();
            } else {
                throw new NetworkException();
            }
        } catch (SocketTimeoutException e) {
            throw new RequestTimeoutException();
        }
    }

    /**
     * Same flow as sendRequestBytes, but with a string body. On 2xx it reads the whole body and
     * closes the stream. The returned payload's headers map holds the body under "data" plus five
     * reply headers, and any header the reply lacks maps to null. Errors are mapped the same way
     * as in sendRequestBytes.
     */
    public static StreamPayload sendRequestString(String requestMethod, String url,
                                                  String requestData, Map<String, String> formData,
                                                  Map<String, String> headers) throws Exception {
        try {
            URL urlObject = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection) urlObject.openConnection();
            httpConnection.setConnectTimeout(60000);
            httpConnection.setReadTimeout(60000);
            // Pinning works as in sendRequestBytes, and any failure becomes a bare Exception with
            // no cause.
            if (httpConnection instanceof HttpsURLConnection) {
                try {
                    SecureStorage client = SecureStorage.getInstance(CloudClient.getInstance().getContext());
                    byte[] rootCert = client.createVinClient().loadKeyBytes();
                    X509Certificate certificate = CryptoUtils.parseCertificate(rootCert);

                    final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", certificate);

                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(keyStore);

                    SSLContext sslCtx = SSLContext.getInstance("TLS");
                    sslCtx.init(null, trustManagerFactory.getTrustManagers(), null);
                    ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslCtx.getSocketFactory());
                } catch (Exception e) {
                    throw new Exception();
                }
            }
            if (requestMethod != null) {
                httpConnection.setRequestMethod(requestMethod);
            }
            // Here the form text itself becomes requestData, replacing any string the caller
            // passed in.
            if (TextUtils.equals(requestMethod, "POST") && formData != null) {
                if (headers == null) {
                    headers = new HashMap<>();
                }
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                StringBuilder sb = new StringBuilder();
                boolean first = true;
                for (String key : formData.keySet()) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append("&");
                    }
                    String value = formData.get(key);
                    String encodedName = URLEncoder.encode(key, "UTF-8");
                    sb.append(encodedName);
                    sb.append("=");
                    String encodedValue = URLEncoder.encode(value, "UTF-8");
                    sb.append(encodedValue);
                }
                requestData = sb.toString();
            }

            //add header
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    String value = headers.get(key);
                    httpConnection.addRequestProperty(key, value);
                }
            }

            if (requestData != null) {
                httpConnection.setDoOutput(true);
                OutputStream out = httpConnection.getOutputStream();
                // The body string is turned into bytes with the platform default charset.
                out.write(requestData.getBytes());
                out.flush();
                out.close();
            }
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = httpConnection.getHeaderField("Location");
                if (keepsTransportSecurity(urlObject, location)) {
                    // The retry passes the encoded form string as requestData and formData again.
                    // For POST the form is rebuilt and replaces that string.
                    return sendRequestString(requestMethod, location, requestData, formData, headers);
                }
            }
            if ((httpConnection.getResponseCode() / 100) == 2) {
                InputStream is = httpConnection.getInputStream();
                String responseData = HttpUtils.readStream(is);
                is.close();

                Map<String, String> response = new HashMap<>();
                response.put("data", responseData);
                response.put("X-HTTP-SIGNATURE", httpConnection.getHeaderField("X-HTTP-SIGNATURE"));
                response.put("X-HTTP-CERTAG", httpConnection.getHeaderField("X-HTTP-CERTAG"));
                response.put("X-HTTP-SIGALGO", httpConnection.getHeaderField("X-HTTP-SIGALGO"));
                response.put("X-HTTP-DID", httpConnection.getHeaderField("X-HTTP-DID"));
                response.put("X-HTTP-TIMESTAMP", httpConnection.getHeaderField("X-HTTP-TIMESTAMP"));

                StreamPayload payload = new StreamPayload();
                // Only headers is filled here, and the payload's stream, timestamp and session
                // fields are left unset.
                payload.headers = response;
                return payload;
            } else {
                int responseCode = httpConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new SessionExpiredException();
                }
                InputStream is = httpConnection.getErrorStream();
                String responseText = HttpUtils.readStream(is);
                StatusResponse statusResponse = null;
                try {
                    statusResponse = StatusResponse.fromJson(new JSONObject(responseText));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (statusResponse == null || statusResponse.getErrorCode() == null) {
                    throw new ErrorResponseException(responseCode, responseText);
                }
                if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    switch (statusResponse.getErrorCode()) {
                        case 100000:
                            throw new UnknownErrorException();
                        case 300004:
                            throw new InfoException();
                        case 300006:
                            throw new RemoteIdException();
                        case 300007:
                            throw new ParameterException();
                        case 300008:
                            throw new DeviceAlreadyActiveException();
                        case 300009:
                            throw new InvalidAccountException(R.string.error_not_match_account);
                    }
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (statusResponse.getErrorCode() == 200002)
                        throw new UnauthenticationException();
                }

                throw new ErrorResponseException(responseCode, responseText);
            }
        } catch (ConnectException | UnknownHostException e) {
            if (hasInternet(CloudClient.getInstance().getContext())) {
                throw new ServiceUnavailableException();
            } else {
                throw new NetworkException();
            }
        } catch (SocketTimeoutException e) {
            throw new RequestTimeoutException();
        }
    }

    /**
     * Copies the stream to its end in 1024-byte chunks and returns every byte read, so an empty
     * stream gives an empty array. The stream is not closed here.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        return baos.toByteArray();
    }

    /**
     * Returns null for a null binder. A binder in the same process gives its local VinService,
     * and any other binder is wrapped in a proxy. The descriptor must match the one the service
     * registers.
     */
    public static VinService getVinService(IBinder service) {
        if (service == null) {
            return null;
        }
        IInterface iInterface = service.queryLocalInterface("net.obritra.vinservice.IVinService");
        if ((iInterface != null) && (iInterface instanceof VinService)) {
            return (VinService) iInterface;
        }
        return new VinServiceProxy(service);
    }

    /**
     * A lighter variant for string bodies, with no form encoding and no JSON error mapping. A 2xx
     * body comes back as a string. A 403 throws SessionExpiredException, and any other non-2xx
     * reply throws ErrorResponseException with the raw error body.
     */
    public static String requestText(String requestMethod, String url,
                                     String requestData, Map<String, String> headers) throws Exception {
        try {
            URL urlObject = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection) urlObject.openConnection();
            httpConnection.setConnectTimeout(60000);
            httpConnection.setReadTimeout(60000);
            // Pinning works as in the other request methods, with the certificate from the
            // VinServiceManager client as the only trust anchor.
            if (httpConnection instanceof HttpsURLConnection) {
                try {
                    SecureStorage client = SecureStorage.getInstance(CloudClient.getInstance().getContext());
                    byte[] rootCert = client.createVinClient().loadKeyBytes();
                    X509Certificate certificate = CryptoUtils.parseCertificate(rootCert);

                    final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", certificate);

                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(keyStore);

                    SSLContext sslCtx = SSLContext.getInstance("TLS");
                    sslCtx.init(null, trustManagerFactory.getTrustManagers(), null);
                    ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslCtx.getSocketFactory());
                } catch (Exception e) {
                    throw new Exception();
                }
            }
            if (requestMethod != null) {
                httpConnection.setRequestMethod(requestMethod);
            }

            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    String value = headers.get(key);
                    httpConnection.addRequestProperty(key, value);
                }
            }

            if (requestData != null) {
                httpConnection.setDoOutput(true);
                OutputStream out = httpConnection.getOutputStream();
                out.write(requestData.getBytes());
                out.flush();
                out.close();
            }
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = httpConnection.getHeaderField("Location");
                if (keepsTransportSecurity(urlObject, location)) {
                    return requestText(requestMethod, location, requestData, headers);
                }
            }
            // The error body is never parsed here, so 401 and 500 replies get no special exception
            // types.
            if ((httpConnection.getResponseCode() / 100) == 2) {
                InputStream is = httpConnection.getInputStream();
                String responseData = HttpUtils.readStream(is);
                is.close();
                return responseData;
            } else {
                int responseCode = httpConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new SessionExpiredException();
                }
                InputStream is = httpConnection.getErrorStream();
                String responseText = HttpUtils.readStream(is);
                throw new ErrorResponseException(responseCode, responseText);
            }
        } catch (ConnectException | UnknownHostException e) {
            if (hasInternet(CloudClient.getInstance().getContext())) {
                throw new ServiceUnavailableException();
            } else {
                throw new NetworkException();
            }
        } catch (SocketTimeoutException e) {
            throw new RequestTimeoutException();
        }
    }

    /**
     * Decides whether a 301 may be followed. From an http source any location is allowed. From
     * https, only an https location is, so an https-to-http redirect returns false. A location
     * that fails to parse returns true and is left to the recursive call.
     */
    private static boolean keepsTransportSecurity(URL source, String location) {
        if (!"https".equalsIgnoreCase(source.getProtocol())) {
            return true;
        }
        try {
            return "https".equalsIgnoreCase(new URL(location).getProtocol());
        } catch (MalformedURLException e) {
            return true;
        }
    }

    /**
     * Looks the attribute up in the context's theme, following references, and returns the
     * resolved value's raw data word. An attribute the theme doesn't define returns defaultValue.
     */
    public static int resolveAttributeData(Context context, int attr, int defaultValue) {
        TypedValue typedValue = new TypedValue();
        boolean success = context.getTheme().resolveAttribute(attr, typedValue, true);
        if (success) {
            return typedValue.data;
        }
        return defaultValue;
    }

    /**
     * Any failure returns defaultValue, since the catch swallows every exception. That covers a
     * missing or empty entry, a value that isn't a decimal int such as "12a", and a missing secure
     * manager.
     */
    public static int getSecureInt(String key, int defaultValue) {
        try {
            String value = getSecureString(key, null);
            if (!TextUtils.isEmpty(value)) {
                return Integer.valueOf(value);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Decodes the stored bytes with the default charset, and a key with no stored data returns
     * defaultValue. Throws TzServiceMissingException when SecureStorage could not build its
     * manager.
     */
    public static String getSecureString(String key, String defaultValue) throws TzServiceMissingException {
        byte[] value = SecureStorage.getInstance(null).getSecureManager().readSecureData(key);
        if (value != null) {
            return new String(value);
        }
        return defaultValue;
    }

    /**
     * True only when the active network reports itself validated, not merely connected. When no
     * capabilities come back, the result is false.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Asks UserManager about the calling process's own user. The result is true while storage is
     * still unlocking as well as once it is fully unlocked.
     */
    public static boolean isUserUnlocked(Context context) {
        UserManager manager = context.getSystemService(UserManager.class);
        return manager.isUserUnlockingOrUnlocked(UserHandle.myUserId());
    }

    /**
     * Returns true when the configuration's night bits hold anything other than UI_MODE_NIGHT_NO,
     * including undefined, so a day configuration returns false. The wallpaper check runs only
     * when reading the configuration throws.
     */
    public static boolean isLightTheme(Context context) {
        int currentNightMode;
        try {
            if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                currentNightMode = 1;
            } else {
                currentNightMode = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentNightMode = -1;
        }
        // Reached only with -1 from the catch. The wallpaper's color hints are then read by
        // reflection, and the result is whether bit value 2 is set.
        if (currentNightMode != 1 && currentNightMode != 2) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                WallpaperColors wallpaperColors = wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
                if (wallpaperColors != null) {
                    Method method = wallpaperColors.getClass().getMethod("getColorHints");
                    int hints = (Integer) method.invoke(wallpaperColors);
                    return (hints & 2) != 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With -1 and no answer from the wallpaper, -1 is not 2, so the result is false.
        return currentNightMode == 2;
    }

    /**
     * A null value deletes the key's entry instead of writing, and a string is stored as
     * default-charset bytes. Returns true only when the manager returns 0.
     */
    public static boolean writeSecureData(String key, String value) throws TzServiceMissingException {
        TzSecureManager secureManager = SecureStorage.getInstance(null).getSecureManager();
        int result;
        if (value == null) {
            result = secureManager.deleteSecureDataTag(key);
        } else {
            result = secureManager.writeSecureData(key, value.getBytes());
        }
        return result == 0;
    }

    /**
     * Keeps only JsonModel and CellInfo items, in list order. Other items, nulls, and any item
     * whose conversion throws JSONException are skipped, so the array can be shorter than the
     * list.
     */
    public static <T> JSONArray toJsonArray(List<T> list) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);

            try {
                if (item instanceof JsonModel) {
                    array.put(((JsonModel) item).toJson());
                } else if (item instanceof CellInfo) {
                    CellInfo cellInfo = (CellInfo) item;
                    CellInfoJson cellInfoJson = new CellInfoJson(cellInfo);
                    array.put(cellInfoJson.toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }
}
