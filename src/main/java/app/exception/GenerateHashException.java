/*
 * Thrown by CryptoUtils.sha256 when SHA-256 is unavailable; no cause is stored.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class GenerateHashException extends SdkException{

    public GenerateHashException() {
        super(R.string.error_generate_hash);
    }
}
