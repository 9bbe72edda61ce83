/*
 * Client-side proxy that turns each VinService method into a synchronous Binder transaction on the
 * remote IBinder. Every call obtains request and reply parcels, writes the interface token and the
 * arguments, and transacts. It then rethrows any remote exception through readException, reads the
 * result, and recycles both parcels in finally so they return to the pool even when the call
 * fails.
 */
package vin.service;

public class VinServiceProxy implements VinService {

  /**
   * Must equal the descriptor the remote side checks with enforceInterface, or every call is
   * rejected.
   */
  private static final java.lang.String DESCRIPTOR = "net.obritra.vinservice.IVinService";
  /**
   * Transaction codes are offsets from FIRST_CALL_TRANSACTION and must match the remote side's
   * numbering exactly; for example, getKeyBytes is sent as FIRST_CALL_TRANSACTION + 26. The
   * offsets are not consecutive and do not follow the order of the interface methods.
   */
  private static final int TRANSACTION_getProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
  private static final int TRANSACTION_getServicesJson = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
  private static final int TRANSACTION_getKeyBytes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
  private static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
  private static final int TRANSACTION_getKeyData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  private static final int TRANSACTION_isEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);

  /**
   * The binder passed at construction; every transaction goes through it, and asBinder returns it
   * unchanged.
   */
  public android.os.IBinder remote;

  public VinServiceProxy(android.os.IBinder binder) {
    this.remote = binder;
  }

  @Override
  public android.os.IBinder asBinder() {
    return remote;
  }

  @Override
  public java.lang.String getProperty(int id) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(id);
          remote.transact(TRANSACTION_getProperty, _data, _reply, 0);
          // readException must run before the result is read, so that a remote exception is thrown
          // here instead of being misread as the string.
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
  }

  @Override
  public java.lang.String getServicesJson() throws android.os.RemoteException {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    java.lang.String _result;
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_getServicesJson, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readString();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public byte[] getKeyBytes() throws android.os.RemoteException {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    byte[] _result;
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_getKeyBytes, _data, _reply, 0);
      _reply.readException();
      // createByteArray returns null when the sender wrote a null array.
      _result = _reply.createByteArray();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public void registerCallback(java.lang.String packageName, VinServiceCallback cb) throws android.os.RemoteException {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      _data.writeString(packageName);
      // A null callback is sent as a null binder; otherwise the callback's own Binder is passed,
      // so the service can call onCheckResult on it.
      _data.writeStrongBinder((((cb != null)) ? (((android.os.IInterface)cb).asBinder()) : (null)));
      remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public byte[] getKeyData(int type) throws android.os.RemoteException {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    byte[] _result;
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      _data.writeInt(type);
      remote.transact(TRANSACTION_getKeyData, _data, _reply, 0);
      _reply.readException();
      _result = _reply.createByteArray();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public boolean isEnabled() throws android.os.RemoteException {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    boolean _result;
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(TRANSACTION_isEnabled, _data, _reply, 0);
      _reply.readException();
      // The boolean comes back as an int, and any non-zero value means enabled.
      _result = (0!=_reply.readInt());
    } finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
}
