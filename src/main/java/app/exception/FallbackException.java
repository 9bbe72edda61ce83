/*
 * Empty SdkException subtype, so getMessage yields the generic error_message resource.
 */
package app.exception;

public class FallbackException extends SdkException{

}
