/*
 * Runs SNMP get, get-next, walk and set operations through the com.adventnet.snmp.snmp2 library
 * for requests created by this class. Each public operation casts the request to
 * SnmpRequestWebNMS, requires its session to be open, and then handles the request's PDUs one at a
 * time. For each PDU it builds a one-varbind library PDU with prepareSingleRequestPDU, sends it
 * synchronously on the request's session, and retries after a sleep when no response arrives. Each
 * response is passed to SnmpCommonWebNMS.generateResultFromPDU, which adds it to one SnmpResult
 * shared by the whole call. A walk repeats get-next steps until the returned OID leaves the root
 * subtree or repeats.
 */
package components.snmp;

import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.snmp.snmp2.usm.USMUtils;

import java.util.concurrent.TimeoutException;

/**
 * The log and mibTranslator fields are not declared here, so they come from the SnmpAPI
 * superclass; log may be null, which is why every log call checks it first.
 */
class SnmpAPIWebNMS extends SnmpAPI {

	// parameters
	/** Retry interval [ms] for walk (get next) request. */
	protected int getWalkRetrySleep = 2000;
	/**
	 * Sleep in milliseconds between timeout retries; snmpGet and snmpGetNext both use it.
	 */
	protected int getRetrySleep = 1000;
	/**
	 * Sleep in milliseconds between set retries; snmpSet uses a fixed budget of 3 retries instead
	 * of the request's getMaxRetries.
	 */
	protected int setRetrySleep = 1000;
	
	/**
	 * Library API object started by the constructor; discard closes it and sets it to null, so a
	 * second discard does nothing.
	 */
	protected com.adventnet.snmp.snmp2.SnmpAPI api = null;

	/**
	 * The translator is later passed to generateResultFromPDU for every response.
	 */
	public SnmpAPIWebNMS(MibTranslator mibTranslator) { 
		this.mibTranslator = mibTranslator;
		initSnmpApi();
	}
	
	/**
	 * Runs once per instance from the constructor, so the library API is started before
	 * getNewRequestInstance can hand out requests.
	 */
	private void initSnmpApi() {
		api = new com.adventnet.snmp.snmp2.SnmpAPI();
		api.setName("SnmpApi");
		api.start();
	}
	
