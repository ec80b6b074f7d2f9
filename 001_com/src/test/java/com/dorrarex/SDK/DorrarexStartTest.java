/*
 * Checks how starting the SDK activates a device and syncs its config. A first start sends an
 * activation and stores firstLaunch, udid and appid, while a later start only requests the config.
 * Prefs that already mark an activation, with the device ID set to "unknown-device", still lead to
 * a new activation request. A wrong app key leaves firstLaunch unset, and PublicKeyTrustManager is
 * checked against the StubServer's TLS certificate.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.Test;

import stubserver.StubServer;

public class DorrarexStartTest extends DorrarexTestBase {

    @Test
    public void firstStartActivatesThenLaterStartsSyncTheConfig() throws Exception {
        start();
        DeviceInfoStore store = Dorrarex.sharedInstance().getSdkSettings();
        waitFor("activation", () -> "true".equals(store.getPref("firstLaunch")));
        assertEquals(DeviceInfo.getUdid(app), store.getPref("udid"));
        assertEquals(APP_ID, store.getPref("appid"));

        // Clearing the recorded requests lets the check below see only what the second start sent.
        server.clear();
        Dorrarex.sharedInstance().startWithAppID(app, APP_ID, APP_KEY);
        awaitRequest("requestConfig");
        assertEquals(0, server.requests("/active/" + APP_ID).size());
    }

    @Test
    public void aDeviceTheServerDoesNotKnowIsActivatedAgain() throws Exception {
        // Seeding the prefs as if activation had already happened for this device means an
        // activation request below cannot come from a first launch.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "unknown-device");
        DeviceInfoStore store = new DeviceInfoStore(app);
        store.putPref("firstLaunch", "true");
        store.putPref("udid", DeviceInfo.getUdid(app));
        store.putPref("appid", APP_ID);

        start();
        awaitRequest("requestConfig");
        awaitRequest("active");
        waitFor("activation", () -> DeviceInfo.getUdid(app).equals(store.getPref("udid")));
    }

    @Test
    public void aWrongAppKeyIsRefusedAndNothingIsSaved() throws Exception {
        Dorrarex.sharedInstance().startWithAppID(app, APP_ID, "wrong-key");
        Dorrarex.sharedInstance().onResume();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitRequest("active");
        // Waiting for the SDK threads to end lets the refused reply be handled, and idling the
        // looper then runs what it posted, so the null check sees the final state.
        waitFor("the reply", () -> sdkThreads().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Dorrarex.sharedInstance().getSdkSettings().getPref("firstLaunch"));
    }

    @Test
    public void aPinnedServerIsTrustedWhateverTheKeyExchange() throws Exception {
        KeyStore stub = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("tls.p12")) {
            stub.load(in, "stubpass".toCharArray());
        }
        // The pin is the Base64 of the whole certificate's DER encoding, and Base64.DEFAULT also
        // inserts line breaks.
        String pin = Base64.encodeToString(stub.getCertificate("stub").getEncoded(), Base64.DEFAULT);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new PublicKeyTrustManager(List.of(pin))}, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("api.adsdk.example", 443)) {
            socket.setEnabledProtocols(new String[] {"TLSv1.2"}); // the auth type is then "ECDHE_RSA"
            // startHandshake throws if the trust manager rejects the chain, so returning normally
            // is the pass condition.
            socket.startHandshake();
        }
    }
}
