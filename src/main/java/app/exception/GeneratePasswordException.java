/*
 * Wraps any failure in SessionCrypto.deriveSessionKey, keeping the cause for getCause.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class GeneratePasswordException extends SdkException{

    public GeneratePasswordException(Throwable cause) {
        super(R.string.error_generate_password);
        this.cause = cause;
    }
}
