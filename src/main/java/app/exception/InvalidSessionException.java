/*
 * Session error. The int constructor takes another string resource id, which replaces
 * error_invalid_session as the message source.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class InvalidSessionException extends SdkException{

    public InvalidSessionException() {
        super(R.string.error_invalid_session);
    }

    public InvalidSessionException(int errorCode) {
        super(errorCode);
    }
}
