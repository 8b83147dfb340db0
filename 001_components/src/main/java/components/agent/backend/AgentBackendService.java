package components.agent.backend;

import components.agent.backend.rest.DefinitionsJSON;
import components.agent.backend.rest.DevicesJSON;
import components.agent.backend.rest.MasterJSON;
import components.agent.backend.rest.NetworkJSON;
import components.agent.backend.rest.NotificationsJSON;
import components.agent.backend.rest.StatisticsJSON;
import components.agent.backend.rest.SystemJSON;
import components.agent.configuration.NetworkConfig;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.osc3.OSC3Servlet;
import components.base.branding.Branding;
import components.common.backend.IBackendService;
import components.common.backend.rest.BackendJSON;
import components.common.log.LogManager;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * The agent's web server (GUI files from ./gui, REST services under /json, OSC3 widget under
 * /phoenix). The instance is also the monitor the service's main thread holds while it waits in
 * joinServer, so stop and the shutdown hook wait for the main thread's shutdown steps.
 */
public class AgentBackendService implements IBackendService {

	private static AgentBackendService instance;

	public AgentLogin backendLogin = new AgentLogin();
	public volatile boolean isRunning = false;
	/** update folder to install after the stop, set by stopServer(action, processId) */
	public String runUpdate = "";
	public String updateVersion = "";
	public boolean restartService = false;

	private Server server;

	private AgentBackendService() {
	}

	public static synchronized AgentBackendService getInstance() {
		if (instance == null) {
			instance = new AgentBackendService();
		}
		return instance;
	}

	/** password of certs/agent.jks and its keys: the start's setting -Dsimpleclicks.keystorePassword, else the default */
	public static String getKeyStorePassword() {
		return System.getProperty("simpleclicks.keystorePassword", "keystore-password");
	}

	/**
	 * Builds the server from the ports of the network config: HTTP on serverPort, HTTPS on
	 * secureServerPort with certs/agent.jks (password: getKeyStorePassword).
	 */
	@Override
	public void initServer() {
		String agentId = ConfigManager.currentConfig.getAgentId();
		NetworkConfig networkConfig = ConfigManager.currentConfig.getNetworkConfig();
		server = new Server();

		HttpConfiguration httpConfig = new HttpConfiguration();
		httpConfig.setSendServerVersion(false);
		if (networkConfig.isSecureServerPortEnabled()) {
			httpConfig.setSecureScheme("https");
			httpConfig.setSecurePort(networkConfig.getSecureServerPort());
		}
		if (networkConfig.isServerPortEnabled()) {
			ServerConnector http = new ServerConnector(server, new HttpConnectionFactory(httpConfig));
			http.setPort(networkConfig.getServerPort());
			server.addConnector(http);
		}
		if (networkConfig.isSecureServerPortEnabled()) {
			SslContextFactory sslContextFactory = new SslContextFactory();
			sslContextFactory.setKeyStorePath(ConfigManager.currentConfig.getSystemConfig().getCertPath() + "/agent.jks");
			sslContextFactory.setKeyStorePassword(getKeyStorePassword());
			sslContextFactory.setCertAlias("simpleclicks");
			HttpConfiguration httpsConfig = new HttpConfiguration(httpConfig);
			httpsConfig.addCustomizer(new SecureRequestCustomizer());
			ServerConnector https = new ServerConnector(server, new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()),
					new HttpConnectionFactory(httpsConfig));
			https.setPort(networkConfig.getSecureServerPort());
			server.addConnector(https);
		}

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
		context.setContextPath("/");
		context.setResourceBase("gui");
		context.getSessionHandler().getSessionManager().setMaxInactiveInterval(30 * 60);
		context.getSessionHandler().addEventListener(new AgentSessionTracker(ConfigManager.currentConfig.getSystemConfig().getTempPath(),
				AgentManager.getInstance().getCacheHandler(agentId)));
		context.addServlet(new ServletHolder(new SystemJSON(backendLogin)), "/json/system/*");
		context.addServlet(new ServletHolder(new DevicesJSON(backendLogin)), "/json/devices/*");
		context.addServlet(new ServletHolder(new DefinitionsJSON(backendLogin)), "/json/definitions/*");
		context.addServlet(new ServletHolder(new NetworkJSON(backendLogin)), "/json/network/*");
		context.addServlet(new ServletHolder(new NotificationsJSON(backendLogin)), "/json/notifications/*");
		context.addServlet(new ServletHolder(new StatisticsJSON(backendLogin)), "/json/statistics/*");
		context.addServlet(new ServletHolder(new MasterJSON(backendLogin)), "/json/master/*");
		context.addServlet(new ServletHolder(new BackendJSON(backendLogin, this)), "/json/backend/*");
		context.addServlet(new ServletHolder(new DefaultServlet()), "/");

