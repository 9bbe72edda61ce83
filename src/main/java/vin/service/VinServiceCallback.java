/*
 * Callback interface that the remote service calls into, with a Binder Stub that unpacks incoming
 * transactions. An app subclasses Stub, implements onCheckResult and passes the instance to
 * VinService.registerCallback, which sends its binder to the service.
 */
package vin.service;

public interface VinServiceCallback extends android.os.IInterface {

    public void onCheckResult(int keyState, boolean isActive, java.lang.String error) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements VinServiceCallback {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_onCheckResult: {
                    // enforceInterface rejects a parcel whose interface token differs from
                    // DESCRIPTOR. The arguments are read in the order the sender wrote them, and
                    // the boolean travels as an int in which any non-zero value means true.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.onCheckResult(_arg0, _arg1, _arg2);
                    return true;
                }
                // Answers the framework's descriptor query; any other code goes to Binder's
                // default handling.
                case android.os.IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The only transaction code, so a sender must use FIRST_CALL_TRANSACTION for
         * onCheckResult.
         */
        static final int TRANSACTION_onCheckResult = (android.os.IBinder.FIRST_CALL_TRANSACTION);
    }

    public static final java.lang.String DESCRIPTOR = "net.obritra.vinservice.IVinServiceHandler";
}
