/*
 * Apache HttpClient SSL socket factory whose TLS context accepts a server chain when either the
 * platform's default trust store or the supplied KeyStore accepts it. The constructor installs a
 * CompositeTrustManager as the only trust manager of its own SSLContext, and both createSocket
 * overrides take sockets from that context.
 */
package cn.valbetor.tiny.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class KeyStoreSocketFactory extends SSLSocketFactory {

	/**
	 * Initialized before the constructor body runs, so init below has a context; getInstance may
	 * throw NoSuchAlgorithmException, hence the constructor's throws clause.
	 */
	protected SSLContext sslContext = SSLContext.getInstance("TLS");

	public KeyStoreSocketFactory(KeyStore trustStore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {

		super(null, null, null, null, null, null);

		// Null key managers and SecureRandom fall back to the JSSE defaults; server trust is
		// decided only by the composite manager.
		sslContext.init(null, new TrustManager[] { new CompositeTrustManager(
				trustStore) }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		// The verifier throws when the certificate does not match host, so the socket is returned
		// only after that check passes.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	/**
	 * 组合的证书管理
	 * 
	 */
	public static class CompositeTrustManager implements X509TrustManager {

		protected ArrayList<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

		/**
		 * Manager order is fixed: the default trust store's managers first, then each key store's
		 * in argument order, which checkClientTrusted relies on. Any setup failure is rethrown
		 * unchecked.
		 */
		protected CompositeTrustManager(final KeyStore... keyStores) {

			List<TrustManagerFactory> trustManagerFactories = new ArrayList<TrustManagerFactory>();

			try {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				tmf.init((KeyStore) null);
				trustManagerFactories.add(tmf);

				for (final KeyStore keyStore : keyStores) {
					tmf = TrustManagerFactory.getInstance(TrustManagerFactory
							.getDefaultAlgorithm());
					tmf.init(keyStore);

					trustManagerFactories.add(tmf);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			Iterator<TrustManagerFactory> iterator = trustManagerFactories.iterator();

			while (iterator.hasNext()) {
                TrustManagerFactory pos = iterator.next();
                for (TrustManager tm : pos.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManagers.add((X509TrustManager) tm);
                    }
                }
            }

			if (trustManagers.size() == 0)
				throw new RuntimeException(
						"Couldn't find any X509TrustManagers");
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// Client chains are checked only against the first manager, which comes from the
			// default trust store; the size check above guarantees it exists.
			trustManagers.get(0).checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// The first manager that accepts the chain ends the check; each rejection is
			// swallowed, and only when all reject is a message-less CertificateException thrown.
			for (X509TrustManager trustManager : trustManagers) {
				try {
					trustManager.checkServerTrusted(chain, authType);
					return;
				} catch (CertificateException e) {
				}
			}

			throw new CertificateException();
		}

		public X509Certificate[] getAcceptedIssuers() {
			ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
			// Concatenates every manager's issuers, so a CA present in both stores appears twice.
			for (X509TrustManager trustManager : trustManagers) {
				list.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
			}
			return (X509Certificate[]) list.toArray(new X509Certificate[list
					.size()]);
		}
	}
}
