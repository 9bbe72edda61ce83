/*
 * Catch-all error reported through the error_unknown string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class UnknownErrorException extends SdkException{

    public UnknownErrorException() {
        super(R.string.error_unknown);
    }
}