	@Override
	public SnmpResult snmpGet(SnmpRequest request) throws SnmpException, Exception {

		// internal variables //
		SnmpRequestWebNMS req = (SnmpRequestWebNMS) request;
		// Fails before any PDU is built if the caller has not opened the request's session.
		checkSession(req);
		// One result object collects the responses for every PDU in the list.
		SnmpResult result = new SnmpResult(request);
		com.adventnet.snmp.snmp2.SnmpPDU res_pdu = null;
		com.adventnet.snmp.snmp2.SnmpPDU req_pdu = null;
		int retryCount = 0;
		boolean retry = false;
		
		// run through PDU list
		for (SnmpPDU pdu : request.getPduList()) {
			// Resetting both values for each PDU gives every PDU its own full retry budget.
			retry = true;
			retryCount = 0;

			while (retry) {
				// Only the timeout branch sets retry back to true, so a response or an exception
				// ends the loop.
				retry = false;// !breaking the circle!
					
				// The request PDU is rebuilt on every attempt, so the SNMPv3 setup and the
				// engine-id recovery run again on each retry.
				if (log != null && request.isEnableDebug())
					log.info("Preparing Request PDU for OID: " + pdu.getOidName() + " from: " + request.getTargetIP());
	
				// prepare request pdu (0xA0 = get request)
				req_pdu = this.prepareSingleRequestPDU((SnmpRequestWebNMS) request, pdu,
						(byte) 0xA0);
	
				// send request pdu
				try {
					if (log != null)
						log.finest("Requesting: " + pdu.getOidName() + " from: " + request.getTargetIP() + " try: " + (retryCount + 1));
					if (log != null && request.isEnableDebug())
						log.info("Requesting (get): " + pdu.getOidName() + " from: " + request.getTargetIP() + " try: " + (retryCount + 1));
					
					// A null return is treated as a timeout, and a library exception aborts the
					// whole call.
					res_pdu = req.session.syncSend(req_pdu);
				} catch (com.adventnet.snmp.snmp2.SnmpException e) {
					throw new SnmpException("Unable to send request", e);
				}
				
				if (res_pdu == null) {// TIMEOUT!
					
					if (log != null)
						log.finest("Request " + pdu.getOidName() + " from: " + request.getTargetIP() + " Timeout.");
					if (log != null && request.isEnableDebug())
						log.info("Request " + pdu.getOidName() + " from: " + request.getTargetIP() + " Timeout.");
					
					// Total attempts are getMaxRetries() + 1; for example, with 2 the third
					// timeout raises retryCount to 3, which is more than 2, so the call throws;
					// with 0 a single timeout throws.
					if (++retryCount <= request.getMaxRetries()) {
						retry = true;
												
						try {
							// An interrupted sleep is reported as a timeout as well.
							Thread.sleep(getRetrySleep);
						} catch (Exception e) {
							throw new SnmpException("Request timed out", new TimeoutException());
						}
					
					} else {// NO MORE RETRIES
						
						throw new SnmpException("Request timed out", new TimeoutException());
					}

				}
			}// retry request circle

			if (log != null && request.isEnableDebug())
				log.info("Parsing Result for OID: " + pdu.getOidName() + " from: " + request.getTargetIP());
			// generate result from pdu
			SnmpCommonWebNMS.generateResultFromPDU(res_pdu, result, mibTranslator);
			// The lookup feeds debug logging only, so any exception it throws is swallowed and
			// cannot fail the request.
			try { 
				if (log != null && request.isEnableDebug())
					log.info("Result for OID: " + pdu.getOidName() + " from: " + request.getTargetIP() + " -> "
						+ result.getResultList().get(pdu.getOidNumber()).getValue());
			} catch (Exception e) { }

			// The pause also runs after the last PDU; an interruption propagates because the
			// method declares Exception.
			Thread.sleep(request.getConfig().getSnmpPause());
		}// nextPdu

		return result;
	}

	/**
	 * Same flow as snmpGet, but with command 0xA1, so each response carries the OID and value that
	 * follow the requested OID.
	 */
	@Override
	public SnmpResult snmpGetNext(SnmpRequest request) throws SnmpException, Exception {

		// internal variables //
		SnmpRequestWebNMS req = (SnmpRequestWebNMS) request;
		checkSession(req);
		SnmpResult result = new SnmpResult(request);
		com.adventnet.snmp.snmp2.SnmpPDU res_pdu = null;
		com.adventnet.snmp.snmp2.SnmpPDU req_pdu = null;
		int retryCount = 0;
		boolean retry = false;

		// run through PDU list
		for (SnmpPDU pdu : request.getPduList()) {
			retry = true;
			retryCount = 0;

			while (retry) {
				retry = false;// !breaking the circle!
					
				if (log != null && request.isEnableDebug())
					log.info("Preparing Request PDU for OID: " + pdu.getOidName() + " from: " + request.getTargetIP());
				
				// prepare request pdu (0xA1 = get next request)
				req_pdu = this.prepareSingleRequestPDU((SnmpRequestWebNMS) request, pdu,
						(byte) 0xA1);
				
				// send request pdu
				try {
					if (log != null)
						log.finest("Requesting: " + pdu.getOidName() + " from: " + request.getTargetIP() + " try: " + (retryCount + 1));
					if (log != null && request.isEnableDebug())
						log.info("Requesting (getNext): " + pdu.getOidName() + " from: " + request.getTargetIP() + " try: " + (retryCount + 1));

					res_pdu = req.session.syncSend(req_pdu);
				} catch (com.adventnet.snmp.snmp2.SnmpException e) {
					throw new SnmpException("Unable to send request", e);
				}
				
				if (res_pdu == null) {// TIMEOUT!
					
					if (log != null)
						log.finest("Request " + pdu.getOidName() + " from: " + request.getTargetIP() + " Timeout.");
					if (log != null && request.isEnableDebug())
						log.info("Request " + pdu.getOidName() + " from: " + request.getTargetIP() + " Timeout.");
					
					// Get-next uses getRetrySleep, not the longer walk interval.
					if (++retryCount <= request.getMaxRetries()) {
						retry = true;
												
						try {
							Thread.sleep(getRetrySleep);
						} catch (Exception e) {
							throw new SnmpException("Request timed out", new TimeoutException());
						}
					
					} else {// NO MORE RETRIES
						
						throw new SnmpException("Request timed out", new TimeoutException());
					}

				}
			}// retry request circle

			if (log != null && request.isEnableDebug())
				log.info("Parsing Result for OID: " + pdu.getOidName() + " from: " + request.getTargetIP());
			// generate result from pdu
			SnmpCommonWebNMS.generateResultFromPDU(res_pdu, result, mibTranslator);
			try { 
				if (log != null && request.isEnableDebug())
					log.info("Result for OID: " + pdu.getOidName() + " from: " + request.getTargetIP() + " -> "
						+ result.getResultList().get(pdu.getOidNumber()).getValue());
			} catch (Exception e) { }

			Thread.sleep(request.getConfig().getSnmpPause());
		}// nextPdu

		return result;
	}
	
