/*
 * Derives a per-session key from a stored Diffie-Hellman session and reads device values from
 * secure services. deriveSessionKey looks up the SessionInfo through CloudClient and agrees a DH
 * secret between the local private key and the remote public key. It then hashes the Base64 secret
 * together with the timestamp, and passes that hash through the secure manager's
 * hashMacWithDeviceKey. getDeviceId and getTzSecret read from SecureStorage-backed services and
 * return empty values instead of throwing when a service is missing. Every method relies on
 * CloudClient already holding a context.
 */
package app.session;

import android.os.RemoteException;
import android.util.Base64;

import app.auth.CloudClient;
import app.auth.SecureStorage;
import app.crypto.CryptoUtils;
import app.exception.GenerateDhKeypairException;
import app.exception.GeneratePasswordException;
import app.exception.GeneratePublicKeyException;
import app.exception.TzServiceMissingException;
import app.exception.VinServiceMissingException;

import vin.service.VinService;
import vin.service.VinServiceManager;

import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

import net.obritra.vtzservice.TzSecureManager;

public class SessionCrypto {

    /**
     * A missing session throws the unchecked InvalidParameterException before the try. After that
     * point, every failure ends up wrapped in GeneratePasswordException, including the DH
     * exceptions thrown inside it. The same session and timestamp always yield the same key.
     */
    public byte[] deriveSessionKey(String sessionId, long timestamp)
            throws GeneratePasswordException {
        SessionInfo sessionInfo = CloudClient.getInstance().getSession(sessionId);
        if (sessionInfo == null) {
            throw new InvalidParameterException("Session cannot be blank");
        }

        try {
            String localPrivateKeyBase64 = sessionInfo.privateKey;
            String remotePublicKeyBase64 = sessionInfo.remotePublicKey;

            //decode string
            byte[] encodedPrivateKey = java.util.Base64.getDecoder().decode(localPrivateKeyBase64);
            PrivateKey privateKey = null;
            try {
                //init private key;
                PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
                KeyFactory kf = KeyFactory.getInstance("DH");
                privateKey = kf.generatePrivate(pkcs8EncodedKeySpec);
            } catch (Exception e) {
                throw new GenerateDhKeypairException();
            }

            //init key agreement
            KeyAgreement keyAgreement = null;
            try {
                keyAgreement = KeyAgreement.getInstance("DH");
                // The key agreement must be initialised with the private key before doPhase can
                // accept the peer key.
                keyAgreement.init(privateKey);
            } catch (Exception e) {
                throw new GenerateDhKeypairException();
            }
            //init public key

            byte[] encodedPublicKey = java.util.Base64.getDecoder().decode(remotePublicKeyBase64);
            PublicKey publicKey = null;
            try {
                X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(encodedPublicKey);
                KeyFactory kf = KeyFactory.getInstance("DH");
                publicKey = kf.generatePublic(x509EncodedKeySpec);
            } catch (Exception e) {
                throw new GeneratePublicKeyException(e);
            }
            // true marks the last phase, since two-party DH has only one; generateSecret is valid
            // only after it.
            keyAgreement.doPhase(publicKey, true);
            String sharedKey = Base64.encodeToString(keyAgreement.generateSecret(),
                    Base64.NO_WRAP);
            // For example, a secret encoding to "abc=" and timestamp 1700 hash the string
            // "abc=1700". getBytes uses the platform default charset.
            byte[] hashedKey = CryptoUtils.sha256((sharedKey + timestamp).getBytes());
            // Only the first element of the returned array is used as the session key.
            return SecureStorage.getInstance(CloudClient.getInstance().getContext())
                    .getSecureManager()
                    .hashMacWithDeviceKey("SHA256".getBytes(), hashedKey)[0];
        } catch (Exception e) {
            throw new GeneratePasswordException(e);
        }
    }

    public String getDeviceId() {
        TzSecureManager tzSecureManager;
        try {
            tzSecureManager = SecureStorage.getInstance(CloudClient.getInstance().getContext()).getSecureManager();
        } catch (TzServiceMissingException e) {
            e.printStackTrace();
            // Returns an empty string both here and when no device id exists, so callers cannot
            // tell the two cases apart.
            return "";
        }
        byte[] deviceId = tzSecureManager.getDeviceID();
        // Bytes are decoded with the platform default charset.
        if (deviceId != null) return new String(deviceId);
        return "";
    }

    /**
     * Never returns null. An empty array stands for a missing client, an unreachable service or
     * absent key data.
     */
    public byte[] getTzSecret() {
        VinServiceManager vinServiceManager;
        try {
            vinServiceManager = SecureStorage.getInstance(CloudClient.getInstance().getContext()).createVinClient();
        } catch (VinServiceMissingException e) {
            e.printStackTrace();
            return new byte[0];
        }
        // Reads the static service field shared through VinServiceManager, not an instance field.
        VinService vinService = VinServiceManager.service;
        byte[] result = null;
        // Because of short-circuiting, connectService runs only when no service is cached. In
        // either case, key data is requested only when isSystemApp is true.
        if ((vinService != null || vinServiceManager.connectService() != null) && vinServiceManager.isSystemApp()) {
            try {
                result = VinServiceManager.service.getKeyData(-1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // no key data when the service is not reachable or the call failed
        byte[] decodedStorageKey = result == null ? null : Base64.decode(result, Base64.NO_WRAP);
        if (decodedStorageKey != null) {
            return decodedStorageKey;
        } else {
            return new byte[0];
        }
    }
}
