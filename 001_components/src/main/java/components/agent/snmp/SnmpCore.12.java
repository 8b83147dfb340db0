package components.agent.snmp;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.enums.PJLStatusCodes;
import components.agent.device.enums.PrinterErrorStatus;
import components.agent.device.enums.PrinterStatus;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.NetworkManager;
import components.base.utils.StringUtils;
import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.snmp.MibException;
import components.snmp.MibTranslator;
import components.snmp.SnmpAPI;
import components.snmp.SnmpConfiguration;
import components.snmp.SnmpException;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SnmpCore {
	
	/**
	 * Reference to SNMP API for performing SNMP operations
	 */
	private SnmpAPI snmpAPI;
	
	/**
	 * Reference to MIB Translator 
	 */
	private MibTranslator mibTranslator;
	
	/**
	 * Reference to Definition-Hierarchie structure
	 */
	private DeviceDefinition defaultDefinition;
	
	/**
	 * Reference to SNMP default configuration
	 */
	private SnmpConfiguration defaultConfig;
	
	public boolean finalized = false;
	
	/**
	 * Uses the device's own SNMP settings. If those are null, the default configuration is used
	 * instead.
	 */
	public SnmpRequest getNewWriteRequest(NetworkDevice device) throws UnknownHostException, SnmpException {
		
		return getNewWriteRequest(device, device.getSnmpSetting());
		
	}
	
	
	public SnmpRequest getNewWriteRequest(NetworkDevice device, SnmpConfiguration config) throws UnknownHostException, SnmpException {
		
		SnmpRequest request = null;
		
		if (config == null) {
			
			request = snmpAPI.getNewRequestInstance(defaultConfig);
			
		} else {
			
			request = snmpAPI.getNewRequestInstance(config);	
			
		}
		
		// The target comes from the network manager's current IP for the device rather than the
		// stored address, so readdressed devices are still reached.
		InetAddress target = NetworkManager.getInstance().getUpdatedIp(device);
			
		request.setTarget(target.getHostAddress());
		request.setEnableDebug(device.snmpDebug);		
		request.setBroadcast(false);
		
		request.openSession(true);
		
		return request;
		
	}
	

	public SnmpRequest getNewWriteRequest(String ip, SnmpConfiguration config) throws UnknownHostException, SnmpException {
		
		SnmpRequest request = null;
		
		if (config == null) {
			
			request = snmpAPI.getNewRequestInstance(defaultConfig);
			
		} else {
			
			request = snmpAPI.getNewRequestInstance(config);	
			
		}
		
		// Resolves host names through DNS, and throws UnknownHostException for names that cannot
		// be resolved.
		InetAddress target = InetAddress.getByName(ip);
			
		request.setTarget(target.getHostAddress());
		request.setBroadcast(false);
		
		request.openSession(true);
		
		return request;
		
	}
	
	/**
	 * Unlike the other write-request overloads, this delegates to getNewRequest.
	 */
	public SnmpRequest getNewWriteRequest(String ip) throws UnknownHostException, SnmpException {
		
		return getNewRequest(ip, null);
		
	}
	
	
	private void loadDefaultDefinition() throws Exception {
		
		defaultDefinition = DeviceDefinition.loadDefaultDefinition(
				AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).isEnableCrypt(), 
				ConfigManager.currentConfig.getAgentId());
		
	}
	
	
	/**
	 * The MIB translator must have every MIB file loaded before SnmpAPI is created from it. Any
	 * file that fails to load aborts initialisation with an exception.
	 */
	private void initSnmpAPI() throws IOException, MibException, SnmpException {	
		
		mibTranslator = MibTranslator.getNewInstance(ConfigManager.currentConfig.getSystemConfig().getPublicMibFilePath());
		
		
		// Load all MIB-Files
		for (String mibFile: ConfigManager.currentConfig.getMibConfig().getMibFiles()) {
			
			mibTranslator.loadMibFile(mibFile);
			
		}
		
		snmpAPI = SnmpAPI.getNewInstance(mibTranslator);	
		
		snmpAPI.setLog(LogHandler.getHandler(LogManager.logger).logSnmp);
		
		// Create SnmpConfiguration based on default settings
		defaultConfig = ConfigManager.currentConfig.getSnmpConfig().getDefaultSetting();
		
		finalized = false;
		
	}
	
	
	
	
	
	
	/**
	 * Fills device.manufacturer from the system description, or from the device description if
	 * that is empty. It sets or clears the Manufacturer warning flag to match. Both fields must be
	 * non-null.
	 */
	private void parseManufacturer(NetworkDevice device) {
			
		String manufacturer = "";
		
		// Prefer the system description, fall back to the device description
		if (!device.sysDescription.equals("")) {
			
			manufacturer = device.sysDescription;	
			
		} else if (!device.deviceDescription.equals("")) {
			
			manufacturer = device.deviceDescription;
			
		} 
		
		// An empty source leaves the marker text "not parsable" and raises the warning flag
		// instead of throwing.
		if (manufacturer.equals("")) { // Manufacturer not parsable
			
			device.manufacturer = "not parsable";
			device.trackingWarningFlags |= TrackingWarningFlags.Manufacturer.getValue();
			LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Device manufacturer not parsable for Device: %s/%s", device.name, device.ipAddress));
						
		} else { // Manufacturer parsable
			
			device.trackingWarningFlags &= ~TrackingWarningFlags.Manufacturer.getValue();	
			device.manufacturer = AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).getManufacturerCleaner().clean(
					manufacturer, 
					ConfigManager.currentConfig.getPreferredBrands().getPreffered()
			).trim();
			
		}
		
	}
	
	
	
	
	private boolean parseModel(NetworkDevice device, String description) {
			
		if (StringUtils.isNullOrEmpty(description)) {
			
			device.model = "not parsable";
			device.trackingWarningFlags |= TrackingWarningFlags.Model.getValue();
			LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Device model: %s not parsable for Device: %s/%s", description, device.name, device.ipAddress));
			
			return false;
			
		}
			
		// Cleans the model string in steps. First "/P" is removed and slashes and backslashes
		// become underscores. Then the manufacturer name is removed case-insensitively, and
		// finally the definition's model cleaner runs. For example "Acme LX/P 500" with
		// manufacturer "Acme" becomes "LX 500" before cleaning. The manufacturer is used as a
		// regex, so it must be parsed first.
		device.model = description.replaceAll("\\/P", "").replaceAll("\\\\", "_").replaceAll("\\/", "_").trim();
		device.model = device.model.replaceAll("(?i)"+device.manufacturer, "").trim();
		device.model = AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).getModelCleaner().clean(device.model, device.manufacturer).trim();
		device.trackingWarningFlags &= ~TrackingWarningFlags.Model.getValue();	
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Model Parsed for Device: "+device.ipAddress+" as "+device.model);
			
		return true;
		
	}
	

	
	public List<OidPair> doWalk(NetworkDevice device, SnmpRequest request, String oid, List<SnmpPDU> extraPDUList) throws UnknownHostException, SnmpException, Exception {
		
		boolean sessionFlag = false;
		
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
		if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
		
		try {
			
			// Create SNMP-Request
			if (request == null) {
				
				// A session opened here is closed in the finally block; a request passed in by the
				// caller stays open.
				request = getNewRequest(device);
				sessionFlag = true;
				
			}
			
			// A session opened here is owned by this call and closed in the finally block. A
			// caller-supplied request is left open for the caller.
			return doWalk(device.ipAddress, request, oid, extraPDUList);
			
		} finally {
		
			if ((request != null) && (sessionFlag)) request.closeSession();
			
		}
		
	}

	
	public List<OidPair> doWalk(String ip, SnmpRequest request, String oid, List<SnmpPDU> extraPDUList) throws UnknownHostException, SnmpException, Exception {
	
		List<OidPair> resultList = new ArrayList<OidPair>();
		
		boolean sessionFlag = false;
		
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "+TraceUtils.getMethodName(0)+" for Device: "+ip);
				
		try {
		
			// Create SNMP-Request:
			if (request == null) {
				
				request = getNewRequest(ip, null);
				sessionFlag = true;
			}
			
			// Reset OID List (just to be sure)
			request.resetOIDs();
					
			// Add all OIDs to be read:
			request.addOID(oid);
			
			if (extraPDUList != null) {
				
				for (SnmpPDU extraPDU : extraPDUList) {
					
					request.addOID(extraPDU.getOid(), extraPDU.getRootOid());
					
				}
				
			}
			
			// Perform snmp-walk and collect results:
			SnmpResult result = snmpAPI.snmpWalk(request);
			
			for (SnmpPDU p : result.getResultList().values()) {
				
				OidPair op = new OidPair (
						shortenTextOid(p.getOidName()),
						p.getValueType(),
						p.getValue(),
						getCleanTagString(p),
						 (p.getValueType() == "STRING") && (p.getByteValue().length == 4) ? String.valueOf(p.getHexValueAsFloat()):null
				);
	
				resultList.add(op);
				
			}
			
			return resultList;
			
		} finally {
			
			if ((request != null) && (sessionFlag)) request.closeSession();
			
		}
		
	}
	
	private String getCleanTagString(SnmpPDU snmpPDU) {
		
		// Removes the "Object ID: <name>" prefix and all newlines, leaving the tag text on one
		// line.
		String res = snmpPDU.getTagString().replace("Object ID: "+snmpPDU.getOidName(), "");
		
		res = res.replace("\n", "");
		
		return res;
		
	}
	
	private String shortenTextOid(String oid) {
		
		if (!oid.startsWith(".")) {
			
			oid = "."+oid;
			
		}
		
		// Strips the symbolic MIB prefixes so "iso.org.dod.internet.mgmt.mib-2.system.sysName.0"
		// shortens to "system.sysName.0". The leading dot added above lets each pattern match the
		// first label too. Order matters: "mib-2" and "mib-1" must be removed before the bare
		// "mib", or a stray "-2" would be left.
		oid = oid.replaceAll("(?i)\\.iso", "");
		oid = oid.replaceAll("(?i)\\.org", "");
		oid = oid.replaceAll("(?i)\\.dod", "");
		oid = oid.replaceAll("(?i)\\.internet", "");
		oid = oid.replaceAll("(?i)\\.mgmt", "");
		oid = oid.replaceAll("(?i)\\.mib-2", "");
		oid = oid.replaceAll("(?i)\\.mib-1", "");
		oid = oid.replaceAll("(?i)\\.mib", "");

		
		// Drops the leading dot again, so the result never starts with one.
		if (oid.startsWith(".")) {
			
			oid = oid.substring(1);
			
		}
		
		return oid;
		
	}
	

	public boolean setManagementData(NetworkDevice device, SnmpRequest request) throws Exception {
		
		// When data updates are disabled, or the device is not a network printer, this returns
		// success without writing anything or touching the pending-set flag.
		if (!ConfigManager.currentConfig.getSnmpConfig().isAllowDataUpdate()) return true;
		
		if (device.deviceType != DeviceTypes.NetworkPrinter.getValue()) return true;
		
		
		boolean sessionFlag = false;
		boolean successFlag = true;
		
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
		if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
		
		
		try {
			
			// Lock device for write data
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
			// Create SnmpRequest if not already exists
			if (request == null) {
				
				request = getNewWriteRequest(device);
				sessionFlag = true;
				
			}
			
			// Reset OID List (just to be sure)
			request.resetOIDs();
			
			// Each field is written only when non-empty, so blank local values never overwrite
			// what the device holds. The hostname additionally needs the hostname-set option.
			if (!(StringUtils.isNullOrEmpty(device.name)) && (ConfigManager.currentConfig.getSnmpConfig().isAllowHostnameSet())) {
				
				setSNMPHostname(device, request);
				
			}
			
			if (!(StringUtils.isNullOrEmpty(device.contact))) {
				
				setSNMPContact(device, request);
				
			}
			
			if (!(StringUtils.isNullOrEmpty(device.location))) {
				
				setSNMPLocation(device, request);
				
			}
			
			if (!(StringUtils.isNullOrEmpty(device.printDevice.inventoryNo))) {
				
				setSNMPInventory(device, request);
				
			}
			
			if (!(StringUtils.isNullOrEmpty(device.printDevice.operator))) {
				
				setSNMPOperator(device, request);
				
			}
			
			// The pending-set flag is cleared only if every enabled set call above finished
			// without throwing.
			device.trackingWarningFlags &= ~TrackingWarningFlags.pendingSet.getValue();
			
		} finally {
		
			if ((request != null) && (sessionFlag)) request.closeSession();
			// The lock is released after the session is closed and regardless of errors. That
			// relies on getWriteLock having succeeded before anything else in the try could throw.
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
		}
		
		return successFlag;
		
	}
	
	
	public boolean getKyoLocalAgentCounterData(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception {
		
		boolean sessionFlag = false;
		boolean successFlag = true;
		
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
		if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);

		
		try {
		
			// Create SNMP-Request:
			if (request == null) {
				
				request = getNewRequest(device);
				sessionFlag = true;
				
			}
			
			// Reset OID List (just to be sure)
			request.resetOIDs();		
			
			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition("KYOCERA", "KYOLOCALAGENT_165", device);
			
			// Prepare all OIDs for performing SNMP get-request
			OidRequestList oid2 = new OidRequestList(device, request, deviceDefinition.oidPrinterMono.replace("?", String.valueOf(device.mainDeviceIndex)));
			OidRequestList oid3 = new OidRequestList(device, request, deviceDefinition.oidPrinterColor.replace("?", String.valueOf(device.mainDeviceIndex)));			
			
			// Perform pre-defined SNMP get-requests
			SnmpResult result = snmpAPI.snmpGet(request);
			
			// New print counter to fill:
			PrintCounter c = new PrintCounter();
			c.deviceId = device.deviceId;
			c.counterType = CounterTypes.ReadOut.getValue();
			
			//Get mono printer total count
			oid2.fillResults(result);
			c.printerMono = oid2.calcResult();
			
			//Get color printer total count
			oid3.fillResults(result);
			c.printerColor = oid3.calcResult();
			
			// The life count adds printerTotal, which is not filled in above and so keeps whatever
			// value PrintCounter starts with. The counter total that decides success is produced
			// by calculateTotals below.
			c.lifeCount = c.printerMono+c.printerTotal;
			c.updateCounterDate();
			c.updateCheckDate();
			c.updateTimestamp();
			
			// Calculate mono/color/total statistics and save as printer statistics
			c.calculateTotals(deviceDefinition);
			
			try {
				
				// Lock device object against other threads
				device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
				
				// Set/Reset warning flag:
				if (c.total > 0) {
					
					device.printDevice.counters.addMaxCounter(c);
					device.trackingWarningFlags &= ~TrackingWarningFlags.Counters.getValue();
					
				} else {
					
					LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Unable to receive Counters for Device: %s/%s - %s/%s", device.name, device.ipAddress, device.manufacturer, device.model));
					device.trackingWarningFlags |= TrackingWarningFlags.Counters.getValue();
					successFlag &= false;
					
				}
				
				// Set last-updated timestamp
				device.printDevice.lastCounterUpdate = new Timestamp(new Date().getTime());
				
			} finally {
				
				device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
				
			}
			
		} finally {
			
			// Release session if new session created
			if ((request != null) && (sessionFlag)) request.closeSession();
			
		}
		
		return successFlag;
		
	}
	
	
	
	public boolean getKyoLocalAgentStatus(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception {
		
		boolean sessionFlag = false;
		boolean successFlag = true;
		
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
		if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);

		
		try {
			
			// The write lock is taken before the request is created, so lock wait time also covers
			// session setup. The finally block always releases it, even when session creation
			// throws.
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
			// Create SNMP-Request:
			if (request == null) {
				
				request = getNewRequest(device);
				sessionFlag = true;
				
			}
			
			// Reset OID List (just to be sure)
			request.resetOIDs();
			
			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition("KYOCERA", "KYOLOCALAGENT_165", device);
			
			// Prepare all OIDs for performing SNMP get-request
			String oid1 = request.addOID(deviceDefinition.oidDeviceFirmware.replace("?", String.valueOf(device.mainDeviceIndex)));
			String oid2 = request.addOID(deviceDefinition.oidDevicePrinterState.replace("?", String.valueOf(device.mainDeviceIndex)));
					
			// Perform pre-defined SNMP get-requests
			SnmpResult result = snmpAPI.snmpGet(request);
			
			if (result.getResultList().containsKey(oid1)) {
				
				device.printDevice.firmwareVersion = result.getResultList().get(oid1).getValue();
				
			}
			
			if (result.getResultList().containsKey(oid2)) {
				
				// Console lines are rebuilt from scratch on every status read, and the error
				// status is reset before the switch. A code that sets no error therefore ends up
				// unset.
				device.printDevice.console.displayLines.clear();
				int codeVal = result.getResultList().get(oid2).getValueAsInt(-1);
				PJLStatusCodes code = PJLStatusCodes.get(codeVal);
				device.printDevice.errorStatus = PrinterErrorStatus.unset.getValue();
				
				switch (code) {
				
					case ONLINE:
						device.printDevice.printerStatus = PrinterStatus.idle.getValue();
						device.printDevice.deviceStatus = DeviceStatus.running.getValue();
						break;
						
					case OFFLINE:
						device.printDevice.printerStatus = PrinterStatus.offline.getValue();
						device.printDevice.deviceStatus = DeviceStatus.offline.getValue();
						break;
						
					// Toner-low only adds a console line. Printer and device status keep their
					// previous values.
					case TONERLOW:
						device.printDevice.console.displayLines.add("Toner fast leer....");
						break;
						
					case BUSY:
						device.printDevice.printerStatus = PrinterStatus.printing.getValue();
						device.printDevice.deviceStatus = DeviceStatus.running.getValue();
						device.printDevice.console.displayLines.add("Belegt....");
						break;
						
					case POWERSAFE:
						device.printDevice.printerStatus = PrinterStatus.idle.getValue();
						device.printDevice.deviceStatus = DeviceStatus.running.getValue();
						device.printDevice.console.displayLines.add("Ruhemodus....");
						break;
						
					default:
						
						// check for inside codes / papercodes
						if ((codeVal>=42000) && (codeVal<43000)) {
							
							device.printDevice.printerStatus = PrinterStatus.offline.getValue();
							device.printDevice.deviceStatus = DeviceStatus.warning.getValue();
							device.printDevice.errorStatus = PrinterErrorStatus.jammed.getValue();
							
							device.printDevice.console.displayLines.add("Papierstau....");
							
						} else if ((codeVal>=44000) && (codeVal<45000)) {
							
							device.printDevice.printerStatus = PrinterStatus.offline.getValue();
							device.printDevice.deviceStatus = DeviceStatus.warning.getValue();
							device.printDevice.errorStatus = PrinterErrorStatus.jammed.getValue();
							
							device.printDevice.console.displayLines.add("Papierstau....");
							
						} else if ((codeVal>=50000) && (codeVal<60000)) {
							
							device.printDevice.printerStatus = PrinterStatus.offline.getValue();
							device.printDevice.deviceStatus = DeviceStatus.down.getValue();
							device.printDevice.errorStatus = PrinterErrorStatus.serviceRequested.getValue();
							
							device.printDevice.console.displayLines.add("Hardwarefehler....");
							
						} else {
							
							device.printDevice.printerStatus = PrinterStatus.unknown.getValue();
							device.printDevice.deviceStatus = DeviceStatus.unknown.getValue();
							device.printDevice.errorStatus = PrinterErrorStatus.unknown.getValue();
						
						}
						
						break;
					
				}
				
			}
				
		} finally {
			
			// Release session if new session created
			if ((request != null) && (sessionFlag)) request.closeSession();
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
		}
		
		return successFlag;
		
	}
	

	private long getPointerValueBrother(String[] hexArray, String pointer) {

		long value = -99999L;

		int i = 0;

		// Entries are laid out as: pointer, separator, length, value bytes...
		while (i < hexArray.length) {

			// Walks a flat list of hex byte strings laid out as entries of pointer, separator,
			// length byte, then that many value bytes. A matching pointer returns its value bytes
			// joined and read as one hex number. For example "52 01 02 00 64" with pointer "52"
			// gives 0x0064 = 100. No matching pointer leaves the result at -99999.
			if (Integer.parseInt(hexArray[i], 16) == Integer.parseInt(pointer, 16)) {

				i += 2;
				String valueString = "";

				for (int p = (i + 1); p <= (i + Integer.parseInt(hexArray[i], 16)); p++) {

					valueString += hexArray[p];

				}
				// The joined value is parsed as an int before widening to long, so more than four
				// value bytes, or a value above 0x7FFFFFFF, throws NumberFormatException.
				value = Integer.parseInt(valueString, 16);
				return value;

			}

			// Skips a non-matching entry: two steps pass the pointer and separator, then the
			// length byte's value passes the data, and the last step moves off the length byte
			// itself. For example, a length of 3 advances i by 6 in all.
			i += 2;
			i += Integer.parseInt(hexArray[i], 16);
			i++;

		}

		return value;

	}


	private class refIndexes {

		String deviceIndex;
		String refIndex;
		String refOID;
		String refOID2;

	}


}
