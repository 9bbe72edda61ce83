/*
 * Stand-in for the device's TEE HAL (HIDL interface vendor.vin.vTzService@1.0::IvTzService),
 * which only the device image provides. It declares the methods and callbacks that
 * TzSecureManager calls, in the form it calls them. getService() hands out the one in-memory
 * TEE of the process (InMemoryTee), which answers through the callbacks before each call
 * returns, as a HIDL proxy does.
 */
package vendor.vin.vTzService.V1_0;

import android.os.IHwBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Declares the calls a client makes into the TEE HAL and the shape of each reply. Most operations
 * return nothing and deliver their results through a one-method callback, whose first argument is
 * an int code followed by the values. A few, such as writeSecureData, setRemoteLockFlag and
 * checkProvisionKey, return an int or boolean directly instead. Tags, passwords, keys and payloads
 * all travel as ArrayList<Byte>, so callers box byte arrays before a call and unbox results inside
 * the callback. Nothing in this interface enforces an order of calls.
 */
public interface IvTzService {

    /**
     * The generated HIDL interface has getService(String) and getService(boolean) overloads
     * besides this one, looks the default instance up through hwservicemanager, and throws
     * NoSuchElementException when none is registered. This stub has only the no-argument form,
     * never consults a service manager and never throws. Every call returns the same object, so
     * all callers in the process share it.
     */
    static IvTzService getService() throws RemoteException {
        return InMemoryTee.INSTANCE;
    }

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

    boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException;

    @FunctionalInterface
    interface changeAdminPasswordCallback {
        void onValues(int status, ArrayList<Byte> hash);
    }

