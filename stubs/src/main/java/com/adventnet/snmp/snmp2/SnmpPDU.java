/*
 * Stand-in for the SNMP library's protocol data unit (com.adventnet.snmp.snmp2.SnmpPDU). It holds what a
 * request or a received message carries and converts to and from SNMP4J's PDU, PDUv1 and ScopedPDU;
 * SnmpSession sends it. Command bytes are the PDU tags (GET 0xA0 ... REPORT 0xA8), versions 0 (v1),
 * 1 (v2c) and 3 (v3).
 */
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.VariableBinding;

public class SnmpPDU implements java.io.Serializable {

	private static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");

	private byte command = SnmpAPI.GET_REQ_MSG;
	private int reqid;
	private int version = -1;
	private String community;
	private String writeCommunity;
	private int errstat;
	private int errindex;
	private Vector variableBindings = new Vector();
	private ProtocolOptions protocolOptions;
	private int timeout = -1;
	private int retries = -1;
	private SnmpOID enterprise;
	private InetAddress agentAddress;
	private int trapType;
	private int specificType;
	private long upTime;
	private byte[] userName;
	private byte[] contextName;
	private byte[] contextID;
	private byte[] engineID;
	private int securityModel = 3;
	private boolean broadCastEnable;
	private int clientID;
	private boolean dnsLookup = true;
	private boolean debug;
	private byte[] data;
	private long roundTripDelay;
	private Snmp3Message msg = new Snmp3Message();
	private InetAddress address;

	public SnmpPDU() {
	}

