/*
 * Exercises TzSecureManager, obtained through SecureStorage, one feature area per test: device
 * IDs, the device key and its separate soft SIM slot, argument checks, certificate key pairs, four
 * kinds of password, tagged secure and critical data, boot flags and the unlock code, account and
 * OTA data, the soft SIM profile, upkeep calls, and the static app checks. setUp seeds an IMEI,
 * drops the cached SecureStorage and calls factoryReset, so every test starts with no stored ID,
 * key, tags or passwords. Expected MACs are computed locally by hmac, which shows the manager uses
 * plain HMAC-SHA256 over exactly the stored key bytes.
 */
package net.obritra.vtzservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import app.auth.NetworkUtils;
import app.auth.SecureStorage;

import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TzSecureManagerTest {
    private static final String IMEI = "356938035643809";
    /**
     * A 32-byte key, used both as the device key and as the key in hmac.
     */
    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private TzSecureManager tee;

    @Before
    public void setUp() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, IMEI);
        // Clearing the singleton makes getInstance build a new SecureStorage for this application
        // in every test.
        SecureStorage.instance = null;
        tee = SecureStorage.getInstance(app).getSecureManager();
        // Wipes whatever earlier tests stored, so every test starts from the same empty state.
        tee.factoryReset();
    }

    @Test
    public void deviceIdIsTheImeiUntilOneIsSet() {
        // With nothing set, the device ID is the IMEI bytes.
        assertArrayEquals(IMEI.getBytes(), tee.getDeviceID());
        assertTrue(tee.setDeviceID("device-7".getBytes()));
        assertArrayEquals("device-7".getBytes(), tee.getDeviceID());
        // An empty ID is refused, and the soft SIM ID is kept apart: it still reads as the IMEI
        // after the main ID has changed.
        assertFalse(tee.setDeviceID(new byte[0]));
        assertArrayEquals(IMEI.getBytes(), tee.getDeviceIDSoftSim());
        assertTrue(tee.setDeviceIDSoftSim("softsim-1".getBytes()));
        assertArrayEquals("softsim-1".getBytes(), tee.getDeviceIDSoftSim());
    }

    @Test
    public void deviceKeyMacsAndCiphersUntilLocked() throws Exception {
        // A fresh manager reports no device key, and a MAC call returns an array whose first
        // element is null, without throwing.
        assertEquals(Utils.deviceKeyType.notHaveDeviceKey, tee.getDeviceKeyType());
        assertNull(tee.hashMacWithDeviceKey("SHA256".getBytes(), "data".getBytes())[0]);
        assertTrue(tee.setDeviceKey(KEY, Utils.deviceKeyType.softwareDeviceKeyType));
        assertEquals(Utils.deviceKeyType.softwareDeviceKeyType, tee.getDeviceKeyType());

        // The result equals HMAC-SHA256 of the data under the stored key, with the SHA256 argument
        // naming the hash.
        assertArrayEquals(hmac(KEY, "data".getBytes()), tee.hashMacWithDeviceKey("SHA256".getBytes(), "data".getBytes())[0]);
        assertArrayEquals(hmac(KEY, "data".getBytes()), tee.hashMacWithDeviceKeyType("SHA256".getBytes(), "data".getBytes(), Utils.deviceKeyType.softwareDeviceKeyType));
        // Asking for a key type other than the one stored gives null.
        assertNull(tee.hashMacWithDeviceKeyType("SHA256".getBytes(), "data".getBytes(), Utils.deviceKeyType.hardwareDeviceKeyType));
        // The two arrays encryptWithDeviceKey returns go back to decryptWithDeviceKey in the same
        // order, and ECB is handled the same way as CBC.
        byte[][] sealed = tee.encryptWithDeviceKey("AES/CBC/PKCS7Padding", "secret".getBytes());
        assertArrayEquals("secret".getBytes(), tee.decryptWithDeviceKey("AES/CBC/PKCS7Padding", sealed[0], sealed[1]));
        byte[][] ecb = tee.encryptWithDeviceKey("AES/ECB/PKCS7Padding", "secret".getBytes());
        assertArrayEquals("secret".getBytes(), tee.decryptWithDeviceKey("AES/ECB/PKCS7Padding", ecb[0], ecb[1]));

        // Locking requires the stored key's type: temp is refused and software accepted, and a
        // locked key yields null MACs until it is unlocked.
        assertFalse(tee.lockDeviceKey(Utils.deviceKeyType.tempDeviceKeyType));
        assertTrue(tee.lockDeviceKey(Utils.deviceKeyType.softwareDeviceKeyType));
        assertTrue(tee.checkLockDeviceKey(Utils.deviceKeyType.softwareDeviceKeyType));
        assertNull(tee.hashMacWithDeviceKey("SHA256".getBytes(), "data".getBytes())[0]);
        assertTrue(tee.unlockDeviceKey(Utils.deviceKeyType.softwareDeviceKeyType));
        assertFalse(tee.checkLockDeviceKey(Utils.deviceKeyType.softwareDeviceKeyType));

        // The soft SIM slot keeps its own key type, lock state and ciphers, here with the hardware
        // type and CTR mode.
        assertTrue(tee.setDeviceKeySoftSim(KEY, Utils.deviceKeyType.hardwareDeviceKeyType));
        assertEquals(Utils.deviceKeyType.hardwareDeviceKeyType, tee.getDeviceKeyTypeSoftSim());
        assertArrayEquals(hmac(KEY, "x".getBytes()), tee.hashMacWithDeviceKeySoftSim("SHA256".getBytes(), "x".getBytes())[0]);
        byte[][] softSealed = tee.encryptWithDeviceKeySoftSim("AES/CTR/NoPadding", "y".getBytes());
        assertArrayEquals("y".getBytes(), tee.decryptWithDeviceKeySoftSim("AES/CTR/NoPadding", softSealed[0], softSealed[1]));
        assertTrue(tee.lockDeviceKeySoftSim(Utils.deviceKeyType.hardwareDeviceKeyType));
        assertTrue(tee.checkLockDeviceKeySoftSim(Utils.deviceKeyType.hardwareDeviceKeyType));
        assertTrue(tee.unlockDeviceKeySoftSim(Utils.deviceKeyType.hardwareDeviceKeyType));
    }

    @Test
    public void wrapperRulesAnswerBadInputWithoutTheTee() {
        // Empty tags, null values and empty data are answered with null, false or -1.
        assertNull(tee.changeUserPassword("", "a".getBytes(), "b".getBytes()));
        assertNull(tee.checkAdminPassword("tag", null));
        assertNull(tee.getCertData(""));
        assertFalse(tee.saveCertData("tag", new byte[0], false));
        assertEquals(-1, tee.getFailedUserUnlockAttempts(""));
        assertNull(tee.genCertSignRequest("tag", null, false));
        try {
            // MD5withRSA and AES/GCM are outside what the manager accepts, and it throws
            // NoSuchAlgorithmException instead of returning null.
            tee.signWithCertPrivateKey("tag", "MD5withRSA", "x".getBytes());
            fail();
        } catch (NoSuchAlgorithmException expected) {
        }
        try {
            tee.encryptWithDeviceKey("AES/GCM/NoPadding", "x".getBytes());
            fail();
        } catch (NoSuchAlgorithmException expected) {
        }
    }

    @Test
    public void certificateKeysSignCipherAndRequestCertificates() throws Exception {
        // Returns the RSA public key of a new pair stored under "cert"; an empty or null tag gives
        // null.
        RSAPublicKey key = tee.genCertKeyPair("cert", true);
        assertNull(tee.getCertPublicKey(""));
        assertEquals(key, tee.getCertPublicKey("cert"));
        assertNull(tee.genCertKeyPair(null, true));
        assertTrue(tee.isTagExist("cert"));
        // With a single pair, the tag list is just that tag's bytes.
        assertEquals("cert", new String(tee.getAllCertTagName()));

        // The request's subject joins the given RDN strings in order, and its signature verifies
        // with the pair's public key, so it was signed with the tagged private key.
        JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(tee.genCertSignRequest("cert", new String[]{"CN=device", "O=obritra"}, false));
        assertEquals("CN=device,O=obritra", request.getSubject().toString());
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key)));

        byte[] signature = tee.signWithCertPrivateKey("cert", "SHA256withRSA", "data".getBytes());
        assertTrue(tee.verifyWithCertPublicKey("cert", "SHA256withRSA", "data".getBytes(), signature));
        // Verification fails once the data differs from what was signed.
        assertFalse(tee.verifyWithCertPublicKey("cert", "SHA256withRSA", "other".getBytes(), signature));
        byte[] sealed = tee.encryptWithCertPublicKey("cert", "RSA/ECB/PKCS1Padding", "secret".getBytes());
        assertArrayEquals("secret".getBytes(), tee.decryptWithCertPrivateKey("cert", "RSA/ECB/PKCS1Padding", sealed));

        // An int tag is written as an eight-digit zero-padded string, 7 becoming "00000007", so
        // the int and string overloads reach the same entry.
        assertTrue(tee.saveCertData(7, "der".getBytes(), false));
        assertArrayEquals("der".getBytes(), tee.getCertData("00000007"));
        assertTrue(tee.eraseCertData(7));
        assertNull(tee.getCertData(7));
        // Deleting the pair removes both the tag and its public key.
        assertTrue(tee.deleteCertKeyPair("cert"));
        assertFalse(tee.isTagExist("cert"));
        assertNull(tee.getCertPublicKey("cert"));
    }

    @Test
    public void passwordsAreSetCheckedAndCountFailures() {
        // With no admin password yet, the old value "-" is accepted, and the returned hash is what
        // a later matching check returns.
        byte[] hash = tee.changeAdminPassword(1, "old".getBytes(), "-".getBytes());
        assertNotNull(hash);
        assertTrue(tee.hasAdminPassword(1));
        assertArrayEquals(hash, tee.checkAdminPassword(1, "old".getBytes()));
        // A wrong old password returns null and leaves the password as it was, so the following
        // change with "old" succeeds.
        assertNull(tee.changeAdminPassword(1, "new".getBytes(), "wrong".getBytes()));
        assertNotNull(tee.changeAdminPassword(1, "new".getBytes(), "old".getBytes()));
        // The replaced password now fails, and that failure is counted once.
        assertNull(tee.checkAdminPassword(1, "old".getBytes()));
        assertEquals(1, tee.getFailedAdminUnlockAttempts(1));

        assertNotNull(tee.changeUserPassword(1, "u".getBytes(), "-".getBytes()));
        assertNotNull(tee.changeFolderPassword(1, "f".getBytes(), "-".getBytes()));
        assertNotNull(tee.changePaymentPassword(1, "p".getBytes(), "-".getBytes()));
        // Folder and payment passwords are checked separately, so the user's value fails for both
        // and each counter reaches 1.
        assertNull(tee.checkFolderPassword(1, "u".getBytes()));
        assertNull(tee.checkPaymentPassword(1, "u".getBytes()));
        assertEquals(1, tee.getFailedFolderUnlockAttempts(1));
        assertEquals(1, tee.getFailedPaymentUnlockAttempts(1));
        // Each setter returns 0, and every password kind keeps its own maximum.
        assertEquals(0, tee.setMaxFailedAttempUser(1, 2));
        assertEquals(0, tee.setMaxFailedAttempAdmin(1, 3));
        assertEquals(0, tee.setMaxFailedAttempFolder(1, 4));
        assertEquals(0, tee.setMaxFailedAttempPayment(1, 5));
        assertEquals(2, tee.getMaxFailedAttempUser(1));
        assertEquals(3, tee.getMaxFailedAttempAdmin(1));
        assertEquals(4, tee.getMaxFailedAttempFolder(1));
        assertEquals(5, tee.getMaxFailedAttempPayment(1));
        // Forcing the user failure count to 2, the maximum set above, makes even the correct user
        // password return null.
        assertEquals(0, tee.setFailedAttempUser(1, 2));
        assertEquals(2, tee.getFailedUserUnlockAttempts(1));
        assertNull(tee.checkUserPassword(1, "u".getBytes()));

        // Deleting the tag removes its passwords; a second delete finds nothing and returns false.
        assertTrue(tee.deletePasswordTag(1));
        assertFalse(tee.hasAdminPassword(1));
        assertFalse(tee.deletePasswordTag(1));
    }

    @Test
    public void secureAndCriticalDataByTag() throws Exception {
        // Secure and critical data are separate stores: each tag list holds only its own tags,
        // while getAllTagNames joins both with a comma.
        assertEquals(0, tee.writeSecureData("a", "1".getBytes()));
        assertEquals(0, tee.writeCriticalData("b", "2".getBytes()));
        assertArrayEquals("1".getBytes(), tee.readSecureData("a"));
        assertArrayEquals("2".getBytes(), tee.readCriticalData("b"));
        assertEquals("a", tee.getAllSecureDataTagNames());
        assertEquals("b", tee.getAllCriticalDataTagNames());
        assertEquals("a,b", tee.getAllTagNames());
        assertEquals(0, tee.deleteCriticalDataTag("b"));
        // Deleting a tag that is already gone returns -1, and reading it gives null.
        assertEquals(-1, tee.deleteCriticalDataTag("b"));
        assertNull(tee.readCriticalData("b"));

        // NetworkUtils reads and writes the same secure store, so the tag "a" written above reads
        // back as "1".
        assertTrue(NetworkUtils.writeSecureData("count", "12"));
        assertEquals(12, NetworkUtils.getSecureInt("count", -1));
        assertEquals("1", NetworkUtils.getSecureString("a", "none"));
        assertTrue(NetworkUtils.writeSecureData("count", "abc"));
        // A stored value that does not parse as an int yields the default.
        assertEquals(-1, NetworkUtils.getSecureInt("count", -1));
        // Writing null removes the entry, so the string read falls back to its default, and a
        // second null write returns false.
        assertTrue(NetworkUtils.writeSecureData("count", null));
        assertEquals("none", NetworkUtils.getSecureString("count", "none"));
        assertFalse(NetworkUtils.writeSecureData("count", null));
    }

    @Test
    public void flagsAndTheUnlockCode() throws Exception {
        // Each flag writer returns 0, the getters read back what was written, and the remote lock
        // flag can be cleared again.
        assertEquals(0, tee.WriteUnlockBootloaderFlag(true));
        assertEquals(0, tee.WriteAllowUnlockBootloaderFlag(true));
        assertEquals(0, tee.SetRemoteLockFlag(true));
        assertTrue(tee.GetUnlockBootloaderFlag());
        assertTrue(tee.GetAllowUnlockBootloaderFlag());
        assertTrue(tee.GetRemoteLockFlag());
        tee.SetRemoteLockFlag(false);
        assertFalse(tee.GetRemoteLockFlag());

        tee.setDeviceKey(KEY, Utils.deviceKeyType.softwareDeviceKeyType);
        tee.getDeviceID();
        // Returns two byte lists: a random challenge and a second list as long as the IMEI.
        ArrayList<ArrayList<Byte>> parameter = tee.GetUnlockParameter();
        byte[] random = new byte[parameter.get(0).size()];
        // Unboxes the challenge into a byte array.
        for (int i = 0; i < random.length; i++) random[i] = parameter.get(0).get(i);
        assertEquals(IMEI.length(), parameter.get(1).size());
        assertFalse(tee.CheckUnlockCode(random, hmac(KEY, "other".getBytes())));
        // The unlock code is accepted only when it is the HMAC-SHA256 of the challenge under the
        // device key; a MAC of other data is refused.
        assertTrue(tee.CheckUnlockCode(random, hmac(KEY, random)));
    }

    @Test
    public void accountDataAndOtaVersion() {
        // Account data reads as an empty string before any write.
        assertEquals("", tee.ReadAccountData());
        assertEquals(0, tee.WriteAccountData("42,owner"));
        assertEquals("42,owner", tee.ReadAccountData());
        assertEquals(0, tee.WriteOTAVersion(5, "v2"));
        // OTA versions use the same eight-digit tags as certificate data, and a tag never written
        // reads as empty.
        assertEquals("v2", tee.ReadOTAVersion("00000005"));
        assertEquals("", tee.ReadOTAVersion(6));
        Locale locale = Locale.getDefault();
        // The write happens under a locale whose number formatting may differ, and the value must
        // still be stored under "00000007".
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals(0, tee.WriteOTAVersion(7, "v3"));
        } finally {
            // Restores the default locale even if the write throws, so later tests see the usual
            // formatting.
            Locale.setDefault(locale);
        }
        assertEquals("v3", tee.ReadOTAVersion("00000007"));
    }

    @Test
    public void softSimProfileAuthAndCompany() throws Exception {
        // A profile is IMSI and ICCID separated by a comma; input without a comma is refused with
        // -1.
        assertEquals(0, tee.writeSoftSimProfile("452040000000001,8984040000000000001".getBytes()));
        Utils.SoftSimProfile profile = tee.getProfileSoftSim();
        assertEquals("452040000000001", profile.getIMSI());
        assertEquals("8984040000000000001", profile.getICCID());
        assertEquals(-1, tee.writeSoftSimProfile("no-comma".getBytes()));

        tee.setDeviceKeySoftSim(KEY, Utils.deviceKeyType.softwareDeviceKeyType);
        // The auth result is HMAC-SHA256 of rand followed by aut under the soft SIM key, and it
        // becomes null once that key is locked.
        assertArrayEquals(hmac(KEY, "randaut".getBytes()), tee.getSoftSimAuthRes("rand".getBytes(), "aut".getBytes()));
        tee.lockDeviceKeySoftSim(Utils.deviceKeyType.softwareDeviceKeyType);
        assertNull(tee.getSoftSimAuthRes("rand".getBytes(), "aut".getBytes()));
        assertTrue(tee.setTelecomCompanySoftSim(Utils.TelecomCompany.viettel));
        assertEquals(Utils.TelecomCompany.viettel, tee.getTelecomCompanySoftSim());

        // Resetting the soft SIM info clears the profile's IMSI and puts the telecom company back
        // to unknown.
        assertEquals(0, tee.deviceInforResetSoftSim());
        assertNull(tee.getProfileSoftSim().getIMSI());
        assertEquals(Utils.TelecomCompany.unknown, tee.getTelecomCompanySoftSim());
    }

    @Test
    public void upkeepLogsVersionsProvisioningAndResets() {
        // Disabling the log returns -1 and enabling it returns 0; with logging on, the failed read
        // of a missing tag leaves a "readSecureData failed" line in the downloaded log.
        assertEquals(-1, tee.configTzLogFile(false, 1024));
        assertEquals(0, tee.configTzLogFile(true, 1024));
        assertNull(tee.readSecureData("missing"));
        assertEquals("readSecureData failed\n", tee.downloadTzLogFile());
        assertEquals("SLE-1.0", tee.getSLEVersion());
        assertEquals("TA-1.0", tee.getTAVersion());
        // No provision key exists at first, and provisionTestKey adds one.
        assertFalse(tee.checkProvisionKey());
        assertEquals(0, tee.provisionTestKey());
        assertTrue(tee.checkProvisionKey());

        tee.writeSecureData("a", "1".getBytes());
        tee.setDeviceKey(KEY, Utils.deviceKeyType.softwareDeviceKeyType);
        // wipeData clears tagged data but keeps the device key; deviceInforReset removes the key,
        // and factoryReset also removes the provision key.
        assertEquals(0, tee.wipeData());
        assertNull(tee.readSecureData("a"));
        assertEquals(Utils.deviceKeyType.softwareDeviceKeyType, tee.getDeviceKeyType());
        assertEquals(0, tee.deviceInforReset());
        assertEquals(Utils.deviceKeyType.notHaveDeviceKey, tee.getDeviceKeyType());
        assertEquals(0, tee.factoryReset());
        assertFalse(tee.checkProvisionKey());
    }

    @Test
    public void appChecksReadFlagsAndSignatures() {
        PackageManager pm = app.getPackageManager();
        String name = app.getPackageName();
        // False for the test app and for an unknown package, until the updated-system-app flag is
        // set on the package info the shadow hands out.
        assertFalse(TzSecureManager.isAppInSystemPartition(pm, name));
        assertFalse(TzSecureManager.isAppInSystemPartition(pm, "missing.package"));
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(name);
        info.applicationInfo.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        assertTrue(TzSecureManager.isAppInSystemPartition(pm, name));

        assertFalse(TzSecureManager.isPrivilegedApp(info.applicationInfo));
        // isPrivilegedApp reads a bit of privateFlags, and setting that bit makes it true.
        info.applicationInfo.privateFlags |= 1 << 3;
        assertTrue(TzSecureManager.isPrivilegedApp(info.applicationInfo));

        PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        // Registers a package named android with signature 01; isSignedBySystem is true only when
        // the app's signature matches it, and an unknown package gives false.
        platform.signatures = new Signature[]{new Signature("01")};
        shadowOf(pm).installPackage(platform);
        info.signatures = new Signature[]{new Signature("02")};
        assertFalse(tee.isSignedBySystem(pm, name));
        info.signatures = new Signature[]{new Signature("01")};
        assertTrue(tee.isSignedBySystem(pm, name));
        assertFalse(tee.isSignedBySystem(pm, "missing.package"));
    }

    /**
     * Reference HMAC-SHA256 against which every MAC the manager returns is checked.
     */
    private static byte[] hmac(byte[] key, byte[] input) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(input);
    }
}
