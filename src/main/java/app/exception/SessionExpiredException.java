/*
 * Error reported through the error_session_has_expired string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class SessionExpiredException extends SdkException{
    public SessionExpiredException() {
        super(R.string.error_session_has_expired);
    }
}