	public byte getCommand() { return command; }
	public void setCommand(byte command) { this.command = command; }
	public int getReqid() { return reqid; }
	public void setReqid(int reqid) { this.reqid = reqid; }
	/** The version set on the PDU; -1 until set, then the session's version is used. */
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public String getCommunity() { return community; }
	public void setCommunity(String community) { this.community = community; }
	public String getWriteCommunity() { return writeCommunity; }
	public void setWriteCommunity(String writeCommunity) { this.writeCommunity = writeCommunity; }
	public int getErrstat() { return errstat; }
	public void setErrstat(int errstat) { this.errstat = errstat; }
	public int getErrindex() { return errindex; }
	public void setErrindex(int errindex) { this.errindex = errindex; }
	public ProtocolOptions getProtocolOptions() { return protocolOptions; }
	public void setProtocolOptions(ProtocolOptions protocolOptions) { this.protocolOptions = protocolOptions; }
	/** Milliseconds; -1 until set, then the session's timeout is used. */
	public int getTimeout() { return timeout; }
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public int getRetries() { return retries; }
	public void setRetries(int retries) { this.retries = retries; }
	public int getMaxRepetitions() { return errindex; }
	public void setMaxRepetitions(int maxRepetitions) { this.errindex = maxRepetitions; }
	public int getNonRepeaters() { return errstat; }
	public void setNonRepeaters(int nonRepeaters) { this.errstat = nonRepeaters; }
	public SnmpOID getEnterprise() { return enterprise; }
	public void setEnterprise(SnmpOID enterprise) { this.enterprise = enterprise; }
	public InetAddress getAgentAddress() { return agentAddress; }
	public void setAgentAddress(InetAddress agentAddress) { this.agentAddress = agentAddress; }
	public int getTrapType() { return trapType; }
	public void setTrapType(int trapType) { this.trapType = trapType; }
	public int getSpecificType() { return specificType; }
	public void setSpecificType(int specificType) { this.specificType = specificType; }
	public long getUpTime() { return upTime; }
	public void setUpTime(long upTime) { this.upTime = upTime; }
	byte[] getUserName() { return userName; }
	public void setUserName(byte[] userName) { this.userName = userName; }
	public void setContextName(byte[] contextName) { this.contextName = contextName; }
	public void setContextID(byte[] contextID) { this.contextID = contextID; }
	public byte[] getEngineID() { return engineID; }
	public void setEngineID(byte[] engineID) { this.engineID = engineID; }
	public void setSecurityModel(int securityModel) { this.securityModel = securityModel; }
	int getSecurityModel() { return securityModel; }
	byte[] getContextName() { return contextName; }
	public boolean isBroadCastEnabled() { return broadCastEnable; }
	public void setBroadCastEnable(boolean broadCastEnable) { this.broadCastEnable = broadCastEnable; }
	public void setClientID(int clientID) { this.clientID = clientID; }
	public void setDNSLookup(boolean dnsLookup) { this.dnsLookup = dnsLookup; }
	public void setDebug(boolean debug) { this.debug = debug; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	/** Milliseconds from sending the request to its response. */
	public long getRoundTripDelay() { return roundTripDelay; }
	public Snmp3Message getMsg() { return msg; }

	/** The text of the error status. */
	public String getError() {
		return SnmpException.exceptionString((byte) errstat);
	}

	/** The peer the PDU came from or goes to. */
	public InetAddress getAddress() {
		if (address == null && getRemoteHost() != null) {
			try {
				address = InetAddress.getByName(getRemoteHost());
			} catch (UnknownHostException e) {
				return null;
			}
		}
		return address;
	}

	public String getRemoteHost() {
		return protocolOptions instanceof UDPProtocolOptions ? ((UDPProtocolOptions) protocolOptions).getRemoteHost() : null;
	}

	public void setRemoteHost(String host) {
		udpOptions().setRemoteHost(host);
		address = null;
	}

	public int getRemotePort() {
		return protocolOptions instanceof UDPProtocolOptions ? ((UDPProtocolOptions) protocolOptions).getRemotePort() : -1;
	}

	public void setRemotePort(int port) {
		udpOptions().setRemotePort(port);
	}

	private UDPProtocolOptions udpOptions() {
		if (!(protocolOptions instanceof UDPProtocolOptions))
			protocolOptions = new UDPProtocolOptions();
		return (UDPProtocolOptions) protocolOptions;
	}

	public Vector getVariableBindings() { return variableBindings; }

	public void addVariableBinding(SnmpVarBind vb) {
		variableBindings.addElement(vb);
	}

	public void addNull(SnmpOID oid) {
		addVariableBinding(new SnmpVarBind(oid, new SnmpVar(new Null())));
	}

	public SnmpVarBind getVariableBinding(int index) {
		return index < variableBindings.size() ? (SnmpVarBind) variableBindings.elementAt(index) : null;
	}

	public SnmpOID getObjectID(int index) {
		SnmpVarBind vb = getVariableBinding(index);
		return vb == null ? null : vb.getObjectID();
	}

	public SnmpVar getVariable(int index) {
		SnmpVarBind vb = getVariableBinding(index);
		return vb == null ? null : vb.getVariable();
	}

	public void setVariable(int index, SnmpVar var) {
		SnmpVarBind vb = getVariableBinding(index);
		if (vb != null)
			vb.setVariable(var);
	}

	public SnmpPDU copy() {
		SnmpPDU p = copyWithoutVarbinds();
		for (Enumeration e = variableBindings.elements(); e.hasMoreElements();) {
			SnmpVarBind vb = (SnmpVarBind) e.nextElement();
			p.addVariableBinding(new SnmpVarBind(vb.getObjectID(), vb.getVariable()));
		}
		return p;
	}

	public SnmpPDU copyWithoutVarbinds() {
		SnmpPDU p = new SnmpPDU();
		p.command = command; p.reqid = reqid; p.version = version; p.community = community;
		p.writeCommunity = writeCommunity; p.errstat = errstat; p.errindex = errindex;
		p.protocolOptions = protocolOptions; p.timeout = timeout; p.retries = retries;
		p.enterprise = enterprise; p.agentAddress = agentAddress; p.trapType = trapType;
		p.specificType = specificType; p.upTime = upTime; p.userName = userName;
		p.contextName = contextName; p.contextID = contextID; p.engineID = engineID;
		p.securityModel = securityModel; p.broadCastEnable = broadCastEnable; p.clientID = clientID;
		p.dnsLookup = dnsLookup; p.debug = debug; p.data = data;
		return p;
	}

	public String printVarBinds() {
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = variableBindings.elements(); e.hasMoreElements();)
			sb.append(((SnmpVarBind) e.nextElement()).toTagString());
		return sb.toString();
	}

