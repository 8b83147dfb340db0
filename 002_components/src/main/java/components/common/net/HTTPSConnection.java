/*
 * Opens HTTPS connections for BaseURLConnection with a trust policy that first applies the JVM's
 * default certificate and hostname checks, then falls back to an explicit list of trusted
 * certificates. prepareConnection builds an SSL context around getTrustmanager, wraps the default
 * hostname verifier, resolves the URL and takes one of four routes: direct, a tunnel through
 * SSLTunelSocketFactory, an explicit HTTP proxy with optional proxy login, or the operating
 * system's proxies. The list set through setTrusted is read at handshake time, through
 * isKnownCertificate, by both the trust manager and the hostname verifier.
 */
package components.common.net;

import components.base.utils.StringUtils;

import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HttpsURLConnection Wrapper and used for simplifying common processes
 * <p>
 * Proxy server supporting includes HTTPS Tunnel Proxy and java
 * Authentication support proxy.
 * <p>
 * Cookies Enabled
 */
public class HTTPSConnection extends BaseURLConnection {

	/**
	 * Redeclared here, as are useSSLTunnel and thrustAllHosts, so the accessors and
	 * prepareConnection in this class use these fields, not the base-class fields of the same
	 * name.
	 */
	protected X509Certificate[] trusted;

	protected boolean useSSLTunnel = false;

	/**
	 * When true, the default, every route installs the fallback hostname verifier; when false the
	 * connection keeps its default verifier.
	 */
	protected boolean thrustAllHosts = true;

	public HTTPSConnection() {
		this.baseUrl = "https://";
		// Repeats the base constructor's JVM-wide reset, so each new instance installs a second
		// fresh CookieManager.
		CookieHandler.setDefault( new CookieManager() );
	}

	public synchronized boolean isUseSSLTunnel() {
		return useSSLTunnel;
	}

	public synchronized void setUseSSLTunnel(boolean useSSLTunnel) {
		this.useSSLTunnel = useSSLTunnel;
	}

	public synchronized boolean isThrustAllHosts() {
		return thrustAllHosts;
	}

	public synchronized void setThrustAllHosts(boolean thrustAllHosts) {
		this.thrustAllHosts = thrustAllHosts;
	}

	public synchronized X509Certificate[] getTrusted() {
		return trusted;
	}

	public synchronized void setTrusted(X509Certificate[] trusted) {
		this.trusted = trusted;
	}

	/**
	 * Builds a TrustManagerFactory with the default algorithm over the JVM's default trust store
	 * (the null KeyStore) and returns its first X509TrustManager; a setup failure or a missing
	 * X509 manager becomes a CertificateException. It is rebuilt on every certificate check.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}

	/**
	 * Matches only by equals, which for certificates means an identical encoded form; a null
	 * certificate or an unset trusted list never matches, and null entries are skipped.
	 */
	private boolean isKnownCertificate(X509Certificate cert) {
		X509Certificate[] known = getTrusted();
		if (cert == null || known == null) {
			return false;
		}
		for (X509Certificate c : known) {
			if (c != null && c.equals(cert)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a single trust manager. Its server check accepts a chain if the default manager
	 * accepts it or if the chain's first, leaf certificate is in trusted. Client checks go
	 * straight to the default manager.
	 */
	public TrustManager[] getTrustmanager() {

		TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return getTrusted();
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs,
					String authType) throws CertificateException {
				defaultTrustManager().checkClientTrusted(certs, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs,
					String authType) throws CertificateException {
				try {
					defaultTrustManager().checkServerTrusted(certs, authType);
				} catch (CertificateException e) {
					// Only certs[0] is compared, so a known leaf is accepted even when the rest of
					// the chain fails; a null or empty chain rethrows the original error.
					if (certs != null && certs.length > 0 && isKnownCertificate(certs[0])) {
						return;
					}
					throw e;
				}
			}
		} };

		return trustManagers;
	}

	@Override
	protected void prepareConnection(String url) throws Exception{
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, this.getTrustmanager(), new SecureRandom());

		final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// Accepts a host name when the default verifier does, or else when the server's leaf
		// certificate is in trusted, so a listed certificate also passes under a host name it does
		// not name; an unverified peer is rejected.
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				if (defaultVerifier.verify(hostname, session)) {
					return true;
				}
				try {
					Certificate[] peer = session.getPeerCertificates();
					return peer != null && peer.length > 0
							&& peer[0] instanceof X509Certificate
							&& isKnownCertificate((X509Certificate) peer[0]);
				} catch (SSLPeerUnverifiedException e) {
					return false;
				}
			}
		};

		URL obj = null;

		if(url.toLowerCase().startsWith(this.baseUrl)){
			obj = new URL(url);
		}  else
			obj = new URL(this.baseUrl + url);


		if(!this.isProxyUseDefault()){
			if(StringUtils.isNullOrEmpty(proxyServer)){
				connection = (HttpsURLConnection) obj.openConnection();
				if (thrustAllHosts) {
					((HttpsURLConnection)connection)
					.setHostnameVerifier(allHostsValid);
				}
				((HttpsURLConnection) connection).setSSLSocketFactory(sc
						.getSocketFactory());
			} else {
				System.setProperty("java.net.useSystemProxies",
				"false");
				// Tunnel route: the connection opens without a Proxy object and reaches
				// proxyServer:proxyPort only through SSLTunelSocketFactory, which gets the trusted
				// certificates and the user agent; it also sets a JVM-wide protocol handler
				// property, registers no proxy Authenticator and does not use the context sc.
				if (useSSLTunnel) {
					System
					.setProperty("java.protocol.handler.pkgs",
							"com.sun.net.ssl.internal.www.protocol");
					connection = (HttpsURLConnection) obj.openConnection();
					if (thrustAllHosts) {
						((HttpsURLConnection)connection)
						.setHostnameVerifier(allHostsValid);
					}
					((HttpsURLConnection)connection)
					.setSSLSocketFactory(new SSLTunelSocketFactory(
							proxyServer, proxyPort, getTrusted(),
							USER_AGENT));

				} else {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress (
							proxyServer,
							proxyPort));

					connection = (HttpsURLConnection) obj.openConnection (
							proxy );
					if (thrustAllHosts) {
						((HttpsURLConnection)connection)
						.setHostnameVerifier(allHostsValid);
					}

					((HttpsURLConnection) connection).setSSLSocketFactory(sc
							.getSocketFactory());

					// Registers a JVM-wide Authenticator that answers only proxy challenges, so
					// proxyPassword must be non-null whenever proxyUser is set.
					if(!StringUtils.isNullOrEmpty (proxyUser)){
						Authenticator authenticator = new Authenticator() {

							@Override
							public PasswordAuthentication getPasswordAuthentication() {
								if (getRequestorType() == RequestorType.PROXY) {
									return new PasswordAuthentication(proxyUser,
											proxyPassword.toCharArray());
								} else {
									return null;
								}
							}
						};

						Authenticator.setDefault(authenticator);
					}
				}

			}
		} else {
			// Sets a JVM-wide property so the default ProxySelector consults the operating
			// system's proxy settings, then applies the same verifier and socket factory as the
			// direct route.
			System.setProperty("java.net.useSystemProxies",
			"true");
			connection = (HttpsURLConnection) obj.openConnection();
			if (thrustAllHosts) {
				((HttpsURLConnection)connection)
				.setHostnameVerifier(allHostsValid);

			}
			((HttpsURLConnection) connection).setSSLSocketFactory(sc
					.getSocketFactory());
		}
	}
}
