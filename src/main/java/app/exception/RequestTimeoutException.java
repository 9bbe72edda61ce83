/*
 * Error reported through the error_request_timeout string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class RequestTimeoutException extends SdkException{
    public RequestTimeoutException() {
        super(R.string.error_request_timeout);
    }
}
