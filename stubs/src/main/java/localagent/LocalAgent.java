// Stand-in for the PC-side local agent that the network scan (scanLocalAgent) and the tracking ask
// on SnmpConfig localAgentPort (default 9418). It listens on loopback only, greets with the V2
// greeting, answers "get agentinfo" with the printers of its data file (read anew for each
// session, e.g. stubs/src/main/resources/localagent/localagent.xml) and "get printerdata <id>"
// with that printer's data, Base64 of the XML encrypted with the key that KeyHolder holds; each
// answer ends with "#eot#" and an empty line, "exit" ends the session.
package localagent;

import components.base.cipher.AESFile;
import components.base.utils.Base64;
import components.common.objects.KeyHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalAgent {

	private static final String EOT = "#eot#\r\n\r\n";

	private final File dataFile;
	private ServerSocket server;

	public LocalAgent(String dataFile) {
		this.dataFile = new File(dataFile);
	}

	/**
	 * @param args [port (9418)] [data file (localagent.xml)]
	 */
	public static void main(String[] args) throws Exception {
		LocalAgent agent = new LocalAgent(args.length > 1 ? args[1] : "localagent.xml");
		int port = agent.start(args.length > 0 ? Integer.parseInt(args[0]) : 9418);
		System.out.println("Local agent stand-in on 127.0.0.1:" + port);
	}

	public int start(int port) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> session(socket)).start();
				} catch (Exception e) {
					// closed
				}
			}
		}).start();
		return server.getLocalPort();
	}

	public void stop() throws Exception {
		server.close();
	}

	private void session(Socket socket) {
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8))) {
			// each session answers from the data file as it is then
			Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
			out.write("#HELLO FROM SCLocalAgent V2\r\n\r\n");
			out.flush();
			for (String line = in.readLine(); line != null && !line.trim().equals("exit"); line = in.readLine()) {
				System.out.println("local agent: " + line);
				if (line.trim().equals("get agentinfo")) {
					out.write(agentInfo(data) + "\r\n" + EOT);
				} else if (line.startsWith("get printerdata ")) {
					Element printer = printer(data, line.substring("get printerdata ".length()).trim());
					out.write(printer == null ? "#unknown device" + EOT : printerData(printer) + "\r\n" + EOT);
				} else {
					out.write("#unknown command" + EOT);
				}
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static NodeList printers(Element data) {
		return data.getElementsByTagName("printerDetailInfo");
	}

	private static Element printer(Element data, String deviceInstanceId) {
		for (int i = 0; i < printers(data).getLength(); i++) {
			Element printer = (Element) printers(data).item(i);
			if (deviceInstanceId.equals(text(printer, "deviceInstanceID"))) {
				return printer;
			}
		}
		return null;
	}

	private static String text(Element element, String name) {
		return element.getElementsByTagName(name).item(0).getTextContent();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The agent info XML on one line: name, version and the device id and port of each printer. */
	private static String agentInfo(Element data) {
		StringBuilder xml = new StringBuilder("<agentInfo><localPrinterCount>").append(printers(data).getLength()).append("</localPrinterCount>")
				.append("<agentName>").append(escape(data.getAttribute("agentName"))).append("</agentName>")
				.append("<agentVersion>").append(escape(data.getAttribute("agentVersion"))).append("</agentVersion>");
		for (int i = 0; i < printers(data).getLength(); i++) {
			Element printer = (Element) printers(data).item(i);
			xml.append("<deviceId><deviceInstanceId>").append(escape(text(printer, "deviceInstanceID"))).append("</deviceInstanceId><portName>")
					.append(escape(text(printer, "portName"))).append("</portName></deviceId>");
		}
		return xml.append("</agentInfo>").toString();
	}

	/** The printer's element as a document of its own, encrypted with the local agent key, in Base64. */
	private static String printerData(Element printer) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter xml = new StringWriter();
		transformer.transform(new DOMSource(printer), new StreamResult(xml));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (OutputStream out = AESFile.encryptOutputStream(bytes, KeyHolder.getLocalAgentKey())) {
			out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		return Base64.encode(bytes.toByteArray());
	}
}
