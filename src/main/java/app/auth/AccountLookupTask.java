/*
 * Looks up the first device account of one fixed type and turns it into a saved "id,name" string
 * on the cloud manager. run() builds a callback, reads the account's user data through
 * AccountManager, and records the id and device id on the CloudClient singleton. It then calls the
 * callback synchronously on the calling thread. Every failure path goes through onError, and
 * notifyOnError decides whether a failure clears the saved data with an empty string.
 */
package app.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import app.device.info.Credentials;
import app.exception.InvalidAccountException;
import app.session.ResultCallback;

public class AccountLookupTask implements Runnable {
    public final CloudManager cloudManager;
    public final Context context;
    /**
     * When true, a failed or incomplete lookup writes an empty string through saveAccountData.
     * When false, failures leave the saved data untouched.
     */
    public final Boolean notifyOnError;

    public AccountLookupTask(CloudManager cloudManager, Context context, Boolean notifyOnError) {
        this.cloudManager = cloudManager;
        this.context = context;
        this.notifyOnError = notifyOnError;
    }

    @Override
    public void run() {
        ResultCallback<Credentials> resultCallback = new ResultCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials data) {
                String username = data.username;
                String accountId = data.userId;
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(accountId)) {
                    // The id comes first, then the name, so id "7" and name "u1" save "7,u1".
                    String accountInfo = accountId + "," + username;
                    cloudManager.saveAccountData(accountInfo);
                } else if (notifyOnError) {
                    cloudManager.saveAccountData("");
                }
            }

            @Override
            public void onError(Throwable error) {
                if (notifyOnError) {
                    cloudManager.saveAccountData("");
                }
            }
        };

        InvalidAccountException error;
        if (context == null) {
            error = new InvalidAccountException();
        } else {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.vingroup.vinid");
            // Only the first matching account is read. With none, control drops to the shared
            // error at the end of run().
            if (accounts.length > 0) {
                try {
                    String email = accountManager.getUserData(accounts[0], "findMyPhoneEmail");
                    String name = accounts[0].name;
                    String userId = accountManager.getUserData(accounts[0], "id");
                    // The email is only a gate: it must be present, but Credentials carries the
                    // account name as username, not the email. A locked user also takes the error
                    // path.
                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(userId) && NetworkUtils.isUserUnlocked(context)) {
                        String deviceId = CloudClient.getInstance().getSessionStore().getDeviceId();
                        // These writes to the CloudClient singleton happen before onSuccess, so
                        // they stay set even if the callback then skips saving.
                        CloudClient.getInstance().accountId = userId;
                        CloudClient.getInstance().deviceId = deviceId;
                        Credentials credentials = new Credentials();
                        credentials.userId = userId;
                        credentials.deviceId = deviceId;
                        credentials.username = name;
                        resultCallback.onSuccess(credentials);
                        return;
                    }
                    resultCallback.onError(new InvalidAccountException());
                    return;
                } catch (Exception e) {
                    resultCallback.onError(new InvalidAccountException(e));
                    return;
                }
            }
            error = new InvalidAccountException();
        }
        resultCallback.onError(error);
    }
}
