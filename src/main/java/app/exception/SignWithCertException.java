/*
 * Error reported through the error_sign_with_cert string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class SignWithCertException extends SdkException{

    public SignWithCertException() {
        super(R.string.error_sign_with_cert);
    }
}
