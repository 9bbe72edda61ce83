/*
 * Error reported through the error_remote_id string resource.
 */
package app.exception;

import net.obritra.vlocksim.R;

public class RemoteIdException extends SdkException{

    public RemoteIdException() {
        super(R.string.error_remote_id);
    }
}
