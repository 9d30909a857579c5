/*
 * Supplies the TLS socket factory and hostname verifier that OkHttpManager installs on its client.
 * The factory comes from an SSLContext set up with the platform's default trust managers and a
 * fresh SecureRandom. Any setup failure is rethrown as a RuntimeException, which surfaces when
 * OkHttpManager is first created. The verifier is the HttpsURLConnection default.
 */
package com.velnotor.naming.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {
    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLSocketFactory createSocketFactory() {
        try {
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManager[] trustManagers = createTrustManagers();
            // Passing null for the key managers means no client certificate is presented.
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Platform default trust managers backed by the system CA store
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }
}