	/**
	 * Each PDU's walk starts at its OID and advances one get-next at a time, adding every response
	 * that lies inside the PDU's root OID.
	 */
	@Override
	public SnmpResult snmpWalk(SnmpRequest request) throws SnmpException, Exception {

		// internal variables //
		SnmpRequestWebNMS req = (SnmpRequestWebNMS) request;
		checkSession(req);
		SnmpResult result = new SnmpResult(request);
		com.adventnet.snmp.snmp2.SnmpPDU res_pdu;
		SnmpPDU walk_pdu;
		com.adventnet.snmp.snmp2.SnmpPDU req_pdu = null;
		int retryCount = 0;
		boolean retry = false;
		SnmpOID snmpOid;
		SnmpOID snmpOidRoot;
		int rootoid[]; 
		
		// run through PDU list
		for (SnmpPDU pdu : request.getPduList()) {
			// start with same oid as input

			snmpOid = new SnmpOID(pdu.getOidNumber());
			// The root OID is turned into an int array once per PDU so that isInSubTree can do
			// prefix checks; an invalid root fails before any request is sent.
			snmpOidRoot = new SnmpOID(pdu.getRootOidNumber());
			if (snmpOid.toValue() == null) {
				throw new SnmpException("Invalid or unknown OID: " + pdu.getOidNumber());
			}
			rootoid = (int[]) snmpOidRoot.toValue();
			if (rootoid == null) {
				throw new SnmpException("Invalid or unknown OID: " + pdu.getRootOidNumber());
			}
			
			if (log != null)
				log.finer("Start walk: Root PDU" + pdu.getRootOidNumber() + " for: " + request.getTargetIP() + ".");
			if (log != null && request.isEnableDebug())
				log.info("Start walk: Root PDU" + pdu.getRootOidNumber() + " for: " + request.getTargetIP() + ".");
			
			// Scratch PDU holding only the current walk position; it gets no value type, because
			// it is only used to build get-next requests.
			walk_pdu = new SnmpPDU();
			walk_pdu.setOidNumber(pdu.getOidNumber());
			
			// Each root starts with a fresh retry state and no request left over from the previous
			// root.
			retryCount = 0;
			retry = false;
			req_pdu = null;
			
			walking: while (true) {
				res_pdu = null;
				
				// On a retry, the same request PDU is sent again; retryCount is reset only when a
				// new step begins, so each step has its own retry budget.
				if (!retry) {
					// 0xA1 = get next request
					req_pdu = this.prepareSingleRequestPDU(req, walk_pdu, (byte) 0xA1);
					retryCount = 0;
				}

				// send request pdu
				try {
					if (log != null)
						log.finest("Requesting (getNext): " + walk_pdu.getOidNumber() + " from: " + request.getTargetIP() + " try: " + (retryCount + 1));
					if (log != null && request.isEnableDebug())
						log.info("Requesting: " + walk_pdu.getOidNumber() + " from: " + request.getTargetIP() + " try: " + (retryCount + 1));

					res_pdu = req.session.syncSend(req_pdu);
					
				} catch (com.adventnet.snmp.snmp2.SnmpException e) {
					throw new SnmpException("Unable to send request", e);
				}

				if (res_pdu == null) {// TIMEOUT!

					if (log != null)
						log.finest("Request " + walk_pdu.getOidNumber() + " from: " + request.getTargetIP() + " Timeout.");
					if (log != null && request.isEnableDebug())
						log.info("Request " + walk_pdu.getOidNumber() + " from: " + request.getTargetIP() + " Timeout.");

					// Walk retries wait getWalkRetrySleep (2000 ms by default).
					if (++retryCount <= request.getMaxRetries()) {
						retry = true;

						try {
							Thread.sleep(getWalkRetrySleep);
						} catch (Exception e) {
							throw new SnmpException("Request timed out", new TimeoutException());
						}

					} else {// NO MORE RETRIES

						throw new SnmpException("Request timed out", new TimeoutException());
					}

				} else {// GOT A PDU
					
					retry = false;
					if (log != null)
						log.finer("Received PDU" + walk_pdu.getOidNumber() + " --> Next PDU" + res_pdu.getObjectID(0).toString() + " for: "
								+ request.getTargetIP() + ".");
					if (log != null && request.isEnableDebug())
						log.info("Received PDU" + walk_pdu.getOidNumber() + " --> Next PDU" + res_pdu.getObjectID(0).toString() + " for: "
								+ request.getTargetIP() + ".");
					
					// limit walk to root
					if (!isInSubTree(rootoid, res_pdu.getVariableBinding(0).getObjectID())) {
						if (log != null)
							log.finer("Stop walk: Next PDU" + res_pdu.getObjectID(0).toString() + " not in walk root "
								+ pdu.getRootOidNumber() + " for: " + request.getTargetIP() + ".");
						if (log != null && request.isEnableDebug())
							log.info("Stop walk: Next PDU" + res_pdu.getObjectID(0).toString() + " not in walk root "
									+ pdu.getRootOidNumber() + " for: " + request.getTargetIP() + ".");
						
						break walking;
					}
				
					// Compares the returned OID with the current one as strings, so an agent that
					// answers with the same OID cannot keep the walk looping.
					if (res_pdu.getObjectID(0).toString().equals(walk_pdu.getOidNumber())) {
						if (log != null)
							log.finer("Stop walk: Next PDU" + res_pdu.getObjectID(0).toString() + " equals current for: "
									+ request.getTargetIP() + ".");
						if (log != null && request.isEnableDebug())
							log.info("Stop walk: Next PDU" + res_pdu.getObjectID(0).toString() + " equals current for: "
									+ request.getTargetIP() + ".");
						
						break walking;
					}
					
					if (log != null && request.isEnableDebug())
						log.info("Parsing Result for OID: " + pdu.getOidName() + " from: " + request.getTargetIP());
					// generate result from pdu
					SnmpCommonWebNMS.generateResultFromPDU(res_pdu, result, mibTranslator);
					try { 
						// The debug lookup uses the starting OID of the PDU, not the walked one;
						// failures are swallowed.
						if (log != null && request.isEnableDebug())
							log.info("Result for OID: " + pdu.getOidName() + " from: " + request.getTargetIP() + " -> "
							+ result.getResultList().get(pdu.getOidNumber()).getValue());
					} catch (Exception e) { }

					// Moves the cursor to the returned OID, so the next step builds a fresh
					// get-next from it.
					walk_pdu.setOidNumber(res_pdu.getObjectID(0).toString());

					// The pause runs between every walk step, not only between PDUs.
					Thread.sleep(request.getConfig().getSnmpPause());
				}

			}
		}// nextPdu

		return result;
	}

