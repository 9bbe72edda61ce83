/*
 * Starts SelvaZaListenerService through Robolectric and checks three stages in order. Starting it
 * must put it in the foreground with notification id 1002, whose title, text and expanded text all
 * read "Sim Card is locked", on the package's channel with the app's icon and colour. A
 * USER_PRESENT broadcast handled on the main looper must then lock the keyguard. Finally,
 * destroying the service must end foreground mode and unregister its USER_PRESENT receiver.
 */
package net.obritra.vlocksim.selvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.obritra.vlocksim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SelvaZaListenerServiceTest {

    @Test
    public void runsInForegroundAndLocksTheScreenOnUserPresent() {
        Context context = RuntimeEnvironment.getApplication();
        // create then startCommand runs onCreate and onStartCommand with flags 0 and start id 1;
        // the foreground notification checked below comes from that path.
        ServiceController<SelvaZaListenerService> controller =
                Robolectric.buildService(SelvaZaListenerService.class).create().startCommand(0, 1);
        SelvaZaListenerService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1002, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Sim Card is locked", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sim Card is locked", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Sim Card is locked", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("net.obritra.vlocksim", notification.getChannelId());
        assertEquals(R.drawable.foreground_icon, notification.getSmallIcon().getResId());
        assertEquals(context.getColor(R.color.colorNotification), notification.color);
        assertTrue((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);

        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // The keyguard starts unlocked, so a locked keyguard afterwards can only come from the
        // service's receiver.
        assertFalse(keyguard.isKeyguardLocked());
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // sendBroadcast only queues the intent; idling the main looper delivers it before the
        // keyguard is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyguard.isKeyguardLocked());

        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        // No receiver for USER_PRESENT may remain once the service is destroyed.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
    }
}
