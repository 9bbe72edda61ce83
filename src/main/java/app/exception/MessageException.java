/*
 * Carries literal message text, which getMessage returns in preference to any resource.
 */
package app.exception;

public class MessageException extends SdkException {

    public MessageException(String message) {
        super(message);
    }
}
