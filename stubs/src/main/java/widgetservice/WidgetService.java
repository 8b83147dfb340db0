// Stand-in for the widget web service that the agent's /phoenix/printer/<serial> asks (OSC3Servlet:
// https://service.widget-host.example/phoenix/login and /phoenix/printer/<serial>, port 443). It
// serves HTTPS on a loopback address; point the host name at that address with the agent's JVM
// option -Djdk.net.hosts.file=<file> and let the agent trust the key (see LicenseStateServer). A
// device logs in by a serial number its data file knows (204 with a JSESSIONID cookie, else 401);
// with that session, /phoenix/printer/<serial> answers the serial's widget data from the data file
// (read anew for each request, e.g. stubs/src/main/resources/widgetservice/widgetdata.json).
package widgetservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import licenseserver.LicenseStateServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class WidgetService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final File dataFile;
	private transient Server server;

	public WidgetService(String dataFile) {
		this.dataFile = new File(dataFile);
	}

	/**
	 * @param args [address (127.0.0.2)] [port (443)] [keystore (widgetservice.jks)] [data file (widgetdata.json)]
	 */
	public static void main(String[] args) throws Exception {
		WidgetService service = new WidgetService(args.length > 3 ? args[3] : "widgetdata.json");
		String address = args.length > 0 ? args[0] : "127.0.0.2";
		int port = service.start(address, args.length > 1 ? Integer.parseInt(args[1]) : 443, args.length > 2 ? args[2] : "widgetservice.jks");
		System.out.println("Widget service stand-in on https://" + address + ":" + port + "/phoenix/");
	}

	public int start(String address, int port, String keystore) throws Exception {
		server = new Server();
		SslContextFactory ssl = new SslContextFactory();
		ssl.setSslContext(LicenseStateServer.sslContext(keystore));
		ServerConnector https = new ServerConnector(server, ssl);
		https.setHost(address);
		https.setPort(port);
		server.addConnector(https);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/phoenix");
		context.addServlet(new ServletHolder(this), "/*");
		server.setHandler(context);
		server.start();
		return https.getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** The widget data of the serial in the data file, or null. */
	private JsonNode widgetData(String serial) throws IOException {
		for (JsonNode data : new ObjectMapper().readTree(dataFile)) {
			if (serial.equals(data.path("serial").asText())) {
				return data;
			}
		}
		return null;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String serial = new ObjectMapper().readTree(req.getInputStream()).path("serial").asText();
		System.out.println("widget login: " + serial);
		if (!"/login".equals(req.getPathInfo()) || widgetData(serial) == null) {
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		req.getSession(true).setAttribute("serial", serial);
		resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HttpSession session = req.getSession(false);
		String path = String.valueOf(req.getPathInfo());
		System.out.println("widget request: " + path);
		if (session == null || !path.equals("/printer/" + session.getAttribute("serial"))) {
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		JsonNode data = widgetData((String) session.getAttribute("serial"));
		if (data == null) {
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		resp.setContentType("application/json");
		resp.getOutputStream().write(data.toString().getBytes(StandardCharsets.UTF_8));
	}
}
