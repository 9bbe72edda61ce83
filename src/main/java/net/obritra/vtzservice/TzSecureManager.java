/*
 * Exposes a HIDL secure service, reached through IvTzService, as a synchronous Java API. It covers
 * passwords, device keys, certificate key pairs, tagged data blobs, bootloader and remote-lock
 * flags, and SoftSim variants of the device-key calls. Most public methods fetch the service
 * lazily through getVTzService, box their byte[] and String arguments into ArrayList<Byte>, make
 * one HIDL call, and then read the reply that the callback left in instance fields before unboxing
 * it. Every method shares those result fields, so calls on one instance must not overlap.
 * Device-key methods first make sure the service holds a device ID, seeding it from the slot-0
 * IMEI, and the IMEI cache and the "ID present" flags are static, so all instances share them.
 */
package net.obritra.vtzservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IHwBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.NoSuchElementException;

import vendor.vin.vTzService.V1_0.IvTzService;

/**
 * HIDL Java invokes a method's callback before the method returns. Each anonymous callback here
 * therefore writes its reply into a field, because it cannot assign the enclosing method's locals.
 * The method reads that field once the call comes back. This is why one set of mService* fields is
 * reused by every call.
 */
public class TzSecureManager {
    private static final String TAG = "TzSecureManager";
    private static final boolean DEBUG = false;
    private static final int MAX_PASSWORD_LENGTH = 64;
    private Context mContext = null;
    /**
     * Cached proxy: null until getVTzService succeeds, and null again after the death recipient or
     * destroy clears it. A null value makes the next method call look the service up again.
     */
    private IvTzService mService = null;
    /**
     * Status code from the latest service call. Most methods store it but return their own result.
     * WriteAccountData, WriteOTAVersion, writeCriticalData and writeSecureData return it directly.
     */
    private int mServiceStatus;
    /**
     * Boolean reply of the latest callback-style call. Most methods do not reset it before the
     * call. The ones that skip the service call on bad input assign false themselves, so an old
     * reply is not returned.
     */
    private boolean mServiceBoolean;
    private byte mServiceByte;
    /**
     * Integer result. Methods that turn a boolean reply into a code store 0 for true and -1 for
     * false here, and the attempt getters store the count the service sends.
     */
    private int mServiceInt;
    /**
     * Decoded text reply for the tag-name listers and the log download. It holds "" for a null or
     * empty reply and null after the service dies during the call.
     */
    private String mServiceString;
    /**
     * Main byte reply, such as a hash, ciphertext, signature, certificate or device ID, or the
     * modulus in the key methods. arrayListToByteArray turns it back into a byte[], and a null or
     * empty list becomes null.
     */
    private ArrayList<Byte> mServiceByteArrayList;
    /**
     * Second byte reply: the exponent, the IV, the ICCID or the second encrypt output.
     * ReadAccountData, ReadOTAVersion, readCriticalData, readSecureData and GetUnlockParameter
     * also use it for their single reply.
     */
    private ArrayList<Byte> mServiceByteArrayList1;
    /**
     * Third byte reply: the HMAC from the hashMac calls, the paras list from GetUnlockParameter,
     * or the IMSI from getProfileSoftSim.
     */
    private ArrayList<Byte> mServiceByteArrayList2;
    /**
     * List built and returned by GetUnlockParameter. Each call builds a new list, so a list the
     * caller already holds is not changed by a later call.
     */
    private ArrayList<ArrayList<Byte>> mServiceArrayBytes;
    /**
     * Success value used when mapping a boolean or status reply to an int result, and the value
     * the reset, wipe and key-type paths compare statuses against.
     */
    public static final int SUCCESS = 0;
    /**
     * Registered in getVTzService. When the service process dies it drops the cached proxy, so the
     * next method call looks up a new one instead of calling a dead binder.
     */
    private IHwBinder.DeathRecipient mDeathRecipient = new IHwBinder.DeathRecipient() {
        @Override
        public void serviceDied(long cookie) {
            Log.i(TAG, "IvTzService service died");
            // Only the field is cleared here. A call already in progress keeps its local reference
            // and will see a RemoteException, which every method turns into its failure value.
            mService = null;
        }
    };

    /**
     * Rejects a null context, because mContext is later needed for the IMEI lookup in getDeviceID.
     * The constructor then tries to connect at once. A failed connection is only logged, and every
     * later call retries through getVTzService.
     */
    public TzSecureManager(Context context) {
        if (context == null) {
            throw new RuntimeException("Context cannot be Null");
        }
        mContext = context;
        getVTzService();
    }

    /**
     * Makes sure the service holds a device ID before a device-key operation. Once getDeviceID has
     * seen a non-empty ID in this process, the static hasDeviceID flag makes this a no-op. Until
     * then, every device-key call repeats the service read and the IMEI fallback. The context
     * argument only gates the call, since getDeviceID uses mContext.
     */
    private void checkAndSaveAndroidDeviceID(Context context){
        if (context == null) {
            return;
        }
        if (!hasDeviceID) {
            getDeviceID();
        }
    }

    /**
     * IMEI of slot 0, cached for the whole process after the first successful lookup. It stays
     * null while unknown, and getDeviceID and the SoftSim ID code test it before storing it as an
     * ID.
     */
    private static String imei;
    /**
     * Fills the static cache only while it is still null. After that, a different slot or context
     * never replaces a value already found, and the slot argument has no effect.
     */
    private static void getIMEI(Context context, int slot) {
        if (context == null) {
            return;
        }
        if (imei == null) {
            // Any failure is swallowed and leaves imei null, so the next caller tries the lookup
            // again. This includes a SecurityException when the caller lacks the phone permission,
            // or a null service returned by getSystemService. A null result from getImei also
            // leaves the cache empty.
            try {
                imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                        .getImei(slot);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the cached proxy. On a miss it asks the HIDL service manager for the default
     * IvTzService instance, links the death recipient and caches the proxy. It returns null when
     * no instance is registered or the lookup throws. Callers take null as "service unavailable"
     * and return their own failure value (null, false or -1). A failed linkToDeath is only logged,
     * and the proxy is still kept and returned.
     */
    private IvTzService getVTzService() {
        if (mService == null) {
            try {
                mService = IvTzService.getService();
                if (mService != null) {
                    try {
                        // The cookie 0 comes back as the serviceDied argument, which the recipient
                        // does not use.
                        mService.linkToDeath(mDeathRecipient, 0);
                    } catch (Exception ex) {
                        Log.e(TAG, "Unable to link to death " + ex.getMessage());
                    }
                } else {
                    Log.e(TAG, "Unable to get IvTzService");
                    return null;
                }
            } catch (RemoteException ex) {
                // Each failure path leaves mService null, so nothing half-initialised is cached
                // and the next call starts the lookup over.
                Log.e(TAG, "RemoteException: in get IvTzService" + ex.getMessage());
                mService = null;
            } catch (NoSuchElementException ex) {
                Log.e(TAG, "NoSuchElementException:in getIvTzService" + ex.getMessage());
                mService = null;
            } catch (Exception ex) {
                Log.e(TAG, "Exception: in get IvTzService" + ex.getMessage());
                mService = null;
            }
        }
        return mService;
    }

    /**
     * Unlinks the death recipient and releases the service reference.
     */
    public void destroy() {
        // Unlinking before dropping the proxy means this object's recipient is no longer
        // registered with a service it has stopped using.
        try {
            if (mService != null) {
                mService.unlinkToDeath(mDeathRecipient);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Unable to un-link to death " + ex.getMessage());
        }
        mService = null;
        // Any later method call reconnects through getVTzService, which then hands this null
        // recipient to linkToDeath inside its exception handler.
        mDeathRecipient = null;
    }

    /**
     * Unboxes a reply list into a primitive array. Null and empty lists both give null, never a
     * zero-length array, so every method that returns this value reports "no data" as null.
     * Example: the list [0x41, 0x42] gives the two-byte array {0x41, 0x42}.
     */
    private byte [] arrayListToByteArray(ArrayList<Byte> aTeeData) {
        Byte[] lByteObjects = null;
        byte[] lSimpleData = null;
        int i = 0;
        if (aTeeData == null || aTeeData.size() == 0) {
            return lSimpleData;
        }
        
        // toArray with a presized array fills that array, and the loop below unboxes each element
        // into the same index of the primitive array.
        lByteObjects = aTeeData.toArray(new Byte[aTeeData.size()]);
        lSimpleData = new byte[aTeeData.size()];
        i = 0;
        for (byte b : lByteObjects) {
            lSimpleData[i++] = b;
        }
        return lSimpleData;
    }

    /**
     * Boxes a byte[] argument for the HIDL calls. A null array becomes an empty list rather than
     * null. Write methods given null data therefore send an empty vector instead of failing here.
     */
    private ArrayList<Byte> byteArrayToArrayList(byte[] aData) {
        ArrayList<Byte> lArrList = new ArrayList<Byte>();
        if (aData == null) {
            return lArrList;
        }

        for (byte b : aData)
            lArrList.add(b);
        return lArrList;
    }

    /**
     * Copies the subject strings into a mutable list for the HIDL string vector. Arrays.asList
     * throws NullPointerException on a null array, so genCertSignRequest rejects null before
     * calling this.
     */
    private ArrayList<String> stringArrayToArrayList(String[] array) {
        return new ArrayList<String>(Arrays.asList(array));
    }

    /**
     * Sends the verify and signature bytes and returns the boolean the service reports. The status
     * is stored but not consulted. Null arguments go out as empty lists. Returns false when the
     * service is unavailable or dies, which callers cannot tell apart from a rejected code.
     */
    public boolean CheckUnlockCode(byte[] verifyKey, byte[] sigKey) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            lTzService.checkUnlockCode(byteArrayToArrayList(verifyKey),
                    byteArrayToArrayList(sigKey),
                    new IvTzService.checkUnlockCodeCallback() {
                        @Override
                        public void onValues(int status, boolean result) {
                            mServiceStatus = status;
                            mServiceBoolean = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in get unlock parameter", ex);
            return false;
        }
        return mServiceBoolean;
    }

    /**
     * Reads the stored "allow bootloader unlock" flag. The result is the service's boolean
     * regardless of its status, or false when the service is unavailable or dies during the call.
     */
    public boolean GetAllowUnlockBootloaderFlag() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            lTzService.readAllowUnlockBLF(new IvTzService.readAllowUnlockBLFCallback() {
                        @Override
                        public void onValues(int status, boolean result) {
                            mServiceStatus = status;
                            mServiceBoolean = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getSLEVersion", ex);
            return false;
        }
        return mServiceBoolean;
    }

    /**
     * Reads the remote-lock flag the service stores. The result is the reported boolean, with
     * false also standing for an unavailable or dead service.
     */
    public boolean GetRemoteLockFlag() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            lTzService.getRemoteLockFlag(new IvTzService.getRemoteLockFlagCallback() {
                        @Override
                        public void onValues(int status, boolean result) {
                            mServiceStatus = status;
                            mServiceBoolean = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in GetRemoteLockFlag", ex);
            return false;
        }
        return mServiceBoolean;
    }

    /**
     * Reads the bootloader-unlock flag. Same contract as the other flag readers: the reported
     * boolean, or false on unavailability or death, and the status is kept only in mServiceStatus.
     */
    public boolean GetUnlockBootloaderFlag() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            lTzService.readUnlockBLF(new IvTzService.readUnlockBLFCallback() {
                        @Override
                        public void onValues(int status, boolean result) {
                            mServiceStatus = status;
                            mServiceBoolean = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in readUnlockBLF", ex);
            return false;
        }
        return mServiceBoolean;
    }

    /**
     * Fetches the unlock parameters as a two-element list. Index 0 holds the oldRandNo bytes and
     * index 1 the paras bytes, both still boxed exactly as the callback gave them. Returns null
     * when the service is unavailable or dies.
     */
    public ArrayList<ArrayList<Byte>> GetUnlockParameter() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.getUnlockParameter(
                    new IvTzService.getUnlockParameterCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> oldRandNo, ArrayList<Byte> paras) {
                            mServiceStatus = status;
                            mServiceByteArrayList1 = oldRandNo;
                            mServiceByteArrayList2 = paras;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in get unlock parameter", ex);
            return null;
        }

        // Presized to 2 and filled in a fixed order, so callers pick the two parts by position
        // rather than by name.
        mServiceArrayBytes = new ArrayList<ArrayList<Byte>>(2);
        mServiceArrayBytes.add(mServiceByteArrayList1);
        mServiceArrayBytes.add(mServiceByteArrayList2);

        return mServiceArrayBytes;
    }

    /**
     * Reads the stored account bytes and decodes them with the platform default charset, which is
     * UTF-8 on Android. An empty reply gives "", while an unavailable or dead service gives null.
     * Callers can therefore tell "nothing stored" from "could not ask".
     */
    public String ReadAccountData() {
        String strAccData = "";

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.readAccountInfor(new IvTzService.readAccountInforCallback() {
                @Override
                public void onValues(int status, ArrayList<Byte> result) {
                    mServiceStatus = status;
                    mServiceByteArrayList1 = result;
                }
            });

            // The size check keeps an empty list from reaching arrayListToByteArray, whose null
            // result would make new String throw.
            if (mServiceByteArrayList1.size() > 0) {
                Log.i(TAG, "Return OK");
                strAccData = new String(
                        arrayListToByteArray(mServiceByteArrayList1));
            } else {
                strAccData = "";
                Log.i(TAG, "Return null");
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in read Account", ex);
            return null;
        }

        return strAccData;
    }

    /**
     * Formats the numeric user ID as its eight-digit tag (7 becomes "00000007") and delegates to
     * the String overload.
     */
    public String ReadOTAVersion(int aUserId) {

        return ReadOTAVersion(createTzUserId(aUserId));
    }

    /**
     * Reads the OTA version stored for a user tag, with the same "" or null contract as
     * ReadAccountData. The tag is encoded with the default charset, and a null tag throws
     * NullPointerException from getBytes.
     */
    public String ReadOTAVersion(String aUserId) {
        String strAccData = "";

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.readOTAVersion(byteArrayToArrayList(aUserId.getBytes()),
                    new IvTzService.readOTAVersionCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> result) {
                            mServiceStatus = status;
                            mServiceByteArrayList1 = result;
                        }
                    });

            if (mServiceByteArrayList1.size() > 0) {
                Log.i(TAG, "Return OK");
                strAccData = new String(
                        arrayListToByteArray(mServiceByteArrayList1));
            } else {
                strAccData = "";
                Log.i(TAG, "Return null");
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in read ReadOTAVersion", ex);
            return null;
        }

        return strAccData;
    }

    /**
     * Returns 0 whenever the call completes, whatever status the service gives back. That status
     * only lands in mServiceStatus. -1 means the service was unavailable or died.
     */
    public int SetRemoteLockFlag(boolean flag) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            mServiceStatus = lTzService.setRemoteLockFlag(flag);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in SetRemoteLockFlag", ex);
            return -1;
        }

        return 0;
    }

    /**
     * Writes the account string and returns the service's own status code, unlike the flag
     * writers, which always return 0 on completion. -1 is also what this method gives when the
     * service is unavailable or dies. A null value throws NullPointerException from getBytes.
     */
    public int WriteAccountData(String value) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            mServiceStatus = lTzService
                    .writeAccountInfor(byteArrayToArrayList(value.getBytes()));
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in write Account", ex);
            return -1;
        }

        return mServiceStatus;
    }

    /**
     * Writes the "allow bootloader unlock" flag. Returns 0 once the call completes, regardless of
     * the status stored in mServiceStatus, and -1 on unavailability or death.
     */
    public int WriteAllowUnlockBootloaderFlag(boolean flag) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }
        try {
            mServiceStatus = lTzService.writeAllowUnlockBLF(flag);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getSLEVersion", ex);
            return -1;
        }

