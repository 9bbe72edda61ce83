/*
 * Groups value types for the service: a holder for a SIM profile's identifiers, PINs and keys, a
 * byte-to-hex helper, and five enums that each pair a string with an integer code. Each enum has
 * two lookups, one by code and one by string. Both scan values() in declaration order and return
 * the first match. SigningAlgorithm, HashType, RSACryptoTransformation and AESCryptoTransformation
 * return null when nothing matches, while TelecomCompany and deviceKeyType fall back to their
 * unknown member. toInt and the overridden toString give back the code and the string, so a value
 * round-trips through either form.
 */
package net.obritra.vtzservice;

import java.util.Formatter;

public class Utils {

    /**
     * Plain data holder with public mutable fields and matching getters; nothing is validated or
     * copied, so callers share the same byte arrays.
     */
    public static class SoftSimProfile {
        public String IMSI;
        public String ICCID;
        public String CHV1;
        public String PUK1;
        public String CHV2;
        public String PUK2;
        public String ADM1;
        public byte[] Ki;
        public byte[] OPC;

        public SoftSimProfile(){}

        /**
         * The byte arrays are decoded with the platform default charset, so ASCII digit bytes
         * become the same digits as text. A null array leaves that field null, and the PIN and key
         * fields always start out null.
         */
        public SoftSimProfile(byte[] arrImsi, byte[] arrIccid) {

            if(arrImsi!=null) {
                IMSI = new String(arrImsi);
            }
            if(arrIccid!=null) {
                ICCID = new String(arrIccid);
            }
            CHV1 = null;
            PUK1 = null;
            CHV2 = null;
            PUK2 = null;
            ADM1 = null;
            Ki = null;
            OPC = null;
        }

        public String getIMSI() {
            return IMSI;
        }

        public String getICCID() {
            return ICCID;
        }

        public String getPUK1() {
            return PUK1;
        }

        public String getPUK2() {
            return PUK2;
        }

        public String getCHV1() {
            return CHV1;
        }

        public String getCHV2() {
            return CHV2;
        }

        public String getADM1() {
            return ADM1;
        }

        public byte[] getKi() {
            return Ki;
        }

        public byte[] getOPC() {
            return OPC;
        }

        /**
         * Only IMSI and ICCID are printed; the PIN, PUK, ADM and key fields are left out of the
         * output.
         */
        @Override
        public String toString() {
            StringBuilder strB = new StringBuilder();

            strB.append("SIM Profile[IMSI=").append(this.IMSI);
            strB.append("; ICCID=").append(this.ICCID);
            strB.append("]");
            return strB.toString();
        }
    }

    /**
     * Gives null, not an empty string, for null or zero-length input. Otherwise each byte becomes
     * exactly two lowercase hex digits. Formatter treats a negative byte as unsigned, so {0x0A,
     * (byte)0xFF} yields "0aff" and the result is always twice the input length.
     */
    public static String ByteArrayToHexString(byte[] bytes) {
        if (bytes == null) return null;
        if(bytes.length==0) return null;

        final Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        return formatter.toString();

    }

    /**
     * Codes are 2 and 3; any other code, or a string other than the two exact names, looks up to
     * null.
     */
    public enum SigningAlgorithm {
        SHA1withRSA("SHA1withRSA", 2),
        SHA256withRSA("SHA256withRSA", 3);

        private String stringValue;
        private int intValue;
        private SigningAlgorithm(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        /**
         * Linear scan over the constants: getSigningAlgo(3) returns SHA256withRSA, and
         * getSigningAlgo(1) returns null.
         */
        public static SigningAlgorithm getSigningAlgo(int intValue){
            for (SigningAlgorithm signingAlgo : SigningAlgorithm.values()) {
                if (signingAlgo.toInt() == intValue) {
                    return signingAlgo;
                }
            }
            return null;
        }
        /**
         * Match is exact and case-sensitive on the string value, and a null argument returns null
         * because equals(null) is false.
         */
        public static SigningAlgorithm getSigningAlgo(String strValue){
            for (SigningAlgorithm signingAlgo : SigningAlgorithm.values()) {
                if (signingAlgo.toString().equals(strValue)) {
                    return signingAlgo;
                }
            }
            return null;
        }

        public int toInt() {
            return intValue;
        }
        @Override
        public String toString() {
            return stringValue;
        }

    }

    /**
     * The string values "SHA-1" and "SHA-256" differ from the constant names. As a result,
     * getHashType("SHA1") returns null, while valueOf("SHA1") would return SHA1.
     */
    public enum HashType {
        SHA1("SHA-1", 2),
        SHA256("SHA-256", 3);

        private String stringValue;
        private int intValue;

        private HashType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        public static HashType getHashType(int intValue) {
            for (HashType mType : HashType.values()) {
                if (mType.toInt() == intValue) {
                    return mType;
                }
            }
            return null;
        }

        public static HashType getHashType(String strValue) {
            for (HashType mType : HashType.values()) {
                if (mType.toString().equals(strValue)) {
                    return mType;
                }
            }
            return null;
        }

