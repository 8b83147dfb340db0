/*
 * Listens for SNMP traps on a UDP port through the AdventNet library and turns each one into an
 * SnmpResult for the configured handler. The constructor starts a library API; start opens a
 * session on it, registers this object as client and binds the local port, after which the library
 * calls authenticate and callback for each incoming PDU. stop closes only the session, so start
 * can run again; discard also closes the API.
 */
package components.snmp;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.util.Enumeration;

public class SnmpTrapReceiverWebNMS extends SnmpTrapReceiver implements SnmpClient {

	protected com.adventnet.snmp.snmp2.SnmpAPI	api			= null;

	protected SnmpSession		session		= null;

	protected MibOperations		mibOps		= null;

	/**
	 * A non-null translator must be a MibTranslatorWebNMS, because its mibOps are taken through a
	 * cast; with null, mibOps stays null and tag strings come from the bindings themselves.
	 */
	public SnmpTrapReceiverWebNMS(MibTranslator mibTranslator, SnmpTrapHandler trapHandler) {
		this.mibTranslator = mibTranslator;
		this.trapHandler = trapHandler;
		if (mibTranslator != null) {
			mibOps = ((MibTranslatorWebNMS) this.mibTranslator).mibOps;
		}
		initSnmpApi();
	}

	private void initSnmpApi() {
		api = new com.adventnet.snmp.snmp2.SnmpAPI();
		api.start();
	}

	@Override
	public void start() throws SnmpException {
		// A new session is made on every start; registering this object as client is what routes
		// incoming PDUs to authenticate and callback.
		session = new SnmpSession(api);
		session.addSnmpClient(this);
		session.setCommunity(getCommunity());
		try {
			UDPProtocolOptions ses_opt = new UDPProtocolOptions();
			ses_opt.setLocalPort(getPort());
			session.setProtocolOptions(ses_opt);
		} catch (NumberFormatException ex) {
			System.err.println("Invalid local port: " + getPort());
			throw new SnmpException("Invalid local port: " + getPort());
		}
		try {
			session.open();
		} catch (com.adventnet.snmp.snmp2.SnmpException e) {
			throw new SnmpException("Failed to start TrapReceiver on port: " + getPort(), e);
		}
		setStarted(true);
	}

	@Override
	public void stop() {
		// Without an open session nothing happens and the started flag is left unchanged.
		if (session != null) {
			session.removeSnmpClient(this);
			session.close();
			session = null;
			setStarted(false);
		}
	}

	@Override
	public void discard() {
		// The session is closed before the API it was created on, and api is null afterwards.
		stop();
		if (api != null) {
			api.close();
			api = null;
		}
	}

	@Override
	public void finalize() {
		discard();
	}

	@Override
	public boolean authenticate(com.adventnet.snmp.snmp2.SnmpPDU pdu, String community) {
		// SNMPv3 messages carry their own authentication result
		if (pdu.getVersion() == 3) {
			return !((Snmp3Message) pdu.getMsg()).isAuthenticationFailed();
		}
		// For other versions the PDU's community must equal the expected one exactly, case
		// included.
		return pdu.getCommunity().equals(community);
	}

