/*
 * Runs remote operations on behalf of the app, each through one shared flow: check that the Vin
 * service is enabled, validate the request and its retry and poll budgets, make sure the default
 * session exists and has not expired, then call SelvaZaApi synchronously and report through the
 * callback. When no usable session exists, fetchConfig looks up a server, initSession waits for a
 * Vin service callback, and createSession builds a Diffie-Hellman key pair, performs the handshake
 * and caches the new session before the original operation re-enters itself. A
 * SessionExpiredException drops the session and retries, while an UnauthenticationException
 * refreshes the credentials through fetchAccount and then retries. The CloudClient singleton is
 * the shared state for the session cache, the token and the account id.
 */
package app.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.exception.EmptyException;
import app.exception.FallbackException;
import app.exception.GenerateDhKeypairException;
import app.exception.InvalidSessionException;
import app.exception.InvalidVinIdException;
import app.exception.MessageException;
import app.exception.RequestTimeoutException;
import app.exception.SessionExpiredException;
import app.exception.UnauthenticationException;
import app.exception.VinServiceMissingException;
import app.exception.VinServiceNotReadyException;
import app.device.info.Credentials;
import app.device.info.HostService;
import app.device.info.SelvaZaRequest;
import app.device.info.StatusResponse;
import app.device.info.Timestamp;
import app.http.HttpUtils;
import app.session.ResultCallback;
import app.session.SessionCallback;
import app.session.SessionInfo;
import app.selvaza.api.SelvaZaApi;
import vin.service.VinServiceCallback;
import vin.service.VinServiceManager;

import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.spec.DHParameterSpec;

import net.obritra.vlocksim.R;

public class CloudManager extends CloudClientApi {
    public static CloudManager instance;
    /**
     * Fixed pool of 20 threads; syncFindMyPhoneEmail hands its background lookups to it.
     */
    public ThreadPoolExecutor executor;

    /**
     * Application context, so the manager does not keep a shorter-lived component's context alive.
     */
    public Context context;

    public CloudManager(Context context) {
        this.context = context.getApplicationContext();
        // Shared pool for background tasks
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(20);
        // Pre-wire client context and session cache
        CloudClient.getInstance().context = context.getApplicationContext();
        // Installs a session client at construction, so createSession has a cache to write to even
        // before initSession replaces it with a client for the discovered host.
        CloudClient.getInstance().cloudSessionClient = new CloudSessionClient("http://0.0.0.0");
    }

    @Override
    public void queryData(final SelvaZaRequest request, final ResultCallback<StatusResponse> callback) {
        // Validate environment and enforce basic guard rails
        try { checkEnabled(); } catch (Exception e) { if (callback != null) callback.onError(e); return; }
        // A null request is reported as an IllegalArgumentException through the callback instead
        // of being thrown.
        if (request == null) {
            if (callback != null) callback.onError(new IllegalArgumentException(this.context.getString(R.string.error_param, "SelvaZa")));
            return;
        }
        // Attempt limits
        if (request.retryBudget < 0) {
            // A negative budget ends the retry loop; resetting it to 2 lets the same request
            // object start a fresh cycle when it is sent again.
            request.retryBudget = 2;
            if (callback != null) callback.onError(new RequestTimeoutException());
            return;
        }
        if (request.pollBudget < 0) {
            request.pollBudget = 2;
            if (callback != null) callback.onError(new UnauthenticationException(R.string.error_refresh_token));
            return;
        }
        // Ensure active session
        CloudClient client = CloudClient.getInstance();
        SessionInfo session = client.getDefaultSession();
        // Expiry is checked on the caller's side against the cached expireTime, so a session is
        // renewed before it is used rather than after the server rejects it.
        boolean needSession = session == null || System.currentTimeMillis() >= session.expireTime;
        if (needSession) {
            // fetchConfig can block for up to a minute while initSession waits; on success the
            // whole method is re-entered, and the budget and session checks run again.
            fetchConfig(new SessionCallback() {
                @Override
                public void onSuccess(SessionInfo info) {
                    queryData(request, callback);
                }

                @Override
                public void onError(Throwable t) {
                    if (callback != null) callback.onError(t);
                }
            });
            return;
        }
        // Perform status query
        try {
            // Synchronous network call on the calling thread; the result or the error goes to the
            // callback on that same thread.
            StatusResponse status = SelvaZaApi.changeSelvaZaPass(session.sessionId, request);
            if (callback != null) callback.onSuccess(status);
        } catch (Exception ex) {
            if (ex instanceof SessionExpiredException) {
                // Drops the rejected session so the re-entry finds no session and runs a fresh
                // handshake.
                client.removeSession(session.sessionId);
            request.consumeRetry();
            // Re-entry repeats the budget checks, so a request whose retryBudget has gone negative
            // stops at the top with RequestTimeoutException.
            queryData(request, callback);
            } else if (ex instanceof UnauthenticationException) {
                // While pollBudget is still 2, the first authentication failure only refetches the
                // token; once it is below 2, fetchAccount first invalidates the cached token so
                // the provider has to issue a new one.
                boolean forceRefresh = request.pollBudget < 2;
                request.consumePoll();
                fetchAccount(new ResultCallback<Credentials>() {
                    @Override
                    public void onSuccess(Credentials credential) {
                        queryData(request, callback);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (callback != null) callback.onError(t);
                    }
                }, forceRefresh);
            } else if (callback != null) {
                // Any other failure is passed through unchanged and is not retried.
                callback.onError(ex);
            }
        }
    }

