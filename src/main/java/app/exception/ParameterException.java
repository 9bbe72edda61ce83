/*
 * Error reported through the error_parameter string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class ParameterException extends SdkException{
    public ParameterException() {
        super(R.string.error_parameter);
    }
}