	@Override
	public boolean callback(SnmpSession session, com.adventnet.snmp.snmp2.SnmpPDU pdu, int requestID) {
		if (pdu == null) {
			return false;
		}

		SnmpResult snmpResult = new SnmpResult(null);
		// SNMPv1 trap
		if (pdu.getCommand() == -92) {
			snmpResult.setSessionId(pdu.getProtocolOptions().getSessionId());
			snmpResult.setCommunity(pdu.getCommunity());

			// Name and number forms of the enterprise OID are added only when a translator is
			// present.
			SnmpPDU epPDU = new SnmpPDU();
			epPDU.setOid(pdu.getEnterprise().toString());
			if (mibTranslator != null) {
				epPDU.setOidName(mibTranslator.translateToNames(epPDU.getOid()));
			}
			if (mibTranslator != null) {
				epPDU.setOidNumber(mibTranslator.translateToNumbers(epPDU.getOid()));
			}
			snmpResult.setEnterprise(epPDU);
			snmpResult.setAgentIp(pdu.getAgentAddress().getHostAddress());
			// The hostname is null when lookup fails or the address is not IPv4.
			snmpResult.setAgentHostname(SnmpUtils.getHostname(snmpResult.getAgentIp()));
			snmpResult.setTrapType(pdu.getTrapType());
			snmpResult.setSpecificTrapType(pdu.getSpecificType());
			snmpResult.setTrapTime(pdu.getUpTime());

			snmpResult.setVersion(SnmpCommonWebNMS.translateSnmpVersion(pdu.getVersion()));
			Enumeration<?> e = pdu.getVariableBindings().elements();
			while (e.hasMoreElements()) {
				SnmpVarBind vb = (SnmpVarBind) e.nextElement();
				SnmpPDU tpdu = snmpResult.addPDU(vb.getObjectID().toString());
				tpdu.setOid(vb.getObjectID().toString());
				if (mibTranslator != null) {
					tpdu.setOidName(mibTranslator.translateToNames(tpdu.getOid()));
				}
				if (mibTranslator != null) {
					tpdu.setOidNumber(mibTranslator.translateToNumbers(tpdu.getOid()));
				}
				tpdu.setValueType(vb.getVariable().getTypeString());
				tpdu.setValue(vb.getVariable().toString());
				// The value is stored as text, raw bytes and the library's object; the request ID
				// is the trap PDU's own.
				tpdu.setByteValue(vb.getVariable().toBytes());
				tpdu.setObjectValue(vb.getVariable().getVarObject());
				tpdu.setRequestId(pdu.getReqid());
				if (mibOps != null) {
					tpdu.setTagString(mibOps.toTagString(vb));
				} else {
					tpdu.setTagString(vb.toTagString());
				}
			}
		// SNMPv2 trap
		} else if (pdu.getCommand() == -89) {
			snmpResult.setSessionId(pdu.getProtocolOptions().getSessionId());
			snmpResult.setCommunity(pdu.getCommunity());

			SnmpPDU epPDU = new SnmpPDU();
			// Here the enterprise is optional; without it the result's enterprise stays null.
			if (pdu.getEnterprise() != null) {
				epPDU.setOid(pdu.getEnterprise().toString());
				if (mibTranslator != null) {
					epPDU.setOidName(mibTranslator.translateToNames(epPDU.getOid()));
				}
				if (mibTranslator != null) {
					epPDU.setOidNumber(mibTranslator.translateToNumbers(epPDU.getOid()));
				}
				snmpResult.setEnterprise(epPDU);
			}
			// Without an agent address field, the sender's remote host serves as the agent IP.
			if (pdu.getAgentAddress() == null) {
				snmpResult.setAgentIp(pdu.getRemoteHost());
			} else {
				snmpResult.setAgentIp(pdu.getAgentAddress().getHostAddress());
			}
			snmpResult.setAgentHostname(SnmpUtils.getHostname(snmpResult.getAgentIp()));
			snmpResult.setTrapType(pdu.getTrapType());
			snmpResult.setSpecificTrapType(pdu.getSpecificType());
			snmpResult.setTrapTime(pdu.getUpTime());

			snmpResult.setVersion(SnmpCommonWebNMS.translateSnmpVersion(pdu.getVersion()));
			Enumeration<?> e = pdu.getVariableBindings().elements();
			while (e.hasMoreElements()) {
				SnmpVarBind vb = (SnmpVarBind) e.nextElement();

				SnmpPDU tpdu = snmpResult.addPDU(vb.getObjectID().toString());
				tpdu.setOid(vb.getObjectID().toString());
				if (mibTranslator != null) {
					tpdu.setOidName(mibTranslator.translateToNames(tpdu.getOid()));
				}
				if (mibTranslator != null) {
					tpdu.setOidNumber(mibTranslator.translateToNumbers(tpdu.getOid()));
				}
				tpdu.setValueType(vb.getVariable().getTypeString());
				tpdu.setValue(vb.getVariable().toString());
				tpdu.setByteValue(vb.getVariable().toBytes());
				tpdu.setObjectValue(vb.getVariable().getVarObject());
				tpdu.setRequestId(pdu.getReqid());
				if (mibOps != null) {
					tpdu.setTagString(mibOps.toTagString(vb));
				} else {
					tpdu.setTagString(vb.toTagString());
				}
			}
		} else {
			System.err.println("Non trap PDU received.");
		}
		return trapHandler.handleTrap(snmpResult, pdu.getReqid());
	}

	@Override
	public void debugPrint(String msg) {
	}

}
