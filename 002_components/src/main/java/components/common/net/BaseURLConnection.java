/*
 * Wraps one URLConnection per request for talking to an agent server. A subclass's
 * prepareConnection opens connection for a URL; a send method then sets the fixed headers, the
 * connect and read timeouts and any extra headers or cookies, connects, and for POST writes the
 * body. Callers then read the result through getResponse, getHeaderField and getResponseStream on
 * that same connection and end with close. The connection field is shared mutable state: each send
 * replaces the previous connection, so reads must follow the send they belong to, and calling a
 * reader before any send meets a null connection. Timeouts and proxy settings live in fields with
 * synchronized accessors.
 */
package components.common.net;

import components.base.branding.Branding;
import components.base.utils.Base64;
import components.base.utils.FileUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.base.version.UpdateRequest;
import components.common.events.AgentEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for URLConnection to provide a uniform layer and lock mechanism
 */
public abstract class BaseURLConnection{
	protected String baseUrl="";

	/**
	 * Connect timeout in milliseconds, passed directly to setConnectTimeout; 5*1000 is 5 seconds.
	 */
	protected int timeout = 5*1000;

	// read timeout in minutes
	protected int readTimeout = 10;

	/**
	 * Assigned by prepareConnection on each send and read by every other method; it is null until
	 * the first send, and the casts elsewhere need subclasses to store an HttpURLConnection here.
	 */
	protected URLConnection connection;

	protected X509Certificate[] trusted;

	/**
	 * Sent as the User-Agent header of every request: the branding short name, a slash, and the
	 * implementation version of the first package RuntimeUtils lists, computed once when the
	 * instance is built.
	 */
	protected final String USER_AGENT =  Branding.agentShortName
			+ "/"
			+ RuntimeUtils.getInstance().packages
			.get(0).implementationVersion;

	/**
	 * Proxy host; when null or empty the subclasses open a direct connection unless
	 * proxyUseDefault is set.
	 */
	protected String proxyServer;
	protected int proxyPort = 8080;
	protected String proxyUser;
	protected String proxyPassword;

	protected boolean useSSLTunnel = false;

	protected boolean thrustAllHosts = true;

	/**
	 * When true, the subclasses ignore proxyServer and let the JVM use the operating system's
	 * proxy settings.
	 */
	protected boolean proxyUseDefault = false;

	public BaseURLConnection(){
		// CookieHandler.setDefault is JVM-wide, so each new instance installs a fresh, empty
		// CookieManager for every URLConnection in the process, and cookies held by the previous
		// manager are no longer sent.
		CookieHandler.setDefault( new CookieManager() );
	}

	public synchronized int getTimeout() {
		return timeout;
	}

	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Must assign connection to an opened, not yet connected HttpURLConnection for url; every send
	 * method calls it first and then configures that object.
	 */
	protected abstract void prepareConnection(String url) throws Exception;

	/**
	 * Plain GET that carries the agent id and the user and password in the AgentId, SyncUser and
	 * syncPwd headers; the caller reads the reply afterwards through getResponse or
	 * getResponseStream.
	 */
	public void sendGet(String url, String agentId,String user, String password)	throws Exception {
		this.prepareConnection(url);

		((HttpURLConnection) connection).setRequestMethod("GET");


		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		connection.setRequestProperty("AgentId", agentId);

		connection.setRequestProperty("SyncUser", user);
		connection.setRequestProperty("syncPwd", password);

		connection.setConnectTimeout(timeout);

		// readTimeout is in minutes, so the default 10 gives 10 * 60000 = 600000 ms.
		connection.setReadTimeout ( (1000 * 60)*this.readTimeout);


		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();
	}

