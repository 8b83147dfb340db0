package components.agent.snmp;

import components.agent.configuration.SnmpSetting;
import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.AlertGroups;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.device.enums.AlertTrainingLevels;
import components.agent.device.list.DeviceAlertList;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.NetworkManager;
import components.base.utils.StringUtils;
import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.snmp.SnmpAPI;
import components.snmp.SnmpConfiguration;
import components.snmp.SnmpException;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;
import components.snmp.SnmpVersionEnum;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnmpCore {

	/** snmpAPI of snmpagent protocol interface */
	private SnmpAPI snmpAPI = null;
	/** default snmp config settings used when no specific config is given */
	private SnmpConfiguration defaultConfig = null;
	/** parse pattern for the oid particle */
	private Pattern indexPattern = Pattern.compile("^.*\\.(.*$)");

	/**
	 * Creates a markerSupplies warning alert with the given code, group index and description
	 * and adds it to the given alert list.
	 * @param fetchedAlerts is the list the alert is added to
	 * @param device is the device the alert belongs to
	 * @param code is the alertCode
	 * @param groupidx is the alertGroupIndex
	 * @param desc is the alertDescription
	 */
	private void fakeAlert(DeviceAlertList fetchedAlerts, NetworkDevice device, int code, int groupidx, String desc) {

		// The alert always gets the markerSupplies group, warning level, untrained level and the
		// current time as its real time. Only code, group index and description come from the
		// caller.
		DeviceAlert alert = new DeviceAlert(device);
		alert.deviceId = device.deviceId;
		alert.alertCode = code;
		alert.alertGroup = AlertGroups.markerSupplies.getValue();
		alert.alertGroupIndex = groupidx;
		alert.alertRealTime = new Timestamp(new Date().getTime());
		alert.alertLevel = AlertServerityLevels.warning.getValue();
		alert.alertTrainingLevel = AlertTrainingLevels.untrained.getValue();
		alert.alertDescription = desc;
		fetchedAlerts.add(alert);
	}

	/**
	 * Creates and returns a new SnmpRequest by the given NetworkDevice with the snmp settings of the device.
	 * @param device is the given device
	 * @return SnmpRequest the snmpRequest by the given connection data
	 * @throws SnmpException if the connection is not installed
	 */
	public SnmpRequest getNewRequest(NetworkDevice device) throws UnknownHostException, SnmpException {

		// The device's own SNMP setting is used. When it is null, the default configuration
		// applies.
		return getNewRequest(device, device.getSnmpSetting());
	}

	/**
	 * Creates and returns a new SnmpRequest by the given NetworkDevice. If the
	 * device is null or if the connection of the device into the SNMP-Network is
	 * not installed then an exception will be thrown.
	 * @param device is the given device
	 * @param config is the snmpConfig the request is used
	 * @return SnmpRequest the snmpRequest by the given connection data
	 * @throws SnmpException if the connection is not installed
	 */
	public SnmpRequest getNewRequest(NetworkDevice device, SnmpConfiguration config) throws UnknownHostException, SnmpException {

		SnmpRequest request = null;

		// A null config falls back to the default configuration of this instance.
		if (config == null) {
			request = snmpAPI.getNewRequestInstance(defaultConfig);
		}
		else{
			request = snmpAPI.getNewRequestInstance(config);
		}

		/* first get updated IP-Address and then set it as new target */
		InetAddress target = NetworkManager.getInstance().getUpdatedIp(device);

		request.setTarget(target.getHostAddress());
		request.setEnableDebug(device.snmpDebug);
		request.setBroadcast(false);
		// Every request is unicast, with broadcast off. The session is opened before the request
		// is returned, so the caller owns closing it.
		request.openSession(false);

		return request;
	}

	/**
	 * Creates and returns a new SnmpRequest by the specified IP.
	 * @param ip is the given device IP
	 * @param config is the snmpConfig the request is used
	 * @return SnmpRequest the snmpRequest by the given connection data
	 * @throws SnmpException if the connection is not installed
	 */
	public SnmpRequest getNewRequest(String ip, SnmpConfiguration config) throws UnknownHostException, SnmpException {

		SnmpRequest request = null;

		if (config == null) {
			request = snmpAPI.getNewRequestInstance(defaultConfig);
		}
		else{
			request = snmpAPI.getNewRequestInstance(config);
		}

		// The ip may also be a host name; it is resolved here and throws UnknownHostException if
		// resolution fails.
		InetAddress target = InetAddress.getByName(ip);

		// Unlike the device variant, this does not enable debug output.
		request.setTarget(target.getHostAddress());
		request.setBroadcast(false);
		request.openSession(false);

		return request;
	}

	/**
	 * Creates and returns a new SnmpRequest by the specified IP.
	 * @param ip is the given device IP
	 * @return SnmpRequest
	 * @throws SnmpException if the connection is not installed
	 */
	public SnmpRequest getNewRequest(String ip) throws UnknownHostException, SnmpException {

		return getNewRequest(ip, null);
	}
	
	/**
	 * Parses the alerts of the given trap result into DeviceAlerts of the given NetworkDevice,
	 * using the DeviceDefinition related to it.
	 * These are recorded in the device, then the device console and status are updated
	 * and the fetched device data is persisted.
	 * @param device is the given device the alerts will be recorded
	 * @param result is the snmpResult which is parsed to the deviceAlerts
	 * @param request is the snmpRequest of the current session or null
	 * @return boolean always TRUE
	 * @throws Exception on serious errors
	 */
	public boolean handleTrap(NetworkDevice device, SnmpResult result, SnmpRequest request) throws Exception {

		// Nothing in this method sets the flag to false, so the method either returns true or
		// throws.
		boolean successFlag = true;
		boolean sessionFlag = false;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if(device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try {

			if (request == null) {
				request = getNewRequest(device);
				sessionFlag = true;
			}

			// The lock is held from here until the device data is persisted. Alerts, console and
			// status are all updated under it.
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			DeviceAlertList fetchedAlerts = new DeviceAlertList(device);
			DeviceAlert alert;
			int alertIndex = -1;
			// The uptime OID is added to the request only to get its normalized form for the
			// contains() match. The request is reset before any alert OIDs are added.
			String oidTime = request.addOID(deviceDefinition.oidDeviceUptime);
			Matcher matcher;
			String oid1;
			String oid2;
			String oid3;
			String oid4;
			String oid5;
			String oid6;
			String oid7;
			String oid8;
			int index;
			long upTime = 0;

			for (SnmpPDU p: result.getResultList().values()) {

				/* skip the snmpTrapOID */
				if (p.getOidNumber().contains(".1.3.6.1.6.3.1.1.4.1.0")) {
					// The trap-OID varbind only names the trap and carries no alert data.
					continue;
				}

				/* check if this is the sysUptime OID */
				if (p.getOidNumber().contains(oidTime)) {
					// The uptime is copied only into alerts built after this PDU in iteration
					// order. Alerts met before it keep 0.
					upTime = p.getValueAsLong();
					continue;
				}

				/* check if the OID is a alertCode-OID */
				if (p.getOidNumber().contains(".1.3.6.1.2.1.43.18.1.1.7")) {

					// The pattern captures everything after the last dot. For
					// ".1.3.6.1.2.1.43.18.1.1.7.1.5" the group is "5", which is taken as the alert
					// index. A non-numeric tail makes parseInt throw, and that aborts the whole
					// trap.
					matcher = indexPattern.matcher(p.getOidNumber());
					matcher.find();
					index = Integer.parseInt(matcher.group(1));

					/* check if the alert is reported for the first time */
					if (index != alertIndex && index > 0) {

						alertIndex = index;
						alert = new DeviceAlert(device);
						alert.alertByTrap = true;
						alert.updateDeviceId(device.deviceId);
						alert.alertIndex = alertIndex;
						alert.sysUpTime = upTime;
						alert.trapType = result.getTrapType();
						alert.privateTrapType = result.getSpecificTrapType();
						alert.alertTime = result.getTrapTime();
						request.resetOIDs();
						// Each addOID returns the OID as the request stores it, and that string is
						// the key looked up in the result map below. The request is reset first so
						// it holds only this alert's OIDs.
						oid1 = request.addOID(deviceDefinition.oidPrtAlertCode.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid2 = request.addOID(deviceDefinition.oidPrtAlertServerityLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid3 = request.addOID(deviceDefinition.oidPrtAlertTrainingLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid4 = request.addOID(deviceDefinition.oidPrtAlertGroup.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid5 = request.addOID(deviceDefinition.oidPrtAlertGroupIndex.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid6 = request.addOID(deviceDefinition.oidPrtAlertLocation.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid7 = request.addOID(deviceDefinition.oidPrtAlertTime.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						// The request is reset again so that only the description OID stays in it.
						// If the trap lacks a description, the snmpGet further down then fetches
						// just that one value from the device.
						request.resetOIDs();
						oid8 = request.addOID(deviceDefinition.oidPrtAlertDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));

						if (result.getResultList().containsKey(oid1)) {
							alert.alertCode = result.getResultList().get(oid1).getValueAsInt();
						}

						if (result.getResultList().containsKey(oid2)) {
							alert.alertLevel = result.getResultList().get(oid2).getValueAsInt();
						}

						if (result.getResultList().containsKey(oid3)) {
							alert.alertTrainingLevel = result.getResultList().get(oid3).getValueAsInt();
						}

						if (result.getResultList().containsKey(oid4)) {
							alert.alertGroup = result.getResultList().get(oid4).getValueAsInt();
						}

						if (result.getResultList().containsKey(oid5)) {
							alert.alertGroupIndex = result.getResultList().get(oid5).getValueAsInt();
						}

						if (result.getResultList().containsKey(oid6)) {
							alert.alertLocation = result.getResultList().get(oid6).getValueAsInt(0);
						}

						/* check if alert time was not determined */
						if (alert.alertTime == 0) {

							if (result.getResultList().containsKey(oid7)) {

								try 	{
									alert.alertTime = result.getResultList().get(oid7).getValueAsLong();
									alert.calculateAlertTime();
								}
								catch (Exception e) {

									/* layout of timeString is unrecognized */
									LogHandler.getHandler(LogManager.logger).logSnmp.warning("Failed to convert Alert Time: " + result.getResultList().get(oid7).getValue());
									alert.alertRealTime = new Timestamp(new Date().getTime());
								}
							}
							else {
								alert.alertRealTime = new Timestamp(new Date().getTime());
							}
						}
						else {

							try {
								// The trap time is converted here. If conversion fails, the
								// receive time is used instead.
								alert.calculateAlertTime();
							}
							catch (Exception e) {
								/* layout of timeString is unrecognized */
								LogHandler.getHandler(LogManager.logger).logSnmp.warning("Failed to convert Alert Time: " + result.getResultList().get(oid7).getValue());
								alert.alertRealTime = new Timestamp(new Date().getTime());
							}
						}

						if (result.getResultList().containsKey(oid8)) {
							if (result.getResultList().containsKey(oid8)) {

								if (result.getResultList().get(oid8).getByteValue() != null) {
									alert.alertDescription = getEncodedString(result.getResultList().get(oid8).getByteValue(), device.printDevice.encoding);
									alert.alertDescription = StringUtils.replaceCharsetUmlauts(alert.alertDescription);
								}
								else {
									alert.alertDescription = "";
								}
							}
						}
						else {

							/* the trap doesn't contain a description
							 * -> read the description from the device */

							result = snmpAPI.snmpGet(request);

							if (result.getResultList().containsKey(oid8)) {

								if (result.getResultList().get(oid8).getByteValue() != null) {
									alert.alertDescription = getEncodedString(result.getResultList().get(oid8).getByteValue(), device.printDevice.encoding);
									alert.alertDescription = StringUtils.replaceCharsetUmlauts(alert.alertDescription);
								}
								else {
									alert.alertDescription = "";
								}
							}
						}

						alert.recordTimestamp = new Timestamp(new Date().getTime());

						/* only alerts with a valid alertCode (> -1) are taken */
						if (alert.alertCode > -1) {
							fetchedAlerts.add(alert);
						}

						LogHandler.getHandler(LogManager.logger).logTrap.info("SNMP TrapReceiver received Alert: " + alert.toString() + " for Device: " + device.ipAddress);
					}
				}
			}
			
			/* get deviceConsole for device */
			getDeviceConsole(device, request);

			/* add the fetched alerts to the alertList of the device */
			device.printDevice.alerts.updateAlerts(fetchedAlerts, ConfigManager.currentConfig.getAgentId(), request, true, deviceDefinition.fixSupplyIndex);
			// This is stamped after updateAlerts, so it marks when the alert list was last
			// replaced.
			device.printDevice.lastAlertsUpdate = new Timestamp(new Date().getTime());

			/* update device status after alerts were updated*/
			getDeviceStatus(device, request);

			/* at the end, persist all before modificated values */
			AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).persistFetchedDeviceData(device, true, true, false, false, true, true, true);
		}
		finally {

			// Only a session opened by this method is closed. A request passed in by the caller
			// stays open for the caller to close.
			if (request != null) {
				if (sessionFlag) {
					request.closeSession();
				}
			}

			// The write lock is released on every exit path, including exceptions thrown while
			// parsing.
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}
		return successFlag;
	}

	/**
	 * Set SNMP contact for given device.
	 * @param device is the device the contact is set
	 * @param request is the corresponding snmp request
	 * @return true; errors are thrown as exceptions
	 * @throws UnknownHostException on getNewRequest
	 * @throws SnmpException on getNewRequest or if the device reports an error
	 **/
	public boolean setSNMPContact(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {

		boolean sessionFlag = false;
		boolean successFlag = true;
		DeviceDefinition deviceDefinition = null;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if(device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try {

			if(request == null) {

				request = getNewRequest(device);
				sessionFlag = true;
			}

			deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			request.resetOIDs();
			// Removing ".*" drops the instance wildcard, so the set goes to a scalar OID. With
			// mainDeviceIndex 1, "x.?.*" becomes "x.1".
			request.addOIDValueByte(deviceDefinition.oidDeviceContact.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), device.contact.getBytes(), "STRING");

			SnmpResult result = snmpAPI.snmpSet(request);

			/* 10 - wrongType
			 * -> retry setting as string with substituted umlauts */
			if (result.getErrorCode() == 10) {

				request.resetOIDs();
				String contact = StringUtils.substituteUmlauts(device.contact);
				request.addOIDValue(deviceDefinition.oidDeviceContact.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), contact, "STRING");
				result = snmpAPI.snmpSet(request);
			}

			// Any non-empty error text left after the optional retry becomes an exception, so a
			// true return always means the set succeeded.
			if (!StringUtils.isNullOrEmpty(result.getError())) {
				throw new SnmpException("SNMPContact -> " + result.getError());
			}
		}
		finally {

			if (request != null) {

				if (sessionFlag) {

					request.closeSession();
				}
			}
		}

		return successFlag;
	}

	/**
	 * Set SNMP location for given device.
	 * @param device is the device the location is set
	 * @param  request is the corresponding snmp request
	 * @return true; errors are thrown as exceptions
	 * @throws UnknownHostException on getNewRequest
	 * @throws SnmpException on getNewRequest or if the device reports an error
	 **/
	public boolean setSNMPLocation(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {

		boolean sessionFlag = false;
		boolean successFlag = true;
		DeviceDefinition deviceDefinition = null;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if(device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try {

			if(request == null) {

				request = getNewRequest(device);
				sessionFlag = true;
			}

			deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			request.resetOIDs();
			request.addOIDValueByte(deviceDefinition.oidDeviceLocation.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), device.location.getBytes(), "STRING");

			SnmpResult result = snmpAPI.snmpSet(request);

			/* 10 - wrongType
			 * -> retry setting as string with substituted umlauts */
			if (result.getErrorCode() == 10) {

				request.resetOIDs();
				String location = StringUtils.substituteUmlauts(device.location);
				request.addOIDValue(deviceDefinition.oidDeviceLocation.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), location, "STRING");
				result = snmpAPI.snmpSet(request);
			}

			if (!StringUtils.isNullOrEmpty(result.getError())) {
				throw new SnmpException("SNMPLocation -> " + result.getError());
			}
		}
		finally {

			if (request != null) {

				if (sessionFlag) {
					request.closeSession();
				}
			}
		}

		return successFlag;
	}

	/**
	 * Set SNMP inventory for given device.
	 * @param device is the device the inventory is set
	 * @param  request is the corresponding snmp request
	 * @return true; errors are thrown as exceptions
	 * @throws UnknownHostException on getNewRequest
	 * @throws SnmpException on getNewRequest or if the device reports an error
	 **/
	public boolean setSNMPInventory(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {

		boolean sessionFlag = false;
		boolean successFlag = true;
		DeviceDefinition deviceDefinition = null;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if(device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try {

			if(request == null) {

				request = getNewRequest(device);
				sessionFlag = true;
			}

			deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			request.resetOIDs();
			// The inventory OID is used unchanged, with no index substitution, and there is no
			// wrongType retry.
			request.addOIDValue(deviceDefinition.oidDeviceInventory, device.printDevice.inventoryNo, "STRING");

			SnmpResult result = snmpAPI.snmpSet(request);

			if (!StringUtils.isNullOrEmpty(result.getError())) {
				throw new SnmpException("SNMPInventory -> " + result.getError());
			}
		}
		finally {

			if (request != null) {

				if (sessionFlag) {
					request.closeSession();
				}
			}
		}

		return successFlag;
	}

	/**
	 * Set SNMP operator for given device.
	 * @param device is the device the operator is set
	 * @param  request is the corresponding snmp request
	 * @return true; errors are thrown as exceptions
	 * @throws UnknownHostException on getNewRequest
	 * @throws SnmpException on getNewRequest or if the device reports an error
	 **/
	public boolean setSNMPOperator(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {

		boolean sessionFlag = false;
		boolean successFlag = true;
		DeviceDefinition deviceDefinition = null;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if(device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try {

			if(request == null) {

				request = getNewRequest(device);
				sessionFlag = true;
			}

			deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			request.resetOIDs();
			// The operator bytes are encoded with the device's configured encoding.
			request.addOIDValueByte(deviceDefinition.oidPrtCurrentOperator.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), device.printDevice.operator.getBytes(device.printDevice.encoding), "STRING");

			SnmpResult result = snmpAPI.snmpSet(request);

			/* 10 - wrongType
			 * -> retry setting as string with substituted umlauts */
			if (result.getErrorCode() == 10) {

				request.resetOIDs();
				String operator = StringUtils.substituteUmlauts(device.printDevice.operator);
				request.addOIDValue(deviceDefinition.oidPrtCurrentOperator.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), operator, "STRING");
				result = snmpAPI.snmpSet(request);
			}

			/* on error code 17 or the error
			 * "There is no such object in this MIB"
			 * the exception is thrown with the flag set */
			if (!StringUtils.isNullOrEmpty(result.getError())) {

				// Error code 17 or a missing MIB object is reported with the exception flag set to
				// true. Every other error is reported with the flag false.
				if (result.getErrorCode() == 17 || result.getError().contains("There is no such object in this MIB")) {

					throw new SnmpException("SNMPOperator -> " + result.getError(), true);
				}
				else {

					throw new SnmpException("SNMPOperator -> " + result.getError(), false);
				}
			}
		}
		finally {

			if (request != null) {

				if (sessionFlag) {
					request.closeSession();
				}
			}
		}

		return successFlag;
	}

	/**
	 * Set SNMP hostname for given device.
	 * @param device is the device the hostname is set
	 * @param  request is the corresponding snmp request
	 * @return always true
	 * @throws UnknownHostException on getNewRequest
	 * @throws SnmpException on getNewRequest
	 **/
	public boolean setSNMPHostname(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {

		boolean sessionFlag = false;
		boolean successFlag = true;
		DeviceDefinition deviceDefinition = null;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if(device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try {

			if(request == null) {

				request = getNewRequest(device);
				sessionFlag = true;
			}

			deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			request.resetOIDs();
			// The result of the set is not checked, so this method returns true even when the
			// device rejects the value.
			request.addOIDValue(deviceDefinition.oidDeviceHostname.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), device.name, "STRING");
			snmpAPI.snmpSet(request);
		}
		finally {

			if (request != null) {

				if (sessionFlag) {
					request.closeSession();
				}
			}
		}

		return successFlag;
	}

	/**
	 * Creates and returns a new SnmpRequest by the given NetworkDevice and let it validate to the device.
	 * If the device is null or if the connection of the device into the SNMP-Network is not installed
	 * then an exception will be thrown.
	 * If device not reachable with snmpv2 version use the snmpv1 version to try reconnection.
	 * If still the device was not reachable return null to skip device handling.
	 * If MAC validation on track is enabled, further check if the device is the same as the network device
	 * by validating it. If the validation fails return also null to skip device handling.
	 * Further set the request timeout to the snmpPhase2Timeout if phase2 timeout use is enabled.
	 * @param device is the given device
	 * @param config is the snmpConfig the request is used
	 * @return SnmpRequest the snmpRequest by the given connection data or null
	 * @throws SnmpException if the connection is not installed
	 */
	public SnmpRequest getNewValidatedRequest(NetworkDevice device, SnmpConfiguration config) throws Exception {

		SnmpRequest request = null;
		SnmpSetting v1config = null;
		
		/* first create new request */
		request = this.getNewRequest(device, config);

		/* check if device is reachable */
		if(checkDeviceIsReachable(device, request, (request.getConfig().getVersion() != SnmpVersionEnum.V2c_V1.getValue()))) {

			/* use phase2 timeout if enabled */
			if (((SnmpSetting)request.getConfig()).isUsePhase2Timeout()) {

				// The phase-2 timeout replaces the request timeout only after the device has
				// answered, so the reachability check runs with the normal timeout.
				request.setTimeout(((SnmpSetting)request.getConfig()).getSnmpPhase2Timeout());
			}
		}
		else {

			/* check if request version is snmpv2 with v1 fallback
			 * -> try with snmpv1 if snmpv2 is not reachable */
			if (request.getConfig().getVersion() == SnmpVersionEnum.V2c_V1.getValue()) {

				/* working with snmpv1 */
				v1config = new SnmpSetting((SnmpSetting) request.getConfig());
				v1config.setVersion(SnmpVersionEnum.V1.getValue());

				// The v2 session is closed before the v1 request replaces it, so only one session
				// stays open.
				if(request != null){
					request.closeSession();
				}

				request = this.getNewRequest(device, v1config);

				/* check if device is reachable */
				if (!checkDeviceIsReachable(device, request, true)) {

					// Null tells the caller to skip this device, and the v1 session is left as it
					// is.
					return null;
				}

				/* use phase2 timeout if enabled */
				if (((SnmpSetting)request.getConfig()).isUsePhase2Timeout()) {

					request.setTimeout( ((SnmpSetting)request.getConfig()).getSnmpPhase2Timeout() );
				}
			}
			else {

				/* not reachable and no snmpv1 fallback */
				return null;
			}
		}

		/* check if device is the same as we recognized during scanning
		 * -> use this check if validateMacOnTrack is set true in config */
		if (AgentManager.getInstance().getConfigHandler(ConfigManager.currentConfig.getAgentId()).getSnmpConfig().isValidateMacOnTrack() && !validateDevice(device, request)) {

			return null;
		}

		return request;
	}

	/**
	 * Creates and returns a new SnmpRequest by the given IP and checks that the IP is reachable.
	 * If the IP is not reachable with snmpv2 version use the snmpv1 version to try reconnection.
	 * If still the IP was not reachable return null.
	 * Further set the request timeout to the snmpPhase2Timeout if phase2 timeout use is enabled.
	 * @param ip is the given device IP
	 * @param config is the snmpConfig the request is used
	 * @return SnmpRequest the snmpRequest by the given connection data or null
	 * @throws SnmpException if the connection is not installed
	 */
	public SnmpRequest getNewValidatedRequest(String ip, SnmpConfiguration config) throws Exception {

		SnmpRequest request = null;
		SnmpSetting v1config = null;
		
		/* first create new request */
		request = this.getNewRequest(ip, config);

		/* check if device is reachable */
		if(checkIpIsReachable(ip, request, (request.getConfig().getVersion() != SnmpVersionEnum.V2c_V1.getValue()))) {

			/* use phase2 timeout if enabled */
			if (((SnmpSetting)request.getConfig()).isUsePhase2Timeout()) {

				request.setTimeout(((SnmpSetting)request.getConfig()).getSnmpPhase2Timeout());
			}
		}
		else {

			/* check if request version is snmpv2 with v1 fallback
			 * -> try with snmpv1 if snmpv2 is not reachable */
			if (request.getConfig().getVersion() == SnmpVersionEnum.V2c_V1.getValue()) {

				/* working with snmpv1 */
				v1config = new SnmpSetting((SnmpSetting) request.getConfig());
				v1config.setVersion(SnmpVersionEnum.V1.getValue());

				if(request != null){
					request.closeSession();
				}

				request = this.getNewRequest(ip, v1config);

				/* check if device is reachable */
				if (!checkIpIsReachable(ip, request, true)) {

					return null;
				}

				/* use phase2 timeout if enabled */
				if (((SnmpSetting)request.getConfig()).isUsePhase2Timeout()) {

					request.setTimeout( ((SnmpSetting)request.getConfig()).getSnmpPhase2Timeout() );
				}
			}
			else {

				/* not reachable and no snmpv1 fallback */
				return null;
			}
		}

		return request;
	}
}
