/*
 * Wraps calls to a cloud device service: four password endpoints and a completion call, plus a
 * signed session handshake, along with scrollbar and input-hint helpers for Android views. The
 * four password methods and selvaZaCompleted each take one timestamp, build the base headers from
 * it with HttpUtils, add account headers from the CloudClient singleton, and pass the same
 * timestamp and session id to the session client's request. initSession signs the encoded session
 * JSON with a device certificate key, posts it through NetworkUtils, checks the server's signature
 * on the reply headers, and decodes the returned session. The three compute methods give scrollbar
 * offset, extent and range for a RecyclerView, all in item counts or all in pixels depending on
 * smoothScrollbarEnabled. applyHintText fills a missing editor hint from an ancestor view.
 */
package app.selvaza.api;

import app.auth.CloudClient;
import app.auth.CloudSessionClient;
import app.auth.NetworkUtils;
import app.auth.SecureStorage;
import app.crypto.CryptoUtils;
import app.device.info.SelvaZaRequest;
import app.device.info.StatusResponse;
import app.device.info.Timestamp;
import app.exception.InvalidSessionException;
import app.exception.SignWithCertException;
import app.http.HttpUtils;
import app.session.SessionInfo;
import app.ui.animation.HintProvider;
import app.ui.animation.ScrollHelper;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.obritra.vlocksim.R;
import net.obritra.vtzservice.TzSecureManager;
import net.obritra.vtzservice.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields; all network state is read from the CloudClient singleton
 * when each call runs.
 */
public final class SelvaZaApi {
    public static StatusResponse changeSelvaZaPass(String sessionId, SelvaZaRequest selvaZaRequest) throws Exception {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        // Copies the built headers into a new HashMap, so the puts below change only this
        // request's headers.
        HashMap<String, String> headers = new HashMap<>(HttpUtils.buildHeaders(sessionId, timeInMillis));
        String accountId = CloudClient.getInstance().getAccountId();
        // TextUtils.isEmpty treats null and "" alike, so the UID header is left out when no
        // account id is set.
        if (!TextUtils.isEmpty(accountId)) {
            headers.put("X-HTTP-UID", accountId);
        }
        HashMap<String, String> formData = new HashMap<>();
        // The form carries an empty "data" entry here, unlike initSession, which puts the encoded
        // session JSON in it; the request object goes as its own argument.
        formData.put("data", "");
        return CloudClient.getInstance().cloudSessionClient.request("POST", resolveUrl("/api/v1/device/changeSimLockPass"), selvaZaRequest, StatusResponse.class, formData, headers, sessionId, timeInMillis);
    }

    /**
     * Sends only the base headers, with no token or UID header.
     */
    public static StatusResponse clearSelvaZaPass(String sessionId, SelvaZaRequest selvaZaRequest) throws Exception {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        HashMap<String, String> headers = new HashMap<>(HttpUtils.buildHeaders(sessionId, timeInMillis));
        HashMap<String, String> formData = new HashMap<>();
        formData.put("data", "");
        return CloudClient.getInstance().cloudSessionClient.request("POST", resolveUrl("/api/v1/device/clearSimLockPass"), selvaZaRequest, StatusResponse.class, formData, headers, sessionId, timeInMillis);
    }

