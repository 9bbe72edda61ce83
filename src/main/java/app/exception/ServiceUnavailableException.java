/*
 * Error reported through the error_service_unavailable string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class ServiceUnavailableException extends SdkException{

    public ServiceUnavailableException() {
        super(R.string.error_service_unavailable);
    }
}