	@Override
	public SnmpResult snmpSet(SnmpRequest request) throws SnmpException, Exception {

		// internal variables //
		SnmpRequestWebNMS req = (SnmpRequestWebNMS) request;
		checkSession(req);
		SnmpResult result = new SnmpResult(request);
		com.adventnet.snmp.snmp2.SnmpPDU res_pdu = null;
		com.adventnet.snmp.snmp2.SnmpPDU req_pdu = null;
		int retryCount = 0;
		boolean retry = false;
		
		// run through PDU list
		for (SnmpPDU pdu : request.getPduList()) {

			// Set reuses the same retry loop shape, but with its own limits and a change of
			// community.
			retry = true;
			retryCount = 0;

			while (retry) {
				// Only a timeout sets retry back to true, so one response ends the attempts for
				// this PDU.
				retry = false;// !breaking the circle!
					
				// prepare request pdu (0xA3 = set request)
				req_pdu = this.prepareSingleRequestPDU(req, pdu, (byte) 0xA3);
	
				// send request pdu
				try {
					if (log != null)
						log.finest("Setting: " + pdu.getOidName() + " to: " + request.getTargetIP() + " try: " + (retryCount + 1));
					if (log != null && request.isEnableDebug())
						log.info("Setting: " + pdu.getOidName() + " to: " + request.getTargetIP() + " try: " + (retryCount + 1));
					
					res_pdu = req.session.syncSend(req_pdu);
					
				} catch (com.adventnet.snmp.snmp2.SnmpException e) {
					throw new SnmpException("Unable to send request", e);
				}
				
				if (res_pdu == null) {// TIMEOUT!
					
					if (log != null)
						log.finest("Setting " + pdu.getOidName() + " to: " + request.getTargetIP() + " Timeout.");
					if (log != null && request.isEnableDebug())
						log.info("Setting " + pdu.getOidName() + " to: " + request.getTargetIP() + " Timeout.");

					// The fixed limit allows up to 4 attempts for each PDU, whatever the request's
					// max-retry setting is.
					if (++retryCount <= 3) {
						retry = true;
						
						// switch to the configured community on the second retry
						if (retryCount == 2) {
							// The community is changed on the shared session, so it stays in
							// effect for every later send on this session, not just this PDU.
							req.session.setCommunity(request.config.getCommunity());
						}
												
						try {
							Thread.sleep(setRetrySleep);
						} catch (Exception e) {
							throw new SnmpException("Request timed out", new TimeoutException());
						}

					} else {// NO MORE RETRIES

						throw new SnmpException("Request timed out", new TimeoutException());
					}

				}
				
			}// retry request circle

			// generate result from pdu
			SnmpCommonWebNMS.generateResultFromPDU(res_pdu, result, mibTranslator);

			// Like get, the pause follows every PDU, including the last one.
			Thread.sleep(request.getConfig().getSnmpPause());
		}// next pdu

		return result;
	}

