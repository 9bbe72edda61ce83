/*
 * Thrown by SessionCrypto when the DH private key or key agreement cannot be initialised.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class GenerateDhKeypairException extends SdkException{

    public GenerateDhKeypairException() {
        super(R.string.error_generate_dh_keypair);
    }
}
