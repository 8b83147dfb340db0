/*
 * Opens plain HTTP connections for BaseURLConnection and chooses among a direct connection, an
 * explicit HTTP proxy with optional proxy login, and the operating system's proxy settings.
 */
package components.common.net;

import components.base.utils.StringUtils;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

/**
 * HttpURLConnection Wrapper. Used for simplifying common processes.  Cookies Enabled 
 */
public class HTTPConnection extends BaseURLConnection{

	public HTTPConnection(){
		this.baseUrl = "http://";

	}

	@Override
	public synchronized int getTimeout() {
		return timeout;
	}

	@Override
	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	protected void prepareConnection(String url) throws Exception{
		URL obj = null;

		if(url.toLowerCase().startsWith(this.baseUrl)){
			obj = new URL(url);
		}  else
			obj = new URL(this.baseUrl + url);


		if(!this.isProxyUseDefault()){
			if(StringUtils.isNullOrEmpty(proxyServer)){
				connection = (HttpURLConnection) obj.openConnection();
			}else {
				// Both proxy branches change JVM-wide state through system properties and, with a
				// proxy user, through Authenticator.setDefault, so they affect every other
				// connection in the process.
				System.setProperty("java.net.useSystemProxies",
				"false");
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress (
						proxyServer,
						proxyPort));

				connection = (HttpURLConnection) obj.openConnection (
						proxy );
				if(!StringUtils.isNullOrEmpty (proxyUser)){
					Authenticator authenticator = new Authenticator() {

						@Override
						public PasswordAuthentication getPasswordAuthentication() {
							if (getRequestorType() == RequestorType.PROXY) {
								// proxyPassword must be non-null whenever proxyUser is set,
								// because toCharArray is called when the proxy asks for
								// credentials.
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
		} else {
			System.setProperty("java.net.useSystemProxies",
			"true");
			connection = (HttpURLConnection) obj.openConnection();
		}
	}
}
