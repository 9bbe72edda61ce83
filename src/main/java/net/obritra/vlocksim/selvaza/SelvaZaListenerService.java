/*
 * Runs a started foreground service that listens for the user-present broadcast (sent when the
 * device is unlocked) through a LockPhoneReceiver and keeps a "SIM card is locked" notification on
 * screen. onCreate loads a shared preferences store into a static field, but only the first time
 * in the process. onStartCommand registers the receiver and promotes the service to the
 * foreground. onDestroy detaches the notification and unregisters that same receiver object, so it
 * expects onStartCommand to have run first.
 */
package net.obritra.vlocksim.selvaza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import net.obritra.vlocksim.R;

public class SelvaZaListenerService extends Service {
    /**
     * Static, so it is shared by every instance and outlives a service restart within the same
     * process.
     */
    public static SharedPreferences preferences;
    /**
     * One receiver object per service instance, so unregisterReceiver in onDestroy gets the same
     * reference that was registered.
     */
    public BroadcastReceiver lockPhoneReceiver = new LockPhoneReceiver();

    public SelvaZaListenerService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("SelvaZaListenerService", "onBind");
        // Returning null means clients cannot bind; the service is only used in started mode.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("SelvaZaListenerService", "onCreate");
        super.onCreate();
        // Loaded once per process; later onCreate calls reuse the existing store.
        if(preferences==null){
            preferences = this.getSharedPreferences("0", MODE_PRIVATE);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("SelvaZaListenerService", "onDestroy");
        // DETACH leaves the notification showing after the service stops being foreground, instead
        // of removing it.
        stopForeground(STOP_FOREGROUND_DETACH);
        unregisterReceiver(lockPhoneReceiver);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("SelvaZaListenerService", "onStartCommand startId=" + startId + ", intent=" + intent);

        IntentFilter actionUserPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // Registration happens on every start command, not in onCreate.
        registerReceiver(lockPhoneReceiver, actionUserPresentFilter);

        // This service will run at foreground
        Log.i("SelvaZaListenerService", "showNotification");
        final String CHANNEL_ID = "net.obritra.vlocksim";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ID, "SIM Locking",
                NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableVibration(false);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.foreground_icon);
        builder.setColor(getColor(R.color.colorNotification));
        // Later posts under the same notification ID update the notification without sounding
        // again.
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle("Sim Card is locked");
        builder.setContentText("Sim Card is locked");
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.bigText("Sim Card is locked");

        Notification notification = style.build();

        // The ID must be nonzero; reusing 1002 on each start replaces the one notification rather
        // than adding another.
        startForeground(1002, notification);

        // After the system kills the service it is recreated and onStartCommand may receive a null
        // intent, which the log line above tolerates.
        return START_STICKY;
    }

}
