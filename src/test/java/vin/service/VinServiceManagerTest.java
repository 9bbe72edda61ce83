/*
 * Robolectric tests of VinServiceManager and VinServiceProxy against an in-process DeviceHost. The
 * host supplies the application, a VinService and a server with a certificate. UnlockedUserShadow
 * is installed for every test. Each test gets a new host in setUp and stops it in tearDown, so
 * changes such as clearing vinService.enabled do not carry over to the next test.
 */
package vin.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import net.obritra.host.DeviceHost;
import net.obritra.host.UnlockedUserShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlockedUserShadow.class)
public class VinServiceManagerTest {
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = new DeviceHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void managerReachesTheServiceInProcess() throws Exception {
        VinServiceManager manager = new VinServiceManager(host.app);
        // Constructing the manager is enough to fill the static service field with the host's own
        // VinService object, which assertSame checks by identity.
        assertSame(host.vinService, VinServiceManager.service);
        assertTrue(manager.isSystemApp());
        // The key bytes equal the encoded form of the host server's certificate.
        assertArrayEquals(host.server.certificate.getEncoded(), manager.loadKeyBytes());
        assertTrue(manager.isServiceEnabled());
        // isServiceEnabled reads the service's enabled field at call time, so flipping it changes
        // the next answer.
        host.vinService.enabled = false;
        assertFalse(manager.isServiceEnabled());

        // The static field is cleared first, so this shows connectService finds the same service
        // again instead of returning the cached one.
        VinServiceManager.service = null;
        assertSame(host.vinService, manager.connectService());
    }

    @Test
    public void aNonSystemAppGetsNothing() {
        VinServiceManager manager = new VinServiceManager(host.app);
        // Clearing FLAG_SYSTEM on the app's own package info through the Robolectric shadow makes
        // the same manager report non-system. Key bytes then come back null, and the service reads
        // as disabled even though the host left it enabled.
        ApplicationInfo info = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo;
        info.flags &= ~ApplicationInfo.FLAG_SYSTEM;
        assertFalse(manager.isSystemApp());
        assertNull(manager.loadKeyBytes());
        assertFalse(manager.isServiceEnabled());
    }

    @Test
    public void proxyTransactsWithTheServiceAndItsCallback() throws Exception {
        VinService proxy = new VinServiceProxy(host.vinService);
        // Property 0 is the server's URL; an index with no property, such as 9, gives null.
        assertEquals(host.server.url(), proxy.getProperty(0));
        assertNull(proxy.getProperty(9));
        assertEquals(host.vinService.servicesJson, proxy.getServicesJson());
        assertArrayEquals(host.server.certificate.getEncoded(), proxy.getKeyBytes());
        assertTrue(Base64.getDecoder().decode(proxy.getKeyData(-1)).length > 0);
        assertTrue(proxy.isEnabled());

        CountDownLatch answered = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its result back, since a captured
        // local must be effectively final.
        boolean[] active = new boolean[1];
        proxy.registerCallback("net.obritra.vlocksim", new VinServiceCallback.Stub() {
            @Override
            public void onCheckResult(int keyState, boolean isActive, String error) {
                active[0] = isActive;
                answered.countDown();
            }
        });
        // await returns false after five seconds without onCheckResult, failing the test instead
        // of hanging it.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertTrue(active[0]);
    }
}
