/*
 * Starts a private MariaDB server once for the whole class and checks that StoreHandler.copyStore
 * moves a device and its counter from an embedded HSQL AgentStore into a MySql-type AgentStore. It
 * then checks that a new store on the same catalog finds the schema and rows, and that opening
 * with a wrong password fails. startServer must finish before the test, because mySqlConfig reads
 * the static port it sets; stopServer ends the server process afterwards. Logging is pointed at
 * the temp folder before anything else runs.
 */
package components.agent.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.configuration.SystemConfig;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.list.DeviceList;
import components.agent.handler.LogHandler;
import components.agent.handler.StoreHandler;
import components.common.log.LogManager;
import components.common.store.DataStoreConfig;
import components.common.store.DbEngineTypes;

/**
 * Moves an embedded HSQL store to a MariaDB server (Debian's mariadb-server) that the test starts
 * on a free loopback port with its own data folder.
 */
class AgentStoreMySqlTest {

	static Process server;
	/**
	 * Picked in startServer and read by mySqlConfig for every store built in the test.
	 */
	static int port;

	@TempDir
	static Path dir;

	@BeforeAll
	static void startServer() throws Exception {
		LogManager.logger = new LogHandler(new SystemConfig(dir.resolve("log").toString()));
		String data = dir.resolve("mysql").toString();
		// --no-defaults keeps any option files on the machine out of the run; the normal root
		// authentication method lets root log in over TCP with the empty password used below.
		Process install = new ProcessBuilder("mariadb-install-db", "--no-defaults", "--user=root", "--datadir=" + data,
				"--auth-root-authentication-method=normal").redirectErrorStream(true)
				.redirectOutput(dir.resolve("install.log").toFile()).start();
		// A non-zero exit aborts the class before the server is started; install.log holds the
		// output.
		assertEquals(0, install.waitFor());
		// Binding port 0 makes the system choose a free port, which is read and released for the
		// server to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--user=root", "--datadir=" + data,
				"--bind-address=127.0.0.1", "--port=" + port, "--socket=" + dir.resolve("mysqld.sock"),
				"--pid-file=" + dir.resolve("mysqld.pid")).redirectErrorStream(true)
				.redirectOutput(dir.resolve("server.log").toFile()).start();
		// Polls every 500 ms for up to 61 attempts (i from 0 to 60), about 30 seconds in all, and
		// gives up at once if the server process has exited, rethrowing the last SQLException.
		for (int i = 0; ; i++) {
			try {
				// Connects without a catalog only to see whether the server accepts logins; the
				// connection is closed straight away.
				DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port, "root", "").close();
				break;
			} catch (SQLException e) {
				if (i == 60 || !server.isAlive()) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@AfterAll
	static void stopServer() throws Exception {
		if (server != null) {
			// destroy asks the process to terminate; the wait is capped at 30 seconds and its
			// result is not checked.
			server.destroy();
			server.waitFor(30, TimeUnit.SECONDS);
		}
	}

	private String shippedDdl() throws Exception {
		// Folder that holds the MySQL create script on the test class path, used as ddlPath;
		// converting the resource URI to a File works only while resources lie on the file system.
		return new File(getClass().getResource("/ddl/createdb.mysql.sql").toURI()).getParent();
	}

	/**
	 * The password is a parameter so the same helper builds both the working login and the
	 * rejected one.
	 */
	private DataStoreConfig mySqlConfig(String password) throws Exception {
		DataStoreConfig config = new DataStoreConfig();
		config.dbEngineType = DbEngineTypes.MySql.getValue();
		config.hostName = "127.0.0.1";
		config.port = String.valueOf(port);
		config.userName = "root";
		config.password = password;
		config.catalog = "agenttest";
		config.ddlPath = shippedDdl();
		return config;
	}

	@Test
	void migratesHsqlStoreToMySql() throws Exception {
		DataStoreConfig hsql = new DataStoreConfig();
		hsql.dbEngineType = DbEngineTypes.HSQLEmbedded.getValue();
		hsql.path = dir.resolve("hsql").toString();
		hsql.catalog = "agenttest";
		hsql.ddlPath = shippedDdl();
		// The source store gets one managed device with one counter of total 1234.
		AgentStore source = new AgentStore(hsql, "agent1");
		source.openDatabase();
		NetworkDevice device = new NetworkDevice("agent1");
		device.initPrintDevice();
		device.name = "printer";
		device.managed = true;
		device.updateTimestamp();
		PrintCounter counter = new PrintCounter();
		counter.total = 1234;
		device.printDevice.counters.add(counter);
		source.persistDevice(device);
		source.persistDeviceCounters(device);

		// The catalog is fresh on this server, so the reopen below checks only what openDatabase
		// and copyStore left there.
		AgentStore target = new AgentStore(mySqlConfig(""), "agent1");
		target.openDatabase();
		StoreHandler.copyStore(source, target, Logger.getAnonymousLogger());
		// Both stores are closed before a new instance reads the catalog again.
		source.shutdownDatabase();
		target.closeDatabase();

		// reopened, the schema is found and the rows are there
		AgentStore reopened = new AgentStore(mySqlConfig(""), "agent1");
		reopened.openDatabase();
		assertEquals(1, reopened.getVersion());
		DeviceList devices = new DeviceList();
		// The filter is SQL condition text; trueString supplies the engine's form of true, so the
		// same filter works against HSQL and MySQL.
		reopened.loadDevices(devices, "managed = " + reopened.getDataStore().trueString, null, 0, 0);
		assertEquals(device.deviceId, devices.get(0).deviceId);
		// The counter total written into HSQL must come back from the MySQL rows.
		assertEquals(1234, reopened.getDeviceCounters(devices.get(0), null, null, 0, 0).get(0).total);
		reopened.closeDatabase();

		AgentStore wrongPassword = new AgentStore(mySqlConfig("wrong"), "agent1");
		// The method reference lets assertThrows call openDatabase itself; root's password is
		// empty, so "wrong" must be refused.
		assertThrows(SQLException.class, wrongPassword::openDatabase);
	}
}
