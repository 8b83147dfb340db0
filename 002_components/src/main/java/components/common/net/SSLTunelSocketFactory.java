/*
 * Builds TLS sockets that reach their server through an HTTP proxy. createSocket connects to the
 * proxy, sends CONNECT for the target, checks for a 200 reply and layers TLS over that connection.
 * Trust comes from the given certificates, or from the default trust store when none are given.
 */
package components.common.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL sockets tunnelled through an HTTP proxy by CONNECT. The server is trusted by the given
 * certificates, or by the JVM's trust store when none are given.
 */
public class SSLTunelSocketFactory extends SSLSocketFactory {

	private final String tunnelHost;
	private final int tunnelPort;
	private final String userAgent;
	private final SSLSocketFactory factory;

	public SSLTunelSocketFactory(String proxyHost, int proxyPort, X509Certificate[] trusted, String userAgent) {
		this.tunnelHost = proxyHost;
		this.tunnelPort = proxyPort;
		this.userAgent = userAgent;
		try {
			KeyStore keyStore = null;
			// Each certificate is stored under its own alias: trusted0, trusted1 and so on. A null
			// store makes init fall back to the default trust store.
			if (trusted != null && trusted.length > 0) {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);
				for (int i = 0; i < trusted.length; i++)
					keyStore.setCertificateEntry("trusted" + i, trusted[i]);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, tmf.getTrustManagers(), null);
			factory = sc.getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		// Every overload ends in the four-argument createSocket, which opens a fresh connection to
		// the proxy.
		return createSocket(null, host, port, true);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return createSocket(null, host, port, true);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return createSocket(null, host.getHostName(), port, true);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return createSocket(null, address.getHostName(), port, true);
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		Socket tunnel = new Socket(tunnelHost, tunnelPort);
		doTunnelHandshake(tunnel, host, port);
		// The TLS layer gets the target host and port, not the proxy's. startHandshake makes
		// certificate errors surface here rather than at the first read or write.
		SSLSocket result = (SSLSocket) factory.createSocket(tunnel, host, port, autoClose);
		result.startHandshake();
		return result;
	}

	private void doTunnelHandshake(Socket tunnel, String host, int port) throws IOException {
		OutputStream out = tunnel.getOutputStream();
		String msg = "CONNECT " + host + ":" + port + " HTTP/1.0\r\nUser-Agent: " + userAgent + "\r\n\r\n";
		out.write(msg.getBytes(StandardCharsets.US_ASCII));
		out.flush();

		// read the reply header up to the empty line
		InputStream in = tunnel.getInputStream();
		StringBuilder reply = new StringBuilder();
		int newlines = 0;
		// The header is read one byte at a time so that no bytes after the blank line are
		// consumed, because those belong to the TLS handshake. Example: with "...200 OK\r\n\r\n"
		// the count becomes 1 at the first \n, the \r leaves it at 1, and the second \n makes it 2
		// and ends the loop.
		while (newlines < 2) {
			int c = in.read();
			if (c < 0)
				throw new IOException("Unexpected EOF from proxy");
			if (c == '\n')
				newlines++;
			else if (c != '\r')
				newlines = 0;
			reply.append((char) c);
		}
		String status = reply.toString().split("\r?\n")[0];
		// Only status 200 over HTTP/1.0 or 1.1 passes. Any other reply closes the proxy connection
		// and reports the status line.
		if (!status.matches("HTTP/1\\.[01] 200.*")) {
			tunnel.close();
			throw new IOException("Unable to tunnel through " + tunnelHost + ":" + tunnelPort + ". Proxy returns \"" + status + "\"");
		}
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}
}
