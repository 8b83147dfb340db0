/*
 * Stand-in for the SNMP library's session (com.adventnet.snmp.snmp2.SnmpSession). An open session owns an
 * SNMP4J Snmp on its own UDP (or TCP) port: syncSend() sends a request (v1, v2c, or v3 with the user of the
 * API's USM table) and waits for its response; messages the port receives (traps, informs) go to the
 * session's SnmpClients, from the API's monitor thread or, with setCallbackthread(true), from the session's
 * own thread.
 */
package com.adventnet.snmp.snmp2;

import java.applet.Applet;
import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.DefaultTimeoutModel;

import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

public class SnmpSession extends Thread {

	private final SnmpAPI api;
	private Snmp snmp;
	private TransportMapping<?> transport;
	private USM usm;
	private volatile boolean open;

	private int version = SnmpAPI.SNMP_VERSION_1;
	private String community = "public";
	private int timeout = 5000;
	private int retries = 0;
	private ProtocolOptions protocolOptions;
	private int localPort = 0;
	private String[] localAddresses;
	private int protocol = 1;
	private int packetBufferSize = 65535;
	private int receiveBufferSize = -1;
	private boolean broadcastFeatureEnable;
	private boolean autoInformResponse = true;
	private volatile boolean callbackThread;
	private byte secLevelForTimeSync = 1;
	private int timeToWait;
	private int waitTimeToRetry;
	private SimpleDateFormat simpleDateFormat;
	private TimeoutPolicy timeoutPolicy;

	private final Vector snmpClients = new Vector();
	private final Vector received = new Vector();
	/** Request IDs of timed-out requests left for the clients; syncSend reports its timeouts by returning null. */
	Vector timeouts = new Vector();
	private final Vector pending = new Vector();

	public SnmpSession(SnmpAPI api) {
		this.api = api;
		setDaemon(true);
	}

	public SnmpAPI getSnmpAPI() {
		return api;
	}

