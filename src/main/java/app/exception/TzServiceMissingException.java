/*
 * Thrown when the secure manager cannot be obtained; SessionCrypto.getDeviceId catches it.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class TzServiceMissingException extends SdkException{
    public TzServiceMissingException() {
        super(R.string.error_tz_service_does_not_exist);
    }
}