	/**
	 * Prepare batch PDU as specified in request for GET, GETNEXT and SET
	 * operations.
	 */
	private com.adventnet.snmp.snmp2.SnmpPDU prepareBatchRequestPDU(
			SnmpRequestWebNMS request, byte cmd) throws SnmpException, Exception {

		// internal variables //
		SnmpOID snmpOid;
		// The first PDU sets the protocol options, timeout, command and v3 settings; each later
		// PDU adds only its OID with a null value, whatever cmd is. An empty list returns null.
		com.adventnet.snmp.snmp2.SnmpPDU req_pdu = null;

		// run through pdu list
		for (SnmpPDU pdu : request.getPduList()) {

			// first pdu - init request
			if (req_pdu == null) {

				// init and set first oid
				req_pdu = this.prepareSingleRequestPDU(request, pdu, cmd);

			}
			// other pdu's - add to intial pdu
			else {

				// convert to snmpoid object
				snmpOid = new SnmpOID(pdu.getOidNumber());

				// check for a valid oid
				if (snmpOid.toValue() == null) {
					// Each extra OID is checked for validity before it is added.
					throw new SnmpException("Invalid or unknown OID: "
							+ pdu.getOidNumber());
				}

				// add OID to request
				req_pdu.addNull(snmpOid);
			}

		}// next pdu

		return req_pdu;
	}

