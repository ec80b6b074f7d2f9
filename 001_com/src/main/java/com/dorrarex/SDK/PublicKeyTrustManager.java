/*
 * Provides two independent ways to validate HTTPS servers. An instance first checks the server
 * chain against the platform trust store. It then requires the leaf certificate's public key to
 * equal a key taken from one of the certificates given to the constructor. The static
 * useSystemTrustStore instead installs a process-wide default socket factory for
 * HttpsURLConnection. That factory's trust manager forwards each check to the platform's first
 * X509TrustManager and logs the call.
 */
package com.dorrarex.SDK;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PublicKeyTrustManager implements X509TrustManager {
    /**
     * Holds encoded public keys rather than whole certificates, so a server certificate reissued
     * with the same key still matches.
     */
    private final List<byte[]> pinnedKeys;

    /**
     * Returns null always.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    /**
     * 不检验公钥
     */
    static void useSystemTrustStore() {
        try {
            // Initializing with a null KeyStore loads the platform's default trusted roots.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            X509TrustManager found = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            // This throw and any other failure reach the catch below and are only printed, so the
            // previous default socket factory stays in place.
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            final X509TrustManager systemTrustManager = found;

            // Create a trust manager that validates certificate chains against the system store
            TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {

                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    Logger.info("Dorrarex", "checkClientTrusted");
                    systemTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    Logger.info("Dorrarex", "checkServerTrusted");
                    systemTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return systemTrustManager.getAcceptedIssuers();
                }
            } };

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // Applies to each HttpsURLConnection created afterwards in the process that does not
            // set its own factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain fails with IllegalArgumentException rather than
        // CertificateException.
        if (chain == null) {
            throw new IllegalArgumentException("PublicKeyManager: X509Certificate array is null");
        }

        if (chain.length <= 0) {
            throw new IllegalArgumentException("PublicKeyManager: X509Certificate is empty");
        }

        // Only a leaf with an RSA key is accepted, whatever key exchange the auth type names
        // ("RSA", "ECDHE_RSA", or "GENERIC" under TLS 1.3). Other keys fail before any chain
        // check.
        if (null == authType || !chain[0].getPublicKey().getAlgorithm().equalsIgnoreCase("RSA")) {
            throw new CertificateException("PublicKeyManager: public key is not RSA");
        }

        // Perform customary SSL/TLS checks
        try {

            /**
             * 验证证书是否为系统信任的发行商
             */
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore)null);

            // Every trust manager the factory returns must accept the chain, and any exception is
            // rethrown as CertificateException, so an expired chain or an unknown issuer fails
            // here before the pin check.
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager)trustManager).checkServerTrusted(chain, authType);
            }

        } catch (Exception e) {
            throw new CertificateException(e);
        }

        // chain[0] is the server's own certificate; only its key is compared, not the keys of
        // intermediates or the root.
        byte[] leafKey = chain[0].getPublicKey().getEncoded();

        // Pin it!
        for (byte[] pinnedKey : pinnedKeys) {
            // Returns at the first equal key, and because the comparison is byte-wise the
            // encodings must match exactly.
            if (Arrays.equals(leafKey, pinnedKey)) {
                return;
            }
        }

        // Reached when the system trusts the chain but the leaf key matches none of the pinned
        // keys.
        throw new CertificateException("Public keys didn't pass checks");
    }

    /**
     * Collects the encoded public keys of the given Base64 certificates.
     */
    public PublicKeyTrustManager(List<String> pins) throws CertificateException {
        // Sanity checks
        if (pins == null || pins.size() == 0) {
            // Because an empty list is rejected, every instance holds at least one pinned key.
            throw new IllegalArgumentException("You must specify non-empty keys list");
        }

        // Parse keys from a list of base 64 string
        this.pinnedKeys = new ArrayList<>();

        // Each pin must be a complete Base64 X.509 certificate; a malformed entry makes
        // Base64.decode or generateCertificate throw, so no instance is built from a partial list.
        for (String pin : pins) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            byte[] decode = Base64.decode(pin, Base64.DEFAULT);
            Certificate cert = cf.generateCertificate(new ByteArrayInputStream(decode));
            pinnedKeys.add(cert.getPublicKey().getEncoded());
        }
    }
}
