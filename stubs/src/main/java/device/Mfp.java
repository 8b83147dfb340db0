/*
 * Stand-in for the multifunction printer that the plug-in's remote install and log/debug wizards
 * and the Ant remoteInstall task talk to. It listens on 127.0.0.1 only, on the ports the code fixes:
 *
 *  - 443: IPP Print-Job over HTTPS at /printers/lp1. The document is an application command of
 *    ApplicationManagement: "@APP INSTALL <size>\r\n" followed by the package, "@APP ACTIVATE
 *    <serial> <id> [<key>]", "@APP UNINSTALL <id>" (a format made up for this project).
 *  - 161: SNMPv3 (SHA, AES128, authPriv) GET and GETNEXT of sysDescr.0 and of the application
 *    table 1.3.6.1.4.1.0.1.1 (made up as well): column 1 id, 2 version, 3 name, 4 activation state
 *    (0 not activated, 1 activated with a key, 2 activated without one), one row per application;
 *    the MFP login of UserInformation (made up as well), a SET of the MFP user and password as
 *    OctetStrings on 1.3.6.1.4.1.0.2.1.0 and 1.3.6.1.4.1.0.2.2.0, answered noError when they are
 *    this device's user and password and authorizationError otherwise.
 *  - 8081: the remote debug line protocol of RemoteDebug (Base64 of DES with the project's
 *    DesCipher): HELLO, login, logout, log reference, live log, log download, start mode.
 *
 * What it does goes into its log, which the debug protocol hands out. Its certificate (the key the
 * loopback stand-ins share, LicenseStateServer.sslContext) is made with
 * the JDK's keytool on first start; the talking JVM trusts it through
 * -Djavax.net.ssl.trustStore=<keystore> -Djavax.net.ssl.trustStorePassword=changeit.
 *
 *   java device.Mfp <keystore> [serial number] [user] [password]
 */
package device;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;


import licenseserver.LicenseStateServer;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StateReference;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import jp.co.tellatro.hypas.core.util.logdebug.crypto.DesCipher;
import jp.co.tellatro.packagingTool.DataConverter;
import jp.co.tellatro.packagingTool.KsfAppData;

public class Mfp implements CommandResponder {

	private static final String HOST = "127.0.0.1";
	private static final String APPLICATION_TABLE = "1.3.6.1.4.1.0.1.1";
	private static final OID MFP_USER = new OID("1.3.6.1.4.1.0.2.1.0"), MFP_PASSWORD = new OID("1.3.6.1.4.1.0.2.2.0");
	private static final String[] LEVELS = { "DEBUG", "INFO", "WARN", "ERROR" };
	private static final int INFO = 1, WARN = 2;
	private static final int SYSTEM = 1, APPLICATION = 2;

	private final String serialNo;
	private final String user;
	private final String password;
	private final SecureRandom random = new SecureRandom();

	/** installed applications: id, version, name, activation state */
	private final List<String[]> applications = new ArrayList<String[]>();
	/** log records: time (8 bytes), level, category, text */
	private final List<byte[]> log = new ArrayList<byte[]>();
	private int startMode = 0;

	private HttpsServer https;
	private Snmp snmp;
	private ServerSocket debug;

	public Mfp(String serialNo, String user, String password) {
		this.serialNo = serialNo;
		this.user = user;
		this.password = password;
	}

	public void start(String keystore) throws Exception {
		https = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(LicenseStateServer.sslContext(keystore)));
		https.createContext("/printers/lp1", this::printJob);
		https.start();

