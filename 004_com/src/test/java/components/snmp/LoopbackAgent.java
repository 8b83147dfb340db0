package components.snmp;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** An SNMP4J responder on 127.0.0.1 answering GET, GETNEXT and SET from a map. */
public class LoopbackAgent {

	/**
	 * OID ordering lets higherEntry give the GETNEXT successor; SET writes land here, where tests
	 * can read them.
	 */
	public final TreeMap<OID, Variable> mib = new TreeMap<>();
	public final Snmp snmp;
	public final int port;

	/** Serves a few system and Printer-MIB objects; communities public and private, v3 user tester (SHA, AES-128). */
	public LoopbackAgent() throws IOException {
		mib.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("Loopback printer"));
		mib.put(new OID("1.3.6.1.2.1.1.2.0"), new OID("1.3.6.1.4.1.1347.41"));
		mib.put(new OID("1.3.6.1.2.1.1.6.0"), new OctetString("Lab"));
		mib.put(new OID("1.3.6.1.2.1.43.10.2.1.4.1.1"), new Counter32(12345));
		mib.put(new OID("1.3.6.1.2.1.43.11.1.1.8.1.1"), new Integer32(100));
		mib.put(new OID("1.3.6.1.2.1.43.11.1.1.9.1.1"), new Integer32(80));
		mib.put(new OID("1.3.6.1.2.1.43.11.1.1.9.1.2"), new Integer32(60));
		mib.put(new OID("1.3.6.1.2.1.43.12.1.1.4.1.1"), new OctetString("black"));
		// Port 0 lets the system choose; the real port is known only after listen.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		// AuthSHA is added to the process-wide SecurityProtocols before the USM is built from it.
		SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString(MPv3.createLocalEngineID()), 0);
		// The v3 user tester with SHA authentication and AES-128 privacy, matching what the client
		// tests configure.
		usm.addUser(new UsmUser(new OctetString("tester"), AuthSHA.ID, new OctetString("authpass1"), PrivAES128.ID, new OctetString("privpass1")));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		snmp = new Snmp(dispatcher, transport);
		snmp.addCommandResponder(new CommandResponder() {
			public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
				answer(e);
			}
		});
		snmp.listen();
		// Read after listen, since before that the mapping has no bound port.
		port = transport.getListenAddress().getPort();
	}

	/** GET, GETNEXT and SET on the map; v1 misses give noSuchName, v2c ones exception values. */
	<A extends Address> void answer(CommandResponderEvent<A> e) {
		PDU req = e.getPDU();
		// For v1 and v2c the security name is the community, for v3 the user name: public and
		// tester may send anything, private only SET; any other request gets no reply and the
		// client times out.
		String community = new String(e.getSecurityName());
		if (req == null || !(community.equals("public") || community.equals("tester") || req.getType() == PDU.SET && community.equals("private")))
			return;
		boolean v1 = e.getMessageProcessingModel() == MessageProcessingModel.MPv1;
		// The clone keeps the request ID and bindings, so only the type, values and errors change.
		PDU resp = (PDU) req.clone();
		resp.setType(PDU.RESPONSE);
		for (int i = 0; i < resp.size(); i++) {
			VariableBinding vb = resp.get(i);
			// GETNEXT takes the strictly greater key, e.g. 1.3.6.1.2.1.1.1.0 gives
			// 1.3.6.1.2.1.1.2.0; other types need an exact match.
			Map.Entry<OID, Variable> hit = req.getType() == PDU.GETNEXT ? mib.higherEntry(vb.getOid())
					: mib.containsKey(vb.getOid()) ? Map.entry(vb.getOid(), mib.get(vb.getOid())) : null;
			if (req.getType() == PDU.SET) {
				// SET stores the value as sent, creating or replacing the entry, and echoes the
				// binding unchanged.
				mib.put(vb.getOid(), vb.getVariable());
			} else if (hit != null) {
				vb.setOid(hit.getKey());
				vb.setVariable(hit.getValue());
			} else if (v1) {
				// The error index is 1-based; when several bindings miss, the last one sets the
				// index.
				resp.setErrorStatus(PDU.noSuchName);
				resp.setErrorIndex(i + 1);
			} else {
				// Past the last key GETNEXT gives endOfMibView; a missing exact OID gives
				// noSuchObject.
				vb.setVariable(req.getType() == PDU.GETNEXT ? Null.endOfMibView : Null.noSuchObject);
			}
		}
		try {
			e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(), e.getSecurityName(),
					e.getSecurityLevel(), resp, e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
		} catch (Exception ex) {
			// Sending failures are rethrown unchecked because processPdu cannot throw checked
			// exceptions.
			throw new IllegalStateException(ex);
		}
		// Marks the event handled so the dispatcher does not pass it on.
		e.setProcessed(true);
	}

	public void close() throws IOException {
		snmp.close();
	}
}
