/*
 * Host's part: Robolectric does not shadow the hidden UserManager.isUserUnlockingOrUnlocked(int),
 * which answers false there. This shadow lets it follow the user's unlocked state
 * (ShadowUserManager.setUserUnlocked), as the device does.
 */
package net.obritra.host;

import android.os.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

@Implements(UserManager.class)
public class UnlockedUserShadow extends ShadowUserManager {
    @Implementation
    protected boolean isUserUnlockingOrUnlocked(int userId) {
        return isUserUnlocked();
    }
}
