/*
 * Error reported through the error_info string resource, with no cause.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class InfoException extends SdkException{

    public InfoException() {
        super(R.string.error_info);
    }
}
