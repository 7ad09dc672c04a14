/*
 * Creates an OkHttpClient whose TLS trust comes from certificate files bundled as app assets.
 * getUnsafeOkHttpClient reads the files through LoadAsset and builds a KeyStore and
 * TrustManagerFactory from them. It wraps the result in an SSLContext, then passes that context's
 * socket factory and a custom hostname verifier to the OkHttp builder.
 */
package com.melralor.upn.utils;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * Builds an OkHttpClient that trusts only the certificates placed in keyStore below, not the system
 * CA set, and that speaks only HTTP/1.1.
 */
public class UnsafeOkHttpClient {


    /**
     * Each call reads the assets again and returns a new client. Any failure along the way,
     * checked or not, comes out as a RuntimeException that wraps the cause.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caVPS = LoadAsset.getFilename("upn2.crt");
            InputStream caCC = LoadAsset.getFilename("upnmobilesamlmooestroportalcom.crt");
            InputStream caFB = LoadAsset.getFilename("utilsphpmooestrocom.crt");
            Certificate ca, caVps, caFb;
            // The finally block closes all three streams whether or not parsing succeeds. The
            // certificate parsed from the third asset becomes ca, the one pinned below.
            try {
                caVps = cf.generateCertificate(caVPS);
                caFb = cf.generateCertificate(caFB);
                ca = cf.generateCertificate(caCC);
            } finally {
                caVPS.close();
                caFB.close();
                caCC.close();
            }
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty KeyStore, and this must happen before
            // any setCertificateEntry call.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("cc", ca);
            keyStore.setCertificateEntry("vps", caVps);
            keyStore.setCertificateEntry("fb", caFb);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The resulting trust managers accept a server chain only if it leads to one of the
            // three stored certificates.
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();


            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
            // The certificate from upnmobilesamlmooestroportalcom.crt, stored as "cc", is the only
            // one the verifier below compares against.
            final Certificate pinnedCertificate = ca;
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // The default hostname check runs first. Only if it fails is the leaf
                    // certificate compared by equals with pinnedCertificate, and a session without
                    // verified peers gives false.
                    if (defaultVerifier.verify(hostname, session)) {
                        return true;
                    }
                    try {
                        Certificate[] peer = session.getPeerCertificates();
                        return peer != null && peer.length > 0 && peer[0].equals(pinnedCertificate);
                    } catch (SSLPeerUnverifiedException e) {
                        return false;
                    }
                }
            });

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
