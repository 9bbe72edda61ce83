/*
 * Wraps cipher setup failures from CryptoUtils.encryptAes, storing the cause for getCause.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class InitCipherException extends SdkException{

    public InitCipherException(Throwable cause) {
        super(R.string.error_init_cipher);
        this.cause = cause;
    }
}
