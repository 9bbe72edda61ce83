/*
 * Error reported through the error_device_already_active string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class DeviceAlreadyActiveException extends SdkException {

    public DeviceAlreadyActiveException() {
        super(R.string.error_device_already_active);
    }
}
