/*
 * Stand-in for the device's vin system service ("net.obritra.vinservice.IVinService"), which
 * only the device image provides. The host's part fills in what the device would hold: the
 * services JSON, the properties (0: the account server), the server certificate, the key data
 * and whether the service is enabled. It answers in process and through transact() with the
 * codes that VinServiceProxy sends; registerCallback answers onCheckResult from another thread a
 * moment later, as a binder callback does, or at once on the calling thread when the delay is 0.
 */
package net.obritra.vinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import vin.service.VinService;
import vin.service.VinServiceCallback;

public class IVinService extends Binder implements VinService {
    public static final String DESCRIPTOR = "net.obritra.vinservice.IVinService";
    public String servicesJson;
    public final Map<Integer, String> properties = new HashMap<>();
    public byte[] keyBytes;
    public final Map<Integer, byte[]> keyData = new HashMap<>();
    public boolean enabled = true;
    public long callbackDelayMillis = 100;

    public IVinService() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public String getProperty(int propertyId) {
        return properties.get(propertyId);
    }

    @Override
    public String getServicesJson() {
        return servicesJson;
    }

    @Override
    public byte[] getKeyBytes() {
        return keyBytes;
    }

    @Override
    public void registerCallback(String packageName, VinServiceCallback cb) throws RemoteException {
        if (callbackDelayMillis == 0) {
            cb.onCheckResult(0, enabled, null);
            return;
        }
        new Thread(() -> {
            try {
                Thread.sleep(callbackDelayMillis);
                cb.onCheckResult(0, enabled, null);
            } catch (InterruptedException | RemoteException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public byte[] getKeyData(int appState) {
        return keyData.get(appState);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code - FIRST_CALL_TRANSACTION) {
            case 1:
                byte[] key = getKeyData(data.readInt());
                reply.writeNoException();
                reply.writeByteArray(key);
                return true;
            case 11:
                String property = getProperty(data.readInt());
                reply.writeNoException();
                reply.writeString(property);
                return true;
            case 18:
                reply.writeNoException();
                reply.writeString(getServicesJson());
                return true;
            case 25:
                String packageName = data.readString();
                IBinder binder = data.readStrongBinder();
                registerCallback(packageName, (VinServiceCallback) binder.queryLocalInterface(VinServiceCallback.DESCRIPTOR));
                reply.writeNoException();
                return true;
            case 26:
                reply.writeNoException();
                reply.writeByteArray(getKeyBytes());
                return true;
            case 28:
                reply.writeNoException();
                reply.writeInt(isEnabled() ? 1 : 0);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
