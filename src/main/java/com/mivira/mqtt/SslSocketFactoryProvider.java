/*
 * Builds a TLS socket factory whose key managers come from a BKS keystore bundled as a raw
 * resource, so the client can present the stored key in the handshake. Passing null for the trust
 * managers and the random source leaves both to platform defaults. Any failure is thrown to the
 * caller; MqttCenter.initialize prints it and goes on with a null factory.
 */
package com.mivira.mqtt;

import com.mivira.framework.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.eclipse.paho.android.R;

/**
 * SslSocketFactory构造
 */

public class SslSocketFactoryProvider {

    public static SocketFactory createSslSocketFactory() throws
            CertificateException,
            IOException,
            KeyStoreException,
            NoSuchAlgorithmException,
            KeyManagementException,
            UnrecoverableKeyException{

        InputStream inputStream = AppUtils.getContext().getResources().openRawResource(R.raw.newbks);

        KeyStore keyStore = KeyStore.getInstance("BKS");

        // With a null password the keystore loads without an integrity check.
        keyStore.load(inputStream, null);

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The keys are read with a null password, so the keystore must hold keys that can be
        // recovered without one.
        keyManagerFactory.init(keyStore, null);

        inputStream.close();

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Supplies only the key managers; server certificates are checked by the default trust
        // managers.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        return sslContext.getSocketFactory();
    }
}
