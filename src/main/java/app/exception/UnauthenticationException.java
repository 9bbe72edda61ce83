/*
 * Unauthenticated error. The int constructor swaps in a different string resource id for the
 * message.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class UnauthenticationException extends SdkException{

    public UnauthenticationException() {
        super(R.string.error_unauthentication);
    }

    public UnauthenticationException(int errorCode) {
        super(errorCode);
    }
}
