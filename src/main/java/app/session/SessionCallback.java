/*
 * Asynchronous callback that delivers a SessionInfo on success or a Throwable on failure.
 */
package app.session;

public interface SessionCallback {

    void onSuccess(SessionInfo sessionInfo);

    void onError(Throwable throwable);
}
