/*
 * Host's part, shared by the tests and the example: plays the device and its servers under
 * Robolectric. It starts the cloud server on loopback, registers the vin service, marks the app a
 * system app, sets a 15-digit IMEI, registers the token provider, adds the account, provisions
 * the TEE and registers the device with the server. The user is unlocked through
 * UnlockedUserShadow, which the caller's Robolectric config names.
 */
package net.obritra.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;

import com.obritra.android.vinaccount.TokenProvider;

import net.obritra.vinservice.IVinService;
import net.obritra.vtzservice.TzSecureManager;
import net.obritra.vtzservice.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.interfaces.DHPublicKey;

import app.auth.CloudClient;
import app.auth.CloudManager;
import app.auth.SecureStorage;
import vin.service.VinServiceManager;

public class DeviceHost {
    public static final String IMEI = "356938035643809";
    public static final String ACCOUNT_TYPE = "com.vingroup.vinid";
    public static final String ACCOUNT_ID = "42";
    public static final String ACCOUNT_NAME = "owner@example.com";
    public static final String TOKEN = "token-42";
    public static final String EMAIL = "owner@example.com";
    public static final String CERT_TAG = "VinServiceCertTag";

    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudServer server = new CloudServer();
    public final IVinService vinService = new IVinService();
    public final TokenProvider tokenProvider;
    public final Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    public final TzSecureManager tee;
    public final byte[] deviceKey = new byte[32];

    public DeviceHost() throws Exception {
        // A new process: the app's singletons start empty.
        SecureStorage.instance = null;
        CloudClient.instance = null;
        CloudManager.instance = null;
        VinServiceManager.service = null;

        vinService.servicesJson = "{\"services\":[{\"serviceName\":\"vsm-defense\",\"host\":\"" + server.url() + "\"}]}";
        vinService.properties.put(0, server.url());
        vinService.keyBytes = server.certificate.getEncoded();
        KeyPairGenerator dh = KeyPairGenerator.getInstance("DH");
        dh.initialize(2048);
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("DH");
        parameters.init(((DHPublicKey) dh.generateKeyPair().getPublic()).getParams());
        vinService.keyData.put(-1, Base64.getEncoder().encode(parameters.getEncoded()));
        ShadowServiceManager.addBinderService(IVinService.DESCRIPTOR, IVinService.class, vinService);

        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, IMEI);

        tokenProvider = Robolectric.setupContentProvider(TokenProvider.class, TokenProvider.AUTHORITY);
        tokenProvider.token = TOKEN;
        server.addAccount(ACCOUNT_ID, TOKEN, true, EMAIL);
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "id", ACCOUNT_ID);
        accounts.setUserData(account, "findMyPhoneEmail", EMAIL);

        tee = SecureStorage.getInstance(app).getSecureManager();
        tee.factoryReset();
        new SecureRandom().nextBytes(deviceKey);
        tee.setDeviceKey(deviceKey, Utils.deviceKeyType.softwareDeviceKeyType);
        String deviceId = new String(tee.getDeviceID());
        server.registerDevice(deviceId, deviceKey, tee.genCertKeyPair(CERT_TAG, true));
    }

    public void stop() {
        server.stop();
    }
}