        return 0;
    }

    /**
     * Formats the numeric user ID into its eight-digit tag, e.g. 123 gives "00000123", and
     * delegates.
     */
    public int WriteOTAVersion(int aUserId, String value) {
        return WriteOTAVersion(createTzUserId(aUserId), value);
    }

    /**
     * Writes the version string for a user tag and returns the service's status, or -1 when the
     * service is unavailable or dies. Both strings are encoded with the default charset and must
     * be non-null.
     */
    public int WriteOTAVersion(String aUserId, String value) {

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }
        try {
            mServiceStatus = lTzService.writeOTAVersion(
                    byteArrayToArrayList(aUserId.getBytes()),
                    byteArrayToArrayList(value.getBytes()));
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in write OtaVersion", ex);
            return -1;
        }

        return mServiceStatus;
    }

    /**
     * Writes the bootloader-unlock flag. Same return rule as SetRemoteLockFlag: 0 on any completed
     * call and -1 only for unavailability or death.
     */
    public int WriteUnlockBootloaderFlag(boolean flag) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            mServiceStatus = lTzService.writeUnlockBLF(flag);
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in WriteUnlockBootloaderFlag", ex);
            return -1;
        }
        return 0;
    }

    /**
     * Formats the numeric user ID as an eight-digit tag and delegates to the String overload.
     */
    public byte[] changeAdminPassword(int aUserId, byte[] aPassword, byte[] aSamePassword) {
        return changeAdminPassword(createTzUserId(aUserId), aPassword, aSamePassword);
    }

    /**
     * Sends the tag, the new password and the second password argument, and returns the hash bytes
     * the service reports. Null is returned for any null or empty argument, an unavailable or dead
     * service, or an empty hash. The status is stored but does not gate the result, so whatever
     * hash bytes arrive are returned.
     */
    public byte[] changeAdminPassword(String aUserId, byte[] aPassword, byte[] aSamePassword) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            // The checks run in argument order and the first failure wins. Each failure sets
            // mServiceByteArrayList to null so that the final conversion returns null instead of a
            // hash left by an earlier call.
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aPassword == null || aPassword.length == 0) {
                Log.e(TAG, "password is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aSamePassword == null || aSamePassword.length == 0) {
                Log.e(TAG, "oldPassword is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.changeAdminPassword(
                        byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aPassword),
                        byteArrayToArrayList(aSamePassword),
                        new IvTzService.changeAdminPasswordCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hash) {
                                mServiceStatus = status;
                                mServiceByteArrayList = hash;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in changeAdminPassword", ex);
            // Cleared here for the same reason: the death of the service must not let a previous
            // call's hash reach the caller.
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Numeric-ID overload: builds the eight-digit tag with createTzUserId and delegates.
     */
    public byte[] changeFolderPassword(int aUserId, byte[] aPassword, byte[] aSamePassword) {
        return changeFolderPassword(createTzUserId(aUserId), aPassword, aSamePassword);
    }

    /**
     * Folder-password variant of changeAdminPassword, with identical validation, result handling
     * and null cases. Only the HIDL method differs.
     */
    public byte[] changeFolderPassword(String aUserId, byte[] aPassword, byte[] aSamePassword) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }
        try {
            // First failing check wins and clears the shared reply field, so the method returns
            // null instead of bytes from an earlier call.
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aPassword == null || aPassword.length == 0) {
                Log.e(TAG, "password is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aSamePassword == null || aSamePassword.length == 0) {
                Log.e(TAG, "oldPassword is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.changeFolderPassword(
                        byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aPassword),
                        byteArrayToArrayList(aSamePassword),
                        new IvTzService.changeFolderPasswordCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hash) {
                                mServiceStatus = status;
                                mServiceByteArrayList = hash;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in changeFolderPassword", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Numeric-ID overload; for example, 42 becomes the tag "00000042" before delegating.
     */
    public byte[] changePaymentPassword(int aUserId, byte[] aPassword, byte[] aSamePassword) {
        return changePaymentPassword(createTzUserId(aUserId), aPassword, aSamePassword);
    }

    /**
     * Payment-password variant of changeAdminPassword. All three arguments must be non-empty. The
     * result is the reported hash bytes, or null for bad input, an empty reply, unavailability or
     * death.
     */
    public byte[] changePaymentPassword(String aUserId, byte[] aPassword, byte[] aSamePassword) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }
        try {
            // Validation clears the reply field on failure so the shared field cannot carry a
            // previous hash into this call's result.
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aPassword == null || aPassword.length == 0) {
                Log.e(TAG, "password is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aSamePassword == null || aSamePassword.length == 0) {
                Log.e(TAG, "oldPassword is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.changePaymentPassword(
                        byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aPassword),
                        byteArrayToArrayList(aSamePassword),
                        new IvTzService.changePaymentPasswordCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hash) {
                                mServiceStatus = status;
                                mServiceByteArrayList = hash;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in changePaymentPassword", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public byte[] changeUserPassword(int aUserId, byte[] aPassword, byte[] aSamePassword) {
        return changeUserPassword(createTzUserId(aUserId), aPassword, aSamePassword);
    }

    /**
     * User-password variant of changeAdminPassword with the same contract. The tag is encoded with
     * the default charset before being boxed.
     */
    public byte[] changeUserPassword(String aUserId, byte[] aPassword, byte[] aSamePassword) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            // Same argument checks as the other change methods. Each clears mServiceByteArrayList
            // so the method returns null.
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aPassword == null || aPassword.length == 0) {
                Log.e(TAG, "password is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aSamePassword == null || aSamePassword.length == 0) {
                Log.e(TAG, "oldPassword is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.changeUserPassword(
                        byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aPassword),
                        byteArrayToArrayList(aSamePassword),
                        new IvTzService.changeUserPasswordCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hash) {
                                mServiceStatus = status;
                                mServiceByteArrayList = hash;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in changeAdminPassword", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Numeric-ID overload: the tag is the ID zero-padded to eight digits.
     */
    public byte[] checkAdminPassword(int aUserId, byte[] aPassword) {
        return checkAdminPassword(createTzUserId(aUserId), aPassword);
    }

    /**
     * Checks a password for a tag and returns the hash bytes the service sends. Null is returned
     * when the tag or password is null or empty, when the service is unavailable or dies, or when
     * the reply is empty. The status is stored but not checked, so the caller gets whatever bytes
     * the service produced.
     */
    public byte[] checkAdminPassword(String aUserId, byte[] aPassword) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }
        try {
            // Two checks instead of three, since a check takes only one password. Each failure
            // clears the shared reply field.
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aPassword == null || aPassword.length == 0) {
                Log.e(TAG, "password is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.checkAdminPassword(
                        byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aPassword),
                        new IvTzService.checkAdminPasswordCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hash) {
                                mServiceStatus = status;
                                mServiceByteArrayList = hash;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in changeAdminPassword", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public byte[] checkFolderPassword(int aUserId, byte[] aPassword) {
        return checkFolderPassword(createTzUserId(aUserId), aPassword);
    }

    /**
     * Folder variant of checkAdminPassword: the same validation and the same null cases, returning
     * the service's hash bytes unchanged.
     */
    public byte[] checkFolderPassword(String aUserId, byte[] aPassword) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aPassword == null || aPassword.length == 0) {
                Log.e(TAG, "password is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.checkFolderPassword(
                        byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aPassword),
                        new IvTzService.checkFolderPasswordCallback() {
                            @Override
                            public void onValues(int status,
                                    ArrayList<Byte> hash) {
                                mServiceStatus = status;
                                mServiceByteArrayList = hash;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in checkFolderPassword", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Asks whether the device key of the given type is locked. The device ID is ensured first,
     * then the key type is sent as a byte. The result is the service's isLocked value.
     * Unavailability or death give false, which reads the same as "not locked".
     */
    public boolean checkLockDeviceKey(Utils.deviceKeyType lockKeyType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            checkAndSaveAndroidDeviceID(mContext);
            // The cast keeps the low eight bits of toInt(), so type codes outside -128..127 would
            // wrap; for example, 200 becomes -56.
            lTzService.checkLockDeviceKey((byte) lockKeyType.toInt(),
                    new IvTzService.checkLockDeviceKeyCallback() {
                        @Override
                        public void onValues(int ret, boolean isLocked) {
                            mServiceStatus = ret;
                            mServiceBoolean = isLocked;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in checkLockDeviceKey", ex);
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * SoftSim counterpart of checkLockDeviceKey. Unlike the SoftSim crypto and key-type calls, it
     * runs neither initDeviceIDSoftSim nor the regular device-ID check before asking.
     */
    public boolean checkLockDeviceKeySoftSim(Utils.deviceKeyType lockKeyType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            lTzService.checkLockDeviceKeySoftSim((byte) lockKeyType.toInt(),
                    new IvTzService.checkLockDeviceKeySoftSimCallback() {
                        @Override
                        public void onValues(int ret, boolean isLocked) {
                            mServiceStatus = ret;
                            mServiceBoolean = isLocked;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in checkLockDeviceKeySoftSim" + ex.getMessage());
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * Returns false for any key type without contacting the service.
     */
    public boolean checkLockDeviceKeyCarrierLock(Utils.deviceKeyType lockKeyType) {
        return false;
    }

    /**
     * Numeric-ID overload that builds the eight-digit tag and delegates.
     */
    public byte[] checkPaymentPassword(int aUserId, byte[] aPassword) {
        return checkPaymentPassword(createTzUserId(aUserId), aPassword);
    }

    /**
     * Payment variant of checkAdminPassword. It returns the service's hash bytes, or null for an
     * empty tag or password, an empty reply, unavailability or death.
     */
    public byte[] checkPaymentPassword(String aUserId, byte[] aPassword) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aPassword == null || aPassword.length == 0) {
                Log.e(TAG, "password is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.checkPaymentPassword(
                        byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aPassword),
                        new IvTzService.checkPaymentPasswordCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hash) {
                                mServiceStatus = status;
                                mServiceByteArrayList = hash;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in checkPaymentPassword", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Returns the boolean the service returns directly from checkProvisionKey. False also stands
     * for an unavailable or dead service.
     */
    public boolean checkProvisionKey() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }
        try {
            mServiceBoolean = lTzService.checkProvisionKey();

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in check key RPMB", ex);
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * Numeric-ID overload; e.g. 5 is sent as "00000005".
     */
    public byte[] checkUserPassword(int aUserId, byte[] aPassword) {

        return checkUserPassword(createTzUserId(aUserId), aPassword);
    }

    /**
     * User variant of checkAdminPassword with the same validation order and the same null results.
     */
    public byte[] checkUserPassword(String aUserId, byte[] aPassword) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aPassword == null || aPassword.length == 0) {
                Log.e(TAG, "password is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.checkUserPassword(
                        byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aPassword),
                        new IvTzService.checkUserPasswordCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hash) {
                                mServiceStatus = status;
                                mServiceByteArrayList = hash;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in changeAdminPassword", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Returns 0 when the service reports viewTzLog as true, and -1 when it reports false or dies
     * during the call. Returns -1 immediately when no service is available.
     */
    public int configTzLogFile(boolean Key, final int MaxSize) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            lTzService.configTzLogFile(Key, MaxSize,
                new IvTzService.configTzLogFileCallback() {
                    @Override
                    public void onValues(int ret, boolean viewTzLog) {
                        // The status is stored but has no effect on the code returned, which
                        // depends only on viewTzLog.
                        mServiceStatus = ret;
                        if(viewTzLog){
                            mServiceInt = 0;
                        } else {
                            mServiceInt = -1;
                        }
                    }
                });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in config TzLogFile", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Decrypts input with the private key of the certificate stored under keySpec, which is sent
     * as the tag, using the RSA transformation named by asymmetricTransfrom. The service check
     * comes first: an unavailable service gives null, and the name is only checked once the
     * service is reachable. An empty tag or input, an empty reply or death also give null.
     */
    public byte[] decryptWithCertPrivateKey(final String keySpec, String asymmetricTransfrom, byte[] input) throws NoSuchAlgorithmException {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        // Maps the transformation name to the enum whose toInt() code the service receives. Null
        // means the name is not one of the supported ones, which becomes NoSuchAlgorithmException.
        Utils.RSACryptoTransformation lTransform = Utils.RSACryptoTransformation.getCryptoTransform(asymmetricTransfrom);
        if (lTransform == null) {
            throw new NoSuchAlgorithmException("Invalid/Not support");
        }

        try {
            if (keySpec == null || keySpec.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (input == null || input.length == 0) {
                Log.e(TAG, "input is null or length = 0");
                mServiceByteArrayList = null;
            } else {

                lTzService.decryptWithCertPrivateKey(byteArrayToArrayList(keySpec.getBytes()),
                        lTransform.toInt(), byteArrayToArrayList(input),
                        new IvTzService.decryptWithCertPrivateKeyCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> result) {
                                mServiceStatus = status;
                                mServiceByteArrayList = result;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in decryptWithCertPrivateKey", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Decrypts with the device's symmetric key. The device ID is ensured before the scheme name is
     * checked, so a call that then throws NoSuchAlgorithmException may already have stored an
     * IMEI-based ID. Input and IV must both be non-empty. Otherwise, and on death or an empty
     * reply, the result is null.
     */
    public byte[] decryptWithDeviceKey(String aSymmetricScheme, byte[] aInput, byte[] aIv) throws NoSuchAlgorithmException {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        checkAndSaveAndroidDeviceID(mContext);
        Utils.AESCryptoTransformation lTransform = Utils.AESCryptoTransformation.getTransform(aSymmetricScheme);
        if (lTransform == null) {
            throw new NoSuchAlgorithmException("Invalid/Not support");
        }

        try {
            if (aInput == null || aInput.length == 0) {
                Log.e(TAG, "input data is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aIv == null || aIv.length == 0) {
                Log.e(TAG, "iv is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.decryptWithDeviceKey(lTransform.toInt(),
                        byteArrayToArrayList(aInput), byteArrayToArrayList(aIv),
                        new IvTzService.decryptWithDeviceKeyCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> deData) {
                                mServiceStatus = status;
                                mServiceByteArrayList = deData;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in decryptWithDeviceKey", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * SoftSim version of decryptWithDeviceKey. initDeviceIDSoftSim must succeed first. If it
     * fails, the method returns null before the scheme name is looked at, so an unknown scheme
     * does not throw in that case.
     */
    public byte[] decryptWithDeviceKeySoftSim(String aSymmetricScheme, byte[] aInput, byte[] aIv) throws NoSuchAlgorithmException {
        if (!initDeviceIDSoftSim()) {
            return null;
        }

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        Utils.AESCryptoTransformation lTransform = Utils.AESCryptoTransformation.getTransform(aSymmetricScheme);
        if (lTransform == null) {
            throw new NoSuchAlgorithmException("Invalid/Not support");
        }

        try {
            if (aInput == null || aInput.length == 0) {
                Log.e(TAG, "input data is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aIv == null || aIv.length == 0) {
                Log.e(TAG, "iv is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.decryptWithDeviceKeySoftSim(lTransform.toInt(),
                        byteArrayToArrayList(aInput), byteArrayToArrayList(aIv),
                        new IvTzService.decryptWithDeviceKeySoftSimCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> deData) {
                                mServiceStatus = status;
                                mServiceByteArrayList = deData;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in decryptWithDeviceKeySoftSim" + ex.getMessage());
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Returns a new one-byte array holding 0, without contacting the service, whatever the
     * arguments.
     */
    public byte[] decryptWithDeviceKeyCarrierLock(String aSymmetricScheme, byte[] aInput, byte[] aIv) {
        return new byte[1];
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public boolean deleteCertKeyPair(int aUserId) {
        return deleteCertKeyPair(createTzUserId(aUserId));
    }

    /**
     * Deletes the certificate key pair stored for the tag and returns the service's boolean. An
     * empty or null tag, unavailability or death give false.
     */
    public boolean deleteCertKeyPair(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceBoolean = false;
            } else {

                lTzService.deleteCertKeyPair(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.deleteCertKeyPairCallback() {
                            @Override
                            public void onValues(int status, boolean result) {
                                mServiceStatus = status;
                                mServiceBoolean = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in deleteCertKeyPair", ex);
            mServiceBoolean = false;
        }

        return mServiceBoolean;
    }

    /**
     * Returns 0 when the service reports the tag as deleted and -1 otherwise, including on death
     * or unavailability. The tag is not checked, so null throws NullPointerException from
     * getBytes, while an empty tag is sent as an empty list.
     */
    public int deleteCriticalDataTag(String aTag) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            lTzService.deleteCriticalDataTag(byteArrayToArrayList(aTag.getBytes()),
                    new IvTzService.deleteCriticalDataTagCallback() {
                        @Override
                        public void onValues(int status, boolean state) {
                            mServiceStatus = status;
                            if(state){
                                mServiceInt = 0;
                            } else {
                                mServiceInt = -1;
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in deleteCriticalDataTag", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public boolean deletePasswordTag(int aUserId) {
        return deletePasswordTag(createTzUserId(aUserId));
    }

    /**
     * Deletes the password entry for a tag and returns the service's boolean, or false on
     * unavailability or death. There is no empty check here: an empty tag goes to the service as
     * an empty list, and null throws NullPointerException.
     */
    public boolean deletePasswordTag(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return false;

        try {
            lTzService.deletePasswordTag(byteArrayToArrayList(aUserId.getBytes()),
                    new IvTzService.deletePasswordTagCallback() {
                        @Override
                        public void onValues(int status, boolean result) {
                            mServiceStatus = status;
                            mServiceBoolean = result;
                        }
                    });

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in deletePasswordTag", ex);
            mServiceBoolean = false;
        }

        return mServiceBoolean;
    }

    /**
     * Secure-data variant of deleteCriticalDataTag: 0 when the service reports true, -1 otherwise.
     * The tag must be non-null.
     */
    public int deleteSecureDataTag(String aTag) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            lTzService.deleteSecureDataTag(byteArrayToArrayList(aTag.getBytes()),
                    new IvTzService.deleteSecureDataTagCallback() {
                        @Override
                        public void onValues(int status, boolean state) {
                            mServiceStatus = status;
                            if (state) {
                                mServiceInt = 0;
                            } else {
                                mServiceInt = -1;
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in deleteSecureDataTag", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Resets the stored device information. Returns SUCCESS (0) when the service reports true, and
     * -1 for false, an unavailable service or death.
     */
    public int deviceInforReset() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            lTzService.deviceInforReset(new IvTzService.deviceInforResetCallback() {
                        @Override
                        public void onValues(int ret, boolean result) {
                            mServiceStatus = ret;
                            if (result)
                                mServiceInt = SUCCESS;
                            else
                                mServiceInt = -1;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in deviceInfor reset.", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Returns -1 without contacting the service.
     */
    public int deviceInforResetCarrierLock() {
        return -1;
    }

    /**
     * SoftSim counterpart of deviceInforReset with the same 0 or -1 mapping. It does not run
     * initDeviceIDSoftSim first.
     */
    public int deviceInforResetSoftSim() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }
        try {
            lTzService.deviceInforResetSoftSim(new IvTzService.deviceInforResetSoftSimCallback() {
                        @Override
                        public void onValues(int ret, boolean result) {
                            mServiceStatus = ret;
                            if (result)
                                mServiceInt = SUCCESS;
                            else
                                mServiceInt = -1;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in deviceInforResetSoftSim" + ex.getMessage());
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Returns the TZ log bytes decoded with the default charset. The result is "" for a null or
     * empty reply and null when the service is unavailable or dies.
     */
    public String downloadTzLogFile() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.downloadTzLogFile(new IvTzService.downloadTzLogFileCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> mlogData) {
                            mServiceStatus = status;
                            // Checked before decoding because arrayListToByteArray returns null
                            // for an empty list, and new String(null) would throw.
                            if (mlogData != null && mlogData.size() > 0) {
                                mServiceString = new String(arrayListToByteArray(mlogData));
                            } else {
                                mServiceString = "";
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in download TzLogFile", ex);
            mServiceString = null;
        }

        return mServiceString;
    }

    /**
     * Encrypts input with the public key of the certificate under keySpec, using the named RSA
     * transformation. The same order and null cases apply as in decryptWithCertPrivateKey: an
     * unavailable service gives null before the name is checked.
     */
    public byte[] encryptWithCertPublicKey(String keySpec, String asymmetricTransfrom, byte[] input) throws NoSuchAlgorithmException {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        Utils.RSACryptoTransformation lTransform = Utils.RSACryptoTransformation.getCryptoTransform(asymmetricTransfrom);
        if (lTransform == null) {
            throw new NoSuchAlgorithmException("Invalid/Not support");
        }

        try {
            if (keySpec == null || keySpec.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (input == null || input.length == 0) {
                Log.e(TAG, "input is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.encryptWithCertPublicKey(byteArrayToArrayList(keySpec.getBytes()),
                        lTransform.toInt(), byteArrayToArrayList(input),
                        new IvTzService.encryptWithCertPublicKeyCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> result) {
                                mServiceStatus = status;
                                mServiceByteArrayList = result;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in encryptWithCertPublicKey", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Encrypts with the device key and returns a two-slot array. Slot 0 holds the ciphertext and
     * slot 1 the second list the service returns. A slot is null when its part is empty. Both
     * slots are null for empty input or death, yet the outer array is still returned. The method
     * returns null itself only when the service is unavailable.
     */
    public byte[][] encryptWithDeviceKey(String aSymmetricScheme, byte[] aInput) throws NoSuchAlgorithmException {
        // Created before the service check. Its slots start null and are filled from the reply
        // fields at the end.
        byte[][] ret = new byte[2][];

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        checkAndSaveAndroidDeviceID(mContext);

        Utils.AESCryptoTransformation lTransform = Utils.AESCryptoTransformation.getTransform(aSymmetricScheme);
        if (lTransform == null) {
            throw new NoSuchAlgorithmException("Invalid/Not support");
        }

        try {
            if (aInput == null || aInput.length == 0) {
                Log.e(TAG, "input data is null or length = 0");
                // Both fields are cleared so data from an earlier encrypt cannot appear in this
                // result.
                mServiceByteArrayList = null;
                mServiceByteArrayList1 = null;
            } else {
                lTzService.encryptWithDeviceKey(lTransform.toInt(),
                        byteArrayToArrayList(aInput),
                        new IvTzService.encryptWithDeviceKeyCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> enData, ArrayList<Byte> otherData) {
                                mServiceStatus = status;
                                mServiceByteArrayList = enData;
                                mServiceByteArrayList1 = otherData;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in encryptWithDeviceKey", ex);
            mServiceByteArrayList = null;
            mServiceByteArrayList1 = null;
        }

        ret[0] = arrayListToByteArray(mServiceByteArrayList);
        ret[1] = arrayListToByteArray(mServiceByteArrayList1);

        return ret;
    }

    /**
     * SoftSim version of encryptWithDeviceKey. A failed initDeviceIDSoftSim makes it return null,
     * not a two-slot array, and that happens before the scheme name is checked.
     */
    public byte[][] encryptWithDeviceKeySoftSim(String aSymmetricScheme, byte[] aInput) throws NoSuchAlgorithmException {
        if (!initDeviceIDSoftSim()) {
            return null;
        }

        byte[][] ret = new byte[2][];

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        Utils.AESCryptoTransformation lTransform = Utils.AESCryptoTransformation.getTransform(aSymmetricScheme);
        if (lTransform == null) {
            throw new NoSuchAlgorithmException("Invalid/Not support");
        }

        try {
            if (aInput == null || aInput.length == 0) {
                Log.e(TAG, "input data is null or length = 0");
                mServiceByteArrayList = null;
                mServiceByteArrayList1 = null;
            } else {
                lTzService.encryptWithDeviceKeySoftSim(lTransform.toInt(),
                        byteArrayToArrayList(aInput),
                        new IvTzService.encryptWithDeviceKeySoftSimCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> enData, ArrayList<Byte> otherData) {
                                mServiceStatus = status;
                                mServiceByteArrayList = enData;
                                mServiceByteArrayList1 = otherData;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in encryptWithDeviceKeySoftSim" + ex.getMessage());
            mServiceByteArrayList = null;
            mServiceByteArrayList1 = null;
        }

        ret[0] = arrayListToByteArray(mServiceByteArrayList);
        ret[1] = arrayListToByteArray(mServiceByteArrayList1);

        return ret;
    }

    /**
     * Returns a two-slot array with both slots null, without contacting the service.
     */
    public byte[][] encryptWithDeviceKeyCarrierLock(String aSymmetricScheme, byte[] aInput) {
        return new byte[2][];
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public boolean eraseCertData(int aUserId) {
        return eraseCertData(createTzUserId(aUserId));
    }

    /**
     * Erases the certificate data stored for the tag. It returns the service's boolean, or false
     * for an empty tag, unavailability or death.
     */
    public boolean eraseCertData(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceBoolean = false;
            } else {
                lTzService.eraseCertData(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.eraseCertDataCallback() {
                            @Override
                            public void onValues(int status, boolean result) {
                                mServiceStatus = status;
                                mServiceBoolean = result;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in eraseCertData", ex);
            mServiceBoolean = false;
        }

        return mServiceBoolean;
    }

    /**
     * Asks the service for a factory reset of its stored data. Returns SUCCESS when it reports
     * true, and -1 for false, unavailability or death.
     */
    public int factoryReset() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            lTzService.factoryReset(new IvTzService.factoryResetCallback() {
                        @Override
                        public void onValues(int ret, boolean result) {
                            mServiceStatus = ret;
                            if (result)
                                mServiceInt = SUCCESS;
                            else
                                mServiceInt = -1;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in factory reset.", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public RSAPublicKey genCertKeyPair(int aUserId, boolean aMode) {
        return genCertKeyPair(createTzUserId(aUserId), aMode);
    }

    /**
     * Has the service generate a key pair for the tag, with aMode passed through, then rebuilds
     * the public half as an RSAPublicKey from the modulus and exponent bytes. Returns null when
     * the tag is empty, the service reports failure, is unavailable or dies, or the bytes do not
     * form a key the RSA KeyFactory accepts.
     */
    public RSAPublicKey genCertKeyPair(String aUserId, boolean aMode) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        RSAPublicKey lKey = null;
        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                // Setting the flag to false sends an empty tag down the failure return below
                // without calling the service.
                mServiceBoolean = false;
            } else {
                lTzService.genCertKeyPair(byteArrayToArrayList(aUserId.getBytes()), aMode,
                        new IvTzService.genCertKeyPairCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> modulus, ArrayList<Byte> exponent, boolean result) {
                                mServiceStatus = status;
                                mServiceByteArrayList = modulus;
                                mServiceByteArrayList1 = exponent;
                                mServiceBoolean = result;
                            }
                        });
            }

            // The result flag, not the status, decides success. When it is false, no key is built
            // and null is returned.
            if (!mServiceBoolean) {
                Log.e(TAG, "Get raw key failed");
                return lKey;
            }

            byte[] nModulus = null;
            byte[] nExponent = null;

            nModulus = arrayListToByteArray(mServiceByteArrayList);
            nExponent = arrayListToByteArray(mServiceByteArrayList1);

            KeyFactory lKeyFac = KeyFactory.getInstance("RSA");
            // BigInteger(byte[]) reads the bytes as big-endian two's complement. For example, the
            // exponent {0x01, 0x00, 0x01} gives 65537. A first byte of 0x80 or more reads as
            // negative unless a 0x00 byte is put in front.
            BigInteger lModulusInt = new BigInteger(nModulus);
            BigInteger lExponentInt = new BigInteger(nExponent);
            RSAPublicKeySpec lRSAPublicKeySpec = new RSAPublicKeySpec(lModulusInt, lExponentInt);
            // generatePublic builds the key from the spec. A spec it rejects raises
            // InvalidKeySpecException, which is caught below and turned into null.
            lKey = (RSAPublicKey) lKeyFac.generatePublic(lRSAPublicKeySpec);

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in genCertKeyPair", ex);
            return null;
        } catch (NoSuchAlgorithmException nex) {
            Log.e(TAG, "No such algorithm");
            return null;
        } catch (InvalidKeySpecException ikex) {
            Log.e(TAG, "Invalid key");
            return null;
        }

        return lKey;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public byte[] genCertSignRequest(int aUserId, String[] aSubject, boolean aEnExtraFea) {
        return genCertSignRequest(createTzUserId(aUserId), aSubject, aEnExtraFea);
    }

    /**
     * Builds a certificate signing request for the tag from the subject strings, passing
     * aEnExtraFea through, and returns the request bytes. An empty tag or a null subject array
     * returns null at once, rather than going through the shared reply field. An empty reply also
     * gives null.
     */
    public byte[] genCertSignRequest(String aUserId, String[] aSubject, boolean aEnExtraFea) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                return null;
            } else if (aSubject == null) {
                Log.e(TAG, "CSR info is null");
                return null;
            } else {
                lTzService.genCertSignRequest(byteArrayToArrayList(aUserId.getBytes()),
                        stringArrayToArrayList(aSubject), aEnExtraFea,
                        new IvTzService.genCertSignRequestCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> result) {
                                mServiceStatus = status;
                                mServiceByteArrayList = result;

                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in genCertSignRequest", ex);
            return null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Returns the raw, undecoded bytes listing the certificate tag names, or null when the reply
     * is empty or the service is unavailable or dies. The String-returning tag listers decode
     * their reply instead.
     */
    public byte[] getAllCertTagName() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.getAllCertTagName(new IvTzService.getAllCertTagNameCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> result) {
                            mServiceStatus = status;
                            mServiceByteArrayList = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getAllCertTagName", ex);
            return null;
        }

        return arrayListToByteArray(mServiceByteArrayList);

    }

    /**
     * Returns the critical-data tag names decoded with the default charset. The result is "" for a
     * null or empty reply and null on unavailability or death.
     */
    public String getAllCriticalDataTagNames() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.getAllCriticalDataTagNames(new IvTzService.getAllCriticalDataTagNamesCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> allTag) {
                            mServiceStatus = status;
                            if (allTag != null && allTag.size() > 0) {
                                mServiceString = new String(arrayListToByteArray(allTag));
                            } else {
                                mServiceString = "";
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getAllCriticalDataTagNames", ex);
            mServiceString = null;
        }

        return mServiceString;
    }

    /**
     * Same decoding and "" or null contract as getAllCriticalDataTagNames, for the secure-data
     * tags.
     */
    public String getAllSecureDataTagNames() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return null;

        try {
            lTzService.getAllSecureDataTagNames(new IvTzService.getAllSecureDataTagNamesCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> allTag) {
                            mServiceStatus = status;
                            if (allTag != null && allTag.size() > 0) {
                                mServiceString = new String(arrayListToByteArray(allTag));
                            } else {
                                mServiceString = "";
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getAllSecureDataTagNames", ex);
            mServiceString = null;
        }

        return mServiceString;
    }

    /**
     * Lists all tag names as one decoded string. The result is "" for an empty reply and null when
     * the service is unavailable or dies.
     */
    public String getAllTagNames() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.getAllTagNames(new IvTzService.getAllTagNamesCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> allTag) {
                            mServiceStatus = status;
                            if (allTag != null && allTag.size() > 0) {
                                mServiceString = new String(arrayListToByteArray(allTag));
                            } else {
                                mServiceString = "";
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in download TzLogFile.", ex);
            mServiceString = null;
        }

        return mServiceString;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public byte[] getCertData(int aUserId) {
        return getCertData(createTzUserId(aUserId));
    }

    /**
     * Returns the certificate bytes stored for the tag. An empty tag returns null without a
     * service call, and an empty reply, unavailability or death also give null.
     */
    public byte[] getCertData(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                return null;
            } else {
                lTzService.getCertData(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getCertDataCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> result) {
                                mServiceStatus = status;
                                mServiceByteArrayList = result;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getCertData", ex);
            return null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public RSAPublicKey getCertPublicKey(int aUserId) {
        return getCertPublicKey(createTzUserId(aUserId));

    }

    /**
     * Reads the existing public key for the tag and rebuilds it exactly as genCertKeyPair does.
     * The result flag decides success, and null covers an empty tag, failure, death and key-spec
     * errors.
     */
    public RSAPublicKey getCertPublicKey(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        RSAPublicKey lKey = null;
        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceBoolean = false;
            } else {
                lTzService.getCertPublicKey(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getCertPublicKeyCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> modulus, ArrayList<Byte> exponent, boolean result) {
                                mServiceStatus = status;
                                mServiceByteArrayList = modulus;
                                mServiceByteArrayList1 = exponent;
                                mServiceBoolean = result;
                            }
                        });
            }

            if (!mServiceBoolean) {
                Log.e(TAG, "Get raw key failed");
                return lKey;
            }

            byte[] nModulus = null;
            byte[] nExponent = null;

            nModulus = arrayListToByteArray(mServiceByteArrayList);
            nExponent = arrayListToByteArray(mServiceByteArrayList1);

            KeyFactory lKeyFac = KeyFactory.getInstance("RSA");
            BigInteger lModulusInt = new BigInteger(nModulus);
            BigInteger lExponentInt = new BigInteger(nExponent);
            RSAPublicKeySpec lRSAPublicKeySpec = new RSAPublicKeySpec(lModulusInt, lExponentInt);
            lKey = (RSAPublicKey) lKeyFac.generatePublic(lRSAPublicKeySpec);

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getCertPublicKey", ex);
            return null;
        } catch (NoSuchAlgorithmException nex) {
            Log.e(TAG, "No such algorithm");
            return null;
        } catch (InvalidKeySpecException ikex) {
            Log.e(TAG, "Invalid key");
            return null;
        }

        return lKey;
    }

    /**
     * Returns the stored device ID, seeding it from the IMEI when the service has none. First it
     * reads the ID. If that read is empty, it looks up the slot-0 IMEI once per process. If the
     * IMEI has exactly 15 characters, it stores it with setDeviceID and reads again. hasDeviceID
     * becomes true only when a non-empty ID is returned, and becomes false when the store fails or
     * the reread is empty.
     */
    public byte[] getDeviceID() {
        byte[] ret = getDeviceIDPrivate();
        if (null == ret || ret.length == 0) {
            if (TzSecureManager.imei == null) {
                getIMEI(mContext, 0);
            }
            // Example: a 15-digit IMEI is stored, while a 14- or 16-character value is not; in
            // that case the empty first read is returned and hasDeviceID is left unchanged. The
            // SoftSim path accepts 15 or more characters.
            if (TzSecureManager.imei != null && TzSecureManager.imei.length() == 15) {
                if (setDeviceID(TzSecureManager.imei.getBytes())) {
                    ret = getDeviceIDPrivate();
                    if (null == ret || ret.length == 0) {
                        hasDeviceID = false;
                        return ret;
                    }
                } else {
                    hasDeviceID = false;
                    return ret;
                }
            } else {
                return ret;
            }
        }
        // Reached when the first read was non-empty, or when the reread after a successful store
        // was non-empty.
        hasDeviceID = true;
        return ret;
    }

    /**
     * One service read with no fallback. It gives null when the service is unavailable or dies, or
     * when the reply is empty. The status is stored but not checked.
     */
    private byte[] getDeviceIDPrivate() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.getDeviceID( new IvTzService.getDeviceIDCallback() {
                @Override
                public void onValues(int status, ArrayList<Byte> result) {
                    mServiceStatus = status;
                    mServiceByteArrayList = result;
                }
            });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getDeviceID", ex);
            return null;
        }
        byte[] ret = arrayListToByteArray(mServiceByteArrayList);

        return ret;
    }

    /**
     * Shared by the whole process: true once any instance has read a non-empty device ID. It lets
     * checkAndSaveAndroidDeviceID skip the service round trip from then on.
     */
    private static boolean hasDeviceID = false;
    /**
     * Shared by the whole process and cached for the SoftSim ID. getDeviceIDSoftSimInternal sets
     * and clears it, and initDeviceIDSoftSim tests it first.
     */
    private static boolean hasDeviceIDSoftSim = false;
    /**
     * Public read of the SoftSim ID with the same IMEI fallback as getDeviceID. The differences
     * are that any IMEI of 15 or more characters is accepted, and the reread result is returned
     * whether or not it is empty. Returns null when no ID can be read or stored.
     */
    public byte[] getDeviceIDSoftSim() {
        byte [] ret = getDeviceIDSoftSimInternal();

        if (null == ret || ret.length <= 0) {
            if (TzSecureManager.imei == null) {
                getIMEI(mContext, 0);
            }
            if (TzSecureManager.imei != null && TzSecureManager.imei.length() >= 15) {
                if (setDeviceIDSoftSim(TzSecureManager.imei.getBytes())) {
                    ret = getDeviceIDSoftSimInternal();
                } else {
                    return ret;
                }
            } else {
                return ret;
            }
        }
        return ret;
    }

    /**
     * Returns a new one-byte zero array without contacting the service.
     */
    public byte[] getDeviceIDCarrierLock() {
        return new byte[1];
    }

    /**
     * Single read of the SoftSim ID that also keeps hasDeviceIDSoftSim in step. The flag becomes
     * true after a non-empty read and false after unavailability, death, a non-zero status or an
     * empty reply.
     */
    private byte [] getDeviceIDSoftSimInternal() {

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            hasDeviceIDSoftSim = false;
            return null;
        }

        // Cleared first because the callback assigns only on status 0. A non-zero status must
        // leave null behind, not a list from an earlier call.
        mServiceByteArrayList = null;

        try {
            lTzService.getDeviceIDSoftSim(new IvTzService.getDeviceIDSoftSimCallback() {
                @Override
                public void onValues(int ret, ArrayList<Byte> result) {
                    if (ret == 0) {
                        mServiceByteArrayList = result;
                    }
                }
            });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getDeviceIDSoftSim" + ex.getMessage());
            hasDeviceIDSoftSim = false;
            return null;
        }
        byte [] getIDArray = arrayListToByteArray(mServiceByteArrayList);
        if (getIDArray == null || getIDArray.length <= 0) {
            hasDeviceIDSoftSim = false;
            return null;
        }
        
        hasDeviceIDSoftSim = true;
        return getIDArray;
    }

    /**
     * Gate for the SoftSim crypto and key-type calls. It returns true if the ID is cached, can be
     * read, or can be stored from the IMEI. A successful store returns true without setting
     * hasDeviceIDSoftSim, so the next call reads the ID back and sets the flag then. It returns
     * false when no IMEI of at least 15 characters is available.
     */
    private boolean initDeviceIDSoftSim() {
        if (hasDeviceIDSoftSim) {
            return true;
        }
        if (mContext == null) {
            return false;
        }

        /* first try get */
        byte [] deviceIDSoftSim = getDeviceIDSoftSimInternal();
        if (deviceIDSoftSim != null && deviceIDSoftSim.length > 0) {
            return true;
        }

        /* second try save */
        if (TzSecureManager.imei == null) {
            getIMEI(mContext, 0);
        }
        if (TzSecureManager.imei != null && TzSecureManager.imei.length() >= 15) {
            return setDeviceIDSoftSim(TzSecureManager.imei.getBytes());
        } else {
            return false;
        }
    }

    /**
     * Sends rand and aut to the SoftSim authentication and returns the response bytes. Null comes
     * back when the service is unavailable or dies, reports a non-zero status, or sends nothing.
     * Null inputs go out as empty lists, and initDeviceIDSoftSim is not run first.
     */
    public byte[] getSoftSimAuthRes(byte[] rand, byte[] aut) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        // Reset because the callback assigns only on status 0. Without this, a failed call could
        // return an earlier call's bytes.
        mServiceByteArrayList = null;

        try {
            lTzService.getAuthResSoftSim(byteArrayToArrayList(rand),
                    byteArrayToArrayList(aut),
                    new IvTzService.getAuthResSoftSimCallback() {
                        @Override
                        public void onValues(int ret, ArrayList<Byte> result) {
                            if (ret == 0) {
                                mServiceByteArrayList = result;
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getSoftSimAuthRes" + ex.getMessage());
            return null;
        }
        byte[] authRes = arrayListToByteArray(mServiceByteArrayList);

        return authRes;
    }

    /**
     * Carries the key type out of the getDeviceKeyType callbacks, which cannot assign a local.
     * Each call resets it to unknownDeviceKey first, so a callback that never assigns it leaves
     * that default.
     */
    private Utils.deviceKeyType keyType;
    /**
     * Reports which device key type the service holds. It returns unknownDeviceKey when the
     * service is unavailable or dies, or when the status is not SUCCESS. The device ID is ensured
     * before the query.
     */
    public Utils.deviceKeyType getDeviceKeyType() {
        keyType = Utils.deviceKeyType.unknownDeviceKey;
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return keyType;
        }

        try {
            checkAndSaveAndroidDeviceID(mContext);
            lTzService.getDeviceKeyType(new IvTzService.getDeviceKeyTypeCallback() {
                        @Override
                        public void onValues(int retVal, byte result) {
                            mServiceStatus = retVal;
                            // The byte is mapped first and then overridden on failure, so a
                            // non-zero status wins over any type byte the service sent.
                            keyType = Utils.deviceKeyType.getDeviceKeyType(result);
                            if (mServiceStatus != SUCCESS) {
                                keyType = Utils.deviceKeyType.unknownDeviceKey; //Cannot get key type
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getDeviceKeyType", ex);
            return Utils.deviceKeyType.unknownDeviceKey;
        }
        
        return keyType;
    }

    /**
     * SoftSim version of getDeviceKeyType. If initDeviceIDSoftSim fails, it returns
     * unknownDeviceKey without asking the service. A non-zero return code also gives
     * unknownDeviceKey.
     */
    public Utils.deviceKeyType getDeviceKeyTypeSoftSim() {
        // default
        keyType = Utils.deviceKeyType.unknownDeviceKey;
        if (!initDeviceIDSoftSim()) {
            return keyType;
        }

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return keyType;
        }

        try {
            lTzService.getDeviceKeyTypeSoftSim(new IvTzService.getDeviceKeyTypeSoftSimCallback() {
                        @Override
                        public void onValues(int ret, byte result) {
                            keyType = Utils.deviceKeyType.getDeviceKeyType(result);
                            if (ret != 0) {
                                // get key type fail
                                keyType = Utils.deviceKeyType.unknownDeviceKey;
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getDeviceKeyTypeSoftSim" + ex.getMessage());
            return Utils.deviceKeyType.unknownDeviceKey;
        }

        return keyType;
    }

    /**
     * Returns unknownDeviceKey without contacting the service.
     */
    public Utils.deviceKeyType getDeviceKeyTypeCarrierLock() {
        return Utils.deviceKeyType.unknownDeviceKey;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int getFailedAdminUnlockAttempts(int aUserId) {
        return getFailedAdminUnlockAttempts(createTzUserId(aUserId));
    }

    /**
     * Returns the service's count of failed admin unlock attempts for the tag. It returns -1 for
     * an empty tag, unavailability or death. The status is stored but does not change the number
     * returned.
     */
    public int getFailedAdminUnlockAttempts(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.getFailedAdminUnlockAttempts(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getFailedAdminUnlockAttemptsCallback() {
                            @Override
                            public void onValues(int ret, int result) {
                                mServiceStatus = ret;
                                mServiceInt = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getFailedAdminUnlockAttempts", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload; 1000 becomes "00001000".
     */
    public int getFailedFolderUnlockAttempts(int aUserId) {
        return getFailedFolderUnlockAttempts(createTzUserId(aUserId));
    }

    /**
     * Folder-password counterpart of getFailedAdminUnlockAttempts: the reported count, or -1 for
     * an empty tag or a service failure.
     */
    public int getFailedFolderUnlockAttempts(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.getFailedFolderUnlockAttempts(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getFailedFolderUnlockAttemptsCallback() {
                            @Override
                            public void onValues(int ret, int result) {
                                mServiceStatus = ret;
                                mServiceInt = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getFailedFolderUnlockAttempts", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int getFailedPaymentUnlockAttempts(int aUserId) {
        return getFailedPaymentUnlockAttempts(createTzUserId(aUserId));
    }

    /**
     * Payment-password counterpart: the reported count of failed attempts, or -1 for an empty tag,
     * unavailability or death.
     */
    public int getFailedPaymentUnlockAttempts(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.getFailedPaymentUnlockAttempts(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getFailedPaymentUnlockAttemptsCallback() {
                            @Override
                            public void onValues(int ret, int result) {
                                mServiceStatus = ret;
                                mServiceInt = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getFailedPaymentUnlockAttempts", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int getFailedUserUnlockAttempts(int aUserId) {
        return getFailedUserUnlockAttempts(createTzUserId(aUserId));
    }

    /**
     * User-password counterpart. -1 covers an empty tag and service failures, and the service's
     * own status is not reflected in the result.
     */
    public int getFailedUserUnlockAttempts(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.getFailedUserUnlockAttempts(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getFailedUserUnlockAttemptsCallback() {
                            @Override
                            public void onValues(int ret, int result) {
                                mServiceStatus = ret;
                                mServiceInt = result;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getFailedUserUnlockAttempts", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int getMaxFailedAttempAdmin(int aUserId) {
        return getMaxFailedAttempAdmin(createTzUserId(aUserId));
    }

    /**
     * Returns the admin attempt limit the service reports for the tag, or -1 for an empty tag,
     * unavailability or death. Pairs with setMaxFailedAttempAdmin.
     */
    public int getMaxFailedAttempAdmin(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.getMaxFailedAttempAdmin(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getMaxFailedAttempAdminCallback() {
                            @Override
                            public void onValues(int status, int maxAttempts) {
                                mServiceStatus = status;
                                mServiceInt = maxAttempts;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getMaxFailedAttempAdmin", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int getMaxFailedAttempFolder(int aUserId) {
        return getMaxFailedAttempFolder(createTzUserId(aUserId));
    }

    /**
     * Folder attempt limit for the tag as reported by the service. -1 stands for an empty tag or a
     * service failure.
     */
    public int getMaxFailedAttempFolder(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {

                lTzService.getMaxFailedAttempFolder(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getMaxFailedAttempFolderCallback() {
                            @Override
                            public void onValues(int status, int maxAttempts) {
                                mServiceStatus = status;
                                mServiceInt = maxAttempts;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getMaxFailedAttempFolder", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int getMaxFailedAttempPayment(int aUserId) {
        return getMaxFailedAttempPayment(createTzUserId(aUserId));
    }

    /**
     * Payment attempt limit for the tag, or -1 when the tag is empty or the service is unavailable
     * or dies.
     */
    public int getMaxFailedAttempPayment(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.getMaxFailedAttempPayment(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getMaxFailedAttempPaymentCallback() {
                            @Override
                            public void onValues(int status, int maxAttempts) {
                                mServiceStatus = status;
                                mServiceInt = maxAttempts;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getMaxFailedAttempPayment", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int getMaxFailedAttempUser(int aUserId) {
        return getMaxFailedAttempUser(createTzUserId(aUserId));
    }

    /**
     * User attempt limit for the tag, with the same -1 cases as the other limit getters.
     */
    public int getMaxFailedAttempUser(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {

                lTzService.getMaxFailedAttempUser(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.getMaxFailedAttempUserCallback() {
                            @Override
                            public void onValues(int status, int maxAttempts) {
                                mServiceStatus = status;
                                mServiceInt = maxAttempts;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getMaxFailedAttempUser", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Reads the SoftSim profile and wraps its IMSI and ICCID bytes in a SoftSimProfile. Both
     * fields are cleared first, and the callback assigns only on status 0, so a failed read gives
     * a profile whose two parts are null. The method itself returns null only when the service is
     * unavailable or dies.
     */
    public Utils.SoftSimProfile getProfileSoftSim() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        mServiceByteArrayList1 = null;
        mServiceByteArrayList2 = null;

        try {
            lTzService.getProfileSoftSim(new IvTzService.getProfileSoftSimCallback() {
                        @Override
                        public void onValues(int ret, ArrayList<Byte> iccid,
                                             ArrayList<Byte> imsi) {
                            if (ret == 0) {
                                mServiceByteArrayList1 = iccid;
                                mServiceByteArrayList2 = imsi;
                            }
                        }
                    });

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getSoftSimAuthRes" + ex.getMessage());
            return null;
        }

        // The IMSI bytes go in as the first constructor argument and the ICCID bytes as the
        // second, the reverse of the order the callback delivers them in.
        Utils.SoftSimProfile lProfileRet = new Utils.SoftSimProfile(arrayListToByteArray(mServiceByteArrayList2),
                arrayListToByteArray(mServiceByteArrayList1));

        return lProfileRet;
    }

    /**
     * Decodes the version bytes as UTF-8. Returns "" when the service sends none, and null when
     * it is unavailable or dies.
     */
    public String getSLEVersion() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.getSLEVersion(new IvTzService.getSLEVersionCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> result) {
                            mServiceStatus = status;
                            mServiceByteArrayList = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getSLEVersion", ex);
            return null;
        }

        byte[] version = arrayListToByteArray(mServiceByteArrayList);
        // arrayListToByteArray returns null for both a null and an empty list, so this single
        // check covers "no version".
        String SLEVersion = version == null ? "" : new String(version);

        return SLEVersion;
    }

    /**
     * Same as getSLEVersion for the TA version: "" when the service sends nothing, null when it is
     * unavailable or dies, and otherwise the bytes decoded with the default charset.
     */
    public String getTAVersion() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.getTAVersion(new IvTzService.getTAVersionCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> result) {
                            mServiceStatus = status;
                            mServiceByteArrayList = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getTAVersion", ex);
            return null;
        }

        byte[] version = arrayListToByteArray(mServiceByteArrayList);
        String taVersion = version == null ? "" : new String(version);

        return taVersion;
    }

    /**
     * Returns the carrier enum the service reports for the SoftSim. It returns unknown when the
     * service is unavailable or dies, or when the status is not SUCCESS. It does not run
     * initDeviceIDSoftSim.
     */
    public Utils.TelecomCompany getTelecomCompanySoftSim() {
        // Reset first so that a failing status, which skips the assignment in the callback, leaves
        // unknown rather than the carrier from the previous call.
        company = Utils.TelecomCompany.unknown;
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return company;
        }

        try {
            lTzService.getTelecomCompanySoftSim(new IvTzService.getTelecomCompanySoftSimCallback() {
                        @Override
                        public void onValues(int retVal, byte result) {
                            mServiceStatus = retVal;
                            if (mServiceStatus == SUCCESS) {
                                company = Utils.TelecomCompany.getTelecomCompany(result);
                            }
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in getTelecomCompanySoftSim" + ex.getMessage());
            return Utils.TelecomCompany.unknown;
        }

        return company;
    }

    /**
     * Carries the callback's result out of getTelecomCompanySoftSim, for the same reason keyType
     * exists.
     */
    private Utils.TelecomCompany company;

    /**
     * Returns unknown without contacting the service.
     */
    public Utils.TelecomCompany getTelecomCompanyCarrierLock() {
        return Utils.TelecomCompany.unknown;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public boolean hasAdminPassword(int aUserId) {
        return hasAdminPassword(createTzUserId(aUserId));
    }

    /**
     * Asks whether an admin password is set for the tag and returns the service's boolean. False
     * also covers an empty tag, unavailability and death.
     */
    public boolean hasAdminPassword(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceBoolean = false;
            } else {
                lTzService.hasAdminPassword(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.hasAdminPasswordCallback() {
                            @Override
                            public void onValues(int status, boolean hasPassword) {
                                mServiceStatus = status;
                                mServiceBoolean = hasPassword;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in hasAdminPassword", ex);
            mServiceBoolean = false;
        }

        return mServiceBoolean;
    }

    /**
     * Runs the operation named by aType over aInput with the device key and returns three slots:
     * hash, IV and HMAC, in the callback's order. A slot is null when its part is empty. All three
     * are null for empty arguments, a non-SUCCESS status or death, and the outer array is null
     * only when the service is unavailable. The device ID is ensured first.
     */
    public byte[][] hashMacWithDeviceKey(byte[] aType, byte[] aInput) {
        byte[][] ret = new byte[3][];

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        checkAndSaveAndroidDeviceID(mContext);
        try {
            // Each rejection clears all three fields, so no slot can carry output from an earlier
            // hash call.
            if (aType == null || aType.length == 0) {
                Log.e(TAG, "algorithm is null or length = 0");
                mServiceByteArrayList = null;
                mServiceByteArrayList1 = null;
                mServiceByteArrayList2 = null;

            } else if (aInput == null || aInput.length == 0) {
                Log.e(TAG, "input data is null or length = 0");
                mServiceByteArrayList = null;
                mServiceByteArrayList1 = null;
                mServiceByteArrayList2 = null;
            } else {
                lTzService.hashMacWithDeviceKey(byteArrayToArrayList(aType),
                        byteArrayToArrayList(aInput),
                        new IvTzService.hashMacWithDeviceKeyCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hashData,
                                    ArrayList<Byte> ivData,
                                    ArrayList<Byte> hmacData) {
                                mServiceStatus = status;
                                // This call checks the status, unlike the password calls. A
                                // failing reply therefore never passes partial output through to
                                // the caller.
                                if (mServiceStatus == SUCCESS) {
                                    mServiceByteArrayList = hashData;
                                    mServiceByteArrayList1 = ivData;
                                    mServiceByteArrayList2 = hmacData;

                                } else {
                                    mServiceByteArrayList = null;
                                    mServiceByteArrayList1 = null;
                                    mServiceByteArrayList2 = null;
                                }
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in hashMacWithDeviceKey", ex);
            mServiceByteArrayList = null;
            mServiceByteArrayList1 = null;
            mServiceByteArrayList2 = null;
        }

        ret[0] = arrayListToByteArray(mServiceByteArrayList);
        ret[1] = arrayListToByteArray(mServiceByteArrayList1);
        ret[2] = arrayListToByteArray(mServiceByteArrayList2);

        return ret;
    }

    /**
     * Single-result variant that also selects the device key by type, sent as a byte. It returns
     * null for an empty type or input, a non-SUCCESS status, death, unavailability or an empty
     * reply. The device ID is ensured first.
     */
    public byte[] hashMacWithDeviceKeyType(byte[] aType, byte[] aInput, Utils.deviceKeyType keyType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        checkAndSaveAndroidDeviceID(mContext);

        try {
            if (aType == null || aType.length == 0) {
                Log.e(TAG, "algorithm is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aInput == null || aInput.length == 0) {
                Log.e(TAG, "input data is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.hashMacWithDeviceKeyType(
                        byteArrayToArrayList(aType),
                        byteArrayToArrayList(aInput), (byte) keyType.toInt(),
                        new IvTzService.hashMacWithDeviceKeyTypeCallback() {
                            @Override
                            public void onValues(int retVal, ArrayList<Byte> result) {
                                mServiceStatus = retVal;
                                if (mServiceStatus == SUCCESS) {
                                    mServiceByteArrayList = result;
                                } else {
                                    mServiceByteArrayList = null;
                                }
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in hashMacWithDeviceKey", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * SoftSim counterpart of hashMacWithDeviceKey. When initDeviceIDSoftSim fails, it returns null
     * rather than a three-slot array, and the service is not called.
     */
    public byte[][] hashMacWithDeviceKeySoftSim(byte[] aType, byte[] aInput) {
        if (!initDeviceIDSoftSim()) {
            return null;
        }

        byte[][] ret = new byte[3][];

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            if (aType == null || aType.length == 0) {
                Log.e(TAG, "algorithm is null or length = 0");
                mServiceByteArrayList = null;
                mServiceByteArrayList1 = null;
                mServiceByteArrayList2 = null;

            } else if (aInput == null || aInput.length == 0) {
                Log.e(TAG, "input data is null or length = 0");
                mServiceByteArrayList = null;
                mServiceByteArrayList1 = null;
                mServiceByteArrayList2 = null;

            } else {

                lTzService.hashMacWithDeviceKeySoftSim(byteArrayToArrayList(aType),
                        byteArrayToArrayList(aInput),
                        new IvTzService.hashMacWithDeviceKeySoftSimCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> hashData,
                                    ArrayList<Byte> ivData,
                                    ArrayList<Byte> hmacData) {
                                mServiceStatus = status;
                                if (mServiceStatus == SUCCESS) {
                                    mServiceByteArrayList = hashData;
                                    mServiceByteArrayList1 = ivData;
                                    mServiceByteArrayList2 = hmacData;

                                } else {
                                    mServiceByteArrayList = null;
                                    mServiceByteArrayList1 = null;
                                    mServiceByteArrayList2 = null;
                                }
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in hashMacWithDeviceKeySoftSim" + ex.getMessage());
            mServiceByteArrayList = null;
            mServiceByteArrayList1 = null;
            mServiceByteArrayList2 = null;
        }

        ret[0] = arrayListToByteArray(mServiceByteArrayList);
        ret[1] = arrayListToByteArray(mServiceByteArrayList1);
        ret[2] = arrayListToByteArray(mServiceByteArrayList2);

        return ret;
    }

    /**
     * SoftSim counterpart of hashMacWithDeviceKeyType. It is gated by initDeviceIDSoftSim and
     * returns null on the same failures, with a non-SUCCESS status also clearing the result.
     */
    public byte[] hashMacWithDeviceKeyTypeSoftSim(byte[] aType, byte[] aInput, Utils.deviceKeyType keyType) {
        if (!initDeviceIDSoftSim()) {
            return null;
        }

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            if (aType == null || aType.length == 0) {
                Log.e(TAG, "algorithm is null or length = 0");
                mServiceByteArrayList = null;
            } else if (aInput == null || aInput.length == 0) {
                Log.e(TAG, "input data is null or length = 0");
                mServiceByteArrayList = null;
            } else {

                lTzService.hashMacWithDeviceKeyTypeSoftSim(
                        byteArrayToArrayList(aType),
                        byteArrayToArrayList(aInput), (byte) keyType.toInt(),
                        new IvTzService.hashMacWithDeviceKeyTypeSoftSimCallback() {
                            @Override
                            public void onValues(int retVal, ArrayList<Byte> result) {
                                mServiceStatus = retVal;
                                if (mServiceStatus == SUCCESS) {
                                    mServiceByteArrayList = result;
                                } else {
                                    mServiceByteArrayList = null;
                                }
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in hashMacWithDeviceKeyTypeSoftSim" + ex.getMessage());
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Returns a three-slot array with all slots null, without contacting the service.
     */
    public byte[][] hashMacWithDeviceKeyCarrierLock(byte[] aType, byte[] aInput) {
        return new byte[3][];
    }

    /**
     * Returns a new one-byte zero array without contacting the service.
     */
    public byte[] hashMacWithDeviceKeyTypeCarrierLock(byte[] aType, byte[] aInput, Utils.deviceKeyType keyType) {
        return new byte[1];
    }

    /**
     * Treats a package as platform-signed when its first signing certificate equals the first
     * certificate of the "android" package. Only index 0 of each array is compared, so other
     * signers are not considered. An unknown package name gives false.
     */
    public boolean isSignedBySystem(PackageManager pm, String packageName) {
        boolean isSystem = false;
        try {
            PackageInfo systemPackage = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            PackageInfo systemSignAndroid = pm
                    .getPackageInfo("android", PackageManager.GET_SIGNATURES);
            if (systemPackage != null) {
                Signature[] systemPackageSignatures = systemPackage.signatures;
                if (systemPackageSignatures != null
                        && systemSignAndroid.signatures[0].equals(systemPackageSignatures[0])) {
                    isSystem = true;
                }
            }

            return isSystem;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "exception", e);
            return false;
        }
    }

    /**
     * Reflection reaches ApplicationInfo.isPrivilegedApp, which the public SDK does not expose.
     * Any failure, such as the method being absent or blocked, or a null ai, gives false.
     */
    public static boolean isPrivilegedApp(ApplicationInfo ai) {
        boolean isPrivate = false;
        try {
            Method isPrivilegedAppMethod = ApplicationInfo.class
                    .getDeclaredMethod("isPrivilegedApp");
            isPrivate = (Boolean)isPrivilegedAppMethod.invoke(ai);

        } catch (Exception e) {
            Log.d(TAG, "exception", e);
            isPrivate = false;
        }
        return isPrivate;
    }

    /**
     * True when the app carries FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP, so an app with only the
     * updated-system flag still counts. An unknown package gives false.
     */
    public static boolean isAppInSystemPartition(PackageManager pm, String packageName) {
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return ((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "exception", e);
            return false;
        }
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public boolean isTagExist(int aUserId) {
        return isTagExist(createTzUserId(aUserId));
    }

    /**
     * Checks for a certificate key under the tag through checkIsCertKeyExist. It returns the
     * service's boolean, or false for an empty tag, unavailability or death.
     */
    public boolean isTagExist(String aUserId) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceBoolean = false;
            } else {
                lTzService.checkIsCertKeyExist(byteArrayToArrayList(aUserId.getBytes()),
                        new IvTzService.checkIsCertKeyExistCallback() {
                            @Override
                            public void onValues(int status, boolean result) {
                                mServiceStatus = status;
                                mServiceBoolean = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in isTagExist", ex);
            mServiceBoolean = false;
        }

        return mServiceBoolean;
    }

    /**
     * Locks the device key of the given type and returns the service's locked flag. The temporary
     * key type is refused before any service call. False is returned for that type, for an
     * unavailable service and on death. The device ID is ensured before the lock call.
     */
    public boolean lockDeviceKey(Utils.deviceKeyType lockKeyType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        // Compared through toInt(), so the refusal applies to the temporary type's code rather
        // than to one enum instance.
        if (lockKeyType.toInt() == Utils.deviceKeyType.tempDeviceKeyType.toInt()) {
            Log.d(TAG, "lock temporary device key is not support");
            return false;
        }

        try {
            checkAndSaveAndroidDeviceID(mContext);

            lTzService.lockDeviceKey((byte) lockKeyType.toInt(),
                    new IvTzService.lockDeviceKeyCallback() {
                        @Override
                        public void onValues(int ret, boolean locked) {
                            mServiceStatus = ret;
                            mServiceBoolean = locked;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in lockDeviceKey", ex);
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * SoftSim counterpart of lockDeviceKey with the same refusal of the temporary type. It does
     * not ensure any device ID first.
     */
    public boolean lockDeviceKeySoftSim(Utils.deviceKeyType lockKeyType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        if (lockKeyType.toInt() == Utils.deviceKeyType.tempDeviceKeyType.toInt()) {
            Log.d(TAG, "lock temporary device key is not support");
            return false;
        }

        try {
            lTzService.lockDeviceKeySoftSim((byte) lockKeyType.toInt(), new IvTzService.lockDeviceKeySoftSimCallback() {
                        @Override
                        public void onValues(int ret, boolean locked) {
                            mServiceStatus = ret;
                            mServiceBoolean = locked;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in lockDeviceKeySoftSim" + ex.getMessage());
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * Returns false without contacting the service.
     */
    public boolean lockDeviceKeyCarrierLock(Utils.deviceKeyType lockKeyType) {
        return false;
    }

    /**
     * Returns 0 whenever the call completes. The boolean the service returns goes into
     * mServiceBoolean and is not passed on, while checkProvisionKey returns its own boolean reply.
     * -1 means unavailability or death.
     */
    public int provisionTestKey() {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            mServiceBoolean = lTzService.provisionTestKey();
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in provision key RPMB", ex);
            return -1;
        }

        return 0;
    }

    /**
     * Returns the bytes stored under aType, or null when the reply is empty or the service is
     * unavailable or dies. aType must be non-null, since its bytes are taken without a check.
     */
    public byte[] readCriticalData(String aType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.readCriticalData(byteArrayToArrayList(aType.getBytes()),
                    new IvTzService.readCriticalDataCallback() {
                        @Override
                        public void onValues(int status, ArrayList<Byte> value) {
                            mServiceStatus = status;
                            mServiceByteArrayList1 = value;
                        }
                    });

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in read Critical Data", ex);
            return null;
        }

        return arrayListToByteArray(mServiceByteArrayList1);
    }

    /**
     * Secure-data counterpart of readCriticalData, with the same null cases and the same
     * requirement for a non-null aType.
     */
    public byte[] readSecureData(String aType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        try {
            lTzService.readSecureData(byteArrayToArrayList(aType.getBytes()),
                    new IvTzService.readSecureDataCallback() {
                        @Override
                        public void onValues(int ret, ArrayList<Byte> value) {
                            mServiceStatus = ret;
                            mServiceByteArrayList1 = value;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in read Secure Data", ex);
            return null;
        }

        return arrayListToByteArray(mServiceByteArrayList1);
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public boolean saveCertData(int aUserId, byte[] aData, boolean aEnExtraFea) {
        return saveCertData(createTzUserId(aUserId), aData, aEnExtraFea);
    }

    /**
     * Stores certificate bytes for the tag, passing aEnExtraFea through, and returns the service's
     * boolean. An empty tag or empty data gives false without a call, and so do unavailability and
     * death.
     */
    public boolean saveCertData(String aUserId, byte[] aData, boolean aEnExtraFea) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return false;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceBoolean = false;
            } else if (aData == null || aData.length == 0) {
                Log.e(TAG, "cert data is null or length = 0");
                mServiceBoolean = false;
            } else {
                lTzService.saveCertData(byteArrayToArrayList(aUserId.getBytes()),
                        byteArrayToArrayList(aData), aEnExtraFea,
                        new IvTzService.saveCertDataCallback() {
                            @Override
                            public void onValues(int ret, boolean result) {
                                mServiceStatus = ret;
                                mServiceBoolean = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in saveCertData", ex);
            mServiceBoolean = false;
        }

        return mServiceBoolean;
    }

    /**
     * Stores the device ID and returns the service's boolean. A null or empty ID is refused before
     * the call. getDeviceID calls this with the IMEI bytes.
     */
    public boolean setDeviceID(byte[] deviceID) {

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            if (deviceID == null || deviceID.length == 0) {
                Log.e(TAG, "device ID is null or length = 0");
                return false;
            } else {
                lTzService.setDeviceID(byteArrayToArrayList(deviceID),
                        new IvTzService.setDeviceIDCallback() {
                            @Override
                            public void onValues(int status, boolean result) {
                                mServiceStatus = status;
                                mServiceBoolean = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setDeviceID", ex);
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * Checks the argument before looking up the service, the reverse of the order in setDeviceID.
     * initDeviceIDSoftSim and getDeviceIDSoftSim call it with the IMEI bytes.
     */
    public boolean setDeviceIDSoftSim(byte[] deviceIDSoftSim) {
        if (deviceIDSoftSim == null || deviceIDSoftSim.length <= 0) {
            Log.e(TAG, "device ID is null or length = 0");
            return false;
        }

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        // Reset because the callback assigns only on status 0. A non-zero status therefore reports
        // false rather than an earlier call's result.
        mServiceBoolean = false;
        try {
            lTzService.setDeviceIDSoftSim(byteArrayToArrayList(deviceIDSoftSim),
                    new IvTzService.setDeviceIDSoftSimCallback() {
                        @Override
                        public void onValues(int ret, boolean result) {
                            if (ret == 0)
                                mServiceBoolean = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setDeviceIDSoftSim" + ex.getMessage());
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * Returns false without contacting the service.
     */
    public boolean setDeviceIDCarrierLock(byte[] deviceIDCarrierLock) {
        return false;
    }

    /**
     * Installs a device key of the given type and returns the service's boolean. The device ID is
     * ensured before the argument check, so even a rejected empty key can trigger the IMEI-based
     * ID store.
     */
    public boolean setDeviceKey(byte[] aDeviceKey, Utils.deviceKeyType aType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            checkAndSaveAndroidDeviceID(mContext);
            if (aDeviceKey == null || aDeviceKey.length == 0) {
                Log.e(TAG, "device key is null or length = 0");
                return false;
            } else {
                lTzService.setDeviceKey(byteArrayToArrayList(aDeviceKey), (byte) aType.toInt(),
                        new IvTzService.setDeviceKeyCallback() {
                            @Override
                            public void onValues(int ret, boolean result) {
                                mServiceStatus = ret;
                                mServiceBoolean = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setDeviceKey", ex);
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * SoftSim counterpart of setDeviceKey. An empty key gives false, and no device ID is ensured
     * first.
     */
    public boolean setDeviceKeySoftSim(byte[] aDeviceKey, Utils.deviceKeyType aType) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            if (aDeviceKey == null || aDeviceKey.length == 0) {
                Log.e(TAG, "device key is null or length = 0");
                return false;
            } else {
                lTzService.setDeviceKeySoftSim(byteArrayToArrayList(aDeviceKey), (byte) aType.toInt(),
                    new IvTzService.setDeviceKeySoftSimCallback() {
                        @Override
                        public void onValues(int ret, boolean result) {
                            mServiceStatus = ret;
                            mServiceBoolean = result;
                        }
                    });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setDeviceKeySoftSim" + ex.getMessage());
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * Returns false without contacting the service.
     */
    public boolean setDeviceKeyCarrierLock(byte[] aDeviceKey, Utils.deviceKeyType aType) {
        return false;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int setFailedAttempUser(int aUserId, int aNumAttempt) {
        return setFailedAttempUser(createTzUserId(aUserId), aNumAttempt);
    }

    /**
     * Sets the failed-attempt value for the tag to aNumAttempt and maps the service's boolean to 0
     * or -1. -1 also covers an empty tag, unavailability and death. aNumAttempt is passed on
     * without a range check.
     */
    public int setFailedAttempUser(String aUserId, int aNumAttempt) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.setFailedAttempUser(byteArrayToArrayList(aUserId.getBytes()), aNumAttempt,
                        new IvTzService.setFailedAttempUserCallback() {
                            @Override
                            public void onValues(int ret, boolean result) {
                                mServiceStatus = ret;
                                if (result)
                                    mServiceInt = 0;
                                else
                                    mServiceInt = -1;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setFailedAttempUser", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int setMaxFailedAttempAdmin(int aUserId, int timesOfTry) {
        return setMaxFailedAttempAdmin(createTzUserId(aUserId), timesOfTry);

    }

    /**
     * Sets the admin attempt limit to timesOfTry, unchecked. Returns 0 when the service reports
     * true and -1 otherwise, including for an empty tag or a service failure.
     */
    public int setMaxFailedAttempAdmin(String aUserId, int timesOfTry) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.setMaxFailedAttempAdmin(byteArrayToArrayList(aUserId.getBytes()), timesOfTry,
                        new IvTzService.setMaxFailedAttempAdminCallback() {
                            @Override
                            public void onValues(int ret, boolean result) {
                                mServiceStatus = ret;
                                if (result)
                                    mServiceInt = 0;
                                else
                                    mServiceInt = -1;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setMaxFailedAttempAdmin.", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int setMaxFailedAttempFolder(int aUserId, int timesOfTry) {
        return setMaxFailedAttempFolder(createTzUserId(aUserId), timesOfTry);
    }

    /**
     * Folder-limit setter with the same 0 or -1 mapping of the service's boolean. timesOfTry is
     * passed through unchanged.
     */
    public int setMaxFailedAttempFolder(String aUserId, int timesOfTry) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {

                lTzService.setMaxFailedAttempFolder(byteArrayToArrayList(aUserId.getBytes()), timesOfTry,
                        new IvTzService.setMaxFailedAttempFolderCallback() {
                            @Override
                            public void onValues(int ret, boolean result) {
                                mServiceStatus = ret;
                                if (result)
                                    mServiceInt = 0;
                                else
                                    mServiceInt = -1;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setMaxFailedAttempFolder", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int setMaxFailedAttempPayment(int aUserId, int timesOfTry) {
        return setMaxFailedAttempPayment(createTzUserId(aUserId), timesOfTry);
    }

    /**
     * Payment-limit setter: 0 when the service reports success, and -1 for false, an empty tag,
     * unavailability or death.
     */
    public int setMaxFailedAttempPayment(String aUserId, int timesOfTry) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.setMaxFailedAttempPayment(byteArrayToArrayList(aUserId.getBytes()), timesOfTry,
                        new IvTzService.setMaxFailedAttempPaymentCallback() {
                            @Override
                            public void onValues(int ret, boolean result) {
                                mServiceStatus = ret;
                                if (result)
                                    mServiceInt = 0;
                                else
                                    mServiceInt = -1;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setMaxFailedAttempPayment", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Numeric-ID overload that formats the tag and delegates.
     */
    public int setMaxFailedAttempUser(int aUserId, int timesOfTry) {
        return setMaxFailedAttempUser(createTzUserId(aUserId), timesOfTry);
    }

    /**
     * User-limit setter with the same contract as setMaxFailedAttempAdmin.
     */
    public int setMaxFailedAttempUser(String aUserId, int timesOfTry) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null)
            return -1;

        try {
            if (aUserId == null || aUserId.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceInt = -1;
            } else {
                lTzService.setMaxFailedAttempUser(
                        byteArrayToArrayList(aUserId.getBytes()), timesOfTry,
                        new IvTzService.setMaxFailedAttempUserCallback() {
                            @Override
                            public void onValues(int ret, boolean result) {
                                mServiceStatus = ret;
                                if (result)
                                    mServiceInt = 0;
                                else
                                    mServiceInt = -1;
                            }
                        });
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setMaxFailedAttempUser", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Sends the carrier code, narrowed to a byte, and returns the service's boolean, or false on
     * unavailability or death. initDeviceIDSoftSim is not run first.
     */
    public boolean setTelecomCompanySoftSim(Utils.TelecomCompany aTelecomCompany) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        try {
            lTzService.setTelecomCompanySoftSim((byte) aTelecomCompany.toInt(),
                    new IvTzService.setTelecomCompanySoftSimCallback() {
                        @Override
                        public void onValues(int ret, boolean result) {
                            mServiceStatus = ret;
                            mServiceBoolean = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in setTelecomCompany", ex);
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * Returns false without contacting the service.
     */
    public boolean setTelecomCompanyCarrierLock(Utils.TelecomCompany aTelecomCompany) {
        return false;
    }

    /**
     * Signs input with the private key of the tag's certificate using the named algorithm. It
     * returns null for an empty tag or input, an empty signature, unavailability or death. An
     * unknown algorithm name throws NoSuchAlgorithmException, but only once the service is
     * reachable.
     */
    public byte[] signWithCertPrivateKey(String tag, String aSigAlgorithm, byte[] input) throws NoSuchAlgorithmException{
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return null;
        }

        Utils.SigningAlgorithm algorithm = Utils.SigningAlgorithm.getSigningAlgo(aSigAlgorithm);
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("Invalid/Not support");
        }

        try {
            if (tag == null || tag.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceByteArrayList = null;
            } else if (input == null || input.length == 0) {
                Log.e(TAG, "data is null or length = 0");
                mServiceByteArrayList = null;
            } else {
                lTzService.signWithCertPrivateKey(byteArrayToArrayList(tag.getBytes()),
                        algorithm.toInt(), byteArrayToArrayList(input),
                        new IvTzService.signWithCertPrivateKeyCallback() {
                            @Override
                            public void onValues(int status, ArrayList<Byte> signature) {
                                mServiceStatus = status;
                                mServiceByteArrayList = signature;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in signWithCertPrivateKey", ex);
            mServiceByteArrayList = null;
        }

        return arrayListToByteArray(mServiceByteArrayList);
    }

    /**
     * Unlocks the device key of the given type and returns the service's unlocked flag. It refuses
     * the temporary type and returns false for it, as it does when the service is unavailable or
     * dies. The device ID is ensured first.
     */
    public boolean unlockDeviceKey(Utils.deviceKeyType unlockKeyType) {
        Log.d(TAG, "unlock device key");
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        if (unlockKeyType.toInt() == Utils.deviceKeyType.tempDeviceKeyType.toInt()) {
            Log.d(TAG, "unlock temporary device key is not support");
            return false;
        }

        try {
            checkAndSaveAndroidDeviceID(mContext);
            lTzService.unlockDeviceKey((byte) unlockKeyType.toInt(),
                    new IvTzService.unlockDeviceKeyCallback() {
                        @Override
                        public void onValues(int ret, boolean unlocked) {
                            mServiceStatus = ret;
                            mServiceBoolean = unlocked;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in unlockDeviceKey", ex);
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * SoftSim counterpart of unlockDeviceKey. It refuses the temporary type the same way and does
     * not ensure any device ID.
     */
    public boolean unlockDeviceKeySoftSim(Utils.deviceKeyType unlockKeyType) {
        Log.d(TAG, "unlockDeviceKeySoftSim");

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        if (unlockKeyType.toInt() == Utils.deviceKeyType.tempDeviceKeyType.toInt()) {
            Log.d(TAG, "unlock temporary device key is not support");
            return false;
        }

        try {
            lTzService.unlockDeviceKeySoftSim((byte) unlockKeyType.toInt(),
                    new IvTzService.unlockDeviceKeySoftSimCallback() {
                        @Override
                        public void onValues(int ret, boolean unlocked) {
                            mServiceStatus = ret;
                            mServiceBoolean = unlocked;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in unlockDeviceKeySoftSim" + ex.getMessage());
            return false;
        }

        return mServiceBoolean;
    }

    /**
     * Logs the call and returns false without contacting the service.
     */
    public boolean unlockDeviceKeyCarrierLock(Utils.deviceKeyType unlockKeyType) {
        Log.d(TAG, "unlockDeviceKeyCarrierLock");

        return false;
    }

    /**
     * Checks a signature over input with the public key of the tag's certificate and returns the
     * service's verdict. False is returned for any empty argument, unavailability or death, so
     * false alone does not show that the signature was checked and rejected.
     */
    public boolean verifyWithCertPublicKey(String tag, String aSigAlgorithm, byte[] input, byte[] signature) throws NoSuchAlgorithmException {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return false;
        }

        Utils.SigningAlgorithm algorithm = Utils.SigningAlgorithm.getSigningAlgo(aSigAlgorithm);
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("Invalid/Not support.");
        }

        try {
            if (tag == null || tag.length() == 0) {
                Log.e(TAG, "tag is null or length = 0");
                mServiceBoolean = false;
            } else if (input == null || input.length == 0) {
                Log.e(TAG, "data is null or length = 0");
                mServiceBoolean = false;
            } else if (signature == null || signature.length == 0) {
                Log.e(TAG, "signature is null or length = 0");
                mServiceBoolean = false;
            } else {
                lTzService.verifyWithCertPublicKey(byteArrayToArrayList(tag.getBytes()),
                        algorithm.toInt(), byteArrayToArrayList(input),
                        byteArrayToArrayList(signature),
                        new IvTzService.verifyWithCertPublicKeyCallback() {
                            @Override
                            public void onValues(int status, boolean result) {
                                mServiceStatus = status;
                                mServiceBoolean = result;
                            }
                        });
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in verify with cert public key", ex);
            mServiceBoolean = false;
        }

        return mServiceBoolean;
    }

    /**
     * Asks the service to wipe its data. Returns SUCCESS when it reports true, and -1 for false,
     * unavailability or death.
     */
    public int wipeData() {
        Log.i(TAG, "Wipe Data");
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            lTzService.wipeData(new IvTzService.wipeDataCallback() {
                        @Override
                        public void onValues(int ret, boolean result) {
                            mServiceStatus = ret;
                            if (result)
                                mServiceInt = SUCCESS;
                            else
                                mServiceInt = -1;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in wipe data.", ex);
            mServiceInt = -1;
        }

        return mServiceInt;
    }

    /**
     * Stores dataValue under aType and returns the service's status, or -1 when the service is
     * unavailable or dies. A null dataValue is sent as an empty list, while a null aType throws
     * NullPointerException.
     */
    public int writeCriticalData(String aType, byte[] dataValue) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {
            mServiceStatus = lTzService.writeCriticalData(
                    byteArrayToArrayList(aType.getBytes()),
                    byteArrayToArrayList(dataValue));
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in write Critical Data", ex);
            return -1;
        }

        return mServiceStatus;
    }

    /**
     * Secure-data counterpart of writeCriticalData: same status return, the same -1 cases and the
     * same handling of null arguments.
     */
    public int writeSecureData(String aType, byte[] dataValue) {

        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return -1;
        }

        try {

            mServiceStatus = lTzService.writeSecureData(
                    byteArrayToArrayList(aType.getBytes()),
                    byteArrayToArrayList(dataValue));

        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in write Secure Data", ex);
            return -1;
        }

        return mServiceStatus;
    }

    /**
     * Local failures use their own codes: 200 when the service is unavailable, and 201 when it
     * dies during the call. Otherwise returns the result the service reports with status 0, and -1
     * for any other status.
     */
    public int writeSoftSimProfile(byte[] paras) {
        IvTzService lTzService = getVTzService();
        if (lTzService == null) {
            return 200;
        }

        // Reset so that a non-zero status, which leaves the field unassigned, gives -1.
        mServiceInt = -1;
        // A null paras array is sent as an empty list, because byteArrayToArrayList never returns
        // null.
        try {
            lTzService.writeProfileSoftSim(
                    byteArrayToArrayList(paras),
                    new IvTzService.writeProfileSoftSimCallback() {
                        @Override
                        public void onValues(int ret, int result) {
                            if (ret == 0)
                                mServiceInt = result;
                        }
                    });
        } catch (RemoteException ex) {
            Log.e(TAG, "Dead Service in writeSoftSimProfile" + ex.getMessage());
            return 201;
        }

        return mServiceInt;
    }

    /**
     * Turns a numeric user ID into the tag string the String overloads expect, zero-padded to at
     * least eight characters in ASCII digits, whatever the default locale. Example: 5 gives
     * "00000005" and 123456789 keeps all nine digits. -5 gives "-0000005", because the sign counts
     * toward the width.
     */
    private String createTzUserId(int aUserId) {
        return String.format(Locale.ROOT, "%08d", aUserId);
    }
}