    void changeAdminPassword(ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword, changeAdminPasswordCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface changeFolderPasswordCallback {
        void onValues(int status, ArrayList<Byte> hash);
    }

    void changeFolderPassword(ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword, changeFolderPasswordCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface changePaymentPasswordCallback {
        void onValues(int status, ArrayList<Byte> hash);
    }

    void changePaymentPassword(ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword, changePaymentPasswordCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface changeUserPasswordCallback {
        void onValues(int status, ArrayList<Byte> hash);
    }

    void changeUserPassword(ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword, changeUserPasswordCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface checkAdminPasswordCallback {
        void onValues(int status, ArrayList<Byte> hash);
    }

    void checkAdminPassword(ArrayList<Byte> tag, ArrayList<Byte> password, checkAdminPasswordCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface checkFolderPasswordCallback {
        void onValues(int status, ArrayList<Byte> hash);
    }

    void checkFolderPassword(ArrayList<Byte> tag, ArrayList<Byte> password, checkFolderPasswordCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface checkIsCertKeyExistCallback {
        void onValues(int status, boolean result);
    }

    void checkIsCertKeyExist(ArrayList<Byte> tag, checkIsCertKeyExistCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface checkLockDeviceKeyCallback {
        void onValues(int ret, boolean isLocked);
    }

    void checkLockDeviceKey(byte keyType, checkLockDeviceKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface checkLockDeviceKeySoftSimCallback {
        void onValues(int ret, boolean isLocked);
    }

    void checkLockDeviceKeySoftSim(byte keyType, checkLockDeviceKeySoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface checkPaymentPasswordCallback {
        void onValues(int status, ArrayList<Byte> hash);
    }

    void checkPaymentPassword(ArrayList<Byte> tag, ArrayList<Byte> password, checkPaymentPasswordCallback _hidl_cb) throws RemoteException;

    boolean checkProvisionKey() throws RemoteException;

    @FunctionalInterface
    interface checkUnlockCodeCallback {
        void onValues(int status, boolean result);
    }

    void checkUnlockCode(ArrayList<Byte> verifyKey, ArrayList<Byte> sigKey, checkUnlockCodeCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface checkUserPasswordCallback {
        void onValues(int status, ArrayList<Byte> hash);
    }

    void checkUserPassword(ArrayList<Byte> tag, ArrayList<Byte> password, checkUserPasswordCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface configTzLogFileCallback {
        void onValues(int ret, boolean viewTzLog);
    }

    void configTzLogFile(boolean enable, int maxSize, configTzLogFileCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface decryptWithCertPrivateKeyCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void decryptWithCertPrivateKey(ArrayList<Byte> tag, int transformation, ArrayList<Byte> input, decryptWithCertPrivateKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface decryptWithDeviceKeyCallback {
        void onValues(int status, ArrayList<Byte> deData);
    }

    void decryptWithDeviceKey(int transformation, ArrayList<Byte> input, ArrayList<Byte> iv, decryptWithDeviceKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface decryptWithDeviceKeySoftSimCallback {
        void onValues(int status, ArrayList<Byte> deData);
    }

    void decryptWithDeviceKeySoftSim(int transformation, ArrayList<Byte> input, ArrayList<Byte> iv, decryptWithDeviceKeySoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface deleteCertKeyPairCallback {
        void onValues(int status, boolean result);
    }

    void deleteCertKeyPair(ArrayList<Byte> tag, deleteCertKeyPairCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface deleteCriticalDataTagCallback {
        void onValues(int status, boolean state);
    }

    void deleteCriticalDataTag(ArrayList<Byte> tag, deleteCriticalDataTagCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface deletePasswordTagCallback {
        void onValues(int status, boolean result);
    }

    void deletePasswordTag(ArrayList<Byte> tag, deletePasswordTagCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface deleteSecureDataTagCallback {
        void onValues(int status, boolean state);
    }

    void deleteSecureDataTag(ArrayList<Byte> tag, deleteSecureDataTagCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface deviceInforResetCallback {
        void onValues(int ret, boolean result);
    }

    void deviceInforReset(deviceInforResetCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface deviceInforResetSoftSimCallback {
        void onValues(int ret, boolean result);
    }

    void deviceInforResetSoftSim(deviceInforResetSoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface downloadTzLogFileCallback {
        void onValues(int status, ArrayList<Byte> mlogData);
    }

    void downloadTzLogFile(downloadTzLogFileCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface encryptWithCertPublicKeyCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void encryptWithCertPublicKey(ArrayList<Byte> tag, int transformation, ArrayList<Byte> input, encryptWithCertPublicKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface encryptWithDeviceKeyCallback {
        void onValues(int status, ArrayList<Byte> enData, ArrayList<Byte> otherData);
    }

    void encryptWithDeviceKey(int transformation, ArrayList<Byte> input, encryptWithDeviceKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface encryptWithDeviceKeySoftSimCallback {
        void onValues(int status, ArrayList<Byte> enData, ArrayList<Byte> otherData);
    }

    void encryptWithDeviceKeySoftSim(int transformation, ArrayList<Byte> input, encryptWithDeviceKeySoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface eraseCertDataCallback {
        void onValues(int status, boolean result);
    }

    void eraseCertData(ArrayList<Byte> tag, eraseCertDataCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface factoryResetCallback {
        void onValues(int ret, boolean result);
    }

    void factoryReset(factoryResetCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface genCertKeyPairCallback {
        void onValues(int status, ArrayList<Byte> modulus, ArrayList<Byte> exponent, boolean result);
    }

    void genCertKeyPair(ArrayList<Byte> tag, boolean mode, genCertKeyPairCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface genCertSignRequestCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void genCertSignRequest(ArrayList<Byte> tag, ArrayList<String> subject, boolean extraFeature, genCertSignRequestCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getAllCertTagNameCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void getAllCertTagName(getAllCertTagNameCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getAllCriticalDataTagNamesCallback {
        void onValues(int status, ArrayList<Byte> allTag);
    }

    void getAllCriticalDataTagNames(getAllCriticalDataTagNamesCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getAllSecureDataTagNamesCallback {
        void onValues(int status, ArrayList<Byte> allTag);
    }

    void getAllSecureDataTagNames(getAllSecureDataTagNamesCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getAllTagNamesCallback {
        void onValues(int status, ArrayList<Byte> allTag);
    }

    void getAllTagNames(getAllTagNamesCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getAuthResSoftSimCallback {
        void onValues(int ret, ArrayList<Byte> result);
    }

    void getAuthResSoftSim(ArrayList<Byte> rand, ArrayList<Byte> aut, getAuthResSoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getCertDataCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void getCertData(ArrayList<Byte> tag, getCertDataCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getCertPublicKeyCallback {
        void onValues(int status, ArrayList<Byte> modulus, ArrayList<Byte> exponent, boolean result);
    }

    void getCertPublicKey(ArrayList<Byte> tag, getCertPublicKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getDeviceIDCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void getDeviceID(getDeviceIDCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getDeviceIDSoftSimCallback {
        void onValues(int ret, ArrayList<Byte> result);
    }

    void getDeviceIDSoftSim(getDeviceIDSoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getDeviceKeyTypeCallback {
        void onValues(int retVal, byte result);
    }

    void getDeviceKeyType(getDeviceKeyTypeCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getDeviceKeyTypeSoftSimCallback {
        void onValues(int ret, byte result);
    }

    void getDeviceKeyTypeSoftSim(getDeviceKeyTypeSoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getFailedAdminUnlockAttemptsCallback {
        void onValues(int ret, int result);
    }

    void getFailedAdminUnlockAttempts(ArrayList<Byte> tag, getFailedAdminUnlockAttemptsCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getFailedFolderUnlockAttemptsCallback {
        void onValues(int ret, int result);
    }

    void getFailedFolderUnlockAttempts(ArrayList<Byte> tag, getFailedFolderUnlockAttemptsCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getFailedPaymentUnlockAttemptsCallback {
        void onValues(int ret, int result);
    }

    void getFailedPaymentUnlockAttempts(ArrayList<Byte> tag, getFailedPaymentUnlockAttemptsCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getFailedUserUnlockAttemptsCallback {
        void onValues(int ret, int result);
    }

    void getFailedUserUnlockAttempts(ArrayList<Byte> tag, getFailedUserUnlockAttemptsCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getMaxFailedAttempAdminCallback {
        void onValues(int result, int retValLen);
    }

    void getMaxFailedAttempAdmin(ArrayList<Byte> tag, getMaxFailedAttempAdminCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getMaxFailedAttempFolderCallback {
        void onValues(int result, int retValLen);
    }

    void getMaxFailedAttempFolder(ArrayList<Byte> tag, getMaxFailedAttempFolderCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getMaxFailedAttempPaymentCallback {
        void onValues(int result, int retValLen);
    }

    void getMaxFailedAttempPayment(ArrayList<Byte> tag, getMaxFailedAttempPaymentCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getMaxFailedAttempUserCallback {
        void onValues(int result, int retValLen);
    }

    void getMaxFailedAttempUser(ArrayList<Byte> tag, getMaxFailedAttempUserCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getProfileSoftSimCallback {
        void onValues(int ret, ArrayList<Byte> iccid, ArrayList<Byte> imsi);
    }

    void getProfileSoftSim(getProfileSoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getRemoteLockFlagCallback {
        void onValues(int status, boolean result);
    }

    void getRemoteLockFlag(getRemoteLockFlagCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getSLEVersionCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void getSLEVersion(getSLEVersionCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getTAVersionCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void getTAVersion(getTAVersionCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getTelecomCompanySoftSimCallback {
        void onValues(int retVal, byte result);
    }

    void getTelecomCompanySoftSim(getTelecomCompanySoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface getUnlockParameterCallback {
        void onValues(int status, ArrayList<Byte> oldRandNo, ArrayList<Byte> paras);
    }

    void getUnlockParameter(getUnlockParameterCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface hasAdminPasswordCallback {
        void onValues(int Status, boolean hashKey);
    }

    void hasAdminPassword(ArrayList<Byte> tag, hasAdminPasswordCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface hashMacWithDeviceKeyCallback {
        void onValues(int status, ArrayList<Byte> hashData, ArrayList<Byte> ivData, ArrayList<Byte> hmacData);
    }

    void hashMacWithDeviceKey(ArrayList<Byte> algorithm, ArrayList<Byte> input, hashMacWithDeviceKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface hashMacWithDeviceKeySoftSimCallback {
        void onValues(int status, ArrayList<Byte> hashData, ArrayList<Byte> ivData, ArrayList<Byte> hmacData);
    }

    void hashMacWithDeviceKeySoftSim(ArrayList<Byte> algorithm, ArrayList<Byte> input, hashMacWithDeviceKeySoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface hashMacWithDeviceKeyTypeCallback {
        void onValues(int retVal, ArrayList<Byte> result);
    }

    void hashMacWithDeviceKeyType(ArrayList<Byte> algorithm, ArrayList<Byte> input, byte keyType, hashMacWithDeviceKeyTypeCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface hashMacWithDeviceKeyTypeSoftSimCallback {
        void onValues(int retVal, ArrayList<Byte> result);
    }

    void hashMacWithDeviceKeyTypeSoftSim(ArrayList<Byte> algorithm, ArrayList<Byte> input, byte keyType, hashMacWithDeviceKeyTypeSoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface lockDeviceKeyCallback {
        void onValues(int ret, boolean locked);
    }

    void lockDeviceKey(byte keyType, lockDeviceKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface lockDeviceKeySoftSimCallback {
        void onValues(int ret, boolean locked);
    }

    void lockDeviceKeySoftSim(byte keyType, lockDeviceKeySoftSimCallback _hidl_cb) throws RemoteException;

    boolean provisionTestKey() throws RemoteException;

    @FunctionalInterface
    interface readAccountInforCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void readAccountInfor(readAccountInforCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface readAllowUnlockBLFCallback {
        void onValues(int status, boolean result);
    }

    void readAllowUnlockBLF(readAllowUnlockBLFCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface readCriticalDataCallback {
        void onValues(int status, ArrayList<Byte> value);
    }

    void readCriticalData(ArrayList<Byte> tag, readCriticalDataCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface readOTAVersionCallback {
        void onValues(int status, ArrayList<Byte> result);
    }

    void readOTAVersion(ArrayList<Byte> tag, readOTAVersionCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface readSecureDataCallback {
        void onValues(int ret, ArrayList<Byte> value);
    }

    void readSecureData(ArrayList<Byte> tag, readSecureDataCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface readUnlockBLFCallback {
        void onValues(int status, boolean result);
    }

    void readUnlockBLF(readUnlockBLFCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface saveCertDataCallback {
        void onValues(int ret, boolean result);
    }

    void saveCertData(ArrayList<Byte> tag, ArrayList<Byte> data, boolean extraFeature, saveCertDataCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setDeviceIDCallback {
        void onValues(int status, boolean result);
    }

    void setDeviceID(ArrayList<Byte> deviceId, setDeviceIDCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setDeviceIDSoftSimCallback {
        void onValues(int ret, boolean result);
    }

    void setDeviceIDSoftSim(ArrayList<Byte> deviceId, setDeviceIDSoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setDeviceKeyCallback {
        void onValues(int ret, boolean result);
    }

    void setDeviceKey(ArrayList<Byte> key, byte keyType, setDeviceKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setDeviceKeySoftSimCallback {
        void onValues(int ret, boolean result);
    }

    void setDeviceKeySoftSim(ArrayList<Byte> key, byte keyType, setDeviceKeySoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setFailedAttempUserCallback {
        void onValues(int ret, boolean result);
    }

    void setFailedAttempUser(ArrayList<Byte> tag, int attempts, setFailedAttempUserCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setMaxFailedAttempAdminCallback {
        void onValues(int ret, boolean result);
    }

    void setMaxFailedAttempAdmin(ArrayList<Byte> tag, int attempts, setMaxFailedAttempAdminCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setMaxFailedAttempFolderCallback {
        void onValues(int ret, boolean result);
    }

    void setMaxFailedAttempFolder(ArrayList<Byte> tag, int attempts, setMaxFailedAttempFolderCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setMaxFailedAttempPaymentCallback {
        void onValues(int ret, boolean result);
    }

    void setMaxFailedAttempPayment(ArrayList<Byte> tag, int attempts, setMaxFailedAttempPaymentCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface setMaxFailedAttempUserCallback {
        void onValues(int ret, boolean result);
    }

    void setMaxFailedAttempUser(ArrayList<Byte> tag, int attempts, setMaxFailedAttempUserCallback _hidl_cb) throws RemoteException;

    int setRemoteLockFlag(boolean flag) throws RemoteException;

    @FunctionalInterface
    interface setTelecomCompanySoftSimCallback {
        void onValues(int ret, boolean result);
    }

    void setTelecomCompanySoftSim(byte company, setTelecomCompanySoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface signWithCertPrivateKeyCallback {
        void onValues(int status, ArrayList<Byte> signature);
    }

    void signWithCertPrivateKey(ArrayList<Byte> tag, int algorithm, ArrayList<Byte> input, signWithCertPrivateKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface unlockDeviceKeyCallback {
        void onValues(int ret, boolean unlocked);
    }

    void unlockDeviceKey(byte keyType, unlockDeviceKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface unlockDeviceKeySoftSimCallback {
        void onValues(int ret, boolean unlocked);
    }

    void unlockDeviceKeySoftSim(byte keyType, unlockDeviceKeySoftSimCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface verifyWithCertPublicKeyCallback {
        void onValues(int status, boolean result);
    }

    void verifyWithCertPublicKey(ArrayList<Byte> tag, int algorithm, ArrayList<Byte> input, ArrayList<Byte> signature, verifyWithCertPublicKeyCallback _hidl_cb) throws RemoteException;

    @FunctionalInterface
    interface wipeDataCallback {
        void onValues(int ret, boolean result);
    }

    void wipeData(wipeDataCallback _hidl_cb) throws RemoteException;

    int writeAccountInfor(ArrayList<Byte> value) throws RemoteException;

    int writeAllowUnlockBLF(boolean flag) throws RemoteException;

    int writeCriticalData(ArrayList<Byte> tag, ArrayList<Byte> value) throws RemoteException;

    int writeOTAVersion(ArrayList<Byte> tag, ArrayList<Byte> value) throws RemoteException;

    @FunctionalInterface
    interface writeProfileSoftSimCallback {
        void onValues(int ret, int result);
    }

    void writeProfileSoftSim(ArrayList<Byte> paras, writeProfileSoftSimCallback _hidl_cb) throws RemoteException;

    int writeSecureData(ArrayList<Byte> tag, ArrayList<Byte> value) throws RemoteException;

    int writeUnlockBLF(boolean flag) throws RemoteException;
}