		USM usm = new USM(new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility),
				new OctetString(MPv3.createLocalEngineID()), 0);
		usm.addUser(new UsmUser(new OctetString(user), AuthSHA.ID, new OctetString(password), PrivAES128.ID, new OctetString(password)));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv3(usm) {
			@Override
			public int sendReport(MessageDispatcher messageDispatcher, ScopedPDU pdu, int securityLevel, int securityModel,
					OctetString securityName, int maxSizeResponseScopedPDU, StateReference<?> stateReference, VariableBinding payload) {
				// a wrong user or digest is reported without authentication and privacy, which the sender can read
				return super.sendReport(messageDispatcher, pdu, SnmpConstants.usmStatsNotInTimeWindows.equals(payload.getOid())
						? securityLevel : SecurityLevel.NOAUTH_NOPRIV, securityModel, securityName, maxSizeResponseScopedPDU, stateReference, payload);
			}
		});
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(HOST + "/161")));
		snmp.addCommandResponder(this);
		snmp.listen();

		debug = new ServerSocket(8081, 0, InetAddress.getByName(HOST));
		Thread acceptor = new Thread(() -> {
			while (!debug.isClosed()) {
				try {
					Socket socket = debug.accept();
					new Thread(() -> debugSession(socket)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		log(INFO, SYSTEM, "started, serial number " + serialNo);
	}

	public void stop() throws IOException {
		https.stop(0);
		snmp.close();
		debug.close();
	}

	/** The installed applications as "id version name state" lines. */
	public synchronized String table() {
		StringBuilder text = new StringBuilder();
		for (String[] row : applications) {
			text.append(String.join(" ", row)).append('\n');
		}
		return text.toString();
	}

	private synchronized void log(int level, int category, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		log.add(ByteBuffer.allocate(10 + bytes.length).putLong(System.currentTimeMillis()).put((byte) level)
				.put((byte) category).put(bytes).array());
		System.out.println(LEVELS[level] + " " + text);
	}

	// IPP (RFC 8010): version, operation, request id, attribute groups up to the end tag, document

	private void printJob(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
		int status;
		int requestId = 0;
		try {
			in.readShort();
			int operation = in.readShort();
			requestId = in.readInt();
			for (int tag = in.readByte(); tag != 0x03; tag = in.readByte()) {
				if (tag >= 0x10) {
					in.skipBytes(in.readShort());
					in.skipBytes(in.readShort());
				}
			}
			status = operation == 0x0002 ? command(in) : 0x0501; // server-error-operation-not-supported
		} catch (IOException e) {
			status = 0x0400; // client-error-bad-request
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeShort(0x0101);
		out.writeShort(status);
		out.writeInt(requestId);
		out.writeByte(0x01);
		attribute(out, 0x47, "attributes-charset", "utf-8");
		attribute(out, 0x48, "attributes-natural-language", "en");
		out.writeByte(0x03);
		exchange.getResponseHeaders().set("Content-Type", "application/ipp");
		exchange.sendResponseHeaders(200, buffer.size());
		exchange.getResponseBody().write(buffer.toByteArray());
		exchange.close();
	}

	private static void attribute(DataOutputStream out, int tag, String name, String value) throws IOException {
		out.writeByte(tag);
		out.writeShort(name.length());
		out.writeBytes(name);
		out.writeShort(value.length());
		out.writeBytes(value);
	}

	/** Carries out the document's application command and shows the table; answers an IPP status code. */
	private synchronized int command(DataInputStream in) throws IOException {
		int status = application(in);
		System.out.print("applications (id version name activation):\n" + table());
		return status;
	}

	private int application(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		String[] words = line.toString().split(" ");
		if (words.length < 3 || !words[0].equals("@APP")) {
			log(WARN, APPLICATION, "unknown command " + line);
			return 0x0400;
		}
		if (words[1].equals("INSTALL")) {
			byte[] pkg = in.readNBytes(Integer.parseInt(words[2]));
			KsfAppData app;
			try {
				DataInputStream header = new DataInputStream(new ByteArrayInputStream(pkg, 20, pkg.length - 20));
				app = new DataConverter().inputStreamToKsfAppHeader(header).getAppVo();
			} catch (IOException | RuntimeException e) {
				log(WARN, APPLICATION, "install refused: no package header");
				return 0x040A; // client-error-document-format-not-supported
			}
			String[] row = find(app.appId);
			if (row == null) {
				row = new String[4];
				applications.add(row);
			}
			row[0] = app.appId;
			row[1] = app.appVersion;
			row[2] = app.getAppNames()[0];
			row[3] = "0";
			log(INFO, APPLICATION, "installed " + app.appId + " " + app.appVersion + " (" + pkg.length + " bytes)");
			return 0x0000;
		}
		boolean activate = words[1].equals("ACTIVATE") && words.length > 3;
		String[] row = find(activate ? words[3] : words[2]);
		if (activate && row != null && words[2].equals(serialNo)) {
			row[3] = words.length > 4 ? "1" : "2";
			log(INFO, APPLICATION, "activated " + row[0] + (words.length > 4 ? " with key " + words[4] : " without key"));
			return 0x0000;
		}
		if (words[1].equals("UNINSTALL") && row != null) {
			applications.remove(row);
			log(INFO, APPLICATION, "uninstalled " + row[0]);
			return 0x0000;
		}
		log(WARN, APPLICATION, "refused: " + line);
		return row == null ? 0x0406 : 0x0400;
	}

	private String[] find(String id) {
		for (String[] row : applications) {
			if (row[0].equals(id)) {
				return row;
			}
		}
		return null;
	}

	// SNMPv3: sysDescr.0 and the application table, computed from the installed applications, and the MFP login

	private synchronized TreeMap<OID, Variable> values() {
		TreeMap<OID, Variable> values = new TreeMap<OID, Variable>();
		values.put(SnmpConstants.sysDescr, new OctetString("MFP stand-in, serial number " + serialNo));
		for (int i = 0; i < applications.size(); i++) {
			String[] row = applications.get(i);
			for (int column = 1; column <= 4; column++) {
				OID oid = new OID(APPLICATION_TABLE + "." + column + "." + (i + 1));
				values.put(oid, column == 4 ? new Integer32(Integer.parseInt(row[3])) : new OctetString(row[column - 1]));
			}
		}
		return values;
	}

	@Override
	public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT && request.getType() != PDU.SET)) {
			return;
		}
		TreeMap<OID, Variable> values = values();
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		if (request.getType() == PDU.SET) {
			String name = String.valueOf(request.getVariable(MFP_USER));
			boolean valid = name.equals(user) && String.valueOf(request.getVariable(MFP_PASSWORD)).equals(password);
			if (!valid) {
				response.setErrorStatus(PDU.authorizationError);
			}
			log(valid ? INFO : WARN, SYSTEM, "MFP login of " + name + " (SNMPv3 user " + new String(event.getSecurityName())
					+ (valid ? ")" : ") refused"));
		}
		for (VariableBinding vb : response.getVariableBindings()) {
			if (request.getType() == PDU.GET) {
				Variable value = values.get(vb.getOid());
				vb.setVariable(value == null ? Null.noSuchObject : value);
			} else if (request.getType() == PDU.GETNEXT) {
				Map.Entry<OID, Variable> next = values.higherEntry(vb.getOid());
				if (next == null) {
					vb.setVariable(Null.endOfMibView);
				} else {
					vb.setOid(next.getKey());
					vb.setVariable(next.getValue());
				}
			}
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
					event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		} catch (MessageException e) {
			System.err.println("Cannot answer " + event.getPeerAddress() + ": " + e.getMessage());
		}
	}

	// Remote debug: one Base64/DES line per message; a client's command line may start with 0x00

	private void debugSession(Socket socket) {
		DesCipher cipher = new DesCipher();
		Key key = null;
		byte[] session = null;
		int reference = 0;
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			for (String line; (line = in.readLine()) != null;) {
				line = line.replace("\0", "");
				if (key == null) {
					byte[] hello = cipher.decrypt(line, cipher.defaultKey());
					if (hello == null || !new String(hello).equals("HELLO")) {
						return;
					}
					byte[] seed = new byte[8];
					random.nextBytes(seed);
					out.println(cipher.encrypt(seed, cipher.defaultKey()));
					key = cipher.deriveKey(seed);
					continue;
				}
				ByteBuffer data = ByteBuffer.wrap(cipher.decrypt(line, key));
				int command = (int) (((long) data.getShort() << 32) | (data.getInt() & 0xFFFFFFFFL));
				if (command == 1) {
					String name = text(data, 32);
					String pass = text(data, 32);
					int status = !name.equals(user) ? 1 : !pass.equals(password) ? 2 : 0;
					session = new byte[32];
					random.nextBytes(session);
					log(status == 0 ? INFO : WARN, SYSTEM, "debug login of " + name + (status == 0 ? "" : " refused"));
					reply(out, cipher, key, ByteBuffer.allocate(34).putShort((short) status).put(status == 0 ? session : new byte[32]));
					if (status != 0) {
						session = null;
					}
					continue;
				}
				byte[] given = new byte[32];
				data.get(given);
				boolean valid = session != null && Arrays.equals(session, given);
				if (command == 2 && valid) {
					session = null;
					log(INFO, SYSTEM, "debug logout");
				} else if (command == 7 || command == 5) {
					int value = data.getShort();
					int status = !valid ? 1 : value < 0 || value > (command == 5 ? 1 : 3) ? 2 : 0;
					if (status == 0 && command == 5) {
						setStartMode(value);
					} else if (status == 0) {
						reference = value;
					}
					reply(out, cipher, key, ByteBuffer.allocate(2).putShort((short) status));
				} else if (command == 6) {
					reply(out, cipher, key, ByteBuffer.allocate(4).putShort((short) (valid ? 0 : 1)).putShort((short) startMode));
				} else if (command == 3) {
					reply(out, cipher, key, ByteBuffer.allocate(2).putShort((short) (valid ? 0 : 1)));
					if (valid) {
						liveLog(out, cipher, key, reference);
					}
				} else if (command == 4) {
					byte[] whole = wholeLog();
					reply(out, cipher, key, ByteBuffer.allocate(6).putShort((short) (valid ? 0 : 1)).putInt(whole.length));
					for (int i = 0; valid && i < whole.length; i += 512) {
						out.println(cipher.encrypt(Arrays.copyOfRange(whole, i, Math.min(i + 512, whole.length)), key));
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent something unreadable
		}
	}

	private static String text(ByteBuffer data, int length) {
		byte[] bytes = new byte[length];
		data.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8).replace("\0", "");
	}

	private static void reply(PrintWriter out, DesCipher cipher, Key key, ByteBuffer data) {
		out.println(cipher.encrypt(data.array(), key));
	}

	private synchronized void setStartMode(int mode) {
		startMode = mode;
		log(INFO, SYSTEM, "start mode " + (mode == 1 ? "debug" : "normal"));
	}

	private synchronized byte[] wholeLog() {
		StringBuilder text = new StringBuilder();
		for (byte[] record : log) {
			ByteBuffer data = ByteBuffer.wrap(record);
			text.append(new Date(data.getLong())).append(' ').append(LEVELS[data.get()]).append(' ').append(data.get())
					.append(' ').append(new String(record, 10, record.length - 10, StandardCharsets.UTF_8)).append("\r\n");
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Sends the log records of the given level and above, then new ones as they come, until the client goes. */
	private void liveLog(PrintWriter out, DesCipher cipher, Key key, int level) {
		Thread sender = new Thread(() -> {
			for (int next = 0; !out.checkError(); ) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (this) {
					for (; next < log.size(); next++) {
						if (log.get(next)[8] >= level) {
							out.println(cipher.encrypt(log.get(next), key));
						}
					}
				}
			}
		});
		sender.setDaemon(true);
		sender.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java device.Mfp <keystore> [serial number] [user] [password]");
			System.exit(2);
		}
		Mfp mfp = new Mfp(args.length > 1 ? args[1] : "ABC0123456", args.length > 2 ? args[2] : "admin",
				args.length > 3 ? args[3] : "password");
		mfp.start(args[0]);
		System.out.println("MFP stand-in on " + HOST + ": IPP https 443 /printers/lp1, SNMPv3 161, remote debug 8081");
		Thread.currentThread().join();
	}
}