    @Override
    public void submitData(final SelvaZaRequest request, final ResultCallback<StatusResponse> callback) {
        // Pre-checks
        try { checkEnabled(); } catch (Exception e) { if (callback != null) callback.onError(e); return; }
        // Param validation
        if (request == null) {
            if (callback != null) callback.onError(new IllegalArgumentException(this.context.getString(R.string.error_param, "SelvaZa")));
            return;
        }
        // Retry budget
        if (request.retryBudget < 0) {
            // Same budget reset as in queryData; this path has no pollBudget check because it
            // never refreshes credentials.
            request.retryBudget = 2;
            if (callback != null) callback.onError(new RequestTimeoutException());
            return;
        }
        // Session management
        CloudClient client = CloudClient.getInstance();
        SessionInfo session = client.getDefaultSession();
        boolean needSession = session == null || System.currentTimeMillis() >= session.expireTime;
        if (needSession) {
            fetchConfig(new SessionCallback() {
                @Override
                public void onSuccess(SessionInfo info) {
                    submitData(request, callback);
                }

                @Override
                public void onError(Throwable t) {
                    if (callback != null) callback.onError(t);
                }
            });
            return;
        }
        // Execute submit
        try {
            // Unlike the other operations, an UnauthenticationException here goes straight to the
            // callback without a credential refresh.
            StatusResponse result = SelvaZaApi.clearSelvaZaPass(session.sessionId, request);
            if (callback != null) callback.onSuccess(result);
        } catch (Exception ex) {
            if (ex instanceof SessionExpiredException) {
                client.removeSession(session.sessionId);
                request.consumeRetry();
                // Re-enters with the session removed, so the next pass performs a new handshake
                // before submitting again.
                submitData(request, callback);
            } else if (callback != null) {
                callback.onError(ex);
            }
        }
    }

    @Override
    public void updateData(final SelvaZaRequest request, final ResultCallback<StatusResponse> callback) {
        // Environment gates
        try { checkEnabled(); } catch (Exception e) { if (callback != null) callback.onError(e); return; }
        // Input validation
        if (request == null) {
            if (callback != null) callback.onError(new IllegalArgumentException(this.context.getString(R.string.error_param, "SelvaZa")));
            return;
        }
        // Attempt ceilings
        if (request.retryBudget < 0) {
            request.retryBudget = 2;
            if (callback != null) callback.onError(new RequestTimeoutException());
            return;
        }
        // The poll budget caps how many credential refreshes one request may trigger before it
        // fails with error_refresh_token.
        if (request.pollBudget < 0) {
            request.pollBudget = 2;
            if (callback != null) callback.onError(new UnauthenticationException(R.string.error_refresh_token));
            return;
        }
        // Session housekeeping
        CloudClient client = CloudClient.getInstance();
        SessionInfo session = client.getDefaultSession();
        boolean needSession = session == null || System.currentTimeMillis() >= session.expireTime;
        if (needSession) {
            fetchConfig(new SessionCallback() {
                @Override
                public void onSuccess(SessionInfo info) {
                    updateData(request, callback);
                }

                @Override
                public void onError(Throwable t) {
                    if (callback != null) callback.onError(t);
                }
            });
            return;
        }
        // Execute update
        try {
            // Same session-expired and authentication recovery as queryData, applied to this API
            // call.
            StatusResponse result = SelvaZaApi.recoverSelvaZaPass(session.sessionId, request);
            if (callback != null) callback.onSuccess(result);
        } catch (Exception ex) {
            if (ex instanceof SessionExpiredException) {
                client.removeSession(session.sessionId);
                request.consumeRetry();
                updateData(request, callback);
            } else if (ex instanceof UnauthenticationException) {
                // Invalidation is forced only from the second refresh onward, matching queryData.
                boolean forceRefresh = request.pollBudget < 2;
                request.consumePoll();
                fetchAccount(new ResultCallback<Credentials>() {
                    @Override
                    public void onSuccess(Credentials credential) {
                        updateData(request, callback);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (callback != null) callback.onError(t);
                    }
                }, forceRefresh);
            } else if (callback != null) {
                callback.onError(ex);
            }
        }
    }

