/*
 * Asynchronous callback that receives either a typed result or a Throwable.
 */
package app.session;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(Throwable error);
}
