/*
 * Stand-in for the SNMP beans' asynchronous SNMPv3 handshake (com.adventnet.snmp.beans.AsyncV3HandShake):
 * discovers the agent's engine ID and synchronizes time for the user (USMUtils) on its own thread, then
 * tells the bean's V3HandShakeResultListeners.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.snmp.snmp2.usm.USMUtils;

public class AsyncV3HandShake implements SnmpClient {

	private final SnmpServer server;
	private String targetHost;
	private int targetPort = 161;
	private ProtocolOptions options;
	private String principal;
	private String authPassword;
	private int authProtocol = 0x14;
	private String privPassword;
	private int privProtocol = 0x33;
	private byte[] engineID;

	public AsyncV3HandShake(SnmpServer server) {
		this.server = server;
	}

	public void setTargetHost(String targetHost) { this.targetHost = targetHost; }
	public void setTargetPort(int targetPort) { this.targetPort = targetPort; }
	public void setProtocolOptions(ProtocolOptions options) { this.options = options; }
	public void setPrincipal(String principal) { this.principal = principal; }
	public void setAuthPassword(String authPassword) { this.authPassword = authPassword; }
	public void setAuthProtocol(int authProtocol) { this.authProtocol = authProtocol; }
	public void setPrivPassword(String privPassword) { this.privPassword = privPassword; }
	public void setPrivProtocol(int privProtocol) { this.privProtocol = privProtocol; }
	public void setEngineID(byte[] engineID) { this.engineID = engineID; }

	public void performDiscoveryTimeSync() {
		final SnmpSession session = server.session;
		final ProtocolOptions opts = options != null ? options : new UDPProtocolOptions(targetHost, targetPort);
		new Thread("AsyncV3HandShake") {
			public void run() {
				String error = null;
				try {
					USMUtils.init_v3_parameters(principal, engineID, authProtocol, authPassword, privPassword, opts, session, false, privProtocol);
				} catch (SnmpException | RuntimeException e) {
					error = String.valueOf(e.getMessage());
				}
				session.removeSnmpClient(AsyncV3HandShake.this);
				for (Object l : server.discoveryTimeSyncListener.toArray())
					((V3HandShakeResultListener) l).v3HandShakeResult(targetHost, targetPort, error);
			}
		}.start();
	}

	/** The handshake's messages are the session's own requests; it takes none of the received ones. */
	public boolean authenticate(SnmpPDU pdu, String community) {
		return false;
	}

	public boolean callback(SnmpSession session, SnmpPDU pdu, int requestID) {
		return false;
	}

	public void debugPrint(String msg) {
	}
}
