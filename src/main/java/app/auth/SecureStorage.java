/*
 * Process-wide holder for the secure-data manager and a factory for VinServiceManager clients.
 * getInstance creates one instance with double-checked locking on the volatile field, and only the
 * first caller's context is kept; later contexts, including null, are ignored. A manager that
 * fails to build leaves the field null, and getSecureManager reports that later as
 * TzServiceMissingException.
 */
package app.auth;

import android.content.Context;

import app.exception.TzServiceMissingException;
import app.exception.VinServiceMissingException;

import net.obritra.vtzservice.TzSecureManager;

import vin.service.VinServiceManager;

public class SecureStorage {
    public static volatile SecureStorage instance;
    public Context appContext;
    public TzSecureManager secureManager;

    public VinServiceManager createVinClient() throws VinServiceMissingException {
        // A new client is built on every call. A constructor failure becomes
        // VinServiceMissingException.
        VinServiceManager client = null;
        try {
            client = new VinServiceManager(appContext);
        } catch (Exception e) {
        }
        if (client == null) {
            throw new VinServiceMissingException();
        }
        return client;
    }

    public SecureStorage(Context context) {
        // The first call needs a non-null context. Only its application context is kept, so the
        // singleton does not hold on to an activity.
        appContext = context.getApplicationContext();
        try {
            secureManager = new TzSecureManager(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SecureStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (SecureStorage.class) {
                if (instance == null) {
                    instance = new SecureStorage(context);
                }
            }
        }
        return instance;
    }

    public TzSecureManager getSecureManager() throws TzServiceMissingException {
        if (secureManager == null) {
            throw new TzServiceMissingException();
        }
        return secureManager;
    }
}
