/*
 * Error reported through the error_vin_service_not_ready string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class VinServiceNotReadyException extends SdkException {

    public VinServiceNotReadyException() {
        super(R.string.error_vin_service_not_ready);
    }
}
