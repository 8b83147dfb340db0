// Stand-in for the vendor's licence/update server that the agent asks for its licence state at
// start (UpdateConfig keyUpdateUrl + "/getKeyState", by default https://localhost:8443/update/key).
// It listens on loopback only and refuses every request with HTTP 403: it never unlocks, grants or
// updates a licence. Its certificate is made with the JDK's keytool on first start; start the
// agent with -Djavax.net.ssl.trustStore=<keystore> -Djavax.net.ssl.trustStorePassword=changeit to
// reach it over HTTPS.
package licenseserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LicenseStateServer {

	private static final char[] storePassword = "changeit".toCharArray();
	// the widget service's host name as the agent names it (see widgetservice.WidgetService)
	private static final String WIDGET_HOST = "service.widget-host.example";

	/**
	 * @param args [port (8443)] [keystore file (licenseserver.jks)]
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		String keystore = args.length > 1 ? args[1] : "licenseserver.jks";
		start(port, keystore);
		System.out.println("Licence state stand-in (refuses all requests) on https://localhost:" + port);
	}

	public static HttpsServer start(int port, String keystore) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
		server.createContext("/", exchange -> {
			byte[] body = "licence state refused".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(403, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * The TLS context of a loopback stand-in: its key in the keystore, made with keytool (CN and
	 * SAN localhost, 127.0.0.1 and the widget service's host name) when the file is not there yet.
	 */
	public static SSLContext sslContext(String keystore) throws Exception {
		if (!new File(keystore).exists()) {
			Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "licenseserver", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1,dns:" + WIDGET_HOST, "-validity", "3650", "-storetype", "JKS",
					"-keystore", keystore, "-storepass", new String(storePassword), "-keypass", new String(storePassword)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, storePassword);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, storePassword);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
		return sslContext;
	}
}
