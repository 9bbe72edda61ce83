/*
 * Reacts only to ACTION_USER_PRESENT, and then asks the device policy service to lock the screen
 * at once.
 */
package net.obritra.vlocksim.selvaza;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * While the SIM is locked the service keeps this registered: each time the user gets past the
 * keyguard, the screen is locked again.
 */
public class LockPhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Log.i("LockPhoneReceiver", "user present, locking");
            DevicePolicyManager devicePolicyManager =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // lockNow needs the app to be an active device admin holding the force-lock policy;
            // otherwise Android throws a SecurityException at this call.
            devicePolicyManager.lockNow();
        }
    }
}
