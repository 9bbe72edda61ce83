/*
 * Holds one lazily created instance shared by the whole process, and the rest of the SDK reads and
 * writes its public fields directly. Sessions are looked up through the installed
 * CloudSessionClient, and every lookup copes with that client being absent.
 */
package app.auth;

import android.content.Context;

import app.session.SessionCrypto;
import app.session.SessionInfo;

/**
 * Process-wide holder of the SDK state: the application context, the session client with its
 * session cache, and the account id and token of the signed-in account.
 */
public class CloudClient {
    public static CloudClient instance;
    public Context context;
    public CloudSessionClient cloudSessionClient;
    public String accountId;
    public String token;
    public String deviceId;
    public final SessionCrypto sessionStore = new SessionCrypto();

    public static CloudClient getInstance() {
        if (instance == null) {
            synchronized (CloudClient.class) {
                if (instance == null) {
                    instance = new CloudClient();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }

    public SessionCrypto getSessionStore() {
        return sessionStore;
    }

    /**
     * Null when no session client is installed or the id is not cached.
     */
    public SessionInfo getSession(String sessionId) {
        // Reading the field only once means the client cannot change between the null check and
        // the lookup, even if another thread replaces it.
        CloudSessionClient client = cloudSessionClient;
        return client == null || sessionId == null ? null : client.sessions.get(sessionId);
    }

    /**
     * The session cached last, or null when there is none.
     */
    public SessionInfo getDefaultSession() {
        CloudSessionClient client = cloudSessionClient;
        SessionInfo newest = null;
        if (client != null) {
            // A synchronized map must have its lock held while it is iterated. Walking to the end
            // gives the last entry in insertion order, and re-caching an id that is already
            // present keeps it in its earlier place.
            synchronized (client.sessions) {
                for (SessionInfo sessionInfo : client.sessions.values()) {
                    newest = sessionInfo;
                }
            }
        }
        return newest;
    }

    public void removeSession(String sessionId) {
        CloudSessionClient client = cloudSessionClient;
        if (client != null && sessionId != null) {
            client.sessions.remove(sessionId);
        }
    }
}