	/**
	 * Same as the four-argument GET, plus each entry of headers set after the fixed ones, so a key
	 * such as User-Agent replaces the default value; a null map adds nothing.
	 */
	public void sendGet(String url, String agentId,String user, String password,Map<String,String> headers)	throws Exception {
		this.prepareConnection(url);

		((HttpURLConnection) connection).setRequestMethod("GET");


		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		connection.setRequestProperty("AgentId", agentId);

		connection.setRequestProperty("SyncUser", user);
		connection.setRequestProperty("syncPwd", password);

		connection.setConnectTimeout(timeout);

		connection.setReadTimeout ( (1000 * 60)*this.readTimeout);


		if(headers!=null){
			Iterator<String> headerNames = headers.keySet().iterator();

			while(headerNames.hasNext()){
				String headerName = headerNames.next();
				connection.setRequestProperty(headerName, headers.get(headerName));
			}
		}

		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();
	}

	/**
	 * GET that also sends the user and password as an HTTP Basic Authorization header and the
	 * Base64 form of request in an UpdateRequest header; its read timeout is fixed at 5 minutes
	 * and ignores readTimeout.
	 */
	public void sendUpdateRequest(String url, String agentId,String user, String password,UpdateRequest request)	throws Exception {
		this.prepareConnection(url);

		((HttpURLConnection) connection).setRequestMethod("GET");


		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		connection.setRequestProperty("AgentId", agentId);

		connection.setRequestProperty("SyncUser", user);
		connection.setRequestProperty("syncPwd", password);

		connection.setConnectTimeout(timeout);


		// Example: user "u" and password "p" give "u:p", which is Base64-encoded after the "Basic
		// " prefix.
		String login = user+":"+password;

		connection.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(login.getBytes())));

		connection.setRequestProperty("UpdateRequest", request.getBase64());
		// default to 5 minutes timeout
		connection.setReadTimeout (1000 * 60 *5);

		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();
	}

	/**
	 * Like sendUpdateRequest but sends the event's Base64 form in an AgentEvent header and no
	 * Authorization header; the read timeout is also fixed at 5 minutes whatever readTimeout
	 * holds.
	 */
	public void sendAgentEvent(String url, String agentId,String user, String password,AgentEvent event)	throws Exception {
		this.prepareConnection(url);

		((HttpURLConnection) connection).setRequestMethod("GET");


		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		connection.setRequestProperty("AgentId", agentId);

		connection.setRequestProperty("SyncUser", user);
		connection.setRequestProperty("syncPwd", password);

		connection.setConnectTimeout(timeout);


		connection.setRequestProperty("AgentEvent", event.getBase64());
		// default to 5 minutes timeout
		connection.setReadTimeout (1000 * 60 *5);

		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();
	}

	/**
	 * Streams the contents of stream as the POST body and names it in the ArchiveName header; the
	 * body can only be written after connect, so the order of the steps below matters.
	 */
	public void sendPost(String url, InputStream stream, String fileName,String agentId,String user, String password,int speedLimit ) throws Exception{
		this.prepareConnection(url);

		((HttpURLConnection) connection).setRequestMethod("POST");


		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		connection.setRequestProperty("AgentId", agentId);
		connection.setRequestProperty("ArchiveName", fileName);

		connection.setRequestProperty("SyncUser", user);
		connection.setRequestProperty("syncPwd", password);

		connection.setConnectTimeout(timeout);
		connection.setReadTimeout ( (1000 * 60)*this.readTimeout);

		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();

		// Send post request
		DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

		// A positive speedLimit selects the four-argument FileUtils.rewrite with 256 * 1024 =
		// 262144 and speedLimit * 1024, so 100 becomes 102400; zero or a negative value uses the
		// two-argument overload.
		if(speedLimit>0){
			FileUtils.rewrite(stream, wr,256*1024,speedLimit*1024);
		} else {
			FileUtils.rewrite(stream, wr);
		}
		wr.flush();
		// Closing the DataOutputStream also closes the connection's output stream underneath it,
		// which ends the request body.
		wr.close();
	}

	/**
	 * Send a post request with data passed in body
	 */
	public void sendPost( String url , String json , String agentId, String user , String password ) throws Exception{
		this.prepareConnection(url);
		( (HttpURLConnection) connection ).setRequestMethod("POST");

		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		if( !StringUtils.isNullOrEmpty (agentId) ) {
			connection.setRequestProperty("AgentId", agentId);
		}
		if( !StringUtils.isNullOrEmpty(user) ) {
			connection.setRequestProperty("SyncUser", user);
		}
		if( !StringUtils.isNullOrEmpty(password) ) {
			connection.setRequestProperty("syncPwd", password);
		}

		connection.setConnectTimeout(timeout);
		connection.setReadTimeout( (1000 * 60)*this.readTimeout);

		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();

		// Send post request
		connection.getOutputStream().write ( json.getBytes() );
		connection.getOutputStream().flush();
		connection.getOutputStream().close();
	}
	
	/**
	 * Send a post request with data passed in body
	 */
	public void sendPost( String url , String json , String agentId, String user , String password, String contentType, Map<String, String> cookies ) throws Exception{
		this.prepareConnection(url);
		( (HttpURLConnection) connection ).setRequestMethod("POST");

		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		if( !StringUtils.isNullOrEmpty (contentType) ) {
			connection.setRequestProperty("Content-Type", contentType);
		}
		if( !StringUtils.isNullOrEmpty (agentId) ) {
			connection.setRequestProperty("AgentId", agentId);
		}
		if( !StringUtils.isNullOrEmpty(user) ) {
			connection.setRequestProperty("SyncUser", user);
		}
		if( !StringUtils.isNullOrEmpty(password) ) {
			connection.setRequestProperty("syncPwd", password);
		}
		// cookies becomes key=value pairs joined by semicolons without spaces, in the map's
		// iteration order; {a=1, b=2} gives "a=1;b=2", an empty map gives an empty Cookie header,
		// and null sends none.
		if( cookies != null ) {
			Iterator<String> it = cookies.keySet().iterator();
			StringBuffer cookiesBuffer = new StringBuffer();
			while( it.hasNext() ) {
				String key = it.next();
				String value = cookies.get( key );
				cookiesBuffer.append( key );
				cookiesBuffer.append( "=" );
				cookiesBuffer.append( value );

				// Checking hasNext before appending puts the separator only between pairs, never
				// after the last one.
				if( it.hasNext() ) {
					cookiesBuffer.append( ";" );
				}
			}
			connection.setRequestProperty( "Cookie" , cookiesBuffer.toString() );
		}

		connection.setConnectTimeout(timeout);
		connection.setReadTimeout( (1000 * 60)*this.readTimeout);

		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();

		// Send post request
		connection.getOutputStream().write ( json.getBytes() );
		connection.getOutputStream().flush();
		connection.getOutputStream().close();
	}

	/**
	 * Basic auth post request
	 */
	public void sendBasicAuthPost( String url , String json , String agentId, String user , String password, String contentType ) throws Exception{
		this.prepareConnection(url);
		( (HttpURLConnection) connection ).setRequestMethod("POST");

		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		if( !StringUtils.isNullOrEmpty (contentType) ) {
			connection.setRequestProperty("Content-Type", contentType);
		}
		if( !StringUtils.isNullOrEmpty (agentId) ) {
			connection.setRequestProperty("AgentId", agentId);
		}
		if( !StringUtils.isNullOrEmpty(user) && !StringUtils.isNullOrEmpty ( password ) ) {
			connection.setRequestProperty( "Authorization", "Basic " + new String( Base64.encode(new String( user + ":" + password ).getBytes()) ) );
		}

		connection.setConnectTimeout(timeout);
		connection.setReadTimeout( (1000 * 60)*this.readTimeout);

		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();

		// Send post request
		connection.getOutputStream().write ( json.getBytes() );
		connection.getOutputStream().flush();
		connection.getOutputStream().close();
	}

	/**
	 * Send get request to get some information come in the http body
	 */
	public void sendGet( String url , String agentId , String user , String password , String contentType,  Map<String, String> cookies ) throws Exception{
		this.prepareConnection(url);

		( (HttpURLConnection) connection ).setRequestMethod("GET");

		connection.setRequestProperty("User-Agent", USER_AGENT);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		if( !StringUtils.isNullOrEmpty (contentType) ) {
			connection.setRequestProperty("Content-Type", contentType);
		}
		if( !StringUtils.isNullOrEmpty (agentId) ) {
			connection.setRequestProperty("AgentId", agentId);
		}
		if( !StringUtils.isNullOrEmpty( user ) ) {
			connection.setRequestProperty("SyncUser", user);
		}
		if( !StringUtils.isNullOrEmpty( password ) ) {
			connection.setRequestProperty("syncPwd", password);
		}
		if( cookies != null ) {
			Iterator<String> it = cookies.keySet().iterator();
			StringBuffer cookiesBuffer = new StringBuffer();
			while( it.hasNext() ) {
				String key = it.next();
				String value = cookies.get( key );
				cookiesBuffer.append( key );
				cookiesBuffer.append( "=" );
				cookiesBuffer.append( value );

				if( it.hasNext() ) {
					cookiesBuffer.append( ";" );
				}
			}
			connection.setRequestProperty( "Cookie" , cookiesBuffer.toString() );
		}

		connection.setConnectTimeout(timeout);
		connection.setReadTimeout( (1000 * 60)*this.readTimeout);

		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.connect();
	}

	/**
	 * Get the reponse code
	 */
	public int getResponse() throws IOException {

		return ((HttpURLConnection) connection).getResponseCode();
	}

	/**
	 * Get response header
	 */
	public String getHeaderField( String field ) throws IOException{
		return connection.getHeaderField(field);
	}

	/**
	 * Get the data of the response
	 */
	public InputStream getResponseStream() throws IOException {
		return connection.getInputStream();
	}

	/**
	 * Get the outputStream
	 */
	public OutputStream getRequestStream() throws IOException {
		return connection.getOutputStream();
	}

	/**
	 * Needs a prior send, since connection is null until prepareConnection has run.
	 */
	public void close() throws IOException{
		((HttpURLConnection)connection).disconnect();
	}

	public synchronized URLConnection getConnection() {
		return connection;
	}

	public synchronized String getProxyServer() {
		return proxyServer;
	}

	public synchronized void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public synchronized int getProxyPort() {
		return proxyPort;
	}

	public synchronized void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public synchronized String getProxyUser() {
		return proxyUser;
	}

	public synchronized void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public synchronized String getProxyPassword() {
		return proxyPassword;
	}

	public synchronized void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public synchronized boolean isProxyUseDefault() {
		return proxyUseDefault;
	}

	public synchronized void setProxyUseDefault(boolean proxyUseDefault) {
		this.proxyUseDefault = proxyUseDefault;
	}

	/**
	 * @return the readTimeout
	 */
	public synchronized int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * @param readTimeout the readTimeout to set
	 */
	public synchronized void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * Asks the default ProxySelector for url and returns the first proxy it lists, which may be
	 * Proxy.NO_PROXY; a malformed url or a selector error prints the stack trace and yields null,
	 * as does an empty list. It does not consult proxyServer or proxyUseDefault.
	 */
	public synchronized Proxy getProxy(String url){
		List<Proxy> l = null;
		try {
			ProxySelector def = ProxySelector.getDefault();
			l = def.select(new URI(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (l != null) {
			// The loop returns on its first pass, so only the first element is ever used.
			for (Iterator<Proxy> iter = l.iterator(); iter.hasNext();) {
				Proxy proxy = iter.next();
				return proxy;
			}
		}
		return null;
	}

	/**
	 * Prints every response header to standard output, one key with its list of values per line;
	 * the HTTP status line appears under a null key.
	 */
	public void outputHeaders(){
		Map<String, List<String>> map = connection.getHeaderFields();
		System.out.println("Printing Response Header...\n");

		for (Map.Entry<String, List<String>> entry : map.entrySet())
		{
			System.out.println("Key : " + entry.getKey()
			+ " ,Value : " + entry.getValue());
		}
	}
}
