/*
 * Exercises NetworkUtils' three request paths against two servers: DeviceHost's pinned HTTPS cloud
 * server, and a plain loopback HttpServer whose paths either pick a status and body or echo the
 * request. The plain handler records the last body and Content-Type and always sends X-HTTP-SID
 * and X-HTTP-TIMESTAMP, which sendRequestBytes exposes as the payload's session id and timestamp.
 * The tests check certificate pinning, form encoding, redirects, the mapping of HTTP statuses and
 * error codes to exceptions, and how a refused connection is classed by network state.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.exception.DeviceAlreadyActiveException;
import app.exception.ErrorResponseException;
import app.exception.InfoException;
import app.exception.InvalidAccountException;
import app.exception.NetworkException;
import app.exception.ParameterException;
import app.exception.RemoteIdException;
import app.exception.ServiceUnavailableException;
import app.exception.SessionExpiredException;
import app.exception.UnauthenticationException;
import app.exception.UnknownErrorException;
import app.http.HttpUtils;
import app.session.StreamPayload;

import com.sun.net.httpserver.HttpServer;

import net.obritra.host.CloudServer;
import net.obritra.host.DeviceHost;
import net.obritra.host.UnlockedUserShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlockedUserShadow.class)
public class NetworkUtilsTransportTest {
    private DeviceHost host;
    private HttpServer plain;
    private String lastBody;
    private String lastContentType;

    @Before
    public void setUp() throws Exception {
        host = new DeviceHost();
        // No manager is built here, so the shared CloudClient is given the context directly.
        CloudClient.getInstance().context = host.app;
        // A plain server on loopback: /code/<status>?<body> answers that status and body,
        // /moved answers 301 to the cloud server's profile of the account, anything else
        // answers what it received.
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            int status = 200;
            String body = "echo:" + lastBody;
            if (path.startsWith("/code/")) {
                status = Integer.parseInt(path.substring("/code/".length()));
                // getQuery returns the decoded query, so an encoded body comes back as its
                // original text.
                body = exchange.getRequestURI().getQuery();
            } else if (path.equals("/moved")) {
                status = 301;
                exchange.getResponseHeaders().add("Location", host.server.url() + "/api/v1/vinid/user-profile?accessToken=" + DeviceHost.TOKEN);
            }
            exchange.getResponseHeaders().add("X-HTTP-SID", "sid-1");
            exchange.getResponseHeaders().add("X-HTTP-TIMESTAMP", "1234");
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that there is no body; 0 would mean chunked, so an
            // empty body must use -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        plain.start();
    }

    @After
    public void tearDown() {
        plain.stop(0);
        host.stop();
    }

    private String plainUrl(String path) {
        return "http://127.0.0.1:" + plain.getAddress().getPort() + path;
    }

    /**
     * fail throws, so the trailing return is there only to satisfy the compiler.
     */
    private static Exception failure(Callable call) {
        try {
            call.run();
        } catch (Exception e) {
            return e;
        }
        fail("no exception");
        return null;
    }

    /**
     * Unlike Runnable, this interface lets lambdas throw checked exceptions.
     */
    interface Callable {
        void run() throws Exception;
    }

    @Test
    public void pinnedHttpsReachesTheServerOnlyWithItsCertificate() throws Exception {
        String profile = NetworkUtils.requestText("GET", host.server.url() + "/api/v1/vinid/user-profile?accessToken=" + DeviceHost.TOKEN, null, null);
        assertTrue(profile.contains("\"id\":\"" + DeviceHost.ACCOUNT_ID + "\""));

        // Only the other server's certificate is needed. Pinning the host to it must make the
        // handshake with the real server fail.
        CloudServer other = new CloudServer();
        other.stop();
        host.vinService.keyBytes = other.certificate.getEncoded();
        Exception refused = failure(() -> NetworkUtils.requestText("GET", host.server.url() + "/api/v1/vinid/user-profile", null, null));
        assertTrue(refused instanceof SSLException);
    }

    @Test
    public void postFormIsUrlEncodedAndAMoveToHttpsIsFollowed() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("a", "x y");
        form.put("b", "1&2");
        // When a form is present the byte body is not sent. Only the encoded form is echoed, with
        // the space written as + and & as %26.
        StreamPayload bytes = NetworkUtils.sendRequestBytes("POST", plainUrl("/echo"), "ignored".getBytes(), form, null);
        assertEquals("echo:a=x+y&b=1%262", HttpUtils.readStream(bytes.stream));
        assertEquals("application/x-www-form-urlencoded", lastContentType);
        assertEquals("sid-1", bytes.sessionId);
        assertEquals(1234L, bytes.timestamp);
        // A caller's text/plain Content-Type is still replaced by the form type.
        Map<String, String> textHeaders = new LinkedHashMap<>(Map.of("Content-Type", "text/plain"));
        NetworkUtils.sendRequestBytes("POST", plainUrl("/echo"), null, form, textHeaders).stream.close();
        assertEquals("application/x-www-form-urlencoded", lastContentType);

        // sendRequestString puts the response body under the data key, beside the response
        // headers. The plain server sends no signature header.
        StreamPayload text = NetworkUtils.sendRequestString("POST", plainUrl("/echo"), null, form, new LinkedHashMap<>());
        assertEquals("echo:a=x+y&b=1%262", text.headers.get("data"));
        assertEquals("1234", text.headers.get("X-HTTP-TIMESTAMP"));
        assertNull(text.headers.get("X-HTTP-SIGNATURE"));

        assertEquals("echo:raw", NetworkUtils.requestText("PUT", plainUrl("/echo"), "raw", null));
        String wide = "a".repeat(1023) + "\u1ebf";
        assertEquals(wide, NetworkUtils.requestText("GET", plainUrl("/code/200") + "?" + URLEncoder.encode(wide, StandardCharsets.UTF_8), null, null));
        // The 301 points to the HTTPS cloud server, so reaching the profile there shows that the
        // move was followed.
        assertTrue(NetworkUtils.requestText("GET", plainUrl("/moved"), null, null).contains("\"id\":\"" + DeviceHost.ACCOUNT_ID + "\""));
    }

    @Test
    public void errorStatusesBecomeTypedExceptions() {
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("403?", SessionExpiredException.class);
        expected.put("401?{\"error_code\":200002}", UnauthenticationException.class);
        expected.put("401?{\"error_code\":200001}", ErrorResponseException.class);
        expected.put("500?{\"error_code\":100000}", UnknownErrorException.class);
        expected.put("500?{\"error_code\":300004}", InfoException.class);
        expected.put("500?{\"error_code\":300006}", RemoteIdException.class);
        expected.put("500?{\"error_code\":300007}", ParameterException.class);
        expected.put("500?{\"error_code\":300008}", DeviceAlreadyActiveException.class);
        expected.put("500?{\"error_code\":300009}", InvalidAccountException.class);
        expected.put("500?{\"error_code\":1}", ErrorResponseException.class);
        expected.put("500?not-json", ErrorResponseException.class);
        for (Map.Entry<String, Class<?>> entry : expected.entrySet()) {
            // Each key is a status and a body, split at the first ?. The body travels URL-encoded
            // in the query and is echoed back.
            String[] statusAndBody = entry.getKey().split("\\?", 2);
            String url = plainUrl("/code/" + statusAndBody[0]) + "?" + URLEncoder.encode(statusAndBody[1], StandardCharsets.UTF_8);
            // sendRequestBytes and sendRequestString must map each case to the same class. 403
            // gives SessionExpiredException whatever the body is, and an unknown code or a
            // non-JSON body falls back to ErrorResponseException.
            assertSame(url, entry.getValue(), failure(() -> NetworkUtils.sendRequestBytes("GET", url, null, null, null)).getClass());
            assertSame(url, entry.getValue(), failure(() -> NetworkUtils.sendRequestString("GET", url, null, null, null)).getClass());
        }
        // requestText parses no error codes.
        assertSame(SessionExpiredException.class, failure(() -> NetworkUtils.requestText("GET", plainUrl("/code/403"), null, null)).getClass());
        ErrorResponseException error = (ErrorResponseException) failure(() -> NetworkUtils.requestText("GET", plainUrl("/code/500") + "?" + URLEncoder.encode("{\"error_code\":300007}", StandardCharsets.UTF_8), null, null));
        // requestText keeps the status and the raw body on the ErrorResponseException instead of
        // reading error_code.
        assertEquals(500, error.code);
        assertEquals("{\"error_code\":300007}", error.errorMessage);
    }

    @Test
    public void aRefusedConnectionTellsNetworkFromService() throws Exception {
        int port;
        // Binding port 0 and then closing the socket gives a port on which nothing listens, so any
        // connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + port + "/";
        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        // Capabilities without VALIDATED make the refusal a NetworkException. Once VALIDATED is
        // added, the same refusal becomes ServiceUnavailableException.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        assertSame(NetworkException.class, failure(() -> NetworkUtils.requestText("GET", closed, null, null)).getClass());

        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertSame(ServiceUnavailableException.class, failure(() -> NetworkUtils.sendRequestBytes("GET", closed, null, null, null)).getClass());
    }
}
