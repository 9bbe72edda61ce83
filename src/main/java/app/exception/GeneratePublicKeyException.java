/*
 * Raised when a Base64 DH public key cannot be decoded into a key; keeps the original cause.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class GeneratePublicKeyException extends SdkException{

    public GeneratePublicKeyException(Throwable cause) {
        super(R.string.error_generate_public_key);
        this.cause = cause;
    }
}
