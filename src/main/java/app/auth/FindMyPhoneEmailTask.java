/*
 * Resolves the find-my-phone email for the first Vin ID account: it first reads the account's
 * stored user data, and otherwise fetches the user profile from a base URL reported by the Vin
 * service. A confirmed email is stored on the account and CloudManager.syncFindMyPhoneEmail is
 * triggered; the callback then gets onSuccess(null). Every other way out, including exceptions,
 * calls onError(null), and an unconfirmed or missing email also clears the stored value.
 */
package app.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import app.http.HttpUtils;
import app.session.ResultCallback;
import vin.service.VinServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindMyPhoneEmailTask implements Runnable {
    public final CloudManager cloudManager;
    public final ResultCallback callback;
    public final Context context;

    @Override
    public void run() {

        AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.vingroup.vinid");
        // No account means there is nothing to look up, so the task ends with onError(null).
        if (accounts.length <= 0) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        String findMyPhoneEmail = accountManager.getUserData(accounts[0], "findMyPhoneEmail");
        // An email already stored on the account is used without any network call.
        if (!TextUtils.isEmpty(findMyPhoneEmail)) {
            cloudManager.syncFindMyPhoneEmail(context);
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        accountManager.getUserData(accounts[0], "id");
        try {
            VinServiceManager vinServiceManager = new VinServiceManager(context);
            String baseUrl = null;
            // The base URL comes from the Vin service property 0, and only when the service is
            // reachable and the app is a system app; otherwise baseUrl stays null and the check
            // below fails.
            if ((VinServiceManager.service != null || vinServiceManager.connectService() != null) && vinServiceManager.isSystemApp()) {
                try {
                    baseUrl = VinServiceManager.service.getProperty(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(baseUrl)) {
                if (callback != null) {
                    callback.onError(null);
                }
                return;
            }
            // The access token is sent as a query parameter of the profile request, so an empty
            // token ends the task early.
            String token = HttpUtils.getTokenFromProvider(context);
            if (TextUtils.isEmpty(token)) {
                if (callback != null) {
                    callback.onError(null);
                }
                return;
            }
            HashMap<String, String> headers = new HashMap<>();
            if (!TextUtils.isEmpty("1.0.1")) {
                headers.put("appVersion", "1.0.1");
            }
            String jsonResult = NetworkUtils.requestText("GET", baseUrl + "/api/v1/vinid/user-profile?accessToken=" + token, null, headers);
            if (TextUtils.isEmpty(jsonResult)) {
                if (callback != null) {
                    callback.onError(null);
                }
                return;
            }
            try {
                JSONObject userProfile = new JSONObject(jsonResult);
                // getString throws a JSONException when "id" is absent; it is caught below and the
                // task falls through to onError.
                if (!TextUtils.isEmpty(userProfile.getString("id"))) {
                    Boolean confirmEmail = userProfile.getBoolean("confirmEmail");
                    // The profile email is taken only when confirmEmail is true and the field is
                    // not JSON null; otherwise the local value stays empty.
                    if (confirmEmail && !userProfile.isNull("findMyPhoneEmail")) {
                        findMyPhoneEmail = userProfile.getString("findMyPhoneEmail");
                    }
                    if (!TextUtils.isEmpty(findMyPhoneEmail)) {
                        // The email is stored on the account before syncing, so the next run takes
                        // the early path without a network call.
                        accountManager.setUserData(accounts[0], "findMyPhoneEmail", findMyPhoneEmail);
                        cloudManager.syncFindMyPhoneEmail(context);
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        return;
                    } else {
                        // An unconfirmed or missing email clears the stored value, and the task
                        // then falls through to onError.
                        accountManager.setUserData(accounts[0], "findMyPhoneEmail", "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the profile has an empty id or no usable email, or when any exception was
        // caught above.
        if (callback != null) {
            callback.onError(null);
        }
    }

    public FindMyPhoneEmailTask(CloudManager cloudManager, Context context, ResultCallback resultCallback) {
        this.cloudManager = cloudManager;
        this.context = context;
        this.callback = resultCallback;
    }
}
