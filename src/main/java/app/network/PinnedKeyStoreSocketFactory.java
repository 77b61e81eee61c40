package app.network;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS sockets that trust only the certificates of the given key store.
 */
public class PinnedKeyStoreSocketFactory extends SSLSocketFactory {

    public PinnedKeyStoreSocketFactory(KeyStore truststore) throws Exception {
        // The given key store becomes the superclass's trust store.
        super(truststore);
    }
}
