/*
 * Error reported through error_invalid_vinid, optionally with a stored cause. The int constructor
 * instead takes any other string resource id, which getMessage then resolves.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class InvalidVinIdException extends SdkException{

    public InvalidVinIdException(Throwable cause) {
        super(R.string.error_invalid_vinid);
        this.cause = cause;
    }

    public InvalidVinIdException() {
        super(R.string.error_invalid_vinid);
    }

    public InvalidVinIdException(int errorCode) {
        super(errorCode);
    }
}