	/** The SNMP4J PDU of this one for the given version. */
	PDU toPDU(int version) {
		PDU pdu;
		if (version == SnmpAPI.SNMP_VERSION_3) {
			ScopedPDU s = new ScopedPDU();
			if (contextName != null)
				s.setContextName(new OctetString(contextName));
			if (contextID != null && contextID.length > 0)
				s.setContextEngineID(new OctetString(contextID));
			pdu = s;
		} else if (version == SnmpAPI.SNMP_VERSION_1 && command == SnmpAPI.TRP_REQ_MSG) {
			PDUv1 t = new PDUv1();
			if (enterprise != null)
				t.setEnterprise((OID) enterprise.toVariable());
			if (agentAddress != null)
				t.setAgentAddress(new IpAddress(agentAddress));
			t.setGenericTrap(trapType);
			t.setSpecificTrap(specificType);
			t.setTimestamp(upTime);
			pdu = t;
		} else {
			pdu = version == SnmpAPI.SNMP_VERSION_1 ? new PDUv1() : new PDU();
		}
		pdu.setType(command);
		if (command == SnmpAPI.GETBULK_REQ_MSG) {
			pdu.setMaxRepetitions(getMaxRepetitions());
			pdu.setNonRepeaters(getNonRepeaters());
		} else if (command != SnmpAPI.TRP_REQ_MSG) {
			pdu.setErrorStatus(errstat);
			pdu.setErrorIndex(errindex);
		}
		if (reqid != 0)
			pdu.setRequestID(new org.snmp4j.smi.Integer32(reqid));
		for (Enumeration e = variableBindings.elements(); e.hasMoreElements();)
			pdu.add(((SnmpVarBind) e.nextElement()).toVariableBinding());
		return pdu;
	}

	/** A PDU received from host:port in the given version. */
	static SnmpPDU fromPDU(PDU pdu, int version, String community, String host, int port) {
		SnmpPDU p = new SnmpPDU();
		p.command = (byte) pdu.getType();
		p.reqid = pdu.getRequestID().getValue();
		p.version = version;
		p.community = community;
		p.protocolOptions = new UDPProtocolOptions(host, port);
		if (pdu.getType() == PDU.GETBULK) {
			p.setMaxRepetitions(pdu.getMaxRepetitions());
			p.setNonRepeaters(pdu.getNonRepeaters());
		} else {
			p.errstat = pdu.getErrorStatus();
			p.errindex = pdu.getErrorIndex();
		}
		if (pdu instanceof PDUv1 && pdu.getType() == PDU.V1TRAP) {
			PDUv1 t = (PDUv1) pdu;
			p.enterprise = new SnmpOID(t.getEnterprise());
			p.agentAddress = t.getAgentAddress().getInetAddress();
			p.trapType = t.getGenericTrap();
			p.specificType = t.getSpecificTrap();
			p.upTime = t.getTimestamp();
		}
		for (VariableBinding vb : pdu.getVariableBindings()) {
			if (vb.getOid().equals(SYS_UP_TIME) && vb.getSyntax() == SMIConstants.SYNTAX_TIMETICKS && p.command == SnmpAPI.TRP2_REQ_MSG)
				p.upTime = vb.getVariable().toLong();
			p.addVariableBinding(new SnmpVarBind(vb));
		}
		if (pdu instanceof ScopedPDU) {
			ScopedPDU s = (ScopedPDU) pdu;
			p.contextName = s.getContextName().getValue();
			p.contextID = s.getContextEngineID().getValue();
		}
		return p;
	}

	void setReceived(long roundTripDelay, Snmp3Message msg, byte[] userName) {
		this.roundTripDelay = roundTripDelay;
		this.msg = msg;
		this.userName = userName;
	}
}