        public int toInt() {
            return intValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Constant names are lowercase and the strings are capitalised, so
     * getTelecomCompany("viettel") returns unknown while "Viettel" returns viettel. Any unmatched
     * code returns unknown, and so does the code 0 that unknown itself carries.
     */
    public enum TelecomCompany {
        viettel ("Viettel", 1),
        mobifone ("Mobifone" , 2),
        vinaphone("Vinaphone", 3),
        common ("Common", 4),
        unknown ("Unknown", 0);
        private String stringValue;
        private int intValue;

        private TelecomCompany( String toString, int value) {
            stringValue = toString;
            intValue = value;
        }
        public static TelecomCompany getTelecomCompany(int intValue){
            for (TelecomCompany company : TelecomCompany.values()) {
                if (company.toInt() == intValue) {
                    return company;
                }
            }

            return unknown;
        }
        public static TelecomCompany getTelecomCompany(String strValue){
            for (TelecomCompany mType : TelecomCompany.values()) {
                if (mType.toString().equals(strValue)) {
                    return mType;
                }
            }
            return unknown;
        }

        public int toInt() {
            return intValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }

    }

    /**
     * The strings use the algorithm/mode/padding form that Cipher.getInstance takes. The codes are
     * 2, 3 and 5, so getCryptoTransform(4) returns null.
     */
    public enum RSACryptoTransformation {
        RSA_ECB_PKCS1Padding ("RSA/ECB/PKCS1Padding", 2),
        RSA_ECB_OAEPPadding ("RSA/ECB/OAEPPadding" , 3),
        RSA_ECB_NoPadding ("RSA/ECB/NoPadding", 5);

        private String stringValue;
        private int intValue;

        private RSACryptoTransformation( String toString,  int value) {
            stringValue = toString;
            intValue = value;
        }

        public static RSACryptoTransformation getCryptoTransform(int intValue){
            for (RSACryptoTransformation cryptoTransform : RSACryptoTransformation.values()) {
                if (cryptoTransform.toInt() == intValue) {
                    return cryptoTransform;
                }
            }
            return null;
        }
        public static RSACryptoTransformation getCryptoTransform(String strValue){
            for (RSACryptoTransformation cryptoTransform : RSACryptoTransformation.values()) {
                if (cryptoTransform.toString().equals(strValue)) {
                    return cryptoTransform;
                }
            }
            return null;
        }

        public int toInt() {
            return intValue;
        }
        @Override
        public String toString() {
            return stringValue;
        }

    }

    /**
     * Codes 1 to 12 follow mode order ECB, CBC, CTR, CTS and, within each mode, padding order
     * ISO10126, PKCS7, none. The code is therefore 3 × modeIndex + paddingIndex + 1; for CBC with
     * PKCS7 that is 3 × 1 + 1 + 1 = 5, which is AES_CBC_PKCS7Padding.
     */
    public enum AESCryptoTransformation {
        AES_ECB_ISO10126Padding ("AES/ECB/ISO10126Padding", 1),
        AES_ECB_PKCS7Padding ("AES/ECB/PKCS7Padding", 2),
        AES_ECB_NoPadding ("AES/ECB/NoPadding", 3),
        AES_CBC_ISO10126Padding ("AES/CBC/ISO10126Padding",4),
        AES_CBC_PKCS7Padding ("AES/CBC/PKCS7Padding", 5),
        AES_CBC_NoPadding ("AES/CBC/NoPadding", 6),
        AES_CTR_ISO10126Padding ("AES/CTR/ISO10126Padding", 7),
        AES_CTR_PKCS7Padding("AES/CTR/PKCS7Padding", 8),
        AES_CTR_NoPadding ("AES/CTR/NoPadding", 9),
        AES_CTS_ISO10126Padding ("AES/CTS/ISO10126Padding", 10),
        AES_CTS_PKCS7Padding("AES/CTS/PKCS7Padding", 11),
        AES_CTS_NoPadding ("AES/CTS/NoPadding", 12);

        private String stringValue;
        private int intValue;

        private AESCryptoTransformation( String toString,  int value) {
            stringValue = toString;
            intValue = value;
        }

        /**
         * Returns null for codes outside 1 to 12, such as 0 or 13.
         */
        public static AESCryptoTransformation getTransform(int intValue){
            for (AESCryptoTransformation cryptoTransform : AESCryptoTransformation.values()) {
                if (cryptoTransform.toInt() == intValue) {
                    return cryptoTransform;
                }
            }
            return null;
        }
        public static AESCryptoTransformation getTransform(String strValue){
            for (AESCryptoTransformation cryptoTransform : AESCryptoTransformation.values()) {
                if (cryptoTransform.toString().equals(strValue)) {
                    return cryptoTransform;
                }
            }
            return null;
        }

        public int toInt() {
            return intValue;
        }
        @Override
        public String toString() {
            return stringValue;
        }

    }

    /**
     * Codes are 0, 1, 2, 4 and -1, with no 3. The unknown member's string is "unknown", not its
     * constant name.
     */
    public enum deviceKeyType {
        hardwareDeviceKeyType("hardwareDeviceKeyType", 0),
        softwareDeviceKeyType("softwareDeviceKeyType", 1),
        tempDeviceKeyType("tempDeviceKeyType", 2),
        notHaveDeviceKey("notHaveDeviceKey", 4),
        unknownDeviceKey("unknown", -1);

        private String stringValue;
        private int intValue;

        private deviceKeyType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        /**
         * An unmatched code such as 3 falls back to unknownDeviceKey, which is also what -1
         * matches directly.
         */
        public static deviceKeyType getDeviceKeyType(int intValue) {
            for (deviceKeyType mType : deviceKeyType.values()) {
                if (mType.toInt() == intValue) {
                    return mType;
                }
            }
            return unknownDeviceKey;
        }

        /**
         * String lookup compares against the string values, so "unknownDeviceKey" does not match
         * and also falls back to unknownDeviceKey.
         */
        public static deviceKeyType getDeviceKeyType(String strValue) {
            for (deviceKeyType mType : deviceKeyType.values()) {
                if (mType.toString().equals(strValue)) {
                    return mType;
                }
            }
            return unknownDeviceKey;
        }

        public int toInt() {
            return intValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

}
