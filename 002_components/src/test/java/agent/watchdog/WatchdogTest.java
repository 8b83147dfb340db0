package agent.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SystemConfig;
import components.agent.configuration.TasksRunned;
import components.base.mapper.XMLMapper;
import components.base.utils.PathUtils;
import components.common.log.LogHandler;
import components.common.log.LogManager;

class WatchdogTest {

	@TempDir
	Path dir;

	private Watchdog watchdog(int port) throws Exception {
		// Replaces the shared static logger on every call, so each test logs into its own temp
		// folder.
		LogManager.logger = new LogHandler(new SystemConfig(dir.toString()));
		PathUtils.createDirectory(dir.resolve("config").toString());
		NetworkConfig net = new NetworkConfig();
		// Only the saved file carries the port and the disabled secure port; the watchdog's
		// networkConfig field below gets a fresh NetworkConfig.
		net.setServerPort(port);
		net.setSecureServerPortEnabled(false);
		net.save(dir.resolve("config").toString(), true, false);
		Watchdog wd = new Watchdog();
		wd.systemPath = dir.toString();
		wd.log = Logger.getLogger("watchdog");
		wd.networkConfig = new NetworkConfig();
		return wd;
	}

	@Test
	void healthyAgentIsUpAndRunning() throws Exception {
		TasksRunned health = new TasksRunned();
		health.setLastDevicesUpdate(new Timestamp(System.currentTimeMillis()));
		byte[] body = XMLMapper.toXML(health).getBytes();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/json/system/health", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			AgentServiceState state = watchdog(server.getAddress().getPort()).checkServiceHealth();
			assertEquals(AgentServiceStateEnum.serviceUpAndRunning.getValue(), state.serviceState);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void agentNotListeningIsDown() throws Exception {
		int port;
		// Port 0 picks a free port, and closing the socket at once leaves nothing listening there,
		// so both serviceDown and serviceNoHealth must be set.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		AgentServiceState state = watchdog(port).checkServiceHealth();
		assertTrue((state.serviceState & AgentServiceStateEnum.serviceDown.getValue()) != 0);
		assertTrue((state.serviceState & AgentServiceStateEnum.serviceNoHealth.getValue()) != 0);
	}
}
