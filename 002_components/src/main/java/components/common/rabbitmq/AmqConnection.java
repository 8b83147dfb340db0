/*
 * Opens one RabbitMQ connection from an AmqConfig, either over a plain port or over TLS. The TLS
 * server check uses certificates supplied through setTrusted. connect must run before
 * createChannel, which otherwise dereferences a null connection. disconnect closes the connection
 * and clears the reference, so isConnected then reports false. The trust manager is created at
 * connect time but reads the trusted array on every server check, so a later setTrusted affects
 * checks made afterwards.
 */
package components.common.rabbitmq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AmqConnection {
	protected Connection conn = null;
	protected ConnectionFactory factory = null;
	protected AmqConfig config = null;
	protected X509Certificate[] trusted;
	
	/**
	 * Returns true once the connection is open. Every failure, from SSL setup to the broker
	 * connection itself, is thrown instead, so false is never returned.
	 */
	public boolean connect(AmqConfig config, String clientId, String clientType, String dealerNo, String version) throws Exception {
		this.config = config;
		factory = new ConnectionFactory();
		factory.setUsername(config.getUserName());
		factory.setPassword(config.getPassword());
		factory.setVirtualHost(config.getVirtualHost());
		factory.setHost(config.getHostName());

		// The plain port is used without SSL. With SSL the code uses the separate SSL port, a
		// context built on the custom trust manager, and host name verification against the server
		// certificate.
		if(!config.isUseSSL()) {
			factory.setPort(config.getPortNumber());
		} else {
			SSLContext sc;
			sc = SSLContext.getInstance("SSL");			
			sc.init(null, getTrustmanager(),
					new SecureRandom());
			factory.setPort(config.getPortNumberSSL());
			factory.useSslProtocol(sc);
			factory.enableHostnameVerification();
		}
		// These properties go to the broker when the connection opens, identifying the client,
		// type, dealer and version. Apart from the given arguments, they are fixed strings.
		Map<String, Object> clientProperties = factory.getClientProperties();
		clientProperties.put("clientId", clientId);
		clientProperties.put("clientType", clientType);
		clientProperties.put("dealerNo", dealerNo);
		clientProperties.put("information", "SimpleClicks "+clientType);
		clientProperties.put("product", "SimpleClicks");
		clientProperties.put("copyright", "Copyright (c) 2014-2018 Jane Example, John Sample Example Company GmbH");
		clientProperties.put("version", version);
		factory.setClientProperties(clientProperties);
		conn = factory.newConnection();
		return true;
	}
	
	/**
	 * Synchronized so that an array set by one thread is seen by the trust manager when it checks
	 * a server on another thread.
	 */
	public synchronized X509Certificate[] getTrusted() {
		return trusted;
	}

	public synchronized void setTrusted(X509Certificate[] trusted) {
		this.trusted = trusted;
	}
	
	private TrustManager[] getTrustmanager() {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return getTrusted();
			}
			
			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				// Delegates to a trust manager rebuilt on each call, so the current trusted array
				// applies. A rejected chain throws CertificateException, which fails the TLS
				// handshake.
				getServerTrustManager().checkServerTrusted(chain, authType);
			}
			
			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}
		} };
		return trustAllCerts;
	}
	
	// validates against the configured certificates, or the system defaults when none are set
	private X509TrustManager getServerTrustManager() throws CertificateException {
		try {
			KeyStore keyStore = null;
			X509Certificate[] certificates = getTrusted();
			if(certificates != null && certificates.length > 0) {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);
				for(int i = 0; i < certificates.length; i++) {
					// Aliases only need to be distinct. For example, two certificates are stored
					// as trusted0 and trusted1.
					keyStore.setCertificateEntry("trusted" + i, certificates[i]);
				}
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			for(TrustManager tm : tmf.getTrustManagers()) {
				if(tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException | IOException e) {
			// Key store and factory errors are wrapped, so the handshake reports them as a
			// certificate failure.
			throw new CertificateException(e);
		}
		throw new CertificateException("no X509TrustManager available");
	}
	
	public void disconnect() throws Exception {
		// Once conn is null, a second disconnect, or one made before connect, does nothing.
		if(conn != null) {
			conn.close();
		} 
		conn = null;
	}
	
	public boolean isConnected() {
		if(conn != null) {
			// A connection object can remain after the broker or network closed it, so its open
			// state is checked as well.
			return conn.isOpen();
		}
		return false;
	}
	
	public Channel createChannel() throws Exception {
		return conn.createChannel();
	}
	
	public synchronized AmqConfig getConfig() {
		return this.config;
	}
}
