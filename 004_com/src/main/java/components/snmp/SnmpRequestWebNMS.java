package components.snmp;

import com.adventnet.snmp.snmp2.SnmpSession;

/**
 * This class is a subclass of SnmpRequest. The request holds all the details
 * required to perform the get or set.
 * 
 */
class SnmpRequestWebNMS extends SnmpRequest {
	SnmpSession	session = null;
	SnmpAPIWebNMS	snmpAPI = null;

	/*
	 * Creates a request bound to the given API and configuration
	 */
	SnmpRequestWebNMS(SnmpAPI snmpAPI, SnmpConfiguration config) {
		this.snmpAPI = (SnmpAPIWebNMS) snmpAPI;
		this.mibTranslator = snmpAPI.getMibTranslator();
		this.config = config;
		// The configuration's retry count replaces the default of 2.
		this.maxRetries = config.getMaxRetries();
	}

	@Override
	public void openSession(boolean write) throws SnmpException {
		try {
			session = new SnmpSession(snmpAPI.api);
			// Reads write community only for writes, so read and write may use different strings.
			session.setVersion(SnmpCommonWebNMS.translateSnmpVersion(SnmpVersionEnum.get(config.getVersion())));
			if (write) {
				session.setCommunity(config.getWriteCommunity());
			} else {
				session.setCommunity(config.getCommunity());
			}

			// set timeout
			session.setTimeout(config.getSnmpTimeout());
			session.open();
		} catch (com.adventnet.snmp.snmp2.SnmpException e) {
			// Only the cause is passed on, so the library exception's own message is not kept.
			throw new SnmpException("Unable to open session", e.getCause());
		}
	}

	@Override
	public void closeSession() {
		if (session != null) {
			session.close();
		}
		// Nulled so a second close, or finalize after close, does nothing.
		session = null;
	}

	@Override
	public void finalize() {
		closeSession();
	}

	@Override
	public void interruptSession() {
		if (session != null) {
			session.interrupt();
			// Interrupts pending calls before closing; the field stays set, unlike closeSession.
			session.close();
		}
	}

}