	/**
	 * Prepares a single PDU as specified in request for GET, GETNEXT and SET
	 * operations. Retries once with a re-fetched engine id if engine id is wrong.
	 */
	private com.adventnet.snmp.snmp2.SnmpPDU prepareSingleRequestPDU(
			SnmpRequestWebNMS request, SnmpPDU pdu, byte cmd)
			throws SnmpException {
		// The first try keeps the cached engine entry; if the failure message contains "engineid
		// is wrong" in any case, the PDU is built once more with the entry dropped, and a second
		// failure propagates.
		try {
			return prepareSingleRequestPDU(request, pdu, cmd, false);
		} catch (Exception e) {
			if (e.getMessage().toLowerCase().contains("engineid is wrong")) {
				return prepareSingleRequestPDU(request, pdu, cmd, true);
			}
			throw e;
		}
	}

	/**
	 * Checks the OID, targets the request's host at the configured port, and takes the PDU timeout
	 * from the request; a request timeout of 0 falls back to the configuration's SNMP timeout.
	 */
	private com.adventnet.snmp.snmp2.SnmpPDU prepareSingleRequestPDU(
			SnmpRequestWebNMS request, SnmpPDU pdu, byte cmd,
			boolean regetEngineId) throws SnmpException {

		// internal variables //
		SnmpOID snmpOid;
		com.adventnet.snmp.snmp2.SnmpPDU req_pdu = null;

		// convert to snmpoid object
		snmpOid = new SnmpOID(pdu.getOidNumber());

		// check for a valid oid
		if (snmpOid.toValue() == null) {
			throw new SnmpException("Invalid or unknown OID: "
					+ pdu.getOidNumber());
		}

		// proto options
		UDPProtocolOptions pOption = new UDPProtocolOptions(
				request.getTarget(), request.config.getSnmpPort());

		// init and set first oid
		req_pdu = new com.adventnet.snmp.snmp2.SnmpPDU();

		// set proto option
		req_pdu.setProtocolOptions(pOption);

		// set timeout
		if (request.getTimeout() == 0)
			req_pdu.setTimeout(request.config.getSnmpTimeout());
		else
			req_pdu.setTimeout(request.getTimeout());

		// set command
		req_pdu.setCommand(cmd);

		// check if it's a set request (0xA3)
		if (cmd == (byte) 0xA3) {

			// A set carries a typed value built from the PDU's value type, its text value and its
			// optional raw bytes.
			this.addvarbind(req_pdu, snmpOid, pdu.getValueType(),
					pdu.getValue(), pdu.getByteValue());

		} else {
			// Get and get-next only need the OID, so the varbind value is null.
			req_pdu.addNull(snmpOid);
		}

		// The request's broadcast flag is copied onto every PDU.
		req_pdu.setBroadCastEnable(request.isBroadcast());

		// The v3 user, USM and context settings apply only when the session's version is 3.
		if (request.session.getVersion() == 3) {

			// username is required!
			req_pdu.setUserName(request.getConfig().getUserName().getBytes());

			try {

				// re-get engine id
				if (regetEngineId) {
					// Removes the engine table entry for this target IP and port, so the engine id
					// that was rejected is not used again.
					SnmpEngineTable usm = request.session.getSnmpAPI()
							.getSnmpEngine();
					usm.removeEntry(request.getTargetIP(),
							request.config.getSnmpPort());
				}

				// translate protocols
				int authProto = SnmpCommonWebNMS.translateAuthProtocol(AuthenticationProtocolEnum
						.get(request.getConfig().getAuthProtocol()));
				// Both protocols are mapped from configuration values to library constants before
				// USM initialisation.
				int privProto = SnmpCommonWebNMS.translatePrivProtocol(PrivacyProtocolEnum.get(request
						.getConfig().getPrivProtocol()));

				// usm settings
				USMUtils.init_v3_parameters(request.getConfig().getUserName(),
						null, // no engine id
						authProto, request.getConfig().getAuthPassword(),
						request.getConfig().getPrivPassword(), pOption,
						request.session, false, privProto);

			} catch (Exception e) {
				// The original message is kept, so the caller can still see the "engineid is
				// wrong" text.
				throw new SnmpException(e.getMessage(), e);
			}

			// Context name and context id are sent as bytes in the platform default charset.
			req_pdu.setContextName(request.getConfig().getContext()
					.getBytes());
			req_pdu.setContextID(request.getConfig().getContextId()
					.getBytes());
		}

		return req_pdu;
	}