    @Override
    public void deleteData(final SelvaZaRequest request, final ResultCallback<StatusResponse> callback) {
        // Environment validation
        try { checkEnabled(); } catch (Exception e) { if (callback != null) callback.onError(e); return; }
        // Request object check
        if (request == null) {
            if (callback != null) callback.onError(new IllegalArgumentException(this.context.getString(R.string.error_param, "SelvaZa")));
            return;
        }
        // Counter bounds
        if (request.retryBudget < 0) {
            request.retryBudget = 2;
            if (callback != null) callback.onError(new RequestTimeoutException());
            return;
        }
        // Same poll-budget guard as the other operations that can refresh credentials.
        if (request.pollBudget < 0) {
            request.pollBudget = 2;
            if (callback != null) callback.onError(new UnauthenticationException(R.string.error_refresh_token));
            return;
        }
        // Session setup
        CloudClient client = CloudClient.getInstance();
        SessionInfo session = client.getDefaultSession();
        boolean needSession = session == null || System.currentTimeMillis() >= session.expireTime;
        if (needSession) {
            fetchConfig(new SessionCallback() {
                @Override
                public void onSuccess(SessionInfo info) {
                    deleteData(request, callback);
                }

                @Override
                public void onError(Throwable t) {
                    if (callback != null) callback.onError(t);
                }
            });
            return;
        }
        // Process delete
        try {
            // Failures are handled exactly as in updateData: drop the session and retry, refresh
            // the credentials and retry, or report the error.
            StatusResponse result = SelvaZaApi.submitSelvaZaPass(session.sessionId, request);
            if (callback != null) callback.onSuccess(result);
        } catch (Exception ex) {
            if (ex instanceof SessionExpiredException) {
                client.removeSession(session.sessionId);
                request.consumeRetry();
                deleteData(request, callback);
            } else if (ex instanceof UnauthenticationException) {
                // A pollBudget below 2 means a refresh has already been tried, so the cached token
                // is invalidated this time.
                boolean forceRefresh = request.pollBudget < 2;
                request.consumePoll();
                fetchAccount(new ResultCallback<Credentials>() {
                    @Override
                    public void onSuccess(Credentials credential) {
                        deleteData(request, callback);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (callback != null) callback.onError(t);
                    }
                }, forceRefresh);
            } else if (callback != null) {
                callback.onError(ex);
            }
        }
    }