	public void open() throws SnmpException {
		if (open)
			return;
		try {
			String host = localAddresses != null && localAddresses.length > 0 ? localAddresses[0] : "0.0.0.0";
			int port = localPort;
			if (protocolOptions instanceof UDPProtocolOptions && ((UDPProtocolOptions) protocolOptions).getLocalPort() > 0)
				port = ((UDPProtocolOptions) protocolOptions).getLocalPort();
			if (protocol == 2) {
				transport = new DefaultTcpTransportMapping(new TcpAddress(java.net.InetAddress.getByName(host), port));
			} else {
				DefaultUdpTransportMapping udp = new DefaultUdpTransportMapping(new UdpAddress(java.net.InetAddress.getByName(host), port));
				udp.setMaxInboundMessageSize(packetBufferSize);
				if (receiveBufferSize > 0)
					udp.setReceiveBufferSize(receiveBufferSize);
				transport = udp;
			}
			MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			dispatcher.addMessageProcessingModel(new MPv2c());
			// MD5, SHA-1 and 3DES, which the callers offer, are not among SNMP4J's default protocols
			SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
			protocols.addAuthenticationProtocol(new org.snmp4j.security.AuthMD5());
			protocols.addAuthenticationProtocol(new org.snmp4j.security.AuthSHA());
			protocols.addPrivacyProtocol(new org.snmp4j.security.Priv3DES());
			usm = new USM(protocols, new OctetString(api.getSnmpEngineID()), api.getSnmpEngineBoots());
			dispatcher.addMessageProcessingModel(new MPv3(usm));
			snmp = new Snmp(dispatcher, transport);
			if (timeoutPolicy != null)
				snmp.setTimeoutModel(timeoutPolicy);
			snmp.addCommandResponder(new CommandResponder() {
				public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
					receive(event);
				}
			});
			snmp.listen();
			final SnmpGroup group = new SnmpGroup();
			dispatcher.addCounterListener(new org.snmp4j.event.CounterListener() {
				public void incrementCounter(org.snmp4j.event.CounterEvent event) {
					if (org.snmp4j.mp.SnmpConstants.snmpInASNParseErrs.equals(event.getOid()))
						group.incrementInASNParseErrs();
				}
			});
			for (int i = 0; localAddresses != null && i < localAddresses.length; i++)
				api.addElement(api.getGroupKey(localAddresses[i], getLocalPort()), group);
		} catch (IOException e) {
			if (snmp != null)
				try { snmp.close(); } catch (IOException ignore) { }
			snmp = null;
			throw new SnmpException(e.getMessage());
		}
		open = true;
		api.sessionList.addElement(this);
		start();
	}

	/** An applet's session opens the same way; the applet gives no other transport here. */
	public void open(Applet applet) throws SnmpException {
		open();
	}

	public void close() {
		open = false;
		api.sessionList.removeElement(this);
		synchronized (pending) {
			pending.notifyAll();
		}
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
			}
		}
		synchronized (received) {
			received.notifyAll();
		}
	}

	/** Ends the requests that wait for a response now: their syncSend returns null. */
	@Override
	public void interrupt() {
		synchronized (pending) {
			for (Object o : pending)
				((Object[]) o)[1] = Boolean.TRUE;
			pending.notifyAll();
		}
		super.interrupt();
	}

	/** The session thread: hands received messages to the clients while callbacks run on it. */
	@Override
	public void run() {
		while (open) {
			synchronized (received) {
				while (open && (received.isEmpty() || !callbackThread)) {
					try {
						received.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			deliver();
		}
	}

	/** Called by the API's monitor thread: hands received messages to the clients. */
	public void monitorRequests() {
		if (!callbackThread)
			deliver();
	}

	/** The request IDs of received messages not yet handed to the clients. */
	public int[] checkResponses() {
		synchronized (received) {
			int[] ids = new int[received.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = ((SnmpPDU) received.elementAt(i)).getReqid();
			return ids;
		}
	}

	private void deliver() {
		if (!open)
			return;
		while (true) {
			SnmpPDU pdu;
			synchronized (received) {
				if (received.isEmpty())
					break;
				pdu = (SnmpPDU) received.remove(0);
			}
			Object[] clients = snmpClients.toArray();
			for (Object c : clients) {
				SnmpClient client = (SnmpClient) c;
				try {
					if (client.authenticate(pdu, community))
						client.callback(this, pdu, pdu.getReqid());
				} catch (RuntimeException e) {
					client.debugPrint(e.toString());
				}
			}
		}
	}

	private <A extends org.snmp4j.smi.Address> void receive(CommandResponderEvent<A> event) {
		PDU p = event.getPDU();
		if (p == null)
			return;
		TransportIpAddress peer = (TransportIpAddress) event.getPeerAddress();
		int mp = event.getMessageProcessingModel();
		int ver = mp == MessageProcessingModel.MPv1 ? 0 : mp == MessageProcessingModel.MPv2c ? 1 : 3;
		String comm = mp == MessageProcessingModel.MPv3 ? null : new String(event.getSecurityName());
		SnmpPDU pdu = SnmpPDU.fromPDU(p, ver, comm, peer.getInetAddress().getHostAddress(), peer.getPort());
		pdu.setReceived(0, new Snmp3Message(false), ver == 3 ? event.getSecurityName() : null);
		if (p.getType() == PDU.INFORM && autoInformResponse) {
			PDU response = (PDU) p.clone();
			response.setType(PDU.RESPONSE);
			response.setErrorStatus(0);
			response.setErrorIndex(0);
			try {
				event.getMessageDispatcher().returnResponsePdu(mp, event.getSecurityModel(), event.getSecurityName(),
						event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
			} catch (org.snmp4j.MessageException e) {
			}
		}
		event.setProcessed(true);
		synchronized (received) {
			received.addElement(pdu);
			received.notifyAll();
		}
	}

	/**
	 * Sends the request to the PDU's (or the session's) peer and waits for the response, at most the PDU's
	 * (or the session's) timeout per try. Returns null when no response came in time or the wait was
	 * interrupted; a session that is not open throws.
	 */
	public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException {
		if (!open || snmp == null)
			throw new SnmpException("Session not open");
		int ver = pdu.getVersion() >= 0 ? pdu.getVersion() : version;
		ProtocolOptions opts = pdu.getProtocolOptions() != null ? pdu.getProtocolOptions() : protocolOptions;
		if (!(opts instanceof UDPProtocolOptions) || ((UDPProtocolOptions) opts).getRemoteHost() == null)
			throw new SnmpException("No remote host");
		UDPProtocolOptions udp = (UDPProtocolOptions) opts;
		TransportIpAddress address;
		try {
			java.net.InetAddress ia = java.net.InetAddress.getByName(udp.getRemoteHost());
			address = protocol == 2 ? new TcpAddress(ia, udp.getRemotePort()) : new UdpAddress(ia, udp.getRemotePort());
		} catch (java.net.UnknownHostException e) {
			throw new SnmpException("Unknown host: " + udp.getRemoteHost());
		}
		Target<org.snmp4j.smi.Address> target = makeTarget(pdu, ver, address);
		target.setTimeout(pdu.getTimeout() > 0 ? pdu.getTimeout() : timeout);
		target.setRetries(pdu.getRetries() >= 0 ? pdu.getRetries() : retries);
		target.setMaxSizeRequestPDU(pdu.getMsg().getMsgMaxSize());
		if (pdu.getReqid() == 0)
			pdu.setReqid(api.genReqID());
		PDU request = pdu.toPDU(ver);
		final Object[] slot = new Object[2];
		ResponseListener listener = new ResponseListener() {
			public <A extends org.snmp4j.smi.Address> void onResponse(ResponseEvent<A> event) {
				((Snmp) event.getSource()).cancel(event.getRequest(), this);
				synchronized (pending) {
					slot[0] = event;
					pending.notifyAll();
				}
			}
		};
		long start = System.currentTimeMillis();
		long wait = snmp.getTimeoutModel().getRequestTimeout(target.getRetries(), target.getTimeout()) + 1000;
		synchronized (pending) {
			pending.addElement(slot);
			try {
				snmp.send(request, target, null, listener);
				while (slot[0] == null && slot[1] == null && open) {
					long left = start + wait - System.currentTimeMillis();
					if (left <= 0)
						break;
					pending.wait(left);
				}
			} catch (IOException e) {
				throw new SnmpException(e.getMessage());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				pending.removeElement(slot);
			}
		}
		ResponseEvent<?> event = (ResponseEvent<?>) slot[0];
		if (event == null) {
			snmp.cancel(request, listener);
			return null;
		}
		if (event.getError() != null)
			throw new SnmpException(event.getError().getMessage());
		PDU response = event.getResponse();
		if (response == null)
			return null;
		String comm = target instanceof CommunityTarget ? ((CommunityTarget<?>) target).getCommunity().toString() : null;
		SnmpPDU result = SnmpPDU.fromPDU(response, ver, comm, udp.getRemoteHost(), udp.getRemotePort());
		result.setReceived(System.currentTimeMillis() - start, new Snmp3Message(false), pdu.getUserName());
		return result;
	}

	private Target<org.snmp4j.smi.Address> makeTarget(SnmpPDU pdu, int ver, TransportIpAddress address) throws SnmpException {
		if (ver != SnmpAPI.SNMP_VERSION_3) {
			String comm = pdu.getCommunity() != null ? pdu.getCommunity() : community;
			if (pdu.getCommand() == SnmpAPI.SET_REQ_MSG && pdu.getWriteCommunity() != null)
				comm = pdu.getWriteCommunity();
			CommunityTarget<org.snmp4j.smi.Address> t = new CommunityTarget<org.snmp4j.smi.Address>(address, new OctetString(comm == null ? "" : comm));
			t.setVersion(ver == SnmpAPI.SNMP_VERSION_1 ? org.snmp4j.mp.SnmpConstants.version1 : org.snmp4j.mp.SnmpConstants.version2c);
			return t;
		}
		byte[] user = pdu.getUserName();
		if (user == null)
			throw new SnmpException("No user name for the SNMPv3 request");
		byte[] engineID = pdu.getEngineID();
		if (engineID == null || engineID.length == 0) {
			SnmpEngineEntry engine = api.getSnmpEngine().getEntry(address.getInetAddress().getHostAddress(), address.getPort());
			if (engine == null)
				engine = api.getSnmpEngine().getEntry(pdu.getRemoteHost(), address.getPort());
			engineID = engine == null ? new byte[0] : engine.getEngineID();
		}
		USMUserEntry entry = pdu.getMsg().userEntry;
		if (entry == null && engineID.length > 0) {
			USMUserTable table = (USMUserTable) api.getSecurityProvider().getTable(3);
			entry = table == null ? null : table.getEntry(user, engineID);
		}
		// security level: 0 none, 1 auth, 3 auth and priv; auth 0x15 MD5, 0x16 SHA; priv 0x32 DES, 0x31/0x30/0x2F AES-128/192/256, 0x2E 3DES
		int level = entry == null ? 0 : entry.getSecurityLevel();
		org.snmp4j.smi.OID auth = null, priv = null;
		if ((level & 1) != 0)
			auth = entry.getAuthProtocol() == 0x16 ? org.snmp4j.security.AuthSHA.ID : org.snmp4j.security.AuthMD5.ID;
		if ((level & 2) != 0) {
			switch (entry.getPrivProtocol()) {
			case 0x31: priv = org.snmp4j.security.PrivAES128.ID; break;
			case 0x30: priv = org.snmp4j.security.PrivAES192.ID; break;
			case 0x2F: priv = org.snmp4j.security.PrivAES256.ID; break;
			case 0x2E: priv = org.snmp4j.security.Priv3DES.ID; break;
			default: priv = org.snmp4j.security.PrivDES.ID;
			}
		}
		try {
			usm.addUser(new OctetString(user), new OctetString(engineID), new org.snmp4j.security.UsmUser(new OctetString(user),
					auth, auth == null ? null : new OctetString(entry.getAuthPassword()),
					priv, priv == null ? null : new OctetString(entry.getPrivPassword())));
		} catch (IllegalArgumentException e) {
			throw new SnmpException("Invalid USM user " + new String(user) + ": " + e.getMessage());
		}
		level = level == 3 ? SecurityLevel.AUTH_PRIV : level == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV;
		UserTarget<org.snmp4j.smi.Address> t = new UserTarget<org.snmp4j.smi.Address>(address, new OctetString(user), engineID, level);
		t.setVersion(org.snmp4j.mp.SnmpConstants.version3);
		return t;
	}

	/** Asks the peer at host:port for its engine ID (the v3 discovery); null when it does not answer. */
	byte[] discoverEngineID(String host, int port, int timeout) throws SnmpException {
		if (!open || snmp == null)
			throw new SnmpException("Session not open");
		try {
			return snmp.discoverAuthoritativeEngineID(new UdpAddress(java.net.InetAddress.getByName(host), port), timeout);
		} catch (java.net.UnknownHostException e) {
			throw new SnmpException("Unknown host: " + host);
		}
	}

	public void addSnmpClient(SnmpClient client) {
		if (!snmpClients.contains(client))
			snmpClients.addElement(client);
	}

	public void removeSnmpClient(SnmpClient client) {
		snmpClients.removeElement(client);
	}

	/** Adds the client and returns its ID (its position plus one) for removeSnmpClientWithID. */
	public int addSnmpClientWithID(SnmpClient client) {
		addSnmpClient(client);
		return snmpClients.indexOf(client) + 1;
	}

	public void removeSnmpClientWithID(int id) {
		if (id > 0 && id <= snmpClients.size())
			snmpClients.removeElementAt(id - 1);
	}

	public Vector getSnmpClients() {
		return snmpClients;
	}

	public int getVersion() { return version; }
	public void setVersion(byte version) { this.version = version; }
	public void setCommunity(String community) { this.community = community; }
	public int getTimeout() { return timeout; }
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public int getRetries() { return retries; }
	public ProtocolOptions getProtocolOptions() { return protocolOptions; }
	public void setProtocolOptions(ProtocolOptions protocolOptions) { this.protocolOptions = protocolOptions; }
	public int getRemotePort() {
		return protocolOptions instanceof UDPProtocolOptions ? ((UDPProtocolOptions) protocolOptions).getRemotePort() : -1;
	}
	public int getLocalPort() {
		if (transport != null && transport.getListenAddress() instanceof TransportIpAddress)
			return ((TransportIpAddress) transport.getListenAddress()).getPort();
		return localPort;
	}
	public void setLocalPort(int localPort) { this.localPort = localPort; }
	public String[] getLocalAddresses() { return localAddresses; }
	public void setLocalAddresses(String[] localAddresses) { this.localAddresses = localAddresses; }
	/** 1 is UDP, 2 is TCP; takes effect on open(). */
	public void setProtocol(int protocol) { this.protocol = protocol; }
	public int getPacketBufferSize() { return packetBufferSize; }
	public void setPacketBufferSize(int size) {
		this.packetBufferSize = size;
		if (transport instanceof DefaultUdpTransportMapping)
			((DefaultUdpTransportMapping) transport).setMaxInboundMessageSize(size);
	}
	public void setReceiveBufferSize(int size) throws SocketException {
		if (size <= 0)
			throw new SocketException("Invalid receive buffer size: " + size);
		this.receiveBufferSize = size;
		if (transport instanceof DefaultUdpTransportMapping)
			((DefaultUdpTransportMapping) transport).setReceiveBufferSize(size);
	}
	public boolean isBroadcastFeatureEnable() { return broadcastFeatureEnable; }
	/**
	 * Only stored here: syncSend still waits for one response to each request. In the library,
	 * this flag is what lets a request sent to a broadcast address collect replies from several
	 * agents.
	 */
	public void setBroadcastFeatureEnable(boolean enable) { this.broadcastFeatureEnable = enable; }
	public boolean isSetAutoInformResponse() { return autoInformResponse; }
	public void setAutoInformResponse(boolean autoInformResponse) { this.autoInformResponse = autoInformResponse; }
	public void setCallbackthread(boolean callbackThread) {
		synchronized (received) {
			this.callbackThread = callbackThread;
			received.notifyAll();
		}
	}
	public byte getSecLevelForTimeSync() { return secLevelForTimeSync; }
	public void setSecLevelForTimeSync(byte level) { this.secLevelForTimeSync = level; }
	public int getTimeToWait() { return timeToWait; }
	public void setTimeToWait(int timeToWait) { this.timeToWait = timeToWait; }
	public void setWaitTimeToRetry(int waitTimeToRetry) { this.waitTimeToRetry = waitTimeToRetry; }
	public SimpleDateFormat getSimpleDateFormat() { return simpleDateFormat; }
	public void setSimpleDateFormat(SimpleDateFormat simpleDateFormat) { this.simpleDateFormat = simpleDateFormat; }
	/** The timeout policy (an SNMP4J timeout model) of the retries of each request. */
	public void setTimeoutPolicy(TimeoutPolicy timeoutPolicy) {
		this.timeoutPolicy = timeoutPolicy;
		if (snmp != null)
			snmp.setTimeoutModel(timeoutPolicy);
	}
	public void restoreDefaultTimeoutPolicy() {
		timeoutPolicy = null;
		if (snmp != null)
			snmp.setTimeoutModel(new DefaultTimeoutModel());
	}
	/** The SAS client of the API (none in this stand-in unless the API was given one). */
	public SASClient getSASClient() {
		return SnmpAPI.getSASClient();
	}
}
