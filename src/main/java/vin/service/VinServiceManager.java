/*
 * Holds a connection to the remote VinService binder and allows its calls only when the app is a
 * system app. The connection lives in static fields shared by every instance. The constructor and
 * connectService fill service from ServiceManager, a death recipient clears it when the remote
 * process dies, and loadKeyBytes and isServiceEnabled reconnect on demand before calling.
 */
package vin.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import app.auth.NetworkUtils;

import java.util.NoSuchElementException;

public class VinServiceManager {

  public static VinService service;
  public static Context appContext;

  /**
   * Connects eagerly and throws IllegalStateException when the lookup yields no service, so
   * construction fails instead of leaving a half-ready manager. It also overwrites the static
   * appContext that isSystemApp reads.
   */
  public VinServiceManager(Context context) {
    this.service = NetworkUtils.getVinService(ServiceManager.getService("net.obritra.vinservice.IVinService"));
    VinServiceManager.appContext = context;
    if (service == null) {
      throw new IllegalStateException("Failed to find IVinService by name [net.obritra.vinservice.IVinService]");
    }

    if (service != null) {
      try {
        ServiceManager.getService("net.obritra.vinservice.IVinService").linkToDeath(deathRecipient, 0);
      } catch (Exception e) {
        Log.e("VinServiceManager", "Unable to link to death " + e.getMessage());
      }
    }
  }

  /**
   * Runs on a binder thread when the remote process dies; clearing the static service makes the
   * next connectService call look the binder up again.
   */
  public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
    @Override
    public void binderDied() {
      Log.d("VinServiceManager", "VinService died");
      service = null;
    }
  };

  /**
   * Returns false when appContext is unset or the package lookup fails. Either flag counts, so a
   * preinstalled app and one updated later from an APK both pass.
   */
  public final boolean isSystemApp() {
    boolean isSystemApp = false;

    if (appContext != null) {
      PackageManager pm = appContext.getPackageManager();
      ApplicationInfo pkgInfo = null;
      String pkgName = appContext.getPackageName();

      try {
        pkgInfo = pm.getApplicationInfo(pkgName, 0);

        // installed on the system partition, or an updated system app
        if ((pkgInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
          isSystemApp = true;
        }
      } catch (PackageManager.NameNotFoundException e) {
        Log.d("VinServiceManager", "NameNotFoundException: " + e.getMessage());
      }

      if (!isSystemApp) {
        Log.d("VinServiceManager", "This App/Service is not system App/Service partition");
      }
    }

    return isSystemApp;
  }

  /**
   * Returns null when no service can be reached, the app is not a system app, or the call throws
   * RemoteException, so callers must treat null as having no key.
   */
  public byte[] loadKeyBytes() {

    byte[] retKey = null;

    if (service != null || connectService() != null) {
      if (isSystemApp()) {
        try {
          retKey = service.getKeyBytes();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }

    return retKey;
  }

  /**
   * Returns false in the same cases in which loadKeyBytes returns null.
   */
  public boolean isServiceEnabled() {
    if (service != null || connectService() != null) {
      if (isSystemApp()) {
        try {
          return service.isEnabled();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }

    return false;
  }

  /**
   * Returns the cached service when there is one. Otherwise it looks the binder up again, wraps it
   * with NetworkUtils.getVinService and registers the death recipient, logging and returning null
   * if the lookup fails or throws.
   */
  public final VinService connectService() {
    if (service == null) {

      try {
        this.service = NetworkUtils.getVinService(ServiceManager.getService("net.obritra.vinservice.IVinService"));

        if (this.service == null) {
          Log.e("VinServiceManager", "Unable to get VinService");
          return null;
        }
      } catch (NoSuchElementException e) {
        Log.e("VinServiceManager", "NoSuchElementException:" + "in getIVinService" + e.getMessage());
        return null;
      } catch (Exception e) {
        Log.e("VinServiceManager", "Exception: " + "in get VinService" + e.getMessage());
        return null;
      }

      if (service != null) {
        try {
          ServiceManager.getService("net.obritra.vinservice.IVinService").linkToDeath(deathRecipient, 0);
        } catch (Exception e) {
          Log.e("VinServiceManager", "Unable to link to death " + e.getMessage());
        }
      }
    }

    return service;
  }
}
