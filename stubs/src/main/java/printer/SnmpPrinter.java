/*
 * Stand-in for a network printer: an SNMP v1/v2c agent on the loopback address (SNMP4J) that answers
 * GET and GETNEXT from a data file. Each line of the file is "OID TYPE VALUE" with TYPE one of
 * STRING, INTEGER, COUNTER, COUNTER64, GAUGE, TIMETICKS, OID, IPADDRESS or HEX (octets as xx:xx:..);
 * '#' starts a comment. SET is refused (read-only). Only the given community is answered. A changed
 * data file is read again at the next request.
 *
 *   java printer.SnmpPrinter <port> <data file> [community]
 */
package printer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpPrinter implements CommandResponder {

	private TreeMap<OID, Variable> values = new TreeMap<OID, Variable>();
	private final String community;
	private final File file;
	private long modified;
	private Snmp snmp;

	public SnmpPrinter(String dataFile, String community) throws IOException {
		this.community = community;
		this.file = new File(dataFile);
		load();
	}

	private void load() throws IOException {
		String dataFile = file.getPath();
		modified = file.lastModified();
		TreeMap<OID, Variable> values = new TreeMap<OID, Variable>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
		try {
			int n = 0;
			for (String line; (line = in.readLine()) != null;) {
				n++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\s+", 3);
				if (f.length < 3)
					throw new IOException(dataFile + ":" + n + ": expected OID TYPE VALUE");
				values.put(new OID(f[0].startsWith(".") ? f[0].substring(1) : f[0]), parse(f[1], f[2]));
			}
		} finally {
			in.close();
		}
		this.values = values;
	}

	private static Variable parse(String type, String v) {
		if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\""))
			v = v.substring(1, v.length() - 1);
		switch (type.toUpperCase()) {
		case "STRING": return new OctetString(v);
		case "INTEGER": return new Integer32(Integer.parseInt(v));
		case "COUNTER": return new Counter32(Long.parseLong(v));
		case "COUNTER64": return new Counter64(Long.parseLong(v));
		case "GAUGE": return new Gauge32(Long.parseLong(v));
		case "TIMETICKS": return new TimeTicks(Long.parseLong(v));
		case "OID": return new OID(v.startsWith(".") ? v.substring(1) : v);
		case "IPADDRESS": return new IpAddress(v);
		case "HEX": return OctetString.fromHexString(v, ':');
		default: throw new IllegalArgumentException("Unknown type " + type);
		}
	}

	/** Starts answering on 127.0.0.1:port. */
	public void start(int port) throws IOException {
		snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	public void stop() throws IOException {
		snmp.close();
	}

	@Override
	public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || !community.equals(new String(event.getSecurityName()))
				|| event.getMessageProcessingModel() == SnmpConstants.version3)
			return;
		try {
			if (file.lastModified() != modified)
				load();
		} catch (IOException | RuntimeException e) {
			System.err.println("Keeping the last data: " + e.getMessage());
		}
		boolean v1 = event.getMessageProcessingModel() == SnmpConstants.version1;
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		for (int i = 0; i < response.size(); i++) {
			VariableBinding vb = response.get(i);
			Variable value;
			OID oid = vb.getOid();
			if (request.getType() == PDU.GET) {
				value = values.get(oid);
				if (value == null)
					value = Null.noSuchObject;
			} else if (request.getType() == PDU.GETNEXT) {
				Map.Entry<OID, Variable> next = values.higherEntry(oid);
				if (next != null) {
					oid = next.getKey();
					value = next.getValue();
				} else
					value = Null.endOfMibView;
			} else {
				// Any request type other than GET and GETNEXT, GETBULK included, ends here with a
				// notWritable (v2c) or readOnly (v1) error on its first binding. An SNMPv2c agent
				// as RFC 3416 defines it instead answers GETBULK with the successors of each
				// binding, up to max-repetitions.
				response.setErrorStatus(v1 ? PDU.readOnly : PDU.notWritable);
				response.setErrorIndex(i + 1);
				break;
			}
			if (v1 && value instanceof Null) {
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				break;
			}
			vb.setOid(oid);
			vb.setVariable(value);
		}
		if (v1 && response.getErrorStatus() != PDU.noError)
			response.setVariableBindings(request.getVariableBindings());
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
					event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		} catch (MessageException e) {
			System.err.println("Cannot answer " + event.getPeerAddress() + ": " + e.getMessage());
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java printer.SnmpPrinter <port> <data file> [community]");
			System.exit(2);
		}
		SnmpPrinter printer = new SnmpPrinter(args[1], args.length > 2 ? args[2] : "public");
		printer.start(Integer.parseInt(args[0]));
		System.out.println("Printer stand-in answering SNMP on 127.0.0.1:" + args[0] + " (" + printer.values.size()
				+ " values from " + args[1] + ")");
		Thread.currentThread().join();
	}
}
