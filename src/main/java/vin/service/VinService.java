/*
 * Binder interface for the remote service: property and key lookups, the services JSON read by
 * HttpUtils.findServerInfo, an enabled flag and callback registration. VinServiceProxy implements
 * it by sending each call as a transaction.
 */
package vin.service;

public interface VinService extends android.os.IInterface
{

    /** public api */
    public java.lang.String getProperty(int propertyId) throws android.os.RemoteException;

    public java.lang.String getServicesJson() throws android.os.RemoteException;

    public byte[] getKeyBytes() throws android.os.RemoteException;

    public void registerCallback(java.lang.String packageName, VinServiceCallback cb) throws android.os.RemoteException;

    public byte[] getKeyData(int appState) throws android.os.RemoteException;

    public boolean isEnabled() throws android.os.RemoteException;
}
