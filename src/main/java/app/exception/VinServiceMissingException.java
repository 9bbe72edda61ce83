/*
 * Thrown when createVinClient cannot supply a manager; SessionCrypto.getTzSecret catches it.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class VinServiceMissingException extends SdkException{
    public VinServiceMissingException() {
        super(R.string.error_vin_service_does_not_exist);
    }
}
