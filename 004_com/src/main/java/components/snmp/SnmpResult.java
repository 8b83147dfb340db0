/*
 * Holds the outcome of one SNMP exchange or one received trap: the originating request, community,
 * agent address and hostname, error text and code, trap fields, and a map of returned bindings
 * keyed by OID. The trap receiver fills it through the setters and addPDU, then passes it to a
 * handler. All getters and setters are synchronized on the instance; addPDU and toString are not,
 * and getResultList returns the live map itself.
 */
package components.snmp;

import java.util.Map;
import java.util.TreeMap;

public class SnmpResult {
	private SnmpRequest					request;
	private String						community;
	private SnmpPDU						enterprise;
	/**
	 * Builds a one-line description that skips null reference fields, while requests, trapType,
	 * specificTrapType and trapTime always print, as 0 when unset; the request prints through its
	 * own toString, which nests its PDU list and configuration.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SnmpResult [");
		if (request != null) {
			builder.append("request=");
			builder.append(request);
			builder.append(", ");
		}
		if (community != null) {
			builder.append("community=");
			builder.append(community);
			builder.append(", ");
		}
		if (enterprise != null) {
			builder.append("enterprise=");
			builder.append(enterprise);
			builder.append(", ");
		}
		builder.append("requests=");
		builder.append(requests);
		builder.append(", ");
		if (error != null) {
			builder.append("error=");
			builder.append(error);
			builder.append(", ");
		}
		if (version != null) {
			builder.append("version=");
			builder.append(version);
			builder.append(", ");
		}
		if (agentIp != null) {
			builder.append("agentIp=");
			builder.append(agentIp);
			builder.append(", ");
		}
		if (agentHostname != null) {
			builder.append("agentHostname=");
			builder.append(agentHostname);
			builder.append(", ");
		}
		if (sessionId != null) {
			builder.append("sessionId=");
			builder.append(sessionId);
			builder.append(", ");
		}
		if (trapVersion != null) {
			builder.append("trapVersion=");
			builder.append(trapVersion);
			builder.append(", ");
		}
		builder.append("trapType=");
		builder.append(trapType);
		builder.append(", specificTrapType=");
		builder.append(specificTrapType);
		builder.append(", trapTime=");
		builder.append(trapTime);
		builder.append(", ");
		if (resultList != null) {
			builder.append("resultList=");
			builder.append(resultList);
		}
		builder.append("]");
		return builder.toString();
	}

	public synchronized SnmpVersionEnum getVersion() {
		return version;
	}

	public synchronized void setVersion(SnmpVersionEnum version) {
		this.version = version;
	}

	/**
	 * Starts at 0 and is changed only through setRequests.
	 */
	private int							requests		= 0;
	private String						error;
	private int							errorCode;
	private SnmpVersionEnum						version;
	private String						agentIp;
	private String						agentHostname;
	private String						sessionId;
	private SnmpTrapReceiver.SnmpTrapVersion	trapVersion;
	private int							trapType;
	private int							specificTrapType;
	/**
	 * The trap receiver fills this from the trap PDU's up-time.
	 */
	private long						trapTime;

	/**
	 * Keyed by the OID string, so iteration follows string order, not numeric order: "1.3.6.1.10"
	 * comes before "1.3.6.1.2" because '1' sorts before '2' at the ninth character.
	 */
	private Map<String, SnmpPDU>		resultList		= new TreeMap<String, SnmpPDU>();

	/**
	 * The request may be null; the trap receiver passes null because a trap arrives without a
	 * request.
	 */
	public SnmpResult(SnmpRequest request) {
		this.request = request;
	}

	public synchronized int getSpecificTrapType() {
		return specificTrapType;
	}

	public synchronized void setSpecificTrapType(int specificTrapType) {
		this.specificTrapType = specificTrapType;
	}

	public synchronized SnmpTrapReceiver.SnmpTrapVersion getTrapVersion() {
		return trapVersion;
	}

	public synchronized void setTrapVersion(SnmpTrapReceiver.SnmpTrapVersion trapVersion) {
		this.trapVersion = trapVersion;
	}

	public synchronized long getTrapTime() {
		return trapTime;
	}

	public synchronized void setTrapTime(long trapTime) {
		this.trapTime = trapTime;
	}

	public synchronized int getTrapType() {
		return trapType;
	}

	public synchronized void setTrapType(int trapType) {
		this.trapType = trapType;
	}

	public synchronized SnmpPDU getEnterprise() {
		return enterprise;
	}

	public synchronized void setEnterprise(SnmpPDU enterprise) {
		this.enterprise = enterprise;
	}

	public synchronized String getAgentIp() {
		return agentIp;
	}

	public synchronized void setAgentIp(String agentIp) {
		this.agentIp = agentIp;
	}

	public synchronized String getAgentHostname() {
		return agentHostname;
	}

	public synchronized void setAgentHostname(String agentHostname) {
		this.agentHostname = agentHostname;
	}

	public synchronized String getSessionId() {
		return sessionId;
	}

	public synchronized void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public synchronized String getCommunity() {
		return community;
	}

	public synchronized String getError() {
		return error;
	}

	public synchronized SnmpRequest getRequest() {
		return request;
	}

	public synchronized int getRequests() {
		return requests;
	}

	public synchronized void setRequests(int requests) {
		this.requests = requests;
	}

	public synchronized Map<String, SnmpPDU> getResultList() {
		return resultList;
	}

	public synchronized void setCommunity(String community) {
		this.community = community;
	}

	public synchronized void setError(String error) {
		this.error = error;
	}

	public synchronized void setRequest(SnmpRequest request) {
		this.request = request;
	}

	public synchronized int getErrorCode() {
		return errorCode;
	}

	public synchronized void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Creates an empty PDU, files it under the given OID and returns it for the caller to fill; a
	 * second call with the same OID replaces the earlier entry.
	 */
	public SnmpPDU addPDU(String oid) {
		SnmpPDU pdu = new SnmpPDU();
		resultList.put(oid, pdu);
		return pdu;
	}
}
