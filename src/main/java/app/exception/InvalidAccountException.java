/*
 * Passes the invalid-account string resource id, or any code it is given, up to SdkException; one
 * constructor also records a cause.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class InvalidAccountException extends SdkException{
    public InvalidAccountException(Throwable cause) {
        super(R.string.error_invalid_account);
        this.cause = cause;
    }

    public InvalidAccountException() {
        super(R.string.error_invalid_account);
    }

    public InvalidAccountException(int errorCode) {
        super(errorCode);
    }
}
