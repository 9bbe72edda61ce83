/*
 * Static helpers for AES encryption, X.509 certificate parsing, SHA-256 hashing and Base64
 * encoding. They keep no state. Only encryptAes calls another helper: it passes its ciphertext
 * through base64Encode, so callers receive Base64 text as bytes. Setup failures are wrapped in app
 * exceptions, while padding and block-size errors from encryption propagate unchanged.
 */
package app.crypto;

import app.exception.GenerateHashException;
import app.exception.InitCipherException;

import java.io.ByteArrayInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Returns Base64-encoded bytes, not raw ciphertext. The key must be 16, 24 or 32 bytes for
     * AES, or init throws InvalidKeyException, which surfaces as InitCipherException.
     */
    public static byte[] encryptAes(byte[] message, byte[] key) throws InitCipherException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            // PKCS5 padding always adds 1 to 16 bytes. For example, a 20-byte message becomes 32
            // bytes of ciphertext and then 44 bytes of Base64.
            return base64Encode(cipher.doFinal(message));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new InitCipherException(e);
        }
    }

    public static X509Certificate parseCertificate(byte[] cert) throws CertificateException {
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        // The cast relies on the X.509 factory producing an X509Certificate. Malformed input
        // throws CertificateException to the caller.
        return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));
    }

    public static byte[] sha256(byte[] info) throws GenerateHashException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            return digest.digest(info);
        } catch (NoSuchAlgorithmException e) {
            // The NoSuchAlgorithmException is not kept, so this exception carries only its message
            // resource.
            throw new GenerateHashException();
        }
    }

    public static byte[] base64Encode(byte[] data) {
        // Standard padded Base64 with no line breaks, returned as ASCII bytes rather than a
        // String.
        return Base64.getEncoder().encode(data);
    }
}
