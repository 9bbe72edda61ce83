/*
 * Stand-in for the device's TEE behind IvTzService: one in-memory TEE for the process. Every
 * answer is computed from what it was given and what it holds; status 0 is success and -1 a
 * failure, and each callback runs before its call returns, as a HIDL proxy's does.
 */
package vendor.vin.vTzService.V1_0;

import android.os.IHwBinder;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class InMemoryTee implements IvTzService {
    public static final InMemoryTee INSTANCE = new InMemoryTee();
    static final int OK = 0;
    static final int FAILED = -1;
    static final byte NO_KEY = 4;
    static final String[] MODES = {"ECB", "CBC", "CTR", "CTS"};
    static final String[] PADDINGS = {"ISO10126Padding", "PKCS5Padding", "NoPadding"};
    static final Map<Integer, String> RSA_TRANSFORMS = Map.of(2, "RSA/ECB/PKCS1Padding", 3, "RSA/ECB/OAEPPadding", 5, "RSA/ECB/NoPadding");
    static final Map<Integer, String> SIGNATURES = Map.of(2, "SHA1withRSA", 3, "SHA256withRSA");

    /** A device-key store: the device's own, and the SoftSim one beside it. */
    static class KeyStore {
        byte[] id;
        byte[] key;
        byte type = NO_KEY;
        boolean locked;

        boolean usable() {
            return key != null && !locked;
        }
    }

    /** A password and its attempt counters, by kind and tag. */
    static class Password {
        byte[] hash;
        int failed;
        int max;
    }

    final KeyStore device = new KeyStore();
    final KeyStore softSim = new KeyStore();
    final Map<String, KeyPair> certKeys = new LinkedHashMap<>();
    final Map<String, byte[]> certData = new HashMap<>();
    final Map<String, Password> passwords = new HashMap<>();
    final Map<String, byte[]> secureData = new LinkedHashMap<>();
    final Map<String, byte[]> criticalData = new LinkedHashMap<>();
    final Map<String, byte[]> otaVersions = new HashMap<>();
    byte[] accountData = new byte[0];
    boolean unlockBootloader, allowUnlockBootloader, remoteLock, provisioned, logEnabled;
    byte[] unlockRandom;
    String imsi, iccid;
    byte telecomCompany;
    int logMaxSize;
    final StringBuilder log = new StringBuilder();
    final SecureRandom random = new SecureRandom();

    static byte[] bytes(ArrayList<Byte> list) {
        byte[] out = new byte[list == null ? 0 : list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    static ArrayList<Byte> list(byte[] data) {
        ArrayList<Byte> out = new ArrayList<>();
        if (data != null) for (byte b : data) out.add(b);
        return out;
    }

    static String text(ArrayList<Byte> list) {
        return new String(bytes(list));
    }

    static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /** HMAC with the named SHA ("SHA256", "SHA1", ...) under the store's key; null on failure. */
    static byte[] hmac(KeyStore store, String algorithm, byte[] input) {
        if (!store.usable()) return null;
        try {
            Mac mac = Mac.getInstance("Hmac" + algorithm);
            mac.init(new SecretKeySpec(store.key, "Hmac" + algorithm));
            return mac.doFinal(input);
        } catch (Exception e) {
            return null;
        }
    }

    /** AES under the store's key with the transformation code 1..12 (mode, then padding). */
    static Cipher aes(KeyStore store, int transformation, int opmode, byte[] iv) throws Exception {
        if (!store.usable() || transformation < 1 || transformation > 12) throw new IllegalStateException();
        String mode = MODES[(transformation - 1) / 3];
        Cipher cipher = Cipher.getInstance("AES/" + mode + "/" + PADDINGS[(transformation - 1) % 3]);
        SecretKeySpec key = new SecretKeySpec(store.key, "AES");
        if (mode.equals("ECB")) {
            cipher.init(opmode, key);
        } else {
            cipher.init(opmode, key, new IvParameterSpec(iv));
        }
        return cipher;
    }

    int fail(String what) {
        if (logEnabled && log.length() + what.length() < logMaxSize) log.append(what).append(" failed\n");
        return FAILED;
    }

    int status(boolean ok, String what) {
        return ok ? OK : fail(what);
    }

    /**
     * In this stub the death recipient is ignored and true is always answered, so no death notice
     * is ever delivered. A real HIDL proxy instead registers the recipient to be told when the
     * remote process dies, and unlinkToDeath here likewise removes nothing.
     */
    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return true;
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        return true;
    }

    // Device and SoftSim identity and keys

    @Override
    public void getDeviceID(getDeviceIDCallback cb) {
        cb.onValues(status(device.id != null, "getDeviceID"), list(device.id));
    }

    @Override
    public void setDeviceID(ArrayList<Byte> deviceId, setDeviceIDCallback cb) {
        device.id = bytes(deviceId);
        cb.onValues(OK, true);
    }

    @Override
    public void getDeviceIDSoftSim(getDeviceIDSoftSimCallback cb) {
        cb.onValues(status(softSim.id != null, "getDeviceIDSoftSim"), list(softSim.id));
    }

    @Override
    public void setDeviceIDSoftSim(ArrayList<Byte> deviceId, setDeviceIDSoftSimCallback cb) {
        softSim.id = bytes(deviceId);
        cb.onValues(OK, true);
    }

    @Override
    public void setDeviceKey(ArrayList<Byte> key, byte keyType, setDeviceKeyCallback cb) {
        cb.onValues(OK, setKey(device, key, keyType));
    }

    @Override
    public void setDeviceKeySoftSim(ArrayList<Byte> key, byte keyType, setDeviceKeySoftSimCallback cb) {
        cb.onValues(OK, setKey(softSim, key, keyType));
    }

    boolean setKey(KeyStore store, ArrayList<Byte> key, byte keyType) {
        if (store.locked) return false;
        store.key = bytes(key);
        store.type = keyType;
        return true;
    }

    @Override
    public void getDeviceKeyType(getDeviceKeyTypeCallback cb) {
        cb.onValues(OK, device.type);
    }

    @Override
    public void getDeviceKeyTypeSoftSim(getDeviceKeyTypeSoftSimCallback cb) {
        cb.onValues(OK, softSim.type);
    }

    /** Locks the key when it is of the given type; true when it is locked afterwards. */
    boolean lock(KeyStore store, byte keyType, boolean locked) {
        if (store.key == null || store.type != keyType) return false;
        store.locked = locked;
        return true;
    }

    @Override
    public void lockDeviceKey(byte keyType, lockDeviceKeyCallback cb) {
        boolean done = lock(device, keyType, true);
        cb.onValues(status(done, "lockDeviceKey"), done);
    }

    @Override
    public void lockDeviceKeySoftSim(byte keyType, lockDeviceKeySoftSimCallback cb) {
        boolean done = lock(softSim, keyType, true);
        cb.onValues(status(done, "lockDeviceKeySoftSim"), done);
    }

    @Override
    public void unlockDeviceKey(byte keyType, unlockDeviceKeyCallback cb) {
        boolean done = lock(device, keyType, false);
        cb.onValues(status(done, "unlockDeviceKey"), done);
    }

    @Override
    public void unlockDeviceKeySoftSim(byte keyType, unlockDeviceKeySoftSimCallback cb) {
        boolean done = lock(softSim, keyType, false);
        cb.onValues(status(done, "unlockDeviceKeySoftSim"), done);
    }

    @Override
    public void checkLockDeviceKey(byte keyType, checkLockDeviceKeyCallback cb) {
        cb.onValues(OK, device.type == keyType && device.locked);
    }

    @Override
    public void checkLockDeviceKeySoftSim(byte keyType, checkLockDeviceKeySoftSimCallback cb) {
        cb.onValues(OK, softSim.type == keyType && softSim.locked);
    }

    // Device-key crypto

    @Override
    public void hashMacWithDeviceKey(ArrayList<Byte> algorithm, ArrayList<Byte> input, hashMacWithDeviceKeyCallback cb) {
        byte[] mac = hmac(device, text(algorithm), bytes(input));
        cb.onValues(status(mac != null, "hashMacWithDeviceKey"), list(mac), new ArrayList<>(), list(mac));
    }

    @Override
    public void hashMacWithDeviceKeySoftSim(ArrayList<Byte> algorithm, ArrayList<Byte> input, hashMacWithDeviceKeySoftSimCallback cb) {
        byte[] mac = hmac(softSim, text(algorithm), bytes(input));
        cb.onValues(status(mac != null, "hashMacWithDeviceKeySoftSim"), list(mac), new ArrayList<>(), list(mac));
    }

    @Override
    public void hashMacWithDeviceKeyType(ArrayList<Byte> algorithm, ArrayList<Byte> input, byte keyType, hashMacWithDeviceKeyTypeCallback cb) {
        byte[] mac = device.type == keyType ? hmac(device, text(algorithm), bytes(input)) : null;
        cb.onValues(status(mac != null, "hashMacWithDeviceKeyType"), list(mac));
    }

    @Override
    public void hashMacWithDeviceKeyTypeSoftSim(ArrayList<Byte> algorithm, ArrayList<Byte> input, byte keyType, hashMacWithDeviceKeyTypeSoftSimCallback cb) {
        byte[] mac = softSim.type == keyType ? hmac(softSim, text(algorithm), bytes(input)) : null;
        cb.onValues(status(mac != null, "hashMacWithDeviceKeyTypeSoftSim"), list(mac));
    }

    /** Encrypts with a fresh IV and answers the cipher text and the IV it drew (ECB ignores it). */
    void encrypt(KeyStore store, int transformation, ArrayList<Byte> input, encryptWithDeviceKeyCallback cb) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = aes(store, transformation, Cipher.ENCRYPT_MODE, iv);
            cb.onValues(OK, list(cipher.doFinal(bytes(input))), list(iv));
        } catch (Exception e) {
            cb.onValues(fail("encryptWithDeviceKey"), new ArrayList<>(), new ArrayList<>());
        }
    }

    byte[] decrypt(KeyStore store, int transformation, ArrayList<Byte> input, ArrayList<Byte> iv) {
        try {
            return aes(store, transformation, Cipher.DECRYPT_MODE, bytes(iv)).doFinal(bytes(input));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void encryptWithDeviceKey(int transformation, ArrayList<Byte> input, encryptWithDeviceKeyCallback cb) {
        encrypt(device, transformation, input, cb);
    }

    @Override
    public void encryptWithDeviceKeySoftSim(int transformation, ArrayList<Byte> input, encryptWithDeviceKeySoftSimCallback cb) {
        encrypt(softSim, transformation, input, cb::onValues);
    }

    @Override
    public void decryptWithDeviceKey(int transformation, ArrayList<Byte> input, ArrayList<Byte> iv, decryptWithDeviceKeyCallback cb) {
        byte[] plain = decrypt(device, transformation, input, iv);
        cb.onValues(status(plain != null, "decryptWithDeviceKey"), list(plain));
    }

    @Override
    public void decryptWithDeviceKeySoftSim(int transformation, ArrayList<Byte> input, ArrayList<Byte> iv, decryptWithDeviceKeySoftSimCallback cb) {
        byte[] plain = decrypt(softSim, transformation, input, iv);
        cb.onValues(status(plain != null, "decryptWithDeviceKeySoftSim"), list(plain));
    }

    // Certificate keys by tag

    void publicKey(String tag, genCertKeyPairCallback cb) {
        KeyPair pair = certKeys.get(tag);
        if (pair == null) {
            cb.onValues(fail("certificate key " + tag), new ArrayList<>(), new ArrayList<>(), false);
            return;
        }
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        cb.onValues(OK, list(key.getModulus().toByteArray()), list(key.getPublicExponent().toByteArray()), true);
    }

    @Override
    public void genCertKeyPair(ArrayList<Byte> tag, boolean mode, genCertKeyPairCallback cb) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            certKeys.put(text(tag), generator.generateKeyPair());
        } catch (Exception e) {
            fail("genCertKeyPair");
        }
        publicKey(text(tag), cb);
    }

    @Override
    public void getCertPublicKey(ArrayList<Byte> tag, getCertPublicKeyCallback cb) {
        publicKey(text(tag), cb::onValues);
    }

    @Override
    public void checkIsCertKeyExist(ArrayList<Byte> tag, checkIsCertKeyExistCallback cb) {
        cb.onValues(OK, certKeys.containsKey(text(tag)));
    }

    @Override
    public void genCertSignRequest(ArrayList<Byte> tag, ArrayList<String> subject, boolean extraFeature, genCertSignRequestCallback cb) {
        KeyPair pair = certKeys.get(text(tag));
        try {
            byte[] request = new JcaPKCS10CertificationRequestBuilder(new X500Name(String.join(",", subject)), pair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
            cb.onValues(OK, list(request));
        } catch (Exception e) {
            cb.onValues(fail("genCertSignRequest"), new ArrayList<>());
        }
    }

    @Override
    public void saveCertData(ArrayList<Byte> tag, ArrayList<Byte> data, boolean extraFeature, saveCertDataCallback cb) {
        certData.put(text(tag), bytes(data));
        cb.onValues(OK, true);
    }

    @Override
    public void getCertData(ArrayList<Byte> tag, getCertDataCallback cb) {
        byte[] data = certData.get(text(tag));
        cb.onValues(status(data != null, "getCertData"), list(data));
    }

    @Override
    public void eraseCertData(ArrayList<Byte> tag, eraseCertDataCallback cb) {
        boolean erased = certData.remove(text(tag)) != null;
        cb.onValues(status(erased, "eraseCertData"), erased);
    }

    @Override
    public void deleteCertKeyPair(ArrayList<Byte> tag, deleteCertKeyPairCallback cb) {
        boolean deleted = certKeys.remove(text(tag)) != null;
        cb.onValues(status(deleted, "deleteCertKeyPair"), deleted);
    }

    @Override
    public void getAllCertTagName(getAllCertTagNameCallback cb) {
        cb.onValues(OK, list(String.join(",", certKeys.keySet()).getBytes()));
    }

    @Override
    public void signWithCertPrivateKey(ArrayList<Byte> tag, int algorithm, ArrayList<Byte> input, signWithCertPrivateKeyCallback cb) {
        try {
            Signature signature = Signature.getInstance(SIGNATURES.get(algorithm));
            signature.initSign(certKeys.get(text(tag)).getPrivate());
            signature.update(bytes(input));
            cb.onValues(OK, list(signature.sign()));
        } catch (Exception e) {
            cb.onValues(fail("signWithCertPrivateKey"), new ArrayList<>());
        }
    }

    @Override
    public void verifyWithCertPublicKey(ArrayList<Byte> tag, int algorithm, ArrayList<Byte> input, ArrayList<Byte> signature, verifyWithCertPublicKeyCallback cb) {
        try {
            Signature verifier = Signature.getInstance(SIGNATURES.get(algorithm));
            verifier.initVerify(certKeys.get(text(tag)).getPublic());
            verifier.update(bytes(input));
            cb.onValues(OK, verifier.verify(bytes(signature)));
        } catch (Exception e) {
            cb.onValues(fail("verifyWithCertPublicKey"), false);
        }
    }

    byte[] rsa(ArrayList<Byte> tag, int transformation, int opmode, ArrayList<Byte> input) {
        try {
            KeyPair pair = certKeys.get(text(tag));
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMS.get(transformation));
            cipher.init(opmode, opmode == Cipher.ENCRYPT_MODE ? pair.getPublic() : pair.getPrivate());
            return cipher.doFinal(bytes(input));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void encryptWithCertPublicKey(ArrayList<Byte> tag, int transformation, ArrayList<Byte> input, encryptWithCertPublicKeyCallback cb) {
        byte[] out = rsa(tag, transformation, Cipher.ENCRYPT_MODE, input);
        cb.onValues(status(out != null, "encryptWithCertPublicKey"), list(out));
    }

    @Override
    public void decryptWithCertPrivateKey(ArrayList<Byte> tag, int transformation, ArrayList<Byte> input, decryptWithCertPrivateKeyCallback cb) {
        byte[] out = rsa(tag, transformation, Cipher.DECRYPT_MODE, input);
        cb.onValues(status(out != null, "decryptWithCertPrivateKey"), list(out));
    }

    // Passwords by kind and tag

    /** The stored entry, made when there is none. */
    Password stored(String kind, ArrayList<Byte> tag) {
        return passwords.computeIfAbsent(kind + ":" + text(tag), k -> new Password());
    }

    /** The stored entry, or an empty one that is not stored. */
    Password password(String kind, ArrayList<Byte> tag) {
        return passwords.getOrDefault(kind + ":" + text(tag), new Password());
    }

    /** Sets the password; once one is set, the old one must match. Answers the new hash. */
    ArrayList<Byte> change(String kind, ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword) {
        try {
            Password entry = stored(kind, tag);
            if (entry.hash != null && !Arrays.equals(entry.hash, sha256(bytes(oldPassword)))) {
                entry.failed++;
                return new ArrayList<>();
            }
            entry.hash = sha256(bytes(password));
            entry.failed = 0;
            return list(entry.hash);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Answers the hash on a match and counts a failed attempt otherwise, up to the maximum. */
    ArrayList<Byte> check(String kind, ArrayList<Byte> tag, ArrayList<Byte> password) {
        try {
            Password entry = stored(kind, tag);
            boolean blocked = entry.max > 0 && entry.failed >= entry.max;
            if (entry.hash == null || blocked || !Arrays.equals(entry.hash, sha256(bytes(password)))) {
                entry.failed++;
                return new ArrayList<>();
            }
            entry.failed = 0;
            return list(entry.hash);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void changeAdminPassword(ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword, changeAdminPasswordCallback cb) {
        ArrayList<Byte> hash = change("admin", tag, password, oldPassword);
        cb.onValues(status(!hash.isEmpty(), "changeAdminPassword"), hash);
    }

    @Override
    public void changeUserPassword(ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword, changeUserPasswordCallback cb) {
        ArrayList<Byte> hash = change("user", tag, password, oldPassword);
        cb.onValues(status(!hash.isEmpty(), "changeUserPassword"), hash);
    }

    @Override
    public void changeFolderPassword(ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword, changeFolderPasswordCallback cb) {
        ArrayList<Byte> hash = change("folder", tag, password, oldPassword);
        cb.onValues(status(!hash.isEmpty(), "changeFolderPassword"), hash);
    }

    @Override
    public void changePaymentPassword(ArrayList<Byte> tag, ArrayList<Byte> password, ArrayList<Byte> oldPassword, changePaymentPasswordCallback cb) {
        ArrayList<Byte> hash = change("payment", tag, password, oldPassword);
        cb.onValues(status(!hash.isEmpty(), "changePaymentPassword"), hash);
    }

    @Override
    public void checkAdminPassword(ArrayList<Byte> tag, ArrayList<Byte> password, checkAdminPasswordCallback cb) {
        ArrayList<Byte> hash = check("admin", tag, password);
        cb.onValues(status(!hash.isEmpty(), "checkAdminPassword"), hash);
    }

    @Override
    public void checkUserPassword(ArrayList<Byte> tag, ArrayList<Byte> password, checkUserPasswordCallback cb) {
        ArrayList<Byte> hash = check("user", tag, password);
        cb.onValues(status(!hash.isEmpty(), "checkUserPassword"), hash);
    }

    @Override
    public void checkFolderPassword(ArrayList<Byte> tag, ArrayList<Byte> password, checkFolderPasswordCallback cb) {
        ArrayList<Byte> hash = check("folder", tag, password);
        cb.onValues(status(!hash.isEmpty(), "checkFolderPassword"), hash);
    }

    @Override
    public void checkPaymentPassword(ArrayList<Byte> tag, ArrayList<Byte> password, checkPaymentPasswordCallback cb) {
        ArrayList<Byte> hash = check("payment", tag, password);
        cb.onValues(status(!hash.isEmpty(), "checkPaymentPassword"), hash);
    }

    @Override
    public void hasAdminPassword(ArrayList<Byte> tag, hasAdminPasswordCallback cb) {
        cb.onValues(OK, password("admin", tag).hash != null);
    }

    @Override
    public void deletePasswordTag(ArrayList<Byte> tag, deletePasswordTagCallback cb) {
        boolean deleted = passwords.keySet().removeIf(key -> key.endsWith(":" + text(tag)));
        cb.onValues(status(deleted, "deletePasswordTag"), deleted);
    }

    @Override
    public void getFailedAdminUnlockAttempts(ArrayList<Byte> tag, getFailedAdminUnlockAttemptsCallback cb) {
        cb.onValues(OK, password("admin", tag).failed);
    }

    @Override
    public void getFailedUserUnlockAttempts(ArrayList<Byte> tag, getFailedUserUnlockAttemptsCallback cb) {
        cb.onValues(OK, password("user", tag).failed);
    }

    @Override
    public void getFailedFolderUnlockAttempts(ArrayList<Byte> tag, getFailedFolderUnlockAttemptsCallback cb) {
        cb.onValues(OK, password("folder", tag).failed);
    }

    @Override
    public void getFailedPaymentUnlockAttempts(ArrayList<Byte> tag, getFailedPaymentUnlockAttemptsCallback cb) {
        cb.onValues(OK, password("payment", tag).failed);
    }

    @Override
    public void setFailedAttempUser(ArrayList<Byte> tag, int attempts, setFailedAttempUserCallback cb) {
        stored("user", tag).failed = attempts;
        cb.onValues(OK, true);
    }

    @Override
    public void getMaxFailedAttempAdmin(ArrayList<Byte> tag, getMaxFailedAttempAdminCallback cb) {
        cb.onValues(OK, password("admin", tag).max);
    }

    @Override
    public void getMaxFailedAttempUser(ArrayList<Byte> tag, getMaxFailedAttempUserCallback cb) {
        cb.onValues(OK, password("user", tag).max);
    }

    @Override
    public void getMaxFailedAttempFolder(ArrayList<Byte> tag, getMaxFailedAttempFolderCallback cb) {
        cb.onValues(OK, password("folder", tag).max);
    }

    @Override
    public void getMaxFailedAttempPayment(ArrayList<Byte> tag, getMaxFailedAttempPaymentCallback cb) {
        cb.onValues(OK, password("payment", tag).max);
    }

    @Override
    public void setMaxFailedAttempAdmin(ArrayList<Byte> tag, int attempts, setMaxFailedAttempAdminCallback cb) {
        stored("admin", tag).max = attempts;
        cb.onValues(OK, true);
    }

    @Override
    public void setMaxFailedAttempUser(ArrayList<Byte> tag, int attempts, setMaxFailedAttempUserCallback cb) {
        stored("user", tag).max = attempts;
        cb.onValues(OK, true);
    }

    @Override
    public void setMaxFailedAttempFolder(ArrayList<Byte> tag, int attempts, setMaxFailedAttempFolderCallback cb) {
        stored("folder", tag).max = attempts;
        cb.onValues(OK, true);
    }

    @Override
    public void setMaxFailedAttempPayment(ArrayList<Byte> tag, int attempts, setMaxFailedAttempPaymentCallback cb) {
        stored("payment", tag).max = attempts;
        cb.onValues(OK, true);
    }

    // Secure and critical data by tag

    @Override
    public int writeSecureData(ArrayList<Byte> tag, ArrayList<Byte> value) {
        secureData.put(text(tag), bytes(value));
        return OK;
    }

    @Override
    public void readSecureData(ArrayList<Byte> tag, readSecureDataCallback cb) {
        byte[] value = secureData.get(text(tag));
        cb.onValues(status(value != null, "readSecureData"), list(value));
    }

    @Override
    public void deleteSecureDataTag(ArrayList<Byte> tag, deleteSecureDataTagCallback cb) {
        boolean deleted = secureData.remove(text(tag)) != null;
        cb.onValues(status(deleted, "deleteSecureDataTag"), deleted);
    }

    @Override
    public void getAllSecureDataTagNames(getAllSecureDataTagNamesCallback cb) {
        cb.onValues(OK, list(String.join(",", secureData.keySet()).getBytes()));
    }

    @Override
    public int writeCriticalData(ArrayList<Byte> tag, ArrayList<Byte> value) {
        criticalData.put(text(tag), bytes(value));
        return OK;
    }

    @Override
    public void readCriticalData(ArrayList<Byte> tag, readCriticalDataCallback cb) {
        byte[] value = criticalData.get(text(tag));
        cb.onValues(status(value != null, "readCriticalData"), list(value));
    }

    @Override
    public void deleteCriticalDataTag(ArrayList<Byte> tag, deleteCriticalDataTagCallback cb) {
        boolean deleted = criticalData.remove(text(tag)) != null;
        cb.onValues(status(deleted, "deleteCriticalDataTag"), deleted);
    }

    @Override
    public void getAllCriticalDataTagNames(getAllCriticalDataTagNamesCallback cb) {
        cb.onValues(OK, list(String.join(",", criticalData.keySet()).getBytes()));
    }

    @Override
    public void getAllTagNames(getAllTagNamesCallback cb) {
        ArrayList<String> tags = new ArrayList<>(secureData.keySet());
        tags.addAll(criticalData.keySet());
        cb.onValues(OK, list(String.join(",", tags).getBytes()));
    }

    // Flags and the unlock code

    @Override
    public int writeUnlockBLF(boolean flag) {
        unlockBootloader = flag;
        return OK;
    }

    @Override
    public void readUnlockBLF(readUnlockBLFCallback cb) {
        cb.onValues(OK, unlockBootloader);
    }

    @Override
    public int writeAllowUnlockBLF(boolean flag) {
        allowUnlockBootloader = flag;
        return OK;
    }

    @Override
    public void readAllowUnlockBLF(readAllowUnlockBLFCallback cb) {
        cb.onValues(OK, allowUnlockBootloader);
    }

    @Override
    public int setRemoteLockFlag(boolean flag) {
        remoteLock = flag;
        return OK;
    }

    @Override
    public void getRemoteLockFlag(getRemoteLockFlagCallback cb) {
        cb.onValues(OK, remoteLock);
    }

    /** A new random number that the next unlock code must answer, and the device id. */
    @Override
    public void getUnlockParameter(getUnlockParameterCallback cb) {
        unlockRandom = new byte[16];
        random.nextBytes(unlockRandom);
        cb.onValues(OK, list(unlockRandom), list(device.id));
    }

    /** The code is the random number and its HMAC-SHA256 under the device key. */
    @Override
    public void checkUnlockCode(ArrayList<Byte> verifyKey, ArrayList<Byte> sigKey, checkUnlockCodeCallback cb) {
        boolean valid = unlockRandom != null && Arrays.equals(unlockRandom, bytes(verifyKey))
                && Arrays.equals(hmac(device, "SHA256", unlockRandom), bytes(sigKey));
        cb.onValues(status(valid, "checkUnlockCode"), valid);
    }

    // Account data, OTA version, SoftSim profile

    @Override
    public int writeAccountInfor(ArrayList<Byte> value) {
        accountData = bytes(value);
        return OK;
    }

    @Override
    public void readAccountInfor(readAccountInforCallback cb) {
        cb.onValues(OK, list(accountData));
    }

    @Override
    public int writeOTAVersion(ArrayList<Byte> tag, ArrayList<Byte> value) {
        otaVersions.put(text(tag), bytes(value));
        return OK;
    }

    @Override
    public void readOTAVersion(ArrayList<Byte> tag, readOTAVersionCallback cb) {
        byte[] value = otaVersions.get(text(tag));
        cb.onValues(status(value != null, "readOTAVersion"), list(value));
    }

    /** The profile comes as the text "IMSI,ICCID"; the result is 0 when it was stored. */
    @Override
    public void writeProfileSoftSim(ArrayList<Byte> paras, writeProfileSoftSimCallback cb) {
        String[] fields = text(paras).split(",");
        if (fields.length != 2) {
            cb.onValues(OK, fail("writeProfileSoftSim"));
            return;
        }
        imsi = fields[0];
        iccid = fields[1];
        cb.onValues(OK, OK);
    }

    @Override
    public void getProfileSoftSim(getProfileSoftSimCallback cb) {
        cb.onValues(status(imsi != null, "getProfileSoftSim"), list(iccid == null ? null : iccid.getBytes()), list(imsi == null ? null : imsi.getBytes()));
    }

    /** HMAC-SHA256 of rand and aut under the SoftSim key. */
    @Override
    public void getAuthResSoftSim(ArrayList<Byte> rand, ArrayList<Byte> aut, getAuthResSoftSimCallback cb) {
        ArrayList<Byte> input = new ArrayList<>(rand);
        input.addAll(aut);
        byte[] res = hmac(softSim, "SHA256", bytes(input));
        cb.onValues(status(res != null, "getAuthResSoftSim"), list(res));
    }

    @Override
    public void setTelecomCompanySoftSim(byte company, setTelecomCompanySoftSimCallback cb) {
        telecomCompany = company;
        cb.onValues(OK, true);
    }

    @Override
    public void getTelecomCompanySoftSim(getTelecomCompanySoftSimCallback cb) {
        cb.onValues(OK, telecomCompany);
    }

    // Upkeep

    @Override
    public void getSLEVersion(getSLEVersionCallback cb) {
        cb.onValues(OK, list("SLE-1.0".getBytes()));
    }

    @Override
    public void getTAVersion(getTAVersionCallback cb) {
        cb.onValues(OK, list("TA-1.0".getBytes()));
    }

    @Override
    public void configTzLogFile(boolean enable, int maxSize, configTzLogFileCallback cb) {
        logEnabled = enable;
        logMaxSize = maxSize;
        log.setLength(0);
        cb.onValues(OK, enable);
    }

    @Override
    public void downloadTzLogFile(downloadTzLogFileCallback cb) {
        cb.onValues(OK, list(log.toString().getBytes()));
    }

    @Override
    public boolean provisionTestKey() {
        provisioned = true;
        return true;
    }

    @Override
    public boolean checkProvisionKey() {
        return provisioned;
    }

    /** Clears the device's identity, key and lock. */
    @Override
    public void deviceInforReset(deviceInforResetCallback cb) {
        device.id = null;
        device.key = null;
        device.type = NO_KEY;
        device.locked = false;
        cb.onValues(OK, true);
    }

    /** Clears the SoftSim identity, key, lock, profile and company. */
    @Override
    public void deviceInforResetSoftSim(deviceInforResetSoftSimCallback cb) {
        softSim.id = null;
        softSim.key = null;
        softSim.type = NO_KEY;
        softSim.locked = false;
        imsi = null;
        iccid = null;
        telecomCompany = 0;
        cb.onValues(OK, true);
    }

    /** Clears the stored data: secure and critical data, passwords, account data, OTA versions. */
    @Override
    public void wipeData(wipeDataCallback cb) {
        secureData.clear();
        criticalData.clear();
        passwords.clear();
        otaVersions.clear();
        accountData = new byte[0];
        cb.onValues(OK, true);
    }

    /** Clears everything the TEE holds. */
    @Override
    public void factoryReset(factoryResetCallback cb) {
        wipeData((ret, result) -> { });
        deviceInforReset((ret, result) -> { });
        deviceInforResetSoftSim((ret, result) -> { });
        certKeys.clear();
        certData.clear();
        unlockBootloader = allowUnlockBootloader = remoteLock = provisioned = false;
        unlockRandom = null;
        cb.onValues(OK, true);
    }
}
