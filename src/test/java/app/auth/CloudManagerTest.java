/*
 * Drives CloudManager against DeviceHost's simulated cloud server and device, and checks both the
 * SDK's replies and the state left behind, on the server's record for DeviceHost.IMEI and in
 * CloudClient. Each test builds a fresh host and fetches the manager. The Result callback captures
 * outcomes on the calling thread, so the assertions can follow the calls directly. The call and
 * failure helpers separate success from error. The tests cover session setup and expiry, the four
 * pass operations, token refresh, retry budgets and the mapping of server errors.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import app.device.info.Credentials;
import app.device.info.SelvaZaRequest;
import app.device.info.StatusResponse;
import app.device.info.Timestamp;
import app.exception.InvalidAccountException;
import app.exception.InvalidSessionException;
import app.exception.InvalidVinIdException;
import app.exception.ParameterException;
import app.exception.RequestTimeoutException;
import app.exception.UnauthenticationException;
import app.exception.VinServiceNotReadyException;
import app.session.ResultCallback;
import app.session.SessionCallback;
import app.session.SessionInfo;

import net.obritra.host.CloudServer;
import net.obritra.host.DeviceHost;
import net.obritra.host.UnlockedUserShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlockedUserShadow.class)
public class CloudManagerTest {
    private DeviceHost host;
    private CloudManager manager;

    /** Keeps what the SDK reports; its calls answer on the calling thread. */
    static class Result<T> implements ResultCallback<T>, SessionCallback {
        T value;
        Throwable error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(SessionInfo sessionInfo) {
            value = (T) sessionInfo;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new DeviceHost();
        manager = CloudClientApi.getInstance(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static SelvaZaRequest request(String pass, String oldPass, String email) {
        SelvaZaRequest request = new SelvaZaRequest();
        request.selvaZaPass = pass;
        request.oldPass = oldPass;
        request.email = email;
        return request;
    }

    private Result<StatusResponse> send(String method, SelvaZaRequest request) {
        Result<StatusResponse> result = new Result<>();
        // Any name other than delete, query or submit goes to updateData.
        switch (method) {
            case "delete": manager.deleteData(request, result); break;
            case "query": manager.queryData(request, result); break;
            case "submit": manager.submitData(request, result); break;
            default: manager.updateData(request, result); break;
        }
        return result;
    }

    private StatusResponse call(String method, SelvaZaRequest request) {
        Result<StatusResponse> result = send(method, request);
        // Wraps an SDK error in AssertionError so that the test fails with the cause attached.
        if (result.error != null) throw new AssertionError(result.error);
        return result.value;
    }

    private Throwable failure(String method, SelvaZaRequest request) {
        Result<StatusResponse> result = send(method, request);
        // A failure must leave no value behind; the error itself is handed back for the caller to
        // check.
        assertNull(result.value);
        return result.error;
    }

    private CloudServer.Device device() {
        // The server's record of the host's device, which the tests read directly and preset
        // directly.
        return host.server.devices.get(DeviceHost.IMEI);
    }

    @Test
    public void fetchConfigOpensAVerifiedSessionAndCachesIt() {
        Result<SessionInfo> result = new Result<>();
        long before = System.currentTimeMillis();
        manager.fetchConfig(result);

        SessionInfo session = result.value;
        assertNull(result.error);
        assertNotNull(session.sessionId);
        // The session's expiry is its start time plus the server's sessionDuration. It becomes the
        // default session because it is the last one cached.
        assertTrue(session.initTime >= before);
        assertEquals(session.initTime + host.server.sessionDuration, (long) session.expireTime);
        assertSame(session, CloudClient.getInstance().getDefaultSession());
        assertEquals(host.server.url(), CloudClient.getInstance().cloudSessionClient.baseUrl);
    }

    @Test
    public void aDeviceCertificateAnsweredBeforeTheWaitIsNotLost() {
        // With no delay, the certificate answer arrives before the manager starts waiting.
        // Finishing within 30 s shows that the answer was taken up rather than the full wait sat
        // out.
        host.vinService.callbackDelayMillis = 0;
        Result<SessionInfo> result = new Result<>();
        long before = System.currentTimeMillis();
        manager.fetchConfig(result);
        assertNotNull(result.value);
        assertTrue(System.currentTimeMillis() - before < 30000);
    }

    @Test
    public void deleteDataSetsThePassWithTheAccount() {
        // This call reports status 1, while the clear and recover calls below report 0. Setting
        // the first pass also stores the account's token and id in CloudClient.
        assertEquals(1, (int) call("delete", request("1234", null, DeviceHost.EMAIL)).status);
        assertEquals("1234", device().pass);
        assertEquals(DeviceHost.EMAIL, device().email);
        assertEquals(DeviceHost.TOKEN, CloudClient.getInstance().getToken());
        assertEquals(DeviceHost.ACCOUNT_ID, CloudClient.getInstance().getAccountId());
    }

    @Test
    public void queryDataChangesThePass() {
        // The pass is preset on the server so that the change has a matching old pass.
        device().pass = "1234";
        assertEquals(1, (int) call("query", request("5678", "1234", null)).status);
        assertEquals("5678", device().pass);
    }

    @Test
    public void submitDataClearsThePass() {
        device().pass = "1234";
        assertEquals(0, (int) call("submit", request("1234", null, null)).status);
        assertNull(device().pass);
    }

    @Test
    public void updateDataRecoversThePassWithTheAccountEmail() {
        device().pass = "1234";
        device().email = DeviceHost.EMAIL;
        assertEquals(0, (int) call("update", request(null, null, DeviceHost.EMAIL)).status);
        assertNull(device().pass);
    }

    @Test
    public void performRequestReportsTheLockCompleted() {
        Timestamp timestamp = new Timestamp();
        Result<StatusResponse> completed = new Result<>();
        // The call fills in the Timestamp, and the server records that same value as completedAt.
        manager.performRequest(timestamp, completed);
        assertNull(completed.error);
        assertEquals("simLockCompleted", completed.value.message);
        assertNotNull(timestamp.timestamp);
        assertEquals(timestamp.timestamp, device().completedAt);
    }

    @Test
    public void fetchAccountReadsTheAccountAndInvalidatesTheTokenWhenAsked() {
        AccountManager accounts = AccountManager.get(host.app);
        accounts.setAuthToken(host.account, DeviceHost.ACCOUNT_TYPE, "old-token");
        CloudClient.getInstance().token = "old-token";
        Result<Credentials> result = new Result<>();

        // With false, the stored token is left in AccountManager.
        manager.fetchAccount(result, false);
        assertEquals("old-token", accounts.peekAuthToken(host.account, DeviceHost.ACCOUNT_TYPE));
        // The token is set back so that the manager again holds old-token when the second call
        // asks for invalidation. Afterwards AccountManager has no token and the fresh
        // DeviceHost.TOKEN is stored.
        CloudClient.getInstance().token = "old-token";
        manager.fetchAccount(result, true);

        assertNull(accounts.peekAuthToken(host.account, DeviceHost.ACCOUNT_TYPE));
        assertEquals(DeviceHost.ACCOUNT_ID, result.value.userId);
        assertEquals(DeviceHost.ACCOUNT_NAME, result.value.username);
        assertEquals(DeviceHost.TOKEN, result.value.token);
        assertEquals(DeviceHost.TOKEN, CloudClient.getInstance().getToken());
        assertTrue(manager.isSupported(host.app));
    }

    @Test
    public void fetchAccountAndIsSupportedWithoutAnAccount() {
        // Without the account, fetchAccount reports InvalidVinIdException and isSupported answers
        // false.
        AccountManager.get(host.app).removeAccountExplicitly(host.account);
        Result<Credentials> result = new Result<>();
        manager.fetchAccount(result, false);
        assertTrue(result.error instanceof InvalidVinIdException);
        assertFalse(manager.isSupported(host.app));
    }

    @Test
    public void entryPointsRefuseWhenTheVinServiceIsNotReady() {
        host.vinService.enabled = false;
        assertTrue(failure("delete", request("1", null, null)) instanceof VinServiceNotReadyException);
        assertTrue(failure("submit", request("1", null, null)) instanceof VinServiceNotReadyException);
    }

    @Test
    public void nullRequestsAreRefusedWithTheParameterText() {
        assertEquals("Invalid parameter: SelvaZa", failure("query", null).getMessage());
        assertEquals("Invalid parameter: SelvaZa", failure("submit", null).getMessage());
        Result<StatusResponse> result = new Result<>();
        manager.performRequest(null, result);
        assertEquals("Invalid parameter: Param", result.error.getMessage());
    }

    @Test
    public void anExpiredSessionIsReplacedBeforeTheCall() {
        call("delete", request("1234", null, DeviceHost.EMAIL));
        SessionInfo first = CloudClient.getInstance().getDefaultSession();
        // Setting the expiry to now makes the cached session count as expired, so the next call
        // must open a new session with a different id.
        first.expireTime = System.currentTimeMillis();

        call("query", request("5678", "1234", null));
        assertNotEquals(first.sessionId, CloudClient.getInstance().getDefaultSession().sessionId);
    }

    @Test
    public void aDroppedSessionIsRemovedAndTheCallRetriedOnce() {
        call("delete", request("1234", null, DeviceHost.EMAIL));
        SessionInfo first = CloudClient.getInstance().getDefaultSession();
        // The server forgets its sessions, so the next call is refused. The manager removes the
        // stale session, opens another one and retries once, which leaves the budget at 1 while
        // the pass still changes.
        host.server.dropSessions();

        SelvaZaRequest change = request("5678", "1234", null);
        call("query", change);
        assertEquals("5678", device().pass);
        assertEquals(1, change.retryBudget);
        assertNull(CloudClient.getInstance().getSession(first.sessionId));
    }

    @Test
    public void aSpentRetryBudgetEndsInATimeoutAndIsReset() {
        call("delete", request("1234", null, DeviceHost.EMAIL));
        host.server.dropSessions();
        SelvaZaRequest clear = request("1234", null, null);
        // With no retries left, the refused call ends in RequestTimeoutException. The budget is
        // reset to 2 for later use, and the pass is never cleared.
        clear.retryBudget = 0;

        assertTrue(failure("submit", clear) instanceof RequestTimeoutException);
        assertEquals(2, clear.retryBudget);
        assertEquals("1234", device().pass);
    }

    @Test
    public void aRefusedTokenIsRefreshedUntilThePollBudgetIsSpent() {
        // Every token the provider hands out is unknown to the server, so each refresh fails again
        // until pollBudget runs out. The budget is then back at 2, and no pass was ever set.
        host.tokenProvider.token = "unknown-token";
        SelvaZaRequest set = request("1234", null, DeviceHost.EMAIL);

        Throwable error = failure("delete", set);
        assertTrue(error instanceof UnauthenticationException);
        assertEquals("Failed to refresh the token", error.getMessage());
        assertEquals(2, set.pollBudget);
        assertNull(device().pass);
    }

    @Test
    public void serverErrorCodesBecomeTypedExceptions() {
        call("delete", request("1234", null, DeviceHost.EMAIL));
        // An old pass of 0000 does not match 1234, which gives ParameterException. Recovering with
        // an email that is not on the account gives InvalidAccountException. Neither call changes
        // the pass.
        assertTrue(failure("query", request("5678", "0000", null)) instanceof ParameterException);
        assertTrue(failure("update", request(null, null, "other@example.com")) instanceof InvalidAccountException);
        assertEquals("1234", device().pass);
    }

    @Test
    public void aReplySignatureThatDoesNotVerifyRefusesTheSession() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The server now signs with a fresh, unrelated RSA key, so the reply signature cannot
        // verify and no session is cached.
        host.server.signingKey = generator.generateKeyPair().getPrivate();

        Throwable error = failure("delete", request("1234", null, DeviceHost.EMAIL));
        assertTrue(error instanceof InvalidSessionException);
        assertEquals("Failed to verify the signature", error.getMessage());
        assertNull(CloudClient.getInstance().getDefaultSession());
    }
}
