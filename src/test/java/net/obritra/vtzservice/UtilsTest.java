/*
 * Tests Utils' byte-to-hex conversion, its enum lookups by numeric code and by exact text, and how
 * SoftSimProfile stores and prints its fields. Each test builds its own inputs and calls only
 * static helpers or a new object, so the tests share no state and can run in any order.
 */
package net.obritra.vtzservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import javax.crypto.Cipher;

public class UtilsTest {

    @Test
    public void bytesBecomeLowercaseHex() {
        // Each byte becomes two lowercase hex digits with a leading zero kept, so {0x0A, 0xFF}
        // gives "0aff". An empty array gives null, not an empty string, and so does a null array.
        assertEquals("0aff", Utils.ByteArrayToHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertNull(Utils.ByteArrayToHexString(new byte[0]));
        assertNull(Utils.ByteArrayToHexString(null));
    }

    @Test
    public void enumLookupsByCodeAndText() throws Exception {
        // Lookups accept either the numeric code or the exact text. Text matching is
        // case-sensitive: "sha1withrsa" gives null.
        assertEquals(Utils.SigningAlgorithm.SHA256withRSA, Utils.SigningAlgorithm.getSigningAlgo(3));
        assertEquals(Utils.SigningAlgorithm.SHA1withRSA, Utils.SigningAlgorithm.getSigningAlgo("SHA1withRSA"));
        assertNull(Utils.SigningAlgorithm.getSigningAlgo("sha1withrsa"));
        // HashType matches the JCA-style name with a hyphen ("SHA-256"); the enum-style "SHA256"
        // gives null.
        assertEquals(Utils.HashType.SHA256, Utils.HashType.getHashType("SHA-256"));
        assertNull(Utils.HashType.getHashType("SHA256"));
        assertEquals(Utils.HashType.SHA1, Utils.HashType.getHashType(2));
        assertEquals(Utils.TelecomCompany.mobifone, Utils.TelecomCompany.getTelecomCompany("Mobifone"));
        // Unmatched codes behave differently per enum. TelecomCompany falls back to its unknown
        // constant for code 9, while RSACryptoTransformation answers null for code 4.
        assertEquals(Utils.TelecomCompany.unknown, Utils.TelecomCompany.getTelecomCompany(9));
        assertEquals(Utils.RSACryptoTransformation.RSA_ECB_NoPadding, Utils.RSACryptoTransformation.getCryptoTransform(5));
        assertNull(Utils.RSACryptoTransformation.getCryptoTransform(4));
        assertEquals(Utils.AESCryptoTransformation.AES_CTS_PKCS7Padding, Utils.AESCryptoTransformation.getTransform(11));
        assertEquals(Utils.AESCryptoTransformation.AES_CBC_NoPadding, Utils.AESCryptoTransformation.getTransform("AES/CBC/NoPadding"));
        // Cipher.getInstance throws on a transformation name it cannot supply rather than
        // returning null. So this loop really checks that each NoPadding constant's toString is a
        // usable JCA name.
        for (Utils.AESCryptoTransformation noPadding : new Utils.AESCryptoTransformation[]{Utils.AESCryptoTransformation.AES_ECB_NoPadding,
                Utils.AESCryptoTransformation.AES_CBC_NoPadding, Utils.AESCryptoTransformation.AES_CTR_NoPadding, Utils.AESCryptoTransformation.AES_CTS_NoPadding}) {
            assertNotNull(Cipher.getInstance(noPadding.toString()));
        }
        // Text lookup expects the slash form "AES/CBC/NoPadding"; the enum-style underscore name
        // gives null.
        assertNull(Utils.AESCryptoTransformation.getTransform("AES_CBC_NoPadding"));
        assertEquals(Utils.deviceKeyType.unknownDeviceKey, Utils.deviceKeyType.getDeviceKeyType(3));
        assertEquals(Utils.deviceKeyType.tempDeviceKeyType, Utils.deviceKeyType.getDeviceKeyType("tempDeviceKeyType"));
        assertEquals(Utils.deviceKeyType.unknownDeviceKey, Utils.deviceKeyType.getDeviceKeyType("unknownDeviceKey"));
    }

    @Test
    public void softSimProfileKeepsImsiAndIccidAndPrintsOnlyThem() {
        Utils.SoftSimProfile profile = new Utils.SoftSimProfile("452040000000001".getBytes(), null);
        assertEquals("452040000000001", profile.getIMSI());
        assertNull(profile.getICCID());
        // Ki is set only to show that toString leaves it out and prints just IMSI and ICCID.
        profile.Ki = new byte[]{1};
        assertEquals("SIM Profile[IMSI=452040000000001; ICCID=null]", profile.toString());
    }
}