    /**
     * Builds a session by generating a Diffie-Hellman key pair from stored parameters, sending the
     * public half to the server and merging the reply into a locally held SessionInfo. Every
     * failure, including a handshake exception, reaches callback.onError and nothing is thrown to
     * the caller.
     */
    public void createSession(final ResultCallback<SessionInfo> callback) {
         try {
             // The stored bytes are parsed as encoded DH parameters, so both sides must use the
             // same group for the key exchange to match.
             byte[] paramBytes = CloudClient.getInstance().getSessionStore().getTzSecret();

             KeyPair dhKp;
             PublicKey publicKey;
             PrivateKey privateKey;
             try {
                 AlgorithmParameters parameters = AlgorithmParameters.getInstance("DH");
                 parameters.init(paramBytes);
                 DHParameterSpec dhParamSpec = parameters.getParameterSpec(DHParameterSpec.class);
                 KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DH");
                 keyGen.initialize(dhParamSpec);
                 dhKp = keyGen.generateKeyPair();
                 publicKey = dhKp.getPublic();
                 privateKey = dhKp.getPrivate();
             } catch (Exception ignored) {
                 // Any parsing or key-generation failure is reduced to GenerateDhKeypairException,
                 // and the original cause is not kept.
                 throw new GenerateDhKeypairException();
             }
             String clientPublicKeyStr = Base64.getEncoder().encodeToString(publicKey.getEncoded());
             String myPrivateKeyStr = Base64.getEncoder().encodeToString(privateKey.getEncoded());
             // Guards against an empty encoding; the message lists both strings so the failing
             // half can be identified.
             if (TextUtils.isEmpty(clientPublicKeyStr) || TextUtils.isEmpty(myPrivateKeyStr)) {
                 StringBuilder sb = new StringBuilder();
                 sb.append("PublicKey:").append(clientPublicKeyStr).append("\n");
                 sb.append("PrivateKey:").append(myPrivateKeyStr);
                 callback.onError(new MessageException(sb.toString()));
                 return;
             }
                // Build local session info
                SessionInfo local = new SessionInfo();
                // The private key stays only in the local SessionInfo; the request object built
                // below carries just the public key.
                local.privateKey = myPrivateKeyStr;
                local.localPublicKey = clientPublicKeyStr;
             // Perform handshake
             SessionInfo request = new SessionInfo();
             request.appId = context.getPackageName();
             request.appPackage = context.getPackageName();
             // The client's public key travels in the request's remotePublicKey field; the reply's
             // remotePublicKey is the server's key.
             request.remotePublicKey = clientPublicKeyStr;
            SessionInfo remote = SelvaZaApi.initSession(request);
             // Hydrate local from remote
             local.sessionId = remote.sessionId;
             local.remotePublicKey = remote.remotePublicKey;
             local.sessionDuration = remote.sessionDuration;
             local.initTime = remote.initTime;
             // Example: initTime 1000 with sessionDuration 600000 gives expireTime 601000; callers
             // compare this with System.currentTimeMillis(), so both values must be epoch
             // milliseconds for the expiry check to work.
             local.expireTime = local.initTime + local.sessionDuration;
             // Cache under client instance
            CloudClient client = CloudClient.getInstance();
                // Locks the singleton so the cache field cannot be swapped by initSession while
                // the session is being stored.
                synchronized (client) {
                    CloudSessionClient cache = client.cloudSessionClient;
                    if (cache != null) {
                        cache.cacheSession(local);
                    }
                }
                // The callback runs only after caching, so a re-entered operation can find the new
                // session.
                callback.onSuccess(local);
            } catch (Exception e) {
                callback.onError(e);
            }
    }

