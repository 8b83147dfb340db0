/*
 * Base for SNMPv3 exchanges with a device. open builds the session and target, set sends one SET,
 * walk reads a subtree with GETNEXT, and close releases the session. open must run before set or
 * walk, which use the snmp and target fields it fills. Every failure surfaces as a plain Exception
 * from check or walk.
 */
package jp.co.tellatro.hypas.core.comm.snmp;

import java.util.List;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * SNMPv3（SHA認証、AES128暗号化、ポート161）の要求
 * A timeout is reported as an exception with the message "Not Response", a report PDU (e.g. an
 * authentication failure) as an exception whose message is the reported OID.
 */
abstract class SnmpRequest {

	static final String NOT_RESPONSE = "Not Response"; //$NON-NLS-1$
	private static final int PORT = 161;

	private Snmp snmp;
	private UserTarget<UdpAddress> target;

	void open(String user, String password, String ipAddress, int timeout, int retries) throws Exception {
		// Registers AuthSHA in the process-wide SecurityProtocols singleton on every open, then
		// builds a USM with the default protocols, a new local engine ID and engine boots 0.
		SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
				new OctetString(MPv3.createLocalEngineID()), 0);
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
		OctetString name = new OctetString(user);
		// One password serves as both the SHA authentication and the AES128 privacy passphrase,
		// matching the AUTH_PRIV level on the target.
		usm.addUser(name, new UsmUser(name, AuthSHA.ID, new OctetString(password), PrivAES128.ID, new OctetString(password)));
		snmp.listen();
		target = new UserTarget<UdpAddress>();
		target.setAddress(new UdpAddress(ipAddress + "/" + PORT)); //$NON-NLS-1$
		target.setVersion(SnmpConstants.version3);
		target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
		target.setSecurityName(name);
		target.setTimeout(timeout);
		target.setRetries(retries);
	}

	void close() {
		try {
			if (snmp != null) {
				snmp.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	PDU set(VariableBinding... bindings) throws Exception {
		ScopedPDU pdu = new ScopedPDU();
		pdu.setType(PDU.SET);
		pdu.addAll(bindings);
		// A synchronous send returns a null response on timeout, and check turns that into
		// NOT_RESPONSE.
		ResponseEvent<UdpAddress> event = snmp.send(pdu, target);
		return check(event.getResponse());
	}

	List<TreeEvent> walk(OID column) throws Exception {
		TreeUtils utils = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
		List<TreeEvent> events = utils.getSubtree(target, column);
		for (TreeEvent event : events) {
			if (event.isError()) {
				// A report PDU with bindings makes check throw with its OID. Otherwise the
				// exception text is NOT_RESPONSE on timeout, or else the event's error message.
				if (event.getReportPDU() != null) {
					check(event.getReportPDU());
				}
				throw new Exception(event.getStatus() == TreeEvent.STATUS_TIMEOUT ? NOT_RESPONSE : event.getErrorMessage());
			}
		}
		return events;
	}

	private PDU check(PDU response) throws Exception {
		if (response == null) {
			throw new Exception(NOT_RESPONSE);
		}
		if (response.getType() == PDU.REPORT && response.size() > 0) {
			throw new Exception(response.get(0).getOid().toString());
		}
		return response;
	}
}
