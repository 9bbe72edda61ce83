/*
 * SdkException with neither text nor resource id, so getMessage falls back to the generic
 * error_message resource.
 */
package app.exception;

public class EmptyException extends SdkException {
}
