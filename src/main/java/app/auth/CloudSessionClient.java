/*
 * Keeps sessions in a synchronized, insertion-ordered map that CloudClient searches. Sends one
 * encrypted request per call through NetworkUtils, using keys from the process-wide SessionCrypto.
 */
package app.auth;

import app.http.HttpUtils;
import app.session.SessionCrypto;
import app.session.SessionInfo;
import app.session.StreamPayload;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Session cache bound to one host, and the encrypted request over a cached session. The body
 * travels as form field "data", encrypted with the key of the request's session id and
 * timestamp; the reply is decrypted with the key of the session id and timestamp it carries.
 */
public class CloudSessionClient {
    public final String baseUrl;
    /**
     * Sessions by id, in the order they were cached.
     */
    public final Map<String, SessionInfo> sessions = Collections.synchronizedMap(new LinkedHashMap<String, SessionInfo>());

    public CloudSessionClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void cacheSession(SessionInfo sessionInfo) {
        sessions.put(sessionInfo.sessionId, sessionInfo);
    }

    public <T> T request(String method, String url, Object body, Class<T> cls, Map<String, String> formData,
                         Map<String, String> headers, String sessionId, long timestamp) throws Exception {
        SessionCrypto sessionStore = CloudClient.getInstance().getSessionStore();
        byte[] key = sessionStore.deriveSessionKey(sessionId, timestamp);
        // formData must be non-null and writable. Any entry already named data is replaced, and
        // the encrypted bytes are turned into text with the platform's default charset.
        formData.put("data", new String(HttpUtils.encryptBody(body, key)));
        StreamPayload reply = NetworkUtils.sendRequestBytes(method, url, null, formData, headers);
        // The reply stream is closed even when decoding throws. A failure inside sendRequestBytes
        // leaves no stream to close and propagates unchanged.
        try {
            byte[] replyKey = sessionStore.deriveSessionKey(reply.sessionId, reply.timestamp);
            return HttpUtils.decodeResponse(reply.stream, cls, replyKey);
        } finally {
            reply.stream.close();
        }
    }
}
