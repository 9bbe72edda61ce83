/*
 * Checks the account sync that CloudManager runs through FindMyPhoneEmailTask and
 * AccountLookupTask; it ends with the account id and name written into the host's TEE as id,name.
 * Work that a task hands to the manager's pool is awaited by shutting the pool down, and outcome
 * records whether the shared callback last saw success or an error. The cases cover a cached
 * email, a missing one fetched from the profile, an unconfirmed one, bad or missing tokens and
 * accounts, and a locked user.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.os.UserManager;

import app.session.ResultCallback;

import net.obritra.host.DeviceHost;
import net.obritra.host.UnlockedUserShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlockedUserShadow.class)
public class FindMyPhoneTest {
    private DeviceHost host;
    private CloudManager manager;
    private AccountManager accounts;
    /**
     * A one-slot array lets the anonymous callback record its outcome through a final field.
     */
    private final String[] outcome = new String[1];
    private final ResultCallback<Object> callback = new ResultCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            outcome[0] = "success";
        }

        @Override
        public void onError(Throwable error) {
            outcome[0] = "error";
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new DeviceHost();
        manager = CloudClientApi.getInstance(host.app);
        accounts = AccountManager.get(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Runs the task, then waits for what it handed to the manager's pool. */
    private String runTask() throws Exception {
        new FindMyPhoneEmailTask(manager, host.app, callback).run();
        // Shutting the pool down lets awaitTermination return once the queued work ends. The pool
        // then accepts nothing more, so a test can call runTask only once.
        manager.executor.shutdown();
        assertTrue(manager.executor.awaitTermination(10, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void syncWritesTheAccountIntoTheTee() throws Exception {
        manager.syncFindMyPhoneEmail(host.app);
        manager.executor.shutdown();
        assertTrue(manager.executor.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(DeviceHost.ACCOUNT_ID + "," + DeviceHost.ACCOUNT_NAME, host.tee.ReadAccountData());
        assertEquals(DeviceHost.ACCOUNT_ID, CloudClient.getInstance().getAccountId());
        assertEquals(DeviceHost.IMEI, CloudClient.getInstance().deviceId);
    }

    @Test
    public void aCachedEmailIsSyncedStraightAway() throws Exception {
        assertEquals("success", runTask());
        assertEquals(DeviceHost.ACCOUNT_ID + "," + DeviceHost.ACCOUNT_NAME, host.tee.ReadAccountData());
    }

    @Test
    public void aMissingEmailIsFetchedFromTheProfileStoredAndSynced() throws Exception {
        // An empty stored email makes the task fetch the email from the profile, store it and then
        // sync.
        accounts.setUserData(host.account, "findMyPhoneEmail", "");
        assertEquals("success", runTask());
        assertEquals(DeviceHost.EMAIL, accounts.getUserData(host.account, "findMyPhoneEmail"));
        assertEquals(DeviceHost.ACCOUNT_ID + "," + DeviceHost.ACCOUNT_NAME, host.tee.ReadAccountData());
    }

    @Test
    public void anUnconfirmedEmailIsStoredEmptyAndReported() throws Exception {
        accounts.setUserData(host.account, "findMyPhoneEmail", null);
        // Re-adding the account as unconfirmed means the profile email is not taken up. The task
        // stores an empty email, leaves the TEE empty and reports an error.
        host.server.addAccount(DeviceHost.ACCOUNT_ID, DeviceHost.TOKEN, false, DeviceHost.EMAIL);
        assertEquals("error", runTask());
        assertEquals("", accounts.getUserData(host.account, "findMyPhoneEmail"));
        assertEquals("", host.tee.ReadAccountData());
    }

    @Test
    public void noAccountNoTokenOrAnUnknownTokenIsReported() throws Exception {
        accounts.setUserData(host.account, "findMyPhoneEmail", "");
        host.tokenProvider.token = "unknown-token";
        assertEquals("error", runTask());
        assertEquals("", accounts.getUserData(host.account, "findMyPhoneEmail"));

        // The pool is already shut down after runTask, so these two runs are checked straight
        // after run(); their errors arrive on the calling thread.
        outcome[0] = null;
        host.tokenProvider.token = null;
        new FindMyPhoneEmailTask(manager, host.app, callback).run();
        assertEquals("error", outcome[0]);

        outcome[0] = null;
        accounts.removeAccountExplicitly(host.account);
        new FindMyPhoneEmailTask(manager, host.app, callback).run();
        assertEquals("error", outcome[0]);
    }

    @Test
    public void aLockedUserSyncsNothingAndKeepsStoredData() throws Exception {
        host.tee.WriteAccountData("7,earlier");
        // While the user is locked, the lookup leaves the TEE data untouched and sets no account
        // id. Once the user is unlocked, saveAccountData with an empty string overwrites the
        // stored data.
        shadowOf(host.app.getSystemService(UserManager.class)).setUserUnlocked(false);
        new AccountLookupTask(manager, host.app, Boolean.TRUE).run();
        assertEquals("7,earlier", host.tee.ReadAccountData());
        assertNull(CloudClient.getInstance().getAccountId());

        shadowOf(host.app.getSystemService(UserManager.class)).setUserUnlocked(true);
        manager.saveAccountData("");
        assertEquals("", host.tee.ReadAccountData());
    }
}