	/**
	 * Adds a variable to request PDU.
	 * 
	 * Type names:
	 * {INTEGER, STRING, OID, GAUGE, TIMETICKS, OPAQUE, IPADDRESS, COUNTER, BITS}
	 */
	private void addvarbind(com.adventnet.snmp.snmp2.SnmpPDU pdu, SnmpOID oid,
			String type, String value, byte[] byteValue)
			throws SnmpException {

		// check type (ASN.1 / SNMP type tags)
		byte dataType;
		// Type names are matched exactly and are case-sensitive; each maps to its ASN.1 tag.
		if (type.equals("INTEGER")) {
			dataType = 2;
		} else if (type.equals("STRING")) {
			dataType = 4;
		} else if (type.equals("GAUGE")) {
			dataType = 66;
		} else if (type.equals("TIMETICKS")) {
			dataType = 67;
		} else if (type.equals("OPAQUE")) {
			dataType = 68;
		} else if (type.equals("IPADDRESS")) {
			dataType = 64;
		} else if (type.equals("COUNTER")) {
			dataType = 65;
		} else if (type.equals("OID")) {
			dataType = 6;
		} else if (type.equals("BITS")) {
			// BITS is encoded with the same tag as STRING.
			dataType = 4;
		} else {
			// An unknown type is printed to stderr and then thrown, so no varbind is added.
			System.err.println("Invalid variable type: " + type);
			throw new SnmpException("Invalid variable type: " + type);
		}

		// create var
		SnmpVar var = null;
		try {
			
			// A STRING with raw bytes uses the bytes as given; every other case has the library
			// parse the text value for dataType.
			if (type.equals("STRING") && (byteValue != null))
				var = new SnmpString(byteValue);
			else
				var = SnmpVar.createVariable(value, dataType);
			
		} catch (com.adventnet.snmp.snmp2.SnmpException e) {
			// Library parse errors are rethrown as this package's SnmpException with the same
			// message.
			throw new SnmpException(e.getMessage(), e);
		}

		// The varbind is appended, so the PDU's existing bindings stay in order.
		SnmpVarBind varbind = new SnmpVarBind(oid, var);
		pdu.addVariableBinding(varbind);
	}

	/**
	 * Every public operation calls this first.
	 */
	private void checkSession(SnmpRequestWebNMS request) throws SnmpException {
		if (request.session == null)
			throw new SnmpException("SNMP Session not opened");
	}
	
	/**
	 * Prefix test: root [1,3,6,1] matches [1,3,6,1,2,5] and the root itself, but not [1,3,6]
	 * (shorter) or [1,3,7,1,2] (different arc).
	 */
	private static boolean isInSubTree(int[] rootoid, SnmpOID objID) {
		if (objID.toValue() == null)
			return false;
		
		int oid[] = (int[]) objID.toValue();
		if (oid == null)
			return false;
		
		if (oid.length < rootoid.length)
			return false;
		
		for (int i = 0; i < rootoid.length; i++) {
			if (oid[i] != rootoid[i])
                return false; }
		
		return true;
	}

	/**
	 * The new request is bound to this API instance and the given configuration.
	 */
	@Override
	public SnmpRequest getNewRequestInstance(SnmpConfiguration config) {
		return new SnmpRequestWebNMS(this, config);
	}

	/**
	 * Closing the library API ends its use by this instance; later send or prepare calls depend on
	 * whatever state the sessions still hold.
	 */
	@Override
	public void discard() {
		if (api != null) {
			api.close();
			api = null;
		}
	}
	
	/**
	 * Closes the library API when the object is garbage collected, in case discard was never
	 * called.
	 */
	@Override
	public void finalize() {
		this.discard();
	}
	
	
}