    /**
     * Adds both the token and the account id headers when each is non-empty; either may be left
     * out on its own.
     */
    public static StatusResponse recoverSelvaZaPass(String sessionId, SelvaZaRequest selvaZaRequest) throws Exception {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        HashMap<String, String> headers = new HashMap<>(HttpUtils.buildHeaders(sessionId, timeInMillis));
        String token = CloudClient.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("X-HTTP-TOKEN", token);
        }
        String accountId = CloudClient.getInstance().getAccountId();
        if (!TextUtils.isEmpty(accountId)) {
            headers.put("X-HTTP-UID", accountId);
        }
        HashMap<String, String> formData = new HashMap<>();
        formData.put("data", "");
        return CloudClient.getInstance().cloudSessionClient.request("POST", resolveUrl("/api/v1/device/recoverSimLockPass"), selvaZaRequest, StatusResponse.class, formData, headers, sessionId, timeInMillis);
    }

    /**
     * Anything starting with "http", including "https", is returned unchanged. A path such as
     * "/api/v1/device/selvaZaPass" is appended to the session client's baseUrl.
     */
    public static String resolveUrl(String path) {
        if (path.startsWith("http")) {
            return path;
        }
        StringBuilder stringBuilder = new StringBuilder();
        CloudSessionClient cloudSessionClient = CloudClient.getInstance().cloudSessionClient;
        stringBuilder.append(cloudSessionClient == null ? null : cloudSessionClient.baseUrl);
        stringBuilder.append(path);
        return stringBuilder.toString();
    }

    /**
     * Must succeed before the other calls that take a session id; the steps run in order: sign,
     * send, check reply headers, verify signature, parse, stamp initTime.
     */
    public static SessionInfo initSession(SessionInfo sessionInfo) throws Exception {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        // This one algorithm name both picks the signing scheme and is sent in X-HTTP-SIGALGO.
        String sha256WithRSA = Utils.SigningAlgorithm.SHA256withRSA.toString();
        TzSecureManager secureManager = SecureStorage.getInstance(CloudClient.getInstance().getContext()).getSecureManager();
        // Sign the encoded request body plus timestamp with the device certificate key
        byte[] sha256 = CryptoUtils.sha256((Base64.encodeToString(sessionInfo.toJsonString().getBytes(), Base64.NO_WRAP) + timeInMillis).getBytes());
        // The hash is run through hashMacWithDeviceKey first, and element 0 of its result is what
        // gets signed with the key named by the tag, which also goes out in X-HTTP-CERTAG.
        byte[] signWithCertPrivateKey = secureManager.signWithCertPrivateKey("VinServiceCertTag", sha256WithRSA, secureManager.hashMacWithDeviceKey("SHA256".getBytes(), sha256)[0]);
        // A null signature stops the call before anything is sent.
        if (signWithCertPrivateKey == null) {
            throw new SignWithCertException();
        }
        String signature = Base64.encodeToString(signWithCertPrivateKey, Base64.NO_WRAP);
        String deviceId = CloudClient.getInstance().getSessionStore().getDeviceId();
        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(signature)) {
            headers.put("X-HTTP-SIGNATURE", signature);
        }
        if (!TextUtils.isEmpty("VinServiceCertTag")) {
            headers.put("X-HTTP-CERTAG", "VinServiceCertTag");
        }
        if (!TextUtils.isEmpty(sha256WithRSA)) {
            headers.put("X-HTTP-SIGALGO", sha256WithRSA);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put("X-HTTP-DID", deviceId);
        }
        // Always sent; it is the same value appended to the encoded body before hashing, so the
        // signed content can be rebuilt from the data field and this header.
        headers.put("X-HTTP-TIMESTAMP", String.valueOf(timeInMillis));
        String deviceModel = Build.MODEL;
        if (!TextUtils.isEmpty(deviceModel)) {
            headers.put("X-HTTP-DEVICE-MODEL", deviceModel);
        }
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        if (!TextUtils.isEmpty(androidVersion)) {
            headers.put("X-HTTP-ANDROID-VERSION", androidVersion);
        }
        String fwVersion = Build.DISPLAY;
        if (!TextUtils.isEmpty(fwVersion)) {
            headers.put("X-HTTP-FW-VERSION", fwVersion);
        }
        if (!TextUtils.isEmpty("1.0.1")) {
            headers.put("X-HTTP-APP-VERSION", "1.0.1");
        }
        HashMap<String, String> formData = new HashMap<>();
        // Holds the same Base64 NO_WRAP text that was hashed for the signature.
        formData.put("data", Base64.encodeToString(sessionInfo.toJsonString().getBytes(), Base64.NO_WRAP));
        CloudSessionClient cloudSessionClient = CloudClient.getInstance().cloudSessionClient;
        String url = resolveUrl("/api/v2/session/init_session");
        String body = sessionInfo.toJsonString();
        // Throws NullPointerException when there is no session client, even though the request
        // itself goes through NetworkUtils.
        Objects.requireNonNull(cloudSessionClient);
        // Only the headers map of the reply is read; the session data arrives in its "data" entry.
        Map<String, String> reply = NetworkUtils.sendRequestString("POST", url, body, formData, headers).headers;
        String data = reply.get("data");
        String replySignature = reply.get("X-HTTP-SIGNATURE");
        String certTag = reply.get("X-HTTP-CERTAG");
        String signatureAlgorithm = reply.get("X-HTTP-SIGALGO");
        String replyTimestamp = reply.get("X-HTTP-TIMESTAMP");
        // These stored certificate bytes are parsed as X.509 to get the public key that checks the
        // reply.
        byte[] certificate = SecureStorage.getInstance(CloudClient.getInstance().getContext()).createVinClient().loadKeyBytes();
        SessionInfo remote = null;
        X509Certificate x509Certificate = null;
        try {
            x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
        } catch (Exception e) {
            // an unreadable certificate stays null and is rejected below
        }
        // A missing header or unparsable certificate gives the plain InvalidSessionException,
        // before any crypto runs.
        if (TextUtils.isEmpty(certTag) || TextUtils.isEmpty(signatureAlgorithm) || TextUtils.isEmpty(data) || TextUtils.isEmpty(replySignature) || TextUtils.isEmpty(replyTimestamp) || x509Certificate == null) {
            throw new InvalidSessionException();
        }
        // Verify the server's signature over the response data and timestamp
        PublicKey publicKey = x509Certificate.getPublicKey();
        byte[] signatureBytes = Base64.decode(replySignature, Base64.NO_WRAP);
        // Mirrors the signing step: SHA-256 of data plus reply timestamp, then the device-key hash
        // MAC, element 0, is what the signature must cover.
        byte[] replyHash = CryptoUtils.sha256((data + replyTimestamp).getBytes());
        byte[] hashMac = secureManager.hashMacWithDeviceKey("SHA256".getBytes(), replyHash)[0];
        // The algorithm comes from the reply header, so an unknown name makes
        // Signature.getInstance throw NoSuchAlgorithmException out of this method.
        Signature verifier = Signature.getInstance(signatureAlgorithm);
        verifier.initVerify(publicKey);
        verifier.update(hashMac);
        if (!verifier.verify(signatureBytes)) {
            throw new InvalidSessionException(R.string.error_verify_signature_failed);
        }
        // A JSONException leaves remote null, which becomes a parse error below.
        String json = new String(Base64.decode(data, Base64.NO_WRAP));
        try {
            remote = SessionInfo.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Catches both a JSONException and a null from fromJson.
        if (remote == null) {
            throw new InvalidSessionException(R.string.error_failed_to_parse_json);
        }
        // Records the local send time, not the reply's X-HTTP-TIMESTAMP.
        remote.initTime = timeInMillis;
        return remote;
    }

    /**
     * Writes the current time into the caller's Timestamp object before sending it, so the caller
     * sees that field changed afterwards.
     */
    public static StatusResponse selvaZaCompleted(String sessionId, Timestamp timestamp) throws Exception {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        HashMap<String, String> headers = new HashMap<>(HttpUtils.buildHeaders(sessionId, timeInMillis));
        String accountId = CloudClient.getInstance().getAccountId();
        if (!TextUtils.isEmpty(accountId)) {
            headers.put("X-HTTP-UID", accountId);
        }
        // The same millisecond value goes into the body and into the headers built above.
        timestamp.timestamp = String.valueOf(timeInMillis);
        HashMap<String, String> formData = new HashMap<>();
        formData.put("data", "");
        return CloudClient.getInstance().cloudSessionClient.request("POST", resolveUrl("/api/v1/device/simLockCompleted"), timestamp, StatusResponse.class, formData, headers, sessionId, timeInMillis);
    }

    /**
     * Sends both token and account id when present, like recoverSelvaZaPass.
     */
    public static StatusResponse submitSelvaZaPass(String sessionId, SelvaZaRequest selvaZaRequest) throws Exception {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        HashMap<String, String> headers = new HashMap<>(HttpUtils.buildHeaders(sessionId, timeInMillis));
        String token = CloudClient.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("X-HTTP-TOKEN", token);
        }
        String accountId = CloudClient.getInstance().getAccountId();
        if (!TextUtils.isEmpty(accountId)) {
            headers.put("X-HTTP-UID", accountId);
        }
        HashMap<String, String> formData = new HashMap<>();
        formData.put("data", "");
        // Sent to the simLockPass endpoint; the other three password calls use the change, clear
        // and recover paths.
        return CloudClient.getInstance().cloudSessionClient.request("POST", resolveUrl("/api/v1/device/simLockPass"), selvaZaRequest, StatusResponse.class, formData, headers, sessionId, timeInMillis);
    }

    /**
     * Returns 0 when the child or item count is 0 or either child is null. Without
     * smoothScrollbarEnabled the count is inclusive: positions 3 and 7 give 5. With it, it is the
     * pixel span from startChild's start to endChild's end, capped at getTotalSpace().
     */
    public static int computeRangeExtent(RecyclerView.State state, ScrollHelper scrollHelper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        // Any empty layout, empty adapter or missing edge child gives 0 instead of a position or
        // pixel value.
        if (!(layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null)) {
            if (!smoothScrollbarEnabled) {
                return (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1);
            }
            // The cap applies when the visible span is larger than the space, e.g. decoratedEnd
            // 500 minus decoratedStart -20 is 520, cut to a total space of 400.
            return Math.min(scrollHelper.getTotalSpace(), scrollHelper.getDecoratedEnd(endChild) - scrollHelper.getDecoratedStart(startChild));
        }
        return 0;
    }

    /**
     * With reverseLayout the offset counts from the far end: an item count of 20 and a larger
     * position of 17 give 2. Both branches clamp at 0.
     */
    public static int computeScrollOffset(RecyclerView.State state, ScrollHelper scrollHelper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        int offset = 0;
        // A null endChild also ends in 0, through the fall-through return below.
        if (!(layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null)) {
            if (endChild != null) {
                // In normal order the offset is the smaller position, e.g. positions 3 and 7 give
                // 3.
                offset = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
                int max = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
                if (reverseLayout) {
                    offset = Math.max(0, (state.getItemCount() - max) - 1);
                } else {
                    // The clamp keeps a negative position such as RecyclerView.NO_POSITION (-1)
                    // from giving a negative offset.
                    offset = Math.max(0, offset);
                }
                if (smoothScrollbarEnabled) {
                    // Converts the item offset to pixels using the average span per item. A 300px
                    // span over 5 items is 60 each, so offset 2 gives 120. Adding
                    // startAfterPadding minus decoratedStart(startChild), e.g. 0 - (-20), gives 140.
                    offset = Math.round(offset * ((float) Math.abs(scrollHelper.getDecoratedEnd(endChild) - scrollHelper.getDecoratedStart(startChild)) / (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1)) + (scrollHelper.getStartAfterPadding() - scrollHelper.getDecoratedStart(startChild)));
                }
                return offset;
            }
        }
        return 0;
    }

    /**
     * Pairs with the other two compute methods: without smoothScrollbarEnabled the range is the
     * item count, matching their item units; with it, all three are in pixels.
     */
    public static int computeScrollRange(RecyclerView.State state, ScrollHelper scrollHelper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (!(layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null)) {
            if (!smoothScrollbarEnabled) {
                // E.g. 20 items give a range of 20, against an inclusive extent such as 5 from
                // computeRangeExtent.
                return state.getItemCount();
            }
            // The average span per item is scaled by the item count: 300px over 5 items with 20
            // items gives 1200. The cast truncates the fraction.
            return (int) ((float) (scrollHelper.getDecoratedEnd(endChild) - scrollHelper.getDecoratedStart(startChild)) / (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1) * state.getItemCount());
        }
        return 0;
    }

    /**
     * Acts only when there is a connection and the editor has no hint yet; the same connection is
     * returned either way, so the result passes straight through.
     */
    public static InputConnection applyHintText(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        if (!(inputConnection == null || editorInfo.hintText != null)) {
            // Take the hint from the nearest ancestor that provides one
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof HintProvider) {
                    // The first HintProvider found ends the search, and its hint is used even if
                    // it is null.
                    editorInfo.hintText = ((HintProvider) parent).getHint();
                    break;
                }
            }
        }
        return inputConnection;
    }
}
