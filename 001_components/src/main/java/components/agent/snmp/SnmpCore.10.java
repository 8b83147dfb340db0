package components.agent.snmp;
import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.PrinterStatus;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.device.list.DeviceAlertList;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.utils.StringUtils;
import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.snmp.SnmpAPI;
import components.snmp.SnmpException;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads printer status, client, console and alert data over SNMP into a NetworkDevice. Each method
 * holds the device write lock while it writes fields. When no request is given, each method opens
 * a session of its own for that call.
 */
public class SnmpCore {
	private SnmpAPI snmpAPI;

	/**
	 * Captures everything after the last dot of an OID, because the leading .* is greedy. For
	 * "1.2.3.7.5" group 1 is "5", which becomes the alert index.
	 */
	private Pattern indexPattern = Pattern.compile("^.*\\.(.*$)");

	public boolean getDeviceStatus(NetworkDevice device, SnmpRequest request)
			throws UnknownHostException, SnmpException, Exception {
		boolean sessionFlag = false;
		boolean successFlag = true;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "
				+ TraceUtils.getMethodName(0) + " for Device: "
				+ device.ipAddress);
		if (device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "
					+ TraceUtils.getMethodName(0) + " for Device: "
					+ device.ipAddress);
		}

		try {
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			if (request == null) {
				request = getNewRequest(device);
				sessionFlag = true;
			}

			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(
					ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(
					device);

			// build the SnmpRequest to get the information for this device
			request.resetOIDs();
			// "?" in a definition OID is replaced by the device's main index.
			String oid1 = request.addOID(deviceDefinition.oidDeviceUptime.replace("?",
					String.valueOf(device.mainDeviceIndex)));
			String oid2 = request.addOID(deviceDefinition.oidDeviceState.replace("?",
					String.valueOf(device.mainDeviceIndex)));
			String oid3 = request.addOID(deviceDefinition.oidDevicePrinterState.replace(
					"?", String.valueOf(device.mainDeviceIndex)));
			String oid4 = request
					.addOID(deviceDefinition.oidDevicePrinterErrorState.replace("?",
							String.valueOf(device.mainDeviceIndex)));
			String oid5 = request.addOID(deviceDefinition.oidDeviceFirmware.replace("?",
					String.valueOf(device.mainDeviceIndex)));
			String oid6 = "";
			String oid7 = "";
			String oid8 = "";
			// Contact, location and operator are only requested when data overwrite is allowed.
			// Otherwise their OIDs stay "" and the existing device values are kept.
			if (ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite()) {
				oid6 = request
						.addOID(deviceDefinition.oidDeviceContact.replace("?",
								String.valueOf(device.mainDeviceIndex)));
			}
			if (ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite()) {
				oid7 = request
						.addOID(deviceDefinition.oidDeviceLocation.replace("?",
								String.valueOf(device.mainDeviceIndex)));
			}
			if (ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite()) {
				oid8 = request
						.addOID(deviceDefinition.oidPrtCurrentOperator.replace("?",
								String.valueOf(device.mainDeviceIndex)));
			}
			String oid9 = request.addOID(deviceDefinition.oidDeviceHostname.replace("?",
					String.valueOf(device.mainDeviceIndex)));

			SnmpResult result = snmpAPI.snmpGet(request);

			if (result.getResultList().containsKey(oid1)) {
				device.upTime = result.getResultList().get(oid1).getValueAsLong();
			}

			if (result.getResultList().containsKey(oid2)) {
				// An empty value is stored as unknown rather than left at the old status.
				if (!result.getResultList().get(oid2).isEmpty()) {
					device.printDevice.deviceStatus = result.getResultList().get(oid2)
							.getValueAsInt();
				} else {
					device.printDevice.deviceStatus = DeviceStatus.unknown.getValue();
				}
			}

			if (result.getResultList().containsKey(oid3)) {
				if (!result.getResultList().get(oid3).isEmpty()) {
					device.printDevice.printerStatus = result
							.getResultList().get(oid3).getValueAsInt();
				} else {
					device.printDevice.printerStatus = PrinterStatus.unknown.getValue();
				}
			}

			if (result.getResultList().containsKey(oid4)) {
				if (result.getResultList().get(oid4).getByteValue().length > 0) {
					// Only the first byte of the error state is used. Masking it gives the
					// unsigned range 0..255, so a byte of -128 is stored as 128.
					device.printDevice.errorStatus = result.getResultList().get(oid4)
							.getByteValue()[0] & 0xFF;
				}
			}

			if (result.getResultList().containsKey(oid5)) {
				if (!result.getResultList().get(oid5).isEmpty()) {
					if (!StringUtils.isNullOrEmpty(deviceDefinition.firmwarePattern)) {
						try {
							// The firmware version is group 1 of the definition's pattern. A
							// non-matching value clears it. A pattern that fails to compile is
							// only logged, and the previous version is kept.
							Matcher fm = Pattern.compile(deviceDefinition.firmwarePattern)
									.matcher(result.getResultList().get(oid5).getValue());
							if (fm.matches()) {
								device.printDevice.firmwareVersion = fm.group(1);
							} else {
								LogHandler.getHandler(LogManager.logger).logSnmp
										.warning("Failed to match device firmware : "
												+ result.getResultList().get(oid5).getValue()
												+ " Pattern: "
												+ deviceDefinition.firmwarePattern);
								device.printDevice.firmwareVersion = "";
							}
						} catch (Exception ex) {
							LogHandler.getHandler(LogManager.logger).logSnmp
									.warning("Failed to match device firmware : "
											+ result.getResultList().get(oid5).getValue()
											+ " Pattern: "
											+ deviceDefinition.firmwarePattern);
						}
					} else {
						device.printDevice.firmwareVersion = AgentManager
								.getInstance()
								.getDefinitionHandler(
										ConfigManager.currentConfig.getAgentId())
								.getFirmwareCleaner()
								.clean(result.getResultList().get(oid5).getValue(),
										device.manufacturer).trim();
					}
				}
			}

			if (result.getResultList().containsKey(oid6)) {
				if (result.getResultList().get(oid6).getByteValue() != null) {
					String lineBuf;
					lineBuf = result.getResultList().get(oid6).getValue();
					if (lineBuf != null && !StringUtils.isNullOrEmpty(lineBuf.trim())) {
						device.contact = lineBuf.trim();
						// A literal "NULL" text from the device, in any case, is stored as an
						// empty string.
						if (device.contact.equalsIgnoreCase("NULL")) {
							device.contact = "";
						}
						device.contact = StringUtils.replaceCharsetUmlauts(device.contact);
					}
				}
			}

			if (result.getResultList().containsKey(oid7)) {
				if (result.getResultList().get(oid7).getByteValue() != null) {
					String lineBuf;
					lineBuf = result.getResultList().get(oid7).getValue();
					if (lineBuf != null && !StringUtils.isNullOrEmpty(lineBuf.trim())) {
						device.location = lineBuf.trim();
						if (device.location.equalsIgnoreCase("NULL")) {
							device.location = "";
						}
						device.location = StringUtils.substituteUmlauts(device.location);
					}
				}
			}

			if (result.getResultList().containsKey(oid8)) {
				if (result.getResultList().get(oid8).getByteValue() != null) {
					device.printDevice.operator = getEncodedString(result
							.getResultList().get(oid8).getByteValue(),
							device.printDevice.encoding);
					if (device.printDevice.operator.equalsIgnoreCase("NULL")) {
						device.printDevice.operator = "";
					}
				}
			}

			// update the status of the NetworkDevice object
			if (result.getResultList().containsKey(oid9)) {
				String name = result.getResultList().get(oid9).getValue();
				if (!StringUtils.isNullOrEmpty(name)) {
					device.name = name.trim();
				}
			}
			// Only set when the whole query finished without an exception.
			device.printDevice.lastDeviceStatusUpdate = new Timestamp(new Date()
					.getTime());
		} catch (Exception e) {
			// A timeout wrapped as the cause marks both statuses offline before rethrowing, so the
			// device shows as unreachable.
			if (e.getCause() instanceof TimeoutException) {
				device.printDevice.deviceStatus = DeviceStatus.offline.getValue();
				device.printDevice.printerStatus = PrinterStatus.offline.getValue();
			}
			throw e;
		} finally {
			// Only sessions opened here are closed. A request passed in by the caller keeps its
			// session open for the caller's further use.
			if (request != null && sessionFlag) {
				request.closeSession();
			}

			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}
		return successFlag;
	}

	public boolean getSequiMeVersion(NetworkDevice device, SnmpRequest request)
			throws UnknownHostException, SnmpException, Exception {
		// Probes the client name entries and picks the SequiMe / SequiAccess /
		// SmartAccess one, then reads its version from the same index
		boolean sessionFlag = false;
		boolean successFlag = true;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "
				+ TraceUtils.getMethodName(0) + " for Device: "
				+ device.ipAddress);
		if (device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "
					+ TraceUtils.getMethodName(0) + " for Device: "
					+ device.ipAddress);
		}

		try {
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			if (request == null) {
				request = getNewRequest(device);
				sessionFlag = true;
			}

			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(
					ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(
					device);

			// build the SnmpRequest to get the information for this device
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidClientName)) {
				// walk the SnmpClient section
				for (int i = 1; i <= 5; i++) {
					// Client name entries are probed at indices 1 to 5, where "*" is the index.
					// The first entry that names SequiMe, SequiAccess or SmartAccess wins. Its
					// version is read from the same index, and the loop stops.
					request.resetOIDs();
					String oid = request.addOID(deviceDefinition.oidClientName.replace("*",
							String.valueOf(i)));

					SnmpResult result = snmpAPI.snmpGet(request);

					if (result.getResultList().containsKey(oid)) {
						String val = result.getResultList().get(oid).getValue();
						if (val.matches("(?iu).*SequiMe.*")) {
							device.printDevice.clientName = val;
							// get the version
							request.resetOIDs();
							oid = request.addOID(deviceDefinition.oidClientVersion.replace(
									"*", String.valueOf(i)));
							result = snmpAPI.snmpGet(request);
							if (result.getResultList().containsKey(oid)) {
								device.printDevice.clientVersion = result.getResultList()
										.get(oid).getValue();
							}
							break;
						}
						// it can also be 'SmartAccess'/'SequiAccess'
						else if (val.matches("(?iu).*SequiAccess.*")) {
							device.printDevice.clientName = val;
							// get the version
							request.resetOIDs();
							oid = request.addOID(deviceDefinition.oidClientVersion.replace(
									"*", String.valueOf(i)));
							result = snmpAPI.snmpGet(request);
							if (result.getResultList().containsKey(oid)) {
								device.printDevice.clientVersion = result.getResultList()
										.get(oid).getValue();
							}
							break;
						} else if (val.matches("(?iu).*SmartAccess.*")) {
							device.printDevice.clientName = val;
							// get the version
							request.resetOIDs();
							oid = request.addOID(deviceDefinition.oidClientVersion.replace(
									"*", String.valueOf(i)));
							result = snmpAPI.snmpGet(request);
							if (result.getResultList().containsKey(oid)) {
								device.printDevice.clientVersion = result.getResultList()
										.get(oid).getValue();
							}
							break;
						}
					}
				}
			}

			// Leaves empty strings instead of null when no client entry matched or no version was
			// returned.
			if (device.printDevice.clientName == null) {
				device.printDevice.clientName = "";
			}

			if (device.printDevice.clientVersion == null) {
				device.printDevice.clientVersion = "";
			}
		} finally {
			if (request != null && sessionFlag) {
				request.closeSession();
			}

			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}
		return successFlag;
	}

	public boolean getDeviceConsole(NetworkDevice device, SnmpRequest request)
			throws UnknownHostException, SnmpException, Exception {
		boolean sessionFlag = false;
		boolean successFlag = true;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "
				+ TraceUtils.getMethodName(0) + " for Device: "
				+ device.ipAddress);
		if (device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "
					+ TraceUtils.getMethodName(0) + " for Device: "
					+ device.ipAddress);
		}

		try {
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			if (request == null) {
				request = getNewRequest(device);
				sessionFlag = true;
			}

			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(
					ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(
					device);

			// build the SnmpRequest to get the information for this device
			request.resetOIDs();
			String oid1 = request.addOID(deviceDefinition.oidPrtDisplayLines.replace("?",
					String.valueOf(device.mainDeviceIndex)));
			String oid2 = request.addOID(deviceDefinition.oidPrtDisplayChars.replace("?",
					String.valueOf(device.mainDeviceIndex)));

			SnmpResult result = snmpAPI.snmpGet(request);
			if (result.getResultList().containsKey(oid1)) {
				device.printDevice.console.numberOfDisplayLines = result.getResultList()
						.get(oid1).getValueAsInt();
			}
			if (result.getResultList().containsKey(oid2)) {
				device.printDevice.console.numberOfDisplayChars = result.getResultList()
						.get(oid2).getValueAsInt();
			}

			boolean firstLine = true;
			// Display lines are numbered from 1 up to the count read above. If that count was not
			// returned, the previous count is used.
			for (int line = 1; line <= device.printDevice.console.numberOfDisplayLines; line++) {
				request.resetOIDs();
				String oid3 = request
						.addOID(deviceDefinition.oidPrtDisplayBuffer.replace("?",
								String.valueOf(device.mainDeviceIndex)).replace("*",
								String.valueOf(line)));

				result = snmpAPI.snmpGet(request);
				if (result.getResultList().containsKey(oid3)) {
					// Old display lines are cleared only once the first line has actually arrived,
					// so a device that answers nothing keeps its last console.
					if (firstLine) {
						device.printDevice.console.displayLines.clear();
						device.printDevice.console.updateTimestamp();

						// A console that answers clears any earlier console warning.
						device.trackingWarningFlags &= ~TrackingWarningFlags.Console
								.getValue();
						firstLine = false;
					}

					byte[] buf = result.getResultList().get(oid3).getByteValue();
					if (buf != null) {
						String lineBuf;
						lineBuf = getEncodedString(buf, device.printDevice.consoleEncoding);
						// Blank lines are dropped, so displayLines can hold fewer entries than
						// numberOfDisplayLines.
						if (!StringUtils.isNullOrEmpty(lineBuf.trim())) {
							device.printDevice.console.displayLines
									.add(StringUtils.replaceCharsetUmlauts(lineBuf.trim()));
						}
					}
				} else if (firstLine) {
					device.trackingWarningFlags |= TrackingWarningFlags.Console
							.getValue();
					successFlag &= false;
				}
			}

			// some devices deliver an extra console line separately;
			// append it to the console lines
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidConsoleExtraLine)) {
				request.resetOIDs();
				oid1 = request.addOID(deviceDefinition.oidConsoleExtraLine.replace("?",
						String.valueOf(device.mainDeviceIndex)));

				result = snmpAPI.snmpGet(request);

				if (result.getResultList().containsKey(oid1)) {
					byte[] buf = result.getResultList().get(oid1).getByteValue();
					if (buf != null) {
						String lineBuf;
						lineBuf = getEncodedString(buf, device.printDevice.consoleEncoding);
						if (!StringUtils.isNullOrEmpty(lineBuf.trim())) {
							device.printDevice.console.displayLines
									.add(StringUtils.replaceCharsetUmlauts(lineBuf.trim()));
						}
					}
				}
			}

			// when we did not get any timestamp from the device, then set the current
			// timestamp
			if (device.printDevice.console.recordTimestamp == null) {
				device.printDevice.console.updateTimestamp();
			}
		} finally {
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			if (request != null && sessionFlag) {
				request.closeSession();
			}

		}

		return successFlag;
	}

	public boolean getDeviceAlerts(NetworkDevice device, SnmpRequest request)
			throws UnknownHostException, SnmpException, Exception {
		boolean sessionFlag = false;
		boolean successFlag = true;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "
				+ TraceUtils.getMethodName(0) + " for Device: "
				+ device.ipAddress);
		if (device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "
					+ TraceUtils.getMethodName(0) + " for Device: "
					+ device.ipAddress);
		}

		try {
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			if (request == null) {
				request = getNewRequest(device);
				sessionFlag = true;
			}

			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(
					ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(
					device);

			// build the SnmpRequest to get the information for this device
			request.resetOIDs();
			// Removing ".*" turns the per-entry alert code OID into its column prefix, so the walk
			// returns one PDU per alert entry.
			request.addOID(deviceDefinition.oidPrtAlertCode.replace("?",
					String.valueOf(device.mainDeviceIndex)).replace(".*", ""));

			// Create the DeviceAlertList which stores the alert objects
			SnmpResult result = snmpAPI.snmpWalk(request);
			DeviceAlertList fetchedAlerts = new DeviceAlertList(device);

			// Each walked PDU becomes one alert. Its details are fetched with a separate GET keyed
			// by the alert index, so the request OIDs are reset on every pass.
			for (SnmpPDU p : result.getResultList().values()) {
				// create the device alert object
				DeviceAlert alert = new DeviceAlert(device);
				alert.updateDeviceId(device.deviceId);

				// get the alert Index
				Matcher matcher = indexPattern.matcher(p.getOidNumber());
				matcher.find();
				// A trailing part that is not a number makes parseInt throw, which ends the whole
				// alert walk and skips updateAlerts.
				alert.alertIndex = Integer.parseInt(matcher.group(1));

				// get the alert code
				alert.alertCode = p.getValueAsInt();

				// get other specific alert details
				request.resetOIDs();
				String oid1 = request.addOID(deviceDefinition.oidDeviceUptime.replace(
						"?", String.valueOf(device.mainDeviceIndex)));
				String oid2 = request.addOID(deviceDefinition.oidPrtAlertServerityLevel
						.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*",
								String.valueOf(alert.alertIndex)));
				String oid3 = request.addOID(deviceDefinition.oidPrtAlertTrainingLevel
						.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*",
								String.valueOf(alert.alertIndex)));
				String oid4 = request.addOID(deviceDefinition.oidPrtAlertGroup.replace(
						"?", String.valueOf(device.mainDeviceIndex)).replace("*",
						String.valueOf(alert.alertIndex)));
				String oid5 = request.addOID(deviceDefinition.oidPrtAlertGroupIndex
						.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*",
								String.valueOf(alert.alertIndex)));
				String oid6 = request.addOID(deviceDefinition.oidPrtAlertDescription
						.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*",
								String.valueOf(alert.alertIndex)));
				String oid7 = request.addOID(deviceDefinition.oidPrtAlertTime.replace(
						"?", String.valueOf(device.mainDeviceIndex)).replace("*",
						String.valueOf(alert.alertIndex)));
				String oid8 = request.addOID(deviceDefinition.oidPrtAlertLocation
						.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*",
								String.valueOf(alert.alertIndex)));

				result = snmpAPI.snmpGet(request);
				if (result.getResultList().containsKey(oid1)) {
					alert.sysUpTime = result.getResultList().get(oid1).getValueAsLong();
				}
				if (result.getResultList().containsKey(oid2)) {
					// -1 marks a level, group or index the device sent but that could not be read
					// as a number. The location uses 0 instead.
					alert.alertLevel = result.getResultList().get(oid2).getValueAsInt(-1);
				}
				if (result.getResultList().containsKey(oid3)) {
					alert.alertTrainingLevel = result.getResultList().get(oid3)
							.getValueAsInt(-1);
				}
				if (result.getResultList().containsKey(oid4)) {
					alert.alertGroup = result.getResultList().get(oid4).getValueAsInt(-1);
				}

				if (result.getResultList().containsKey(oid5)) {
					alert.alertGroupIndex = result.getResultList().get(oid5)
							.getValueAsInt(-1);
				}
				if (result.getResultList().containsKey(oid6)) {
					if (result.getResultList().get(oid6).getByteValue() != null) {
						alert.alertDescription = getEncodedString(result.getResultList()
								.get(oid6).getByteValue(), device.printDevice.encoding);
						alert.alertDescription = StringUtils
								.replaceCharsetUmlauts(alert.alertDescription);
					} else {
						alert.alertDescription = "";
					}
				}
				if (result.getResultList().containsKey(oid8)) {
					alert.alertLocation = result.getResultList().get(oid8)
							.getValueAsInt(0);
				}
				// if there is no alert time transmitted, use the current system
				// date/time
				if (result.getResultList().containsKey(oid7)) {
					try {
						alert.alertTime = result.getResultList().get(oid7).getValueAsLong();
						alert.calculateAlertTime();
					} catch (Exception e) {
						alert.alertRealTime = new Timestamp(new Date().getTime());
					}
				} else {
					alert.alertRealTime = new Timestamp(new Date().getTime());
				}

				// Failures are swallowed so that an empty console does not stop the alert from
				// being recorded. displayText then keeps whatever value it already had.
				try {
					alert.displayText = device.printDevice.console.displayText();
				} catch (Exception e) {
					// will ignore exceptions here, when device console has no displayText
					// yet
				}
				alert.updateTimestamp();

				fetchedAlerts.add(alert);
			}// End of alert walking

			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			device.printDevice.alerts.updateAlerts(fetchedAlerts,
					ConfigManager.currentConfig.getAgentId(), request, false,
					deviceDefinition.fixSupplyIndex);
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			device.printDevice.lastAlertsUpdate = new Timestamp(new Date().getTime());
		} finally {
			if (request != null && sessionFlag) {
				request.closeSession();
			}

			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}
		return successFlag;
	}

}
