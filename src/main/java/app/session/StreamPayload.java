/*
 * Groups an input stream with its headers, timestamp and session id.
 */
package app.session;

import java.io.InputStream;
import java.util.Map;

public class StreamPayload {
    public InputStream stream;
    public Map<String, String> headers;
    public long timestamp;
    public String sessionId;
}
