/*
 * Starts the SIM-lock listener service in a Robolectric host, checks that it went to the
 * foreground, then walks the SDK through setting a pass, changing it, a failed change and a
 * completion report before syncing the account into the TEE. Each callback prints one line as it
 * answers, so the output follows the order of the calls. The shared manager's pool is shut down
 * and awaited before the TEE is read, and the host's servers are stopped last.
 */
package net.obritra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import app.auth.CloudClientApi;
import app.auth.CloudManager;
import app.device.info.SelvaZaRequest;
import app.device.info.StatusResponse;
import app.device.info.Timestamp;
import app.session.ResultCallback;

import net.obritra.host.DeviceHost;
import net.obritra.host.UnlockedUserShadow;
import net.obritra.vlocksim.selvaza.SelvaZaListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The start: in the Robolectric host, with the device and servers of DeviceHost, it starts the
 * SIM-lock service and drives the SDK as a caller does. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlockedUserShadow.class)
public class Example {

    /**
     * Both outcomes only print a line tagged with the step, so a failing step does not stop the
     * run from going on to the next one.
     */
    static ResultCallback<StatusResponse> print(String step) {
        return new ResultCallback<StatusResponse>() {
            @Override
            public void onSuccess(StatusResponse result) {
                System.out.println(step + ": " + result.toJsonString());
            }

            @Override
            public void onError(Throwable error) {
                System.out.println(step + ": " + error.getClass().getSimpleName() + " (" + error.getMessage() + ")");
            }
        };
    }

    static SelvaZaRequest request(String pass, String oldPass, String email) {
        SelvaZaRequest request = new SelvaZaRequest();
        request.selvaZaPass = pass;
        request.oldPass = oldPass;
        request.email = email;
        return request;
    }

    @Test
    public void run() throws Exception {
        DeviceHost host = new DeviceHost();
        System.out.println("cloud server: " + host.server.url());

        // create() and then startCommand with flags 0 and start id 1 run the service's start path;
        // if that path has not put the service in the foreground, notification is null and the
        // next statement throws.
        SelvaZaListenerService service = Robolectric.buildService(SelvaZaListenerService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("service in foreground: notification " + shadowOf(service).getLastForegroundNotificationId()
                + " \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" on channel " + notification.getChannelId());

        CloudManager sdk = CloudClientApi.getInstance(host.app);
        sdk.deleteData(request("1234", null, DeviceHost.EMAIL), print("set pass 1234"));
        sdk.queryData(request("5678", "1234", null), print("change pass to 5678"));
        // The old pass 0000 does not match the 5678 set one step earlier, so this step is expected
        // to print an error.
        sdk.queryData(request("9999", "0000", null), print("change pass with a wrong old pass"));
        sdk.performRequest(new Timestamp(), print("report SIM lock completed"));

        sdk.syncFindMyPhoneEmail(host.app);
        // syncFindMyPhoneEmail hands its work to the manager's pool. Shutting the pool down and
        // waiting up to 10 s lets that work finish before the TEE is read, and after this the pool
        // accepts no new work.
        sdk.executor.shutdown();
        sdk.executor.awaitTermination(10, TimeUnit.SECONDS);
        System.out.println("TEE account data: " + host.tee.ReadAccountData());
        host.stop();
    }
}
