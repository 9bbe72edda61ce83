/*
 * Declares the four SelvaZa data calls and the support check that CloudManager provides, plus a
 * lazy factory for the process's single manager.
 */
package app.auth;

import android.content.Context;

import app.device.info.SelvaZaRequest;
import app.device.info.StatusResponse;
import app.session.ResultCallback;

/**
 * The SDK's entry: getInstance creates the one CloudManager of the process.
 */
public abstract class CloudClientApi {

    /**
     * The context matters only on the first call, and later calls ignore it.
     */
    public static CloudManager getInstance(Context context) {
        // The outer check skips the lock once the manager exists. The inner check stops two first
        // callers that race past the outer one from each building a manager.
        if (CloudManager.instance == null) {
            synchronized (CloudClientApi.class) {
                if (CloudManager.instance == null) {
                    CloudManager.instance = new CloudManager(context);
                }
            }
        }
        return CloudManager.instance;
    }

    public abstract void queryData(SelvaZaRequest request, ResultCallback<StatusResponse> callback);

    public abstract void submitData(SelvaZaRequest request, ResultCallback<StatusResponse> callback);

    public abstract void updateData(SelvaZaRequest request, ResultCallback<StatusResponse> callback);

    public abstract void deleteData(SelvaZaRequest request, ResultCallback<StatusResponse> callback);

    public abstract boolean isSupported(Context context);
}