     /**
      * Points the session client at the given host, then blocks the calling thread for up to 60
      * seconds until the Vin service answers before creating a session. Errors go to the callback:
      * an invalid host, no answer (FallbackException), or an interrupted or failed wait
      * (RequestTimeoutException).
      */
     public void initSession(HostService dto, final SessionCallback callback) {
        String host = dto.host;
         // Accepts only hosts starting with "http", which also covers "https".
         if (TextUtils.isEmpty(host) || !host.startsWith("http")) {
             Log.i("ImplCloudManager", "initSession: invalid host");
             if (callback != null) callback.onError(new InvalidSessionException(R.string.error_invalid_host));
             return;
         }
         Log.i("ImplCloudManager", "initSession: connecting..." + host);
         CloudSessionClient client = new CloudSessionClient(host);
         // The global session client is replaced before the handshake, so createSession caches
         // into the client for this host.
         CloudClient.getInstance().cloudSessionClient = client;
         final Object lock = new Object();
         // A one-element array lets the anonymous callback set the flag; all reads and writes
         // happen while holding lock.
         final boolean[] answered = new boolean[]{false};
        VinServiceCallback.Stub vinServiceCallback = new VinServiceCallback.Stub() {
                @Override
                public void onCheckResult(int keyState, boolean isActive, String error) throws RemoteException {
                    // Any onCheckResult counts as an answer; its arguments are not examined.
                    synchronized (lock) { answered[0] = true; lock.notify(); }
                }
         };
        VinServiceManager vinServiceManager = new VinServiceManager(context);
        // The callback is registered only when the service is reachable and the app is a system
        // app; otherwise nothing will notify the lock, so the wait runs the full minute and ends
        // in FallbackException.
        if ((VinServiceManager.service != null || vinServiceManager.connectService() != null) && vinServiceManager.isSystemApp()) {
             try {
                VinServiceManager.service.registerCallback("", vinServiceCallback);
             } catch (RemoteException e) {
                 e.printStackTrace();
             }
         }
         try {
             // Wait up to a minute for the service callback, unless it has already come
             long deadline = System.currentTimeMillis() + 60000;
             // The loop re-checks the flag, which covers an answer that arrived before the wait
             // began and also spurious wake-ups; each wait is bounded by the time remaining until
             // the deadline.
             synchronized (lock) {
                 long left;
                 while (!answered[0] && (left = deadline - System.currentTimeMillis()) > 0) lock.wait(left);
             }
             if (answered[0]) {
                 Log.i("ImplCloudManager", "vinServiceCallback: onSuccess");
                 // createSession reports synchronously, so the caller's callback fires before
                 // initSession returns.
                 createSession(new ResultCallback<SessionInfo>() {
                     @Override
                     public void onSuccess(SessionInfo info) {
                         if (info != null) {
                             Log.i("ImplCloudManager", "initSession: onSuccess");
                             if (callback != null) {
                                 callback.onSuccess(info);
                             }
                         } else {
                             Log.i("ImplCloudManager", "initSession: onFailure Session is null");
                             if (callback != null) {
                                 callback.onError(new InvalidSessionException());
                             }
                         }
                     }

                     @Override
                     public void onError(Throwable throwable) {
                         Log.e("ImplCloudManager", "initSession: onFailure", throwable);
                         if (callback != null) {
                             callback.onError(throwable);
                         }
                     }
                 });
             } else {
                Log.i("ImplCloudManager", "vinServiceCallback: onFailure");
                 if (callback != null) {
                    callback.onError(new FallbackException());
                }
            }
         } catch (Exception e) {
             // An InterruptedException from the wait, or any other exception here, is reported as
             // a timeout.
             Log.i("ImplCloudManager", "checkDeviceCert: ", e);
             if (callback != null) {
                 callback.onError(new RequestTimeoutException());
             }
         }
     }

	/**
	 * Reads the first account of the Vin ID type and stores its id and a freshly fetched token on
	 * CloudClient. With signOutNeed set, the current token is invalidated first. No account, or a
	 * locked user, gives InvalidVinIdException without a cause; any exception during the lookup is
	 * wrapped in one.
	 */
	public final void fetchAccount(final ResultCallback<Credentials> actionCallback, final boolean signOutNeed) {
         AccountManager accountManager = AccountManager.get(context);
		 Account[] accounts = accountManager.getAccountsByType("com.vingroup.vinid");
         // Account user data is read only after the user has unlocked the device.
         if (accounts.length > 0 && NetworkUtils.isUserUnlocked(context)) {
             try {
                 String username = accounts[0].name;
                 String userId = accountManager.getUserData(accounts[0], "id");
				 if (signOutNeed) {
                     // Invalidation drops the cached token, so the provider call below has to
                     // produce a new one.
                     accountManager.invalidateAuthToken("com.vingroup.vinid", CloudClient.getInstance().getToken());
                 }
                 String token = HttpUtils.getTokenFromProvider(context);
                 CloudClient.getInstance().accountId = userId;
                 // The token and account id are updated before the callback, so retries in the
                 // operation methods see the refreshed values.
                 CloudClient.getInstance().token = token;

                 Credentials credential = new Credentials();
                 credential.userId = userId;
                 credential.token = token;
                 credential.username = username;
                 actionCallback.onSuccess(credential);
             } catch (Exception e) {
                 actionCallback.onError(new InvalidVinIdException(e));
             }
		} else {
            actionCallback.onError(new InvalidVinIdException());
        }
     }

    /**
     * Queues an AccountLookupTask on the shared pool and returns at once; the lock only serialises
     * the submissions.
     */
    public void syncFindMyPhoneEmail(Context context) {
        synchronized (this) {
            executor.execute(new AccountLookupTask(this, context, Boolean.FALSE));
        }
    }

