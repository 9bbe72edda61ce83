/*
 * Error reported through the error_network string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class NetworkException extends SdkException{

    public NetworkException() {
        super(R.string.error_network);
    }
}