		// The REST services need a form login (user "<contactNo>@<login>", password as HMAC-MD5
		// with the digest of /json/backend/hmac.js); the digest, the health check of the watchdog
		// and the GUI files are open.
		ConstraintSecurityHandler security = (ConstraintSecurityHandler) context.getSecurityHandler();
		security.setRealmName(Branding.agentShortName);
		security.setLoginService(new AgentLoginService(Branding.agentShortName, backendLogin.getHMACDigest()));
		security.setAuthenticator(new FormAuthenticator("/login/index.html", "/login/index.html?error=true", false));
		security.addConstraintMapping(constraintMapping("/json/*", true, networkConfig));
		security.addConstraintMapping(constraintMapping("/json/backend/hmac.js", false, networkConfig));
		security.addConstraintMapping(constraintMapping("/json/backend/browserLanguage", false, networkConfig));
		security.addConstraintMapping(constraintMapping("/json/system/health", false, networkConfig));
		security.addConstraintMapping(constraintMapping("/*", false, networkConfig));

		// Devices log in by serial number at /phoenix/login, then fetch /phoenix/printer/<serial>.
		ServletContextHandler phoenix = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
		phoenix.setContextPath("/phoenix");
		phoenix.addServlet(new ServletHolder(new OSC3Servlet()), "/*");
		ConstraintSecurityHandler deviceSecurity = (ConstraintSecurityHandler) phoenix.getSecurityHandler();
		deviceSecurity.setAuthenticator(new DeviceAuthenticator());
		deviceSecurity.setIdentityService(security.getLoginService().getIdentityService());
		deviceSecurity.addConstraintMapping(constraintMapping("/*", true, null));

		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.addHandler(phoenix);
		contexts.addHandler(context);
		server.setHandler(contexts);
	}

	private ConstraintMapping constraintMapping(String pathSpec, boolean authenticate, NetworkConfig networkConfig) {
		Constraint constraint = new Constraint();
		constraint.setName(Constraint.__FORM_AUTH);
		constraint.setAuthenticate(authenticate);
		if (authenticate) {
			constraint.setRoles(new String[] { "user" });
		}
		if (networkConfig != null && networkConfig.isSecureServerPortEnabled() && networkConfig.isSecureRedirectEnabled()) {
			constraint.setDataConstraint(Constraint.DC_CONFIDENTIAL);
		}
		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setPathSpec(pathSpec);
		mapping.setConstraint(constraint);
		return mapping;
	}

	@Override
	public void startServer() throws Exception {
		server.start();
		isRunning = true;
		LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" GUI Services started on port(s) ").append(getPorts()).toString());
	}

	/**
	 * Stops the server; the main thread then leaves joinServer and runs the shutdown steps. The
	 * databases of the agents are closed after the server.
	 */
	@Override
	public void stopServer() throws Exception {
		isRunning = false;
		if (server != null) {
			server.stop();
		}
		LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" GUI Services stopped").toString());
		AgentManager.getInstance().shutdownAgents();
	}

	/**
	 * Stops the server for a service restart (action "restartservice") or to install the update
	 * in folder action with version processId.
	 */
	@Override
	public void stopServer(String action, String processId) throws Exception {
		if ("restartservice".equals(action)) {
			restartService = true;
		} else {
			runUpdate = action;
			updateVersion = processId;
		}
		stopServer();
	}

	/**
	 * Rebuilds the server with the current ports and certificate.
	 */
	public void restartServer() throws Exception {
		Server old = server;
		initServer();
		old.stop();
		server.start();
		LogManager.logger.getLog().info(new StringBuilder().append(Branding.agentShortName).append(" GUI Services restarted on port(s) ").append(getPorts()).toString());
	}

	private String getPorts() {
		StringBuilder ports = new StringBuilder();
		for (Connector connector : server.getConnectors()) {
			ports.append(' ').append(((ServerConnector) connector).getLocalPort());
		}
		return ports.toString().trim();
	}

	/**
	 * Waits until the server has stopped.
	 */
	public void joinServer() throws InterruptedException {
		Server current = server;
		current.join();
		if (isRunning && current == server) {
			// stopped but not by stopServer: wait for a restart
			Thread.sleep(100);
		}
	}

	@Override
	public boolean isStarted() {
		return server != null && server.isStarted();
	}
}