    /**
     * Same budget, session and refresh flow as queryData, driven by a Timestamp instead of a
     * SelvaZaRequest.
     */
    public final void performRequest(final Timestamp timestamp, final ResultCallback<StatusResponse> callback) {
        // Environment sanity
        try { checkEnabled(); } catch (Exception e) { if (callback != null) callback.onError(e); return; }
        // Argument validation
        if (timestamp == null) {
            // The error message names "Param" here, where the request-based operations name
            // "SelvaZa".
            if (callback != null) callback.onError(new IllegalArgumentException(this.context.getString(R.string.error_param, "Param")));
            return;
        }
        // Budget checks
        if (timestamp.retryBudget < 0) {
            // Same budget reset as the request-based operations, applied to the Timestamp's own
            // counters.
            timestamp.retryBudget = 2;
            if (callback != null) callback.onError(new RequestTimeoutException());
            return;
        }
        if (timestamp.pollBudget < 0) {
            timestamp.pollBudget = 2;
            if (callback != null) callback.onError(new UnauthenticationException(R.string.error_refresh_token));
            return;
        }
        // Session ensure
        CloudClient client = CloudClient.getInstance();
        SessionInfo session = client.getDefaultSession();
        boolean needSession = session == null || System.currentTimeMillis() >= session.expireTime;
        if (needSession) {
            // A missing or expired session triggers the handshake, after which the call re-enters.
            fetchConfig(new SessionCallback() {
                @Override
                public void onSuccess(SessionInfo info) {
                    performRequest(timestamp, callback);
                }

                @Override
                public void onError(Throwable t) {
                    if (callback != null) callback.onError(t);
                }
            });
            return;
        }
        // Execute call
        try {
            // A SessionExpiredException drops the session and retries; an
            // UnauthenticationException refreshes the credentials and retries, forcing token
            // invalidation once pollBudget is below 2.
            StatusResponse result = SelvaZaApi.selvaZaCompleted(session.sessionId, timestamp);
            if (callback != null) callback.onSuccess(result);
        } catch (Exception ex) {
            if (ex instanceof SessionExpiredException) {
                client.removeSession(session.sessionId);
            timestamp.consumeRetry();
            performRequest(timestamp, callback);
            } else if (ex instanceof UnauthenticationException) {
                boolean forceRefresh = timestamp.pollBudget < 2;
                timestamp.consumePoll();
                fetchAccount(new ResultCallback<Credentials>() {
                    @Override
                    public void onSuccess(Credentials credential) {
                        performRequest(timestamp, callback);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (callback != null) callback.onError(t);
                    }
                }, forceRefresh);
            } else if (callback != null) {
                callback.onError(ex);
            }
        }
    }

    @Override
    public boolean isSupported(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.vingroup.vinid");
        // A null or empty result both mean unsupported; only at least one Vin ID account means
        // supported.
        if (accounts == null) return false;
        return accounts.length > 0;
    }

    /**
     * Callers run this first and pass any exception it throws, including one from the storage
     * lookup, to their callback instead of propagating it.
     */
    public final void checkEnabled() throws VinServiceMissingException, VinServiceNotReadyException {
        SecureStorage storage = SecureStorage.getInstance(context);
        boolean enabled = storage.createVinClient().isServiceEnabled();
        if (!enabled) throw new VinServiceNotReadyException();
    }

	public void fetchConfig(final SessionCallback callback) {
		try {
            // Server info is looked up by the "vsm-defense" key; a null result is reported as
            // EmptyException rather than attempting a session.
            HostService dto = HttpUtils.findServerInfo("vsm-defense");
            if (dto != null) {
                // Delegates to initSession, which may block for up to 60 seconds on this thread.
                initSession(dto, callback);
            } else {
                callback.onError(new EmptyException());
            }
		} catch (Exception e) {
			callback.onError(e);
		}
    }

    /**
     * Persists the email through the secure manager; write failures are only printed.
     */
    public synchronized void saveAccountData(String findMyPhoneEmail) {
        try {
            // With the user unlocked the value is written even when empty, which clears it; while
            // locked, an empty value is skipped so stored data is not overwritten.
            if (NetworkUtils.isUserUnlocked(context)) {
                SecureStorage.getInstance(context).getSecureManager().WriteAccountData(findMyPhoneEmail);
            } else {
                if (TextUtils.isEmpty(findMyPhoneEmail)) {
                    return;
                }
                SecureStorage.getInstance(context).getSecureManager().WriteAccountData(findMyPhoneEmail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
