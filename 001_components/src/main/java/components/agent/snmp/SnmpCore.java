/*
 * Reads and writes printer and network-device data over SNMP and stores the results in
 * NetworkDevice objects. Most public methods follow one pattern. They take the device write lock
 * and build a request with getNewRequest when none is passed, with sessionFlag marking that the
 * call owns the session and must close it. They then fill OID templates from a DeviceDefinition,
 * replacing "?" with the device's mainDeviceIndex and "*" with a row index, and run a GET or walk
 * through the shared SnmpAPI, looking each value up by the string addOID returned. Type detection
 * must run first because it sets deviceType, mainDeviceIndex, manufacturer and model, which choose
 * the definition that later reads use, and table reads such as toners, covers and trays must run
 * before their level or status reads, which only iterate rows already stored. Results are reported
 * mainly by setting or clearing bits in trackingWarningFlags, while timeouts, validation failures
 * and refused SET calls surface as exceptions.
 */
package components.agent.snmp;
import components.agent.device.NetworkDevice;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.enums.PrinterStatus;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.ConfigManager;
import components.base.exceptions.LoggedException;
import components.base.utils.StringUtils;
import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.snmp.MibException;
import components.snmp.MibTranslator;
import components.snmp.SnmpAPI;
import components.snmp.SnmpConfiguration;
import components.snmp.SnmpException;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import components.agent.device.enums.HostDeviceTypes;
import components.agent.manager.AgentManager;
import components.common.events.FleetEventTypes;
import components.snmp.SnmpPDU;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import components.agent.device.enums.CharSets;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Date;
import components.agent.device.enums.CounterUnitTypes;
import components.agent.device.enums.TechnologieTypes;
import components.agent.locale.ThreadLocalizer;
import java.io.UnsupportedEncodingException;
import static components.base.utils.StringUtils.isNullOrEmpty;
import components.agent.device.Toner;
import components.agent.device.definition.CustomTonerLevel;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.TonerColors;
import components.agent.device.enums.TonerTypes;
import components.agent.device.enums.TonerUnitTypes;
import java.util.Iterator;
import components.agent.device.Cover;
import components.agent.device.SupplyPart;
import components.agent.device.TonerLevel;
import components.agent.device.definition.TonerLevelTranslation;
import components.agent.device.InputTray;
import components.agent.device.OutputTray;
import components.agent.device.enums.CapacityUnitTypes;
import components.agent.device.enums.DeliveryOrientationTypes;
import components.agent.device.enums.MediaUnitTypes;
import components.agent.device.enums.StackingOrderTypes;
import components.agent.device.PrintCounter;
import components.agent.device.enums.CounterTypes;
import components.agent.device.TCounter;
import components.agent.device.TCounterRow;
import components.agent.device.definition.CounterIndex;
import components.agent.device.definition.TCountersDefinition;
import components.agent.device.DeviceAlert;
import components.agent.device.list.DeviceAlertList;
import components.agent.configuration.SnmpSetting;
import components.agent.device.enums.AlertGroups;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.device.enums.AlertTrainingLevels;
import components.agent.manager.NetworkManager;
import components.snmp.SnmpVersionEnum;
import java.net.InetAddress;
import components.agent.device.enums.PJLStatusCodes;
import components.agent.device.enums.PrinterErrorStatus;

/**
 * The shared object is kept in a static field and built by getInstance; getNewInstance builds
 * separate objects that are not stored there, although finalize on any of them clears that field.
 */
public class SnmpCore
{
	// Windows Device definitions
	private String objectIdWindows = ".1.3.6.1.4.1.311.1" ;
	// Linux Device definitions
	private String objectIdLinux = ".1.3.6.1.4.1.9999999" ;

	/**
	 * Set to false by initSnmpAPI and to true by finalize, so a caller holding a reference can see
	 * whether the SNMP API and MIB translator behind it have already been discarded.
	 */
	public boolean finalized = false;

	/**
	 * Created lazily by getInstance and set back to null by finalize, which makes the next
	 * getInstance call build and initialize a fresh object.
	 */
	private static SnmpCore instance ;

	/**
	 * Built in initSnmpAPI from the public MIB path plus every configured MIB file; besides
	 * backing snmpAPI, printer detection uses it to turn the printer host-type OID into numeric
	 * form for comparison.
	 */
	private MibTranslator mibTranslator;

	/**
	 * Runs every GET, walk and SET in this class; a single API object serves all devices and all
	 * requests created through the getNewRequest family.
	 */
	private SnmpAPI snmpAPI;

	/**
	 * Generic OIDs used where no device-specific definition is known yet: the reachability probes,
	 * type detection, interface discovery, getDeviceInformations, and the default MAC OID that
	 * getDeviceMacAddress compares with the device definition's MAC OID.
	 */
	private DeviceDefinition defaultDefinition;
	
	/**
	 * Fallback settings for getNewRequest and getNewWriteRequest when a device has no SNMP setting
	 * of its own or a null configuration is passed in.
	 */
	private SnmpConfiguration	defaultConfig;

	// Captures the last component of an OID (the index)
	private Pattern indexPattern = Pattern.compile("^.*\\.(.*$)");

	/**
	 * Only sets up the SNMP logger; snmpAPI, mibTranslator and defaultDefinition stay null until
	 * initSnmpAPI and loadDefaultDefinition run, which is why both factory methods call them
	 * straight after construction.
	 */
	private SnmpCore()
	{
		LogHandler.getHandler(LogManager.logger).initLogSnmp();
	}

	/**
	 * Returns whatever translator is current, which is null once finalize has run on this object.
	 */
	public synchronized MibTranslator getMibTranslator()
	{
		return mibTranslator;
	}

	/**
	 * Gets the single instance of SnmpCore.
	 *@return single instance of SnmpCore
	 * @throws Exception 
	 */
	public static SnmpCore getInstance() throws Exception
	{
		// If the instance wasn't already initialized, we'll create an MibTranslator and SnmpAPI
		if (instance == null)
		{
			// Only the three checked exception types named in the catch are reported through
			// AgentErrorHandler and wrapped in LoggedException; any other exception from
			// construction or initialization passes out unchanged.
			try
			{
				// initSnmpAPI builds the translator, the API and the default configuration;
				// loadDefaultDefinition then reads the generic OID set used by detection and
				// reachability checks.
				instance = new SnmpCore();
				instance.initSnmpAPI();
				instance.loadDefaultDefinition();
			}
			catch (IOException | MibException | XMLStreamException e)
			{
				AgentErrorHandler.handleException(e);
				throw new LoggedException(e);
			}
		}

		// After the first successful call every caller gets this same object until finalize clears
		// the static field.
		return instance;
	}

	/**
	 * Gets a new instance of SnmpCore initializes SnmpAPI and Translator.
	 *
	 * @return new instance of SnmpCore
	 */
	public static SnmpCore getNewInstance() throws Exception
	{
		try
		{
			// Unlike getInstance, the new object is not stored in the static field, so the caller
			// owns it and no other caller reuses it.
			SnmpCore snmpCore = new SnmpCore();
			snmpCore.initSnmpAPI();
			snmpCore.loadDefaultDefinition();
			return snmpCore;

		}
		catch (IOException | MibException | XMLStreamException e)
		{
			AgentErrorHandler.handleException(e);
			throw new LoggedException(e);
		}
	}

	/**
	 * Discards the SNMP API and translator and nulls both fields, so later calls on this object
	 * that reach them fail; it also clears the static singleton reference, whichever object is
	 * being finalized.
	 */
	@Override
	protected void finalize()
	{
		snmpAPI.discard();
		mibTranslator.discard();

		snmpAPI = null;
		mibTranslator = null;
		finalized = true;
		instance = null;
	}

	// Quick check if Device is reachable
	public boolean checkDeviceIsReachable(NetworkDevice device, SnmpRequest request, boolean log) throws Exception
	{
		// Set to true only when this call builds its own request; the finally block closes such
		// local sessions and leaves a caller's request open for further use.
		boolean sessionFlag = false;

		// The fine-level entry is written for every device, while devices with snmpDebug enabled
		// get the same line again at info level so it shows up in the normal log.
		LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
		}

		try
		{
			// The write lock is taken before any device field changes and is released in the
			// finally block on every path, including the rethrown interruption.
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			// If we are not using a request that was passed here, we generate a new one
			if (request == null)
			{
				// Without a passed request a session is opened here with the device's own SNMP
				// settings.
				request = getNewRequest(device);
				// Session was local, so we need to close it after execution
				sessionFlag = true;
			}

			// A passed-in request may still carry OIDs from an earlier call, so its list is
			// cleared before the single probe OID is added.
			request.resetOIDs();
			// Only the system description is requested and its value is ignored: any answer counts
			// as reachable, and any exception is handled below as unreachable, apart from a
			// rethrown interruption.
			request.addOID(defaultDefinition.oidDeviceSysDescription);
			this.snmpAPI.snmpGet(request);

			// Set the device Reachable property to true
			device.isReachable = true;
			// If the device was NotReachable, but now we got a response back we set the device.printDevice.deviceStatus to reachable
			if (device.isPrinter() && device.printDevice.deviceStatus == DeviceStatus.notReachable.getValue())
			{
				// Only the notReachable status is promoted to reachable; a printer that already
				// had another status keeps it until a status read replaces it.
				device.printDevice.deviceStatus = DeviceStatus.reachable.getValue();
			}
		}
		catch (Exception e)
		{
			// The SNMP layer delivers timeouts as the cause of a wrapper exception, so the cause
			// is inspected; timeouts are logged only when the caller asks, which lets
			// getNewValidatedRequest keep the first try of a version fallback quiet.
			if (e.getCause() instanceof TimeoutException)
			{
				if(log)
				{
					LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Device: %s/%s does not respond to Snmp Requests.", device.name, device.ipAddress));
				}

				// Device isn't reachable
				device.isReachable = false;

				// Set the device.printDevice.deviceStatus and device.printDevice.printerStatus to offline
				if (device.isPrinter())
				{
					// A printer that stops answering is marked both notReachable and offline, so
					// status views do not keep showing its last printer state.
					device.printDevice.deviceStatus = DeviceStatus.notReachable.getValue();
					device.printDevice.printerStatus = PrinterStatus.offline.getValue();
				}
			}
			else
			{
				// If it's an InterruptedException, pass through to the caller.
				if (e instanceof InterruptedException)
				{
					// The exception itself is tested for interruption and rethrown, so a cancelled
					// thread stops here rather than marking the device offline.
					throw e;
				}

				// Failures other than timeouts and interruption are logged whatever the log flag
				// says, and the device is then marked unreachable like a timeout.
				LogHandler.getHandler(LogManager.logger).logSnmp.warning(e.getMessage());

				// Device isn't reachable
				device.isReachable = false;

				// Set the device.printDevice.deviceStatus and device.printDevice.printerStatus to offline
				if (device.isPrinter())
				{
					device.printDevice.deviceStatus = DeviceStatus.notReachable.getValue();
					device.printDevice.printerStatus = PrinterStatus.offline.getValue();
				}
			}
		}
		finally
		{
			// Only a session this call opened is closed; a caller's session stays usable.
			if (request != null && sessionFlag)
			{
				request.closeSession();
			}
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}

		// The field just set is returned, so the result and device.isReachable agree.
		return device.isReachable;
	}

	public boolean checkIpIsReachable(String ipAddress, SnmpRequest request, boolean log) throws Exception
	{
		// There is no device object here, so no lock is taken and no status fields are touched;
		// the outcome lives only in this local flag.
		boolean sessionFlag = false;
		boolean isReachable = false;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for IP: ").append(ipAddress).toString());

		try
		{
			// If we are not using a request that was passed here, we generate a new one
			if (request == null)
			{
				request = getNewRequest(ipAddress);
				// Session was local, so we need to close it after execution
				sessionFlag = true;
			}

			request.resetOIDs();
			request.addOID(defaultDefinition.oidDeviceSysDescription);
			this.snmpAPI.snmpGet(request);
			// Reached only when the GET returned without throwing; the value itself is not
			// examined.
			isReachable = true;
		}
		catch (Exception e)
		{
			// Unlike the device variant, a failure other than a timeout is not logged here; it
			// just yields false.
			if (e.getCause() instanceof TimeoutException)
			{
				if(log)
				{
					LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("IP: %s does not respond to Snmp Requests.", ipAddress));
				}

				// Device isn't reachable
				isReachable = false;
			}
			else
			{
				// If it's an InterruptedException, pass through to the caller.
				if (e instanceof InterruptedException)
				{
					// Interruption of the calling thread is passed on instead of being reported as
					// an unreachable address.
					throw e;
				}

				// Device isn't reachable
				isReachable = false;
			}
		}
		finally
		{
			if (request != null && sessionFlag)
			{
				request.closeSession();
			}
		}
		// A local session opened above has already been closed by the finally block at this point.
		return isReachable;
	}

	// Quick check if Device is reachable
	public boolean checkWalkIsReachable(NetworkDevice device, SnmpRequest request, boolean log) throws Exception
	{
		// Performs the same single GET of the system description as checkDeviceIsReachable but
		// writes nothing to the device, so callers can probe without changing isReachable or the
		// printer status fields.
		boolean sessionFlag = false;
		boolean reachable;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
		}

		try
		{
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			// If we are not using a request that was passed here, we generate a new one
			if (request == null)
			{
				request = getNewRequest(device);
				// Session was local, so we need to close it after execution
				sessionFlag = true;
			}

			request.resetOIDs();
			request.addOID(defaultDefinition.oidDeviceSysDescription);
			this.snmpAPI.snmpGet(request);

			// Reached only when the GET returned; any answer counts.
			reachable = true;
		}
		catch (Exception e)
		{
			if (e.getCause() instanceof TimeoutException)
			{
				if(log)
				{
					LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Device: %s/%s does not respond to Snmp Requests.", device.name, device.ipAddress));
				}

				// Device isn't reachable
				reachable = false;
			}
			else
			{
				// If it's an InterruptedException, pass through to the caller.
				if (e.getCause() instanceof InterruptedException)
				{
					// Here the cause, not the exception itself, is tested for interruption, so an
					// InterruptedException thrown directly ends in the false branch below.
					throw e;
				}

				// Device isn't reachable
				reachable = false;
			}
		}
		finally
		{
			if (request != null && sessionFlag)
			{
				request.closeSession();
			}
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}

		// The local result is returned; device fields are left exactly as they were before the
		// call.
		return reachable;
	}

	/**
	 * Gets the device type and index.
	 *
	 * @param device  device
	 * @param request request
	 * @throws SnmpException
	 * @throws UnknownHostException
	 * @throws Exception
	 */
	public void getDeviceTypeAndIndex(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
	{
		// Tracks whether this call owns the request; the nested detection calls receive the same
		// request, so they share one session and do not close it.
		boolean sessionFlag = false;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());

		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
		}

		try
		{
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			// If we are not using a request that was passed here, we generate a new one
			if (request == null)
			{
				request = getNewRequest(device);
				// Session was local, so we need to close it after execution
				sessionFlag = true;
			}

			request.resetOIDs();
			// All three probes go out in one GET; each addOID return value is the key the result
			// map uses, so lookups must use these variables rather than the definition strings.
			String oid0 = request.addOID(defaultDefinition.oidDeviceObjectId);
			String oid1 = request.addOID(defaultDefinition.oidDeviceSysDescription);
			String oid2 = request.addOID(defaultDefinition.oidDeviceHostname);

			SnmpResult result = this.snmpAPI.snmpGet(request);

			// Any answer to the system description first marks the device as a generic SNMP
			// device; the object-id check below may then narrow it to one of the two PC types.
			if (result.getResultList().containsKey(oid1))
			{
				device.sysDescription = result.getResultList().get(oid1).getValue();
				device.deviceType = DeviceTypes.OtherSNMPEnabled.getValue();
			}

			if (result.getResultList().containsKey(oid2))
			{
				// The name reported over SNMP takes precedence over the locally known host name.
				device.name = result.getResultList().get(oid2).getValue();
			}

			// Fallback name when SNMP gave none: the IP when the host name is just the IP, else
			// the first DNS label, so "prn01.office.local" becomes "prn01"; only a host name made
			// of dots alone splits into nothing and is then used whole.
			if (StringUtils.isNullOrEmpty(device.name) && !StringUtils.isNullOrEmpty(device.hostName))
			{
				if (device.hostName.equals(device.ipAddress))
				{
					device.name = device.ipAddress;
				}
				else
				{
					String[] host = device.hostName.split("\\.");
					if (host.length > 0)
					{
						device.name = host[0];
					}
					else
					{
						device.name = device.hostName;
					}
				}
			}

			// The object id is matched by substring against the two class-level prefixes; a match
			// overrides the generic type set above, and a device whose description did not answer
			// can still be typed here.
			if (result.getResultList().containsKey(oid0) && result.getResultList().get(oid0).getValue() != null)
			{
				if (result.getResultList().get(oid0).getValue().contains(objectIdWindows))
				{
					device.deviceType = DeviceTypes.WindowsPC.getValue();
				}
				else if (result.getResultList().get(oid0).getValue().contains(objectIdLinux))
				{
					device.deviceType = DeviceTypes.LinuxPC.getValue();
				}
			}

			// If the device is a Network Device, continue with the network device detection
			if (device.deviceType == DeviceTypes.OtherSNMPEnabled.getValue())
			{
				// The nested call takes the device write lock again while this method still holds
				// it, and reuses this request.
				getNetworkDeviceTypeAndIndex(device, request);
			}
			else if (ConfigManager.currentConfig.getSnmpConfig().isEnableKyoLocalAgent()
					// Check if the device is supported KyoLocalAgent enabled devices
					&& (device.deviceType == DeviceTypes.WindowsPC.getValue()
					|| device.deviceType == DeviceTypes.LinuxPC.getValue()))
			{
				// Test the KyoLocalAgent, for Windows and Linux PCs
				getLocalDeviceTypeAndIndex(device, request);
			}
		}
		finally
		{
			if (request != null && sessionFlag)
			{
				request.closeSession();
			}

			// Runs even when detection throws, so the lock taken at the top of the method is given
			// back on every path.
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}
	}

	/**
	 * Detects a KyoLocalAgent on the device and reads its device information.
	 *
	 * @param device  device
	 * @param request request
	 * @throws SnmpException
	 * @throws UnknownHostException
	 * @throws Exception
	 */
	public void getLocalDeviceTypeAndIndex(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
	{
		String oid1;
		String oid2;
		String oid4;
		String oid5;
		String oid6;
		String oid7;
		boolean sessionFlag = false;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());

		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
		}

		try
		{
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			// If we are not using a request that was passed here, we generate a new one
			if (request == null)
			{
				request = getNewRequest(device);
				// Session was local, so we need to close it after execution
				sessionFlag = true;
			}

			request.resetOIDs();
			// Two generic probes in one GET: the agent's identity string and the number of devices
			// the agent reports.
			oid1 = request.addOID(defaultDefinition.oidKyoLocalAgent);
			oid2 = request.addOID(defaultDefinition.oidKyoLocalAgentDevices);

			SnmpResult result = this.snmpAPI.snmpGet(request);

			if (result.getResultList().containsKey(oid1) && result.getResultList().get(oid1).getValue() != null)
			{
				// The identity is matched case-insensitively by substring, so surrounding text or
				// a version suffix in the value does not prevent detection.
				if (result.getResultList().get(oid1).getValue().toLowerCase().contains("kyolocalagent"))
				{
					// We know this is a KyoLocalAgent Device.
					// If the agent reports "0" devices, no device info is read.
					if (result.getResultList().containsKey(oid2) && result.getResultList().get(oid2).getValue().equals("0"))
					{
						// An agent reporting exactly "0" devices leaves the device typed as a PC;
						// this return still runs the finally block, closing a local session and
						// releasing the lock.
						return;
					}

					// Otherwise we get info from the agent
					device.deviceType = DeviceTypes.KyoLocalAgent.getValue();
					// initPrintDevice runs before the serial, console and other printDevice fields
					// below are written.
					device.initPrintDevice();

					// The definition is fetched by a fixed manufacturer and model key rather than
					// the parsed model, so every local-agent device uses the same OID set.
					DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition("KYOCERA", "KYOLOCALAGENT_165", device);

					// The main index is fixed to 1, so every "?" in the templates below becomes 1;
					// the device count read above is not used to choose another index.
					device.mainDeviceIndex = 1;

					request.resetOIDs();
					oid1 = request.addOID(defaultDefinition.oidKyoLocalAgentVersion);
					oid4 = request.addOID(deviceDefinition.oidDeviceDescription.replace("?", String.valueOf(device.mainDeviceIndex)));
					oid5 = request.addOID(deviceDefinition.oidDeviceSysDescription.replace("?", String.valueOf(device.mainDeviceIndex)));
					oid6 = request.addOID(deviceDefinition.oidPrtDeviceSerialNo.replace("?", String.valueOf(device.mainDeviceIndex)));
					oid7 = request.addOID(deviceDefinition.oidDeviceHostname.replace("?", String.valueOf(device.mainDeviceIndex)));

					// One GET reads agent version, device description, system description, serial
					// number and host name together.
					result = this.snmpAPI.snmpGet(request);

					if (result.getResultList().containsKey(oid4))
					{
						device.deviceDescription = result.getResultList().get(oid4).getValue();
					}

					if (result.getResultList().containsKey(oid5))
					{
						device.sysDescription = result.getResultList().get(oid5).getValue();
					}

					// A non-empty serial is cleaned with the definition's pattern and clears the
					// SerialNo warning; an empty value or a missing answer sets it.
					if (result.getResultList().containsKey(oid6))
					{
						device.printDevice.serialNo = result.getResultList().get(oid6).getValue();

						if (!StringUtils.isNullOrEmpty(device.printDevice.serialNo))
						{
							device.printDevice.serialNo = cleanSerialNp(device.printDevice.serialNo, deviceDefinition.serialNoPattern);
							device.trackingWarningFlags &= ~TrackingWarningFlags.SerialNo.getValue();
						}
						else
						{
							device.trackingWarningFlags |= TrackingWarningFlags.SerialNo.getValue();
						}
					}
					else
					{
						device.trackingWarningFlags |= TrackingWarningFlags.SerialNo.getValue();
					}

					if (result.getResultList().containsKey(oid7))
					{
						device.macAddress = device.ipAddress + "_" + result.getResultList().get(oid7).getValue();
					}
					else
					{
						device.macAddress = device.ipAddress;
					}

					// The manufacturer is parsed before the model because parseModel removes the
					// manufacturer name from the model text; the model comes from the device
					// description, or from the system description when that is empty.
					parseManufacturer(device);
					if (!parseModel(device, device.deviceDescription))
					{
						parseModel(device, device.sysDescription);
					}


					// The system description is overwritten only after parsing has used it, with a
					// fixed agent label followed by the reported agent version when that answered.
					device.sysDescription = "KyoLocalAgent";

					if (result.getResultList().containsKey(oid1))
					{
						device.sysDescription += " " + result.getResultList().get(oid1).getValue();
					}

					// Console dimensions of the agent's print device
					device.printDevice.console.numberOfDisplayLines = 4;
					// The console size is set to fixed values here instead of being read;
					// getDeviceConsole replaces them only if its display OIDs answer.
					device.printDevice.console.numberOfDisplayChars = 80;
					device.printDevice.console.updateTimestamp();
				}
			}
		}
		finally
		{
			if (request != null && sessionFlag)
			{
				request.closeSession();
			}
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}
	}

	
	/**
	 * One candidate row during printer detection: deviceIndex is the index being tested, refIndex
	 * the index it refers to, refOID first holds the index-lookup key and is later reused for the
	 * type key, and refOID2 is filled only when refIndex differs.
	 */
	private class refIndexes {
		String deviceIndex;
		String refIndex;
		String refOID;
		String refOID2;
	}
	
	
	/**
	 * This method tries to identify the type of the device(Printer or other) 
	 * @param device  {@link NetworkDevice} - Object to be used for SNMP request
	 * @param request {@link SnmpRequest} - Object to be used for SNMP request
	 * @throws SnmpException 
	 * @throws UnknownHostException
	 * @throws Exception
	 */
	public void getNetworkDeviceTypeAndIndex(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
	{
		//Bookkeeping and logging
		boolean sessionFlag = false;
		// Logged at fine level always, and at info level as well for devices with snmpDebug set.
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		if(device.snmpDebug)
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		try
		{
			// The lock covers the whole detection, including the sanity checks, which write type,
			// index and print-device fields.
			device.getWriteLock( LogHandler.getHandler(LogManager.logger).logSnmp );
			
			//Create SnmpRequest if not supplied from outside
			if(null == request)
			{
				// A session opened here is closed in the finally block after detection ends,
				// whichever return path is taken.
				request = getNewRequest(device);				
				sessionFlag = true;
			}
			
			//No type identification for Device forced to printer
			if(device.forcePrinter )
			{
				// A forced device skips every type check: it is typed as a network printer at
				// index 1, and only its description is read so that manufacturer and model can be
				// parsed.
				LogHandler.getHandler(LogManager.logger).logSnmp.info(device.ipAddress + " - Forced as Printer. No Type validation used.");
				request.resetOIDs();

				device.deviceType  = DeviceTypes.NetworkPrinter.getValue() ;
				device.mainDeviceIndex = 1;

				// The description at index 1 feeds parseModel below; the system description from
				// getDeviceTypeAndIndex serves as its second try.
				String oidDeviceDescr = request.addOID( defaultDefinition.oidDeviceDescription.replace("?", String.valueOf(device.mainDeviceIndex)) );
				SnmpResult snmpResult = snmpAPI.snmpGet(request);
				if(snmpResult.getResultList().containsKey(oidDeviceDescr))
				{
					//Hold device description
					device.deviceDescription = snmpResult.getResultList().get(oidDeviceDescr).getValue();						
				}
				
				//Clear Warning Flag
				device.trackingWarningFlags &= ~TrackingWarningFlags.NotScanned.getValue();	
				// Print-device structures are created before parsing, as in the other detection
				// paths.
				device.initPrintDevice();
				parseManufacturer(device);
				
				if(!parseModel(device, device.deviceDescription) )
				{
					//If no model was found do a second try with sysDescription
					parseModel(device, device.sysDescription);
				}

				// The flag is consumed here, so the next detection run on this device goes through
				// the normal checks again.
				device.forcePrinter = false;
				return;
			}
			
			request.resetOIDs();
			// A walk of the reference-index column lists the indexes the device reports; each
			// non-empty value becomes a candidate.
			request.addOID( defaultDefinition.oidDeviceRefIndex );			
			SnmpResult snmpResult = snmpAPI.snmpWalk(request);
			
			List<refIndexes> ref = new ArrayList<refIndexes>();
			if (snmpResult.getResultList().size() > 0)
			{
				//Collect all reported indexes
				//This data is used later to query them specificly 
				for ( SnmpPDU pdu : (Collection<SnmpPDU>) (Collection) snmpResult.getResultList().values())
				{
					// Empty values are skipped, so a walk answering only with empty strings leaves
					// the list empty and the fallback type query below has nothing to ask.
					if( !StringUtils.isNullOrEmpty( pdu.getValue() ) )	
					{
						refIndexes newIndex = new refIndexes();		

						// Values "0" and "-1" are mapped to index 1, so a walk returning "0" and
						// "3" yields candidates 1 and 3; "0" and "-1" in the same walk both become
						// 1, and index 1 is then probed twice.
						if( pdu.getValue().trim().equals("0") )	
							newIndex.deviceIndex = "1";	
						else if ( pdu.getValue().trim().equals("-1") )	
							newIndex.deviceIndex = "1";	
						else
							newIndex.deviceIndex = String.valueOf(pdu.getValue());
						
						ref.add(newIndex);
					}
				}				
			}			
			//No indexes reported, assume indexes 1 to 7
			else
			{
				// With no walk results, indexes 1 to 7 are tried; the bound 8 is exclusive.
				for (int i = 1; i < 8; i++) 
				{
					refIndexes newIndex = new refIndexes();		
					newIndex.deviceIndex = String.valueOf(i);
					ref.add(newIndex);						
				}
			}

			//Now that we know all indexes we need the refIndex for each of them
			//If none is reported the refIndex equals the deviceIndex
			request.resetOIDs();
			// One GET asks for the index entry of every candidate at once.
			for(refIndexes item : ref)
			{
				item.refOID = request.addOID( defaultDefinition.oidDeviceIndex.replace("?", item.deviceIndex) );			
			}
			snmpResult = snmpAPI.snmpGet(request);		
			// A candidate without an answer refers to itself, so refIndex always holds a value
			// before the type lookup below.
			for(refIndexes item : ref)
			{
				if( snmpResult.getResultList().containsKey(item.refOID) == true)
				{
					//Index available 
					item.refIndex = snmpResult.getResultList().get(item.refOID).getValue();
				}
				else
				{
					//Index equals deviceIndex
					item.refIndex = item.deviceIndex;
				}
			}

			//Now get the DeviceType for each index
			//and also for its refIndex if that differs from the index
			
			request.resetOIDs();
			// The type column is requested for each candidate and, when it differs, for its
			// referenced index too, all in a single GET; refOID is overwritten here with the type
			// key.
			for(refIndexes item : ref)
			{
				item.refOID = request.addOID( defaultDefinition.oidDeviceType.replace("?", item.deviceIndex) );							
				if( !StringUtils.isNullOrEmpty(item.refIndex) && !item.refIndex.equals(item.deviceIndex))
				{
					//Create another OID here to query on the second index
					item.refOID2 = request.addOID( defaultDefinition.oidDeviceType.replace("?", item.refIndex) );							
				}
			}
			snmpResult = snmpAPI.snmpGet(request);	

			if (snmpResult.getResultList().size() > 0)
			{
				// Candidates are checked in list order, and the first one that passes the printer
				// sanity check ends the method.
				for( refIndexes item : ref)
				{
					if( snmpResult.getResultList().containsKey(item.refOID))
					{
						// The type value is compared with the numeric form of the printer
						// host-type OID from the MIB translator and with one fixed alternate
						// string; a match is only a hint until sanityCheckPrinter confirms it.
						SnmpPDU pdu = snmpResult.getResultList().get(item.refOID);
						LogHandler.getHandler(LogManager.logger).logSnmp.fine(device.ipAddress + " - found DeviceType for Index: " + shortenTextOid(pdu.getOidName()) + " is: " + getCleanTagString(pdu));

						//Printer found [Check if value equals one of the OIDs that identify a Printer]
						if (pdu.getValue().equals( mibTranslator.translateToNumbers(HostDeviceTypes.Printer.getOID())) || pdu.getValue().equals(".0.1.3.6.1.2.1.25.3.1"))
						{
							//Printer found and validated 
							if(sanityCheckPrinter(device, request, Integer.parseInt(item.deviceIndex) ))
							{
								return;
							}							
						}
						else
						{
							LogHandler.getHandler(LogManager.logger).logSnmp.info(device.ipAddress + " - not identifies as Printer. DeviceType for Index: " + shortenTextOid(pdu.getOidName()) + " is: " + getCleanTagString(pdu));
						}
					}
					if( snmpResult.getResultList().containsKey(item.refOID2))
					{
						// The referenced index is checked the same way; sanityCheckPrinter is
						// still called with item.deviceIndex, so a confirmed printer is recorded
						// at the candidate's own index.
						SnmpPDU pdu = snmpResult.getResultList().get(item.refOID2);
						LogHandler.getHandler(LogManager.logger).logSnmp.fine(device.ipAddress + " - found DeviceType for Index: " + shortenTextOid(pdu.getOidName()) + " is: " + getCleanTagString(pdu));

						//Printer found 
						if (pdu.getValue().equals(mibTranslator.translateToNumbers(HostDeviceTypes.Printer.getOID())) || pdu.getValue().equals(".0.1.3.6.1.2.1.25.3.1"))
						{
							//Printer found on the refIndex 
							if(sanityCheckPrinter(device, request, Integer.parseInt(item.deviceIndex) ))
							{
								return;
							}		
						}
						else
						{
							LogHandler.getHandler(LogManager.logger).logSnmp.info(device.ipAddress + " - not identifies as Printer. DeviceType for Index: " + shortenTextOid(pdu.getOidName()) + " is: " + getCleanTagString(pdu));
						}
					}
				}
			}

			//Reaching this code block, now means, that no suitable device types are found
			//In this case we need to try the fallback way					
			LogHandler.getHandler(LogManager.logger).logSnmp.info(device.ipAddress + " - has no DeviceType Flags. Using alternative fallback method.");

			// Fallback when no type value led to a confirmed printer: a second,
			// definition-supplied type OID is requested for every candidate.
			request.resetOIDs();
			for(refIndexes item : ref)
			{				
				request.addOID( defaultDefinition.oidDeviceTypeFallback.replace("?", item.deviceIndex) );					
			}			
			snmpResult = snmpAPI.snmpGet(request);
			// The for-each evaluates the result collection once, so reassigning snmpResult inside
			// the loop does not change which PDUs are visited.
			for(SnmpPDU pdu : (Collection<SnmpPDU>) (Collection) snmpResult.getResultList().values() )
			{
				//Take the index from the last part of the OID
				Matcher m = indexPattern.matcher(pdu.getOidNumber());
				// The greedy pattern captures everything after the last dot, so an OID ending in
				// ".5" gives index 5; find must run before group can be read.
				m.find();
				Integer deviceIndex = Integer.parseInt( m.group(1));

				request.resetOIDs();
				// The same three probes as sanityCheckPrinter; the description is stored even when
				// the device is not accepted at this index.
				String oidDeviceDescr = request.addOID( defaultDefinition.oidDeviceDescription.replace("?", String.valueOf(deviceIndex)) );			
				String oidDevicePrinterId = request.addOID( defaultDefinition.oidDeviceTypeSanity.replace("?", String.valueOf(deviceIndex)) );			
				String oidDevicePrinterId1 = request.addOID( defaultDefinition.oidDeviceTypeSanity2.replace("?", String.valueOf(deviceIndex)) );			
				snmpResult = snmpAPI.snmpGet(request);

				if(snmpResult.getResultList().containsKey(oidDeviceDescr))
				{
					//Hold device description
					device.deviceDescription = snmpResult.getResultList().get(oidDeviceDescr).getValue();
				}
				// The presence of either sanity OID is enough; their values are not examined.
				if(snmpResult.getResultList().containsKey(oidDevicePrinterId) || snmpResult.getResultList().containsKey(oidDevicePrinterId1) )
				{
					//Devices also reports Printer OID, this make device trackable as Printer
					device.deviceType  = DeviceTypes.NetworkPrinter.getValue() ;
					device.mainDeviceIndex = deviceIndex;

					//Clear Warning Flag
					device.trackingWarningFlags &= ~TrackingWarningFlags.NotScanned.getValue();	
					device.initPrintDevice();
					parseManufacturer(device);

					if(!parseModel(device, device.deviceDescription) )
					{
						//If no model was found do a second try with sysDescription
						parseModel(device, device.sysDescription);
					}
					
					// The first index with a sanity answer wins; if none answers, the device keeps
					// the generic type set by the caller and the warning flags stay as they were.
					return;
				}				
			}
		}
		finally
		{
			if (null != request && sessionFlag)
				request.closeSession();

			device.releaseWriteLock( LogHandler.getHandler(LogManager.logger).logSnmp );
		}
	}

	/**
	 * This method executes a sanity check on the provided device and index, on whether it is a printer
	 * @param device  {@link NetworkDevice} - Object to be used for SNMP request
	 * @param request {@link SnmpRequest} - Object to be used for SNMP request
	 * @param index the index where a Printer is suspected
	 * @return true if the device was validated as printer
	 * @throws SnmpException 
	 * @throws UnknownHostException
	 * @throws Exception
	 */
	private boolean sanityCheckPrinter(NetworkDevice device, SnmpRequest request, int index) throws SnmpException, UnknownHostException, Exception
	{
		// This shares the caller's request, so clearing the OID list discards the caller's type
		// OIDs, which the caller has already read by this point.
		request.resetOIDs();
		boolean isValid = false;
		// The same index is substituted into all three templates, so the answers describe one
		// device row.
		String oidDeviceDescr = request.addOID( defaultDefinition.oidDeviceDescription.replace("?", String.valueOf(index)) );			
		String oidDevicePrinterId = request.addOID( defaultDefinition.oidDeviceTypeSanity.replace("?", String.valueOf(index)) );			
		String oidDevicePrinterId1 = request.addOID( defaultDefinition.oidDeviceTypeSanity2.replace("?", String.valueOf(index)) );			
		SnmpResult snmpResult = snmpAPI.snmpGet(request);

		if(snmpResult.getResultList().containsKey(oidDeviceDescr))
		{
			//Hold device description
			device.deviceDescription = snmpResult.getResultList().get(oidDeviceDescr).getValue();
		}
		// Only the presence of either printer-specific OID is tested; their values are never read.
		if(snmpResult.getResultList().containsKey(oidDevicePrinterId) || snmpResult.getResultList().containsKey(oidDevicePrinterId1) )
		{
			//Valid Device found

			//Devices reports Printer OID, this make device trackable as Printer
			device.deviceType  = DeviceTypes.NetworkPrinter.getValue() ;
			// The index stored here is what every later read substitutes for "?".
			device.mainDeviceIndex = index;


			//Clear Warning Flag
			device.trackingWarningFlags &= ~TrackingWarningFlags.NotScanned.getValue();	
			device.initPrintDevice();
			parseManufacturer(device);

			if(!parseModel(device, device.deviceDescription) )
			{
				//If no model was found do a second try with sysDescription
				parseModel(device, device.sysDescription);
			}									
			// True tells the detection loop to stop scanning further candidates.
			isValid = true;
		}				
		return isValid;
	}

	/**
	 * This method tries to validate that the stored MAC address and serial no match the ones got via OID
	 * @param device  {@link NetworkDevice} - Object to be used for SNMP request
	 * @param request {@link SnmpRequest} - Object to be used for SNMP request
	 * @throws SnmpException if validation failed or was not possible
	 * @throws UnknownHostException
	 * @throws Exception
	 * @return {@link Boolean} true if validation was successful
	 */
	public boolean validateDevice(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
	{
		/*
		 * Return true if device is valid
		 * NOTE: actually throws an exception if not valid
		 */
		boolean sessionFlag = false;
		// No write lock is taken in this method itself; the helpers it calls for the MAC and
		// serial handle their own locking.
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		if(device.snmpDebug)
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		try
		{
			
			//Create SnmpRequest if not supplied from outside
			if(null == request)
			{
				request = getNewRequest(device);				
				sessionFlag = true;
			}
			
			// Local-agent devices are compared by the IP-plus-host-name identifier; other devices
			// by the formatted hardware address.
			String responseMac = "";
			if(device.deviceType == DeviceTypes.KyoLocalAgent.getValue())
				responseMac = getKyoLocalAgentMacAddress(device, request);
			else
				responseMac = getDeviceMacAddress(device, request);		
	
			boolean macMatches = false;
			boolean serialMatches = false;
			// An empty answer aborts validation with an exception, so a device that cannot report
			// a MAC does not pass validation.
			if(StringUtils.isNullOrEmpty(responseMac) )
			{
				throw new SnmpException("Mac validation not possible for device: " + device.ipAddress + ". Device updating will be suspended.", new MacValidateException(false, true, device.macAddress, responseMac));
			}
	
			// The comparison is exact and case-sensitive; stored and received values come from the
			// same formatting code.
			if( responseMac.equals(device.macAddress) )
			{
				//MAC address match expectation
				macMatches = true;					
			}
			//If we have a null value this could mean, that the MAC was never been retrieved					
			else if (StringUtils.isNullOrEmpty(device.macAddress) )	
			{
				//Copy new MAC address to device
				device.macAddress = responseMac;
				// An empty stored MAC is treated as never retrieved: the received one is adopted
				// and counts as a match.
				macMatches = true;					
			}
	
			//Validating Serial No
			String responseSerial = getDeviceSerialNo(device, request);
			//If no serial is received the serial is accepted as validated
			if(StringUtils.isNullOrEmpty(responseSerial) )
			{
				// An empty received serial is accepted, so a device without a readable serial
				// validates on its MAC alone.
				serialMatches = true;	
			}
			else if ( !StringUtils.isNullOrEmpty(device.printDevice.serialNo) )
			{
				// Leading and trailing spaces are ignored on both sides of the comparison.
				if(responseSerial.trim().equals(device.printDevice.serialNo.trim()) )
				{
					//Serial no match expectation
					serialMatches = true;					
				}
				else if(device.manufacturer.trim().equalsIgnoreCase("LEXMARK") && device.printDevice.serialNo.trim().contains(responseSerial.trim()) )
				{
					//For Lexmark devices the stored serial no may contain the received one
					//The received one is taken over here
					device.printDevice.serialNo = responseSerial;
					// For the one manufacturer named in the check, a stored serial that contains
					// the received one also counts, and the shorter received value replaces it;
					// stored "XYZ123456" and received "123456" leave "123456" stored.
					serialMatches = true;					
					
				}
			}
			//If we have a null value this could mean, that the serial was never been retrieved					
			else if (macMatches)	
			{
				// A missing stored serial is filled from the device only when the MAC matched, so
				// a serial is adopted only from a device whose MAC was confirmed.
				device.printDevice.serialNo  = responseSerial;
				serialMatches = true;					
			}
	
			// Any mismatch raises a device-validation event, sets the DeviceValidate warning and
			// throws; a MAC mismatch is reported in preference to a serial mismatch.
			if(!macMatches || !serialMatches)
			{
				// The eventState bit lets the event fire once; the bit is cleared only by a later
				// successful validation, after which a new mismatch fires again.
				if((device.eventState & FleetEventTypes.deviceValidation.getFlag()) != FleetEventTypes.deviceValidation.getFlag()) 
				{
					try
					{
						AgentManager.getInstance().getEventHandler(ConfigManager.currentConfig.getAgentId()).addDeviceValidation(device, device.macAddress, responseMac, device.printDevice.serialNo, responseSerial);
						device.eventState |= FleetEventTypes.deviceValidation.getFlag();
					}
					
					catch(Exception ex)
					{
						// A failing event handler is reported but does not stop the warning flag
						// and exception that follow.
						AgentErrorHandler.handleException(ex, device);
					}
				}
				//Set warning flag for device validation
				device.trackingWarningFlags |= TrackingWarningFlags.DeviceValidate.getValue();	
				
				if(!macMatches)
					throw new SnmpException("Mac validation failed for device: " + device.ipAddress + ". Mac expected: " + device.macAddress + " Mac received: " + responseMac, new MacValidateException(true, false, device.macAddress, responseMac));
				else
					throw new SnmpException("Serial validation failed for device: " + device.ipAddress + ". Serial expected: " + device.printDevice.serialNo + " Serial received: " +  responseSerial, new MacValidateException(true, false, device.printDevice.serialNo, responseSerial));
			}	
			else
			{
				//Restore Device Flags if Device Validation succeeded
				//Network and Connection Warnings are not cleared here
				device.trackingWarningFlags &= ~TrackingWarningFlags.DeviceValidate.getValue();	
				// Success clears both the warning and the event bit; network and connection
				// warnings are left as they were.
				device.eventState &= ~FleetEventTypes.deviceValidation.getFlag();
			}
		}
		finally
		{
			if (null != request && sessionFlag)
				request.closeSession();
		}
		
		// Failures surface as SnmpException, so a returned value is true.
		return true;
	}	
	
	/**
	 * This method tries to fetch the interface index for specified device
	 * @param device  {@link NetworkDevice} - Object to be used for SNMP request
	 * @param request {@link SnmpRequest} - Object to be used for SNMP request
	 * @return {@link Integer} the interface index
	 * @throws SnmpException 
	 * @throws UnknownHostException
	 * @throws Exception
	 */
	public int getDeviceNetInterfaceIndex(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
	{
		boolean sessionFlag = false;
		// Zero means no qualifying interface; the loop below numbers interfaces from 1.
		int interfaceIndex = 0;
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		if(device.snmpDebug)
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		try
		{
			//Create SnmpRequest if not supplied from outside
			if(null == request)
			{
				request = getNewRequest(device);				
				sessionFlag = true;
			}

			// The NetInterface warning is set first and cleared only when a qualifying interface
			// is found, so any path that finds none leaves it set.
			device.trackingWarningFlags |= TrackingWarningFlags.NetInterface.getValue();	

			request.resetOIDs();
			String oidNoOfInterfaces = request.addOID( defaultDefinition.oidDeviceNumberOfInterfaces);
			SnmpResult snmpResult = snmpAPI.snmpGet(request);
			if(snmpResult.getResultList().containsKey(oidNoOfInterfaces))
			{
				// The interface count drives one GET per interface, so a device reporting 50
				// interfaces costs 50 round trips; the fast variant below needs one.
				int  noOfInteraces = snmpResult.getResultList().get(oidNoOfInterfaces).getValueAsInt();
				for(int i=1; i<=noOfInteraces; i++)
				{
					request.resetOIDs();
					String oidInterfaceType   = request.addOID( defaultDefinition.oidDeviceInterfaceType.replace("?", String.valueOf(i)) );
					String oidInterfaceOpstate  = request.addOID( defaultDefinition.oidDeviceInterfaceOpState.replace("?", String.valueOf(i)) );
					String oidInterfaceAdmstate = request.addOID( defaultDefinition.oidDeviceInterfaceAdminState.replace("?", String.valueOf(i)) );
					snmpResult = snmpAPI.snmpGet(request);
					// All three columns must answer for an interface to be considered at all.
					if(snmpResult.getResultList().containsKey(oidInterfaceType)
							&& snmpResult.getResultList().containsKey(oidInterfaceOpstate)	
							&& snmpResult.getResultList().containsKey(oidInterfaceAdmstate))
					{
						//First check if interface is up (1), Admin or Operational.
						//Either of the two is accepted.
						if (snmpResult.getResultList().get(oidInterfaceOpstate).getValueAsInt() == 1 ||  
								snmpResult.getResultList().get(oidInterfaceAdmstate).getValueAsInt() == 1)
						{
							//Now check if interface type is 6 or 7
							if(snmpResult.getResultList().get(oidInterfaceType).getValueAsInt() == 6
									|| snmpResult.getResultList().get(oidInterfaceType).getValueAsInt() == 7)
							{
								// The loop does not stop at a match, so the last qualifying
								// interface wins: if interfaces 2 and 5 both qualify, the result
								// is 5.
								interfaceIndex = i;

								// Holds whenever this line runs, because i starts at 1.
								if(interfaceIndex > 0)
								{
									device.trackingWarningFlags &= ~TrackingWarningFlags.NetInterface.getValue();	
								}
							}
						}						
					}
				}				
				// Returned whether a match was found or not; reaching the outer return below means
				// the interface count itself did not answer.
				return interfaceIndex;
			}
		}
		finally
		{
			if (null != request && sessionFlag)
				request.closeSession();
		}

		return interfaceIndex;
	}
	
	/**
	 * This method tries to fetch the interface index for specified device
	 * This is a faster version for the method getDeviceNetInterfaceIndex above, that
	 * fetches the interface index by the IP address of the device.
	 * @param device  {@link NetworkDevice} - Object to be used for SNMP request
	 * @param request {@link SnmpRequest} - Object to be used for SNMP request
	 * @return {@link Integer} the interface index
	 * @throws SnmpException 
	 * @throws UnknownHostException
	 * @throws Exception
	 */
	public int getDeviceNetInterfaceIndexFastMode(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
	{
		boolean sessionFlag = false;
		int interfaceIndex = 0;
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		if(device.snmpDebug)
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		try
		{
			//Create SnmpRequest if not supplied from outside
			if(null == request)
			{
				request = getNewRequest(device);				
				sessionFlag = true;
			}
			// Clears OIDs left in a passed request so that only the lookup below is sent.
			request.resetOIDs();

			device.trackingWarningFlags |= TrackingWarningFlags.NetInterface.getValue();	
			// The definition OID carries a "$Ip" placeholder replaced by the dotted IP, so the
			// device's own address selects the table row; a template ending ".$Ip" becomes one
			// ending ".10.0.0.5".
			String oidInterfaceIndex = request.addOID( defaultDefinition.oidDeviceInterfaceIndexIp.replace("$Ip", device.ipAddress));
			SnmpResult snmpResult = snmpAPI.snmpGet(request);
			if(snmpResult.getResultList().containsKey(oidInterfaceIndex))
			{
				// getValueAsInt(0) yields 0 for an unreadable value, which leaves the warning set
				// just as a missing answer does.
				interfaceIndex = snmpResult.getResultList().get(oidInterfaceIndex).getValueAsInt(0);
				if(interfaceIndex > 0)
				{
					device.trackingWarningFlags &= ~TrackingWarningFlags.NetInterface.getValue();	
				}
			}
		}
		finally
		{
			if (null != request && sessionFlag)
				request.closeSession();
		}

		return interfaceIndex;
	}
	
	/**
	 * This method tries to fetch the interface index for the specified IP address
	 * by looking the interface index up by that IP address.
	 * @param ipAddress  {@link String} - ip address of the device we want to get the interface index for
	 * @param request {@link SnmpRequest} - Object to be used for SNMP request
	 * @return {@link Integer} the interface index
	 * @throws SnmpException 
	 * @throws UnknownHostException
	 * @throws Exception
	 */
	public int getDeviceNetInterfaceIndex(String ipAddress, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
	{
		boolean sessionFlag = false;
		int interfaceIndex = 0;
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + ipAddress);

		try
		{
			//Create SnmpRequest if not supplied from outside
			if(null == request)
			{
				request = getNewRequest(ipAddress);				
				sessionFlag = true;
			}
			request.resetOIDs();

			// Same address-indexed lookup as the device variant, but no warning flags are touched
			// since there is no device object.
			String oidInterfaceIndex = request.addOID( defaultDefinition.oidDeviceInterfaceIndexIp.replace("$Ip", ipAddress));
			SnmpResult snmpResult = snmpAPI.snmpGet(request);
			if(snmpResult.getResultList().containsKey(oidInterfaceIndex))
			{
				// Integer.parseInt throws NumberFormatException for a non-numeric value, whereas
				// the device variant falls back to 0.
				interfaceIndex = Integer.parseInt(snmpResult.getResultList().get(oidInterfaceIndex).getValue());
			}
		}
		finally
		{
			if (null != request && sessionFlag)
				request.closeSession();
		}

		return interfaceIndex;
	}

	/**
	 * This method tries to fetch the serial no for specified device 
	 * @param device  {@link NetworkDevice} - Object to be used for SNMP request
	 * @param request {@link SnmpRequest} - Object to be used for SNMP request
	 * @return {@link String} the device serial no
	 * @throws SnmpException
	 * @throws UnknownHostException
	 * @throws Exception
	 */
	public String getDeviceSerialNo(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception		
	{
		boolean sessionFlag = false;
		// Stays an empty string when the serial OID does not answer.
		String serialNo = "";
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		if(device.snmpDebug)
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		try
		{
			
			//Create SnmpRequest if not supplied from outside
			if(null == request)
			{
				request = getNewRequest(device);				
				sessionFlag = true;
			}

			// The device-specific definition depends on the device's manufacturer and model, so
			// detection must have set them before this call.
			DeviceDefinition  deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);


			request.resetOIDs();
			// The serial is read at the device's main index.
			String oidSerialNumber = request.addOID( deviceDefinition.oidPrtDeviceSerialNo.replace("?", String.valueOf(device.mainDeviceIndex)));
			SnmpResult snmpResult = snmpAPI.snmpGet(request);
			if(snmpResult.getResultList().containsKey(oidSerialNumber))
			{
				// An empty value sets the SerialNo warning; a non-empty one is cleaned with the
				// definition's pattern and clears it.
				serialNo = snmpResult.getResultList().get(oidSerialNumber).getValue();
				if( StringUtils.isNullOrEmpty(serialNo))
				{
					//Set warning flag for serial no
					device.trackingWarningFlags |= TrackingWarningFlags.SerialNo.getValue();	
				}
				else
				{
					//Clean the serial no with the pattern of the device definition
					serialNo = cleanSerialNp(serialNo, deviceDefinition.serialNoPattern);
					//clear warning flag for serial no
					device.trackingWarningFlags &= ~TrackingWarningFlags.SerialNo.getValue();	
				}
			}
			else
			{				
				//Set warning flag for serial no
				device.trackingWarningFlags |= TrackingWarningFlags.SerialNo.getValue();	
			}
		}
		finally
		{
			if (null != request && sessionFlag)
				request.closeSession();
		}
		return serialNo;
	}


	/**
	 * Returns the mac as string of a device
	 * 
	 * 
	 * @param device
	 * @return
	 */ 
	public String getDeviceMacAddress(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
	{
		boolean sessionFlag = false;
		// Stays empty when no MAC can be read, which validateDevice treats as a failed validation.
		String macAddress = "";

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try
		{
			if (request == null)
			{
				request = getNewRequest(device);
				sessionFlag = true;
			}

			// The device-specific definition decides below whether the standard interface lookup
			// or a dedicated MAC OID is used.
			DeviceDefinition dd = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);

			// A definition may pin the interface index; it is applied here and again after
			// discovery, so the pinned value wins over a discovered one.
			if (!StringUtils.isNullOrEmpty(dd.netInterfaceIndex))
			{
				device.netInterfaceIndex = Integer.parseInt(dd.netInterfaceIndex);
				device.trackingWarningFlags &= ~TrackingWarningFlags.NetInterface.getValue();
			}

			// A device-specific MAC OID replaces the standard interface-based path: it is queried
			// directly with the stored interface index, and no interface discovery runs.
			if (!dd.oidDeviceMacAddress.equalsIgnoreCase(defaultDefinition.oidDeviceMacAddress))
			{
				request.resetOIDs();

				String oid1 = request.addOID(dd.oidDeviceMacAddress.replace("?", device.netInterfaceIndex + ""));

				SnmpResult res = snmpAPI.snmpGet(request); // 'GET'

				if (res.getResultList().containsKey(oid1))
				{
					// Each byte becomes two upper-case hex digits and a colon; bytes 00 1A 2B 3C
					// 4D 5E give "00:1A:2B:3C:4D:5E:", 18 characters, which the cut below shortens
					// to 17.
					byte[] data = res.getResultList().get(oid1).getByteValue();
					StringBuilder buf = new StringBuilder();
					for (byte b : data)
					{
						buf.append(String.format("%02X:", b));
					}

					// Only six bytes or more are cut, after the sixth byte; five bytes or fewer
					// keep the trailing colon, so four bytes give "01:02:03:04:".
					if (buf.length() > 17)
					{
						macAddress = buf.substring(0, 17);
					} else
					{
						macAddress = buf.toString();
					}

					// An empty byte array yields an empty address and sets the Mac warning.
					if (!StringUtils.isNullOrEmpty(macAddress))
					{						
						device.trackingWarningFlags &= ~TrackingWarningFlags.Mac.getValue();
					} else
					{						
						device.trackingWarningFlags |= TrackingWarningFlags.Mac.getValue();
					}

					// Returning here still runs the finally block, closing a local session.
					return macAddress;
				}else{			        	
		        	// No answer sets the Mac warning and falls through to return an empty address.
		        	device.trackingWarningFlags |= TrackingWarningFlags.Mac.getValue();
		        }
			} else
			{				
				// When the device's update options ask for a MAC refresh, the stored interface
				// index is dropped so discovery runs again.
				if (device.updateOptions != null && device.updateOptions.macAddress)
				{
					device.netInterfaceIndex = 0;
				}				

				if (device.netInterfaceIndex == 0)
				{
					// The single-GET address lookup runs first; the full interface scan only when
					// it found nothing.
					device.netInterfaceIndex = getDeviceNetInterfaceIndexFastMode(device, request);
				}

				if (device.netInterfaceIndex == 0)
				{
					device.netInterfaceIndex = getDeviceNetInterfaceIndex(device, request);
				}

				// The pinned index from the definition overrides whatever discovery returned.
				if (!StringUtils.isNullOrEmpty(dd.netInterfaceIndex))
				{
					device.netInterfaceIndex = Integer.parseInt(dd.netInterfaceIndex);
					device.trackingWarningFlags &= ~TrackingWarningFlags.NetInterface.getValue();
				}

				// With no usable interface the method returns an empty address without touching
				// the Mac warning.
				if (device.netInterfaceIndex > 0)
				{
					request.resetOIDs();

					String oid1 = request.addOID(defaultDefinition.oidDeviceMacAddress.replace("?", device.netInterfaceIndex + ""));

					SnmpResult res = snmpAPI.snmpGet(request); // 'GET'

					if (res.getResultList().containsKey(oid1))
					{
						byte[] data = res.getResultList().get(oid1).getByteValue();
						StringBuilder buf = new StringBuilder();
						for (byte b : data)
						{
							buf.append(String.format("%02X:", b));
						}

						if (buf.length() > 17)
						{
							macAddress = buf.substring(0, 17);
						} else
						{
							macAddress = buf.toString();
						}

						if (!StringUtils.isNullOrEmpty(macAddress))
						{							
							device.trackingWarningFlags &= ~TrackingWarningFlags.Mac.getValue();
						} else
						{							
							device.trackingWarningFlags |= TrackingWarningFlags.Mac.getValue();
						}

						return macAddress;
					}else{			        	
			        	device.trackingWarningFlags |= TrackingWarningFlags.Mac.getValue();
			        }
				}
			}
		} finally
		{
			if (request != null && sessionFlag)
				request.closeSession();
		}

		return macAddress;
	}


	/**
     * Returns the kyocera agent specific macAddress of a device
     * 
     * 
     * @param device
     * @return
     */ 
    public String getKyoLocalAgentMacAddress(NetworkDevice device, SnmpRequest request) throws SnmpException, UnknownHostException, Exception
    {
        // Tracks whether this call owns the request; the lock below is taken around the read even
        // though only the returned string is produced.
        boolean sessionFlag = false;
        String macAddress = "";
                
        LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        
        if(device.snmpDebug)
        {
        	LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        }
        
        try
        {            
        	device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        	
            if (request == null)
            {
                request = getNewRequest(device);
                sessionFlag = true;
            }

            DeviceDefinition dd = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition("KYOCERA", "KYOLOCALAGENT_165", device);

            request.resetOIDs();
            // The host name at the main index forms the second half of the identifier.
            String oid1 = request.addOID(dd.oidDeviceHostname.replace("?", device.mainDeviceIndex + ""));
            SnmpResult res = snmpAPI.snmpGet(request); // 'GET'
            
            if (res.getResultList().containsKey(oid1))
            {
                // Same IP-plus-host-name form that local-agent detection stores as the MAC, so
                // validateDevice compares matching strings; without an answer the bare IP is used.
                macAddress = device.ipAddress+"_"+res.getResultList().get(oid1).getValue();
            } else
            {    
            	macAddress = device.ipAddress;
            }

            // Returning inside try still runs the finally block, which closes a local session and
            // releases the lock.
            return macAddress;
        } finally
        {
            if (request != null && sessionFlag)
                request.closeSession();
                
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }
		

	/**
	 * Returns the device informations from the specified device
	 * 
	 * 
	 * @param device
	 * @param request
	 */
	public void getDeviceInformations(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception
	{

		// Starts null and is replaced by defaultDefinition below, so the generic OIDs supply
		// description, location and contact.
		DeviceDefinition dd = null;

		String lineBuf = null;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		boolean sessionFlag = false;

		try
		{
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
			if (request == null)
			{
				request = getNewRequest(device);
				sessionFlag = true;
			}

			// A main index of 0 means detection has not run yet; running it first provides the
			// index substituted below.
			if (device.mainDeviceIndex == 0)
			{
				getDeviceTypeAndIndex(device, request);
			}

			if (dd == null)
				dd = defaultDefinition;

			request.resetOIDs();

			// All three OIDs use the main index from detection and go out in one GET.
			String oid1 = request.addOID(dd.oidDeviceDescription.replace("?", device.mainDeviceIndex + ""));
			String oid2 = request.addOID(dd.oidDeviceLocation.replace("?", device.mainDeviceIndex + ""));
			String oid3 = request.addOID(dd.oidDeviceContact.replace("?", device.mainDeviceIndex + ""));

			SnmpResult res = snmpAPI.snmpGet(request); // 'GET'

			if (res.getResultList().containsKey(oid1))
			{
				device.deviceDescription = res.getResultList().get(oid1).getValue();
			}
			if (res.getResultList().containsKey(oid2))
			{
				// Location is written only when none is stored or the configuration allows SNMP
				// values to overwrite local data.
				if (StringUtils.isNullOrEmpty(device.location) || ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite())
				{
					lineBuf = res.getResultList().get(oid2).getValue();
					// Blank answers are ignored so they cannot wipe a stored value; the literal
					// "NULL" in any letter case becomes empty, and umlauts are then normalised by
					// replaceCharsetUmlauts.
					if (lineBuf != null && !StringUtils.isNullOrEmpty(lineBuf.trim()))
					{
						device.location = lineBuf.trim();
						if (device.location.equalsIgnoreCase("NULL"))
							device.location = "";
						
						device.location = StringUtils.replaceCharsetUmlauts(device.location);
					}
				}
			}
			// Contact follows the same rules as location.
			if (res.getResultList().containsKey(oid3))
			{
				if (StringUtils.isNullOrEmpty(device.contact) || ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite())
				{
					lineBuf = res.getResultList().get(oid3).getValue();
					if (lineBuf != null && !StringUtils.isNullOrEmpty(lineBuf.trim()))
					{
						device.contact = lineBuf.trim();
						if (device.contact.equalsIgnoreCase("NULL"))
							device.contact = "";
						
						device.contact = StringUtils.replaceCharsetUmlauts(device.contact);
					}
				}
			}
						
			// The MAC is read only while none is stored; later comparisons happen in
			// validateDevice.
			if (StringUtils.isNullOrEmpty(device.macAddress))
			{			
				device.macAddress = getDeviceMacAddress(device, request);
			}

			// Both the description time and the device timestamp are updated, even when some OIDs
			// did not answer.
			device.lastDescriptionUpdate = new Timestamp((new Date()).getTime());
			device.updateTimestamp();

		} finally
		{
			if (request != null && sessionFlag)
				request.closeSession();
			
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}
	}	

	
	/**
	 * Reads the print device encoding from the device
	 * 
	 * 
	 * @param device
	 * @param request
	 */
	public void getPrintDeviceEncoding(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception
	{

		boolean sessionFlag = false;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try
		{
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
			if (request == null)
			{
				request = getNewRequest(device);
				sessionFlag = true;
			}

			DeviceDefinition dd = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);

			request.resetOIDs();

			// Two locale indexes are read, one for general text and one for the console; each then
			// selects a row in the charset table.
			String oid1 = request.addOID(dd.oidGeneralLocale.replace("?", device.mainDeviceIndex + ""));
			String oid2 = request.addOID(dd.oidConsoleLocale.replace("?", device.mainDeviceIndex + ""));

			SnmpResult res = snmpAPI.snmpGet(request); // 'GET'

			// -99999 marks that no answer came, so any locale index the device reports, including
			// 0, triggers the second lookup.
			int pLocale = -99999;
			int cLocale = -99999;

			if (res.getResultList().containsKey(oid1))
			{
				pLocale = res.getResultList().get(oid1).getValueAsInt();
			}

			if (res.getResultList().containsKey(oid2))
			{
				cLocale = res.getResultList().get(oid2).getValueAsInt();
			}			

			if (pLocale != -99999)
			{
				request.resetOIDs();

				// "?" becomes the main index and "*" the locale index; with main index 1 and
				// locale 3, a template ending ".?.*" ends in ".1.3".
				oid1 = request.addOID(dd.oidLocaleCharset.replace("?", device.mainDeviceIndex + "").replace("*", pLocale + ""));

				res = snmpAPI.snmpGet(request); // 'GET'

				if (res.getResultList().containsKey(oid1))
				{
					// A STRING value is a charset name; Charset.forName throws for unknown or
					// illegal names, and the empty catch then keeps the previous encoding.
					if (res.getResultList().get(oid1).getValueType().equals("STRING"))
					{
						try
						{
							// validates the charset name before it is taken over
							Charset.forName(res.getResultList().get(oid1).getValue());

							device.printDevice.encoding = res.getResultList().get(oid1).getValue();
						} catch (Exception e)
						{
						}
					} else if (res.getResultList().get(oid1).getValueType().equals("INTEGER"))
					{
						// An INTEGER value is mapped through the CharSets enum, with -1 used when
						// the number cannot be read.
						CharSets charset = CharSets.get(res.getResultList().get(oid1).getValueAsInt(-1));

						device.printDevice.encoding = charset.getEncoding();
					}
				}
			}

			if (cLocale != -99999)
			{
				request.resetOIDs();

				// The console charset is looked up in the same table at the console locale's row.
				oid1 = request.addOID(dd.oidLocaleCharset.replace("?", device.mainDeviceIndex + "").replace("*", cLocale + ""));

				res = snmpAPI.snmpGet(request); // 'GET'

				if (res.getResultList().containsKey(oid1))
				{
					if (res.getResultList().get(oid1).getValueType().equals("STRING"))
					{
						try
						{
							Charset.forName(res.getResultList().get(oid1).getValue());

                            device.printDevice.consoleEncoding = res.getResultList().get(oid1).getValue();
						} catch (Exception e)
						{
						}
					} else if (res.getResultList().get(oid1).getValueType().equals("INTEGER"))
					{
						CharSets charset = CharSets.get(res.getResultList().get(oid1).getValueAsInt(-1));

						device.printDevice.consoleEncoding = charset.getEncoding();
						
					}
				}
			}

			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Encoding for Device: " + device.ipAddress + " is " + device.printDevice.encoding);
            LogHandler.getHandler(LogManager.logger).logSnmp.fine("ConsoleEncoding for Device: " + device.ipAddress + " is " + device.printDevice.consoleEncoding);
		} finally
		{
			// Here the lock is released before the session is closed.
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
			if (request != null && sessionFlag)
				request.closeSession();
		}
	}


    /**
     * 对指定设备进行打印设备相关信息的查询
     * @param device 需要查询信息的设备
     * @param request snmp请求
     * @throws UnknownHostException
     * @throws SnmpException
     * @throws Exception
     */
    public void getPrintDeviceInformations(NetworkDevice device, SnmpRequest request) throws UnknownHostException,SnmpException,Exception
    {
        boolean sessionFlag = false;
        LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
        if(device.snmpDebug)
        {
            LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
        }
        try
        {
            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

            if(request == null)
            {
                request = getNewRequest(device);
                sessionFlag = true;
            }
            DeviceDefinition deviceDefinition = DefinitionCache.getInstance(
                    ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
            request.resetOIDs();

            // The host name OID is used as written, without index substitution.
            String oidHost = request.addOID(deviceDefinition.oidDeviceHostname);
            String oidModel = request.addOID(deviceDefinition.oidDeviceDescription.replace("?",
                    String.valueOf(device.mainDeviceIndex)));

            String newName = "";
            String newModel = "";

            SnmpResult result = snmpAPI.snmpGet(request);

            if(result.getResultList().containsKey(oidHost))
            {
                newName = result.getResultList().get(oidHost).getValue();
            }
            if(result.getResultList().containsKey(oidModel))
            {
                newModel = result.getResultList().get(oidModel).getValue();
            }
            // An empty SNMP name keeps the stored name.
            if(!StringUtils.isNullOrEmpty(newName))
            {
                device.name = newName;
            }
            // A configured model takes precedence over anything the device reports.
            if(!StringUtils.isNullOrEmpty(device.cmodel))
            {
                device.model = device.cmodel;
            }
            else if(!StringUtils.isNullOrEmpty(newModel))
            {
                // If parsing changed the model, the definition is looked up again, because it
                // depends on the model and the OIDs below must come from the new one.
                String oldModel = device.model;
                parseModel(device,newModel);
                if(!device.model.equalsIgnoreCase(oldModel))
                {
                    deviceDefinition = DefinitionCache.getInstance(
                            ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
                }
            }
            // Reuses this request; the stored serial is replaced only by a non-empty value, while
            // the SerialNo warning is updated in either case.
            String serialNo = getDeviceSerialNo(device,request);
            if(!StringUtils.isNullOrEmpty(serialNo))
            {
                device.printDevice.serialNo = serialNo;
            }
            request.resetOIDs();

            String oid2 = request.addOID(deviceDefinition.oidPrtCurrentOperator.replace("?",
                    String.valueOf(device.mainDeviceIndex)));
            String oid3 = request.addOID(deviceDefinition.oidPrtServicePerson.replace("?",
                    String.valueOf(device.mainDeviceIndex)));

            String oid4 = request.addOID(deviceDefinition.oidPrtTechnologie.replace("?",
                    String.valueOf(device.mainDeviceIndex)));
            String oid5 = request.addOID(deviceDefinition.oidPrtCounterUnit.replace("?",
                    String.valueOf(device.mainDeviceIndex)));
            String oid6 = request.addOID(deviceDefinition.oidPrtNoProcessColors.replace("?",
                    String.valueOf(device.mainDeviceIndex)));
            String oid7 = request.addOID(deviceDefinition.oidPrtNoSpotColors.replace("?",
                    String.valueOf(device.mainDeviceIndex)));
            String oid8 = request.addOID(deviceDefinition.oidPrtPowerCount.replace("?",
                    String.valueOf(device.mainDeviceIndex)));
            String oid9 = request.addOID(deviceDefinition.oidPrtGeneralPrinterName.replace("?",
                    String.valueOf(device.mainDeviceIndex)));
            String oid10 = request.addOID(deviceDefinition.oidDeviceInventory);

            result = snmpAPI.snmpGet(request);

            // The operator is decoded with the encoding read by getPrintDeviceEncoding, so that
            // call should come first; it is written only when none is stored or overwrite is
            // allowed, and the literal "NULL" becomes empty.
            if(result.getResultList().containsKey(oid2) && result.getResultList().get(oid2).getByteValue()!=null && (StringUtils.isNullOrEmpty(device.printDevice.operator) || ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite()))
            {
                device.printDevice.operator = getEncodedString(result.getResultList().get(oid2).getByteValue(), device.printDevice.encoding);
                if(device.printDevice.operator.equalsIgnoreCase("NULL"))
                {
                    device.printDevice.operator = "";
                }
            }
            // The service person is filled only while it is empty; the overwrite setting does not
            // apply to it.
            if(result.getResultList().containsKey(oid3) && result.getResultList().get(oid3).getByteValue()!=null && StringUtils.isNullOrEmpty(device.printDevice.servicePerson))
            {
                device.printDevice.servicePerson = getEncodedString(result.getResultList().get(oid3).getByteValue(), device.printDevice.encoding);
            }
            if(result.getResultList().containsKey(oid4))
            {
                // The enum lookups return null for unknown codes, which leaves the stored value
                // unchanged.
                TechnologieTypes e = TechnologieTypes.get(result.getResultList().get(oid4).getValueAsInt());
                if(e != null)
                {
                    device.printDevice.technologieType = e.getValue();
                }
            }

            if(result.getResultList().containsKey(oid5))
            {
                CounterUnitTypes e = CounterUnitTypes.get(result.getResultList().get(oid5).getValueAsInt());
                if(e != null)
                {
                    device.printDevice.counterUnitType = e.getValue();
                }
            }
            // Fixed colour counts in the definition override the device; getDeviceToners compares
            // its coloured toner count against the sum of these two numbers.
            if(!StringUtils.isNullOrEmpty(deviceDefinition.prtNoProcessColors))
            {
                device.printDevice.numberOfProcessColors = Integer.parseInt(deviceDefinition.prtNoProcessColors);
            }
            else if(result.getResultList().containsKey(oid6))
            {
                device.printDevice.numberOfProcessColors = result.getResultList().get(oid6).getValueAsInt();
            }

            if(!StringUtils.isNullOrEmpty(deviceDefinition.prtNoSpotColors))
            {
                device.printDevice.numberOfSpotColors = Integer.parseInt(deviceDefinition.prtNoSpotColors);
            }
            else if(result.getResultList().containsKey(oid7))
            {
                device.printDevice.numberOfSpotColors = result.getResultList().get(oid7).getValueAsInt();
            }
            if(result.getResultList().containsKey(oid8))
            {
                try
                {
                    // Read as long first and, if that throws, as int; if both throw the stored
                    // count stays.
                    device.printDevice.powerOnCount = result.getResultList().get(oid8).getValueAsLong();
                }
                catch(Exception ex)
                {
                    try
                    {
                        device.printDevice.powerOnCount = result.getResultList().get(oid8).getValueAsInt();
                    }
                    catch(Exception exx){}
                }
            }
            if(result.getResultList().containsKey(oid9) && result.getResultList().get(oid9).getByteValue()!=null)
            {
                device.printDevice.printerName = getEncodedString(result.getResultList().get(oid9).getByteValue(), device.printDevice.encoding);
            }
            // Inventory follows the overwrite rule; a null value clears it.
            if(result.getResultList().containsKey(oid10) && (StringUtils.isNullOrEmpty(device.printDevice.inventoryNo) || ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite()))
            {
                if(result.getResultList().get(oid10).getValue()!= null)
                {
                    device.printDevice.inventoryNo = result.getResultList().get(oid10).getValue();
                }
                else
                {
                    device.printDevice.inventoryNo = "";
                }
            }

            device.lastDescriptionUpdate = new Timestamp(new Date().getTime());
            // The scan logger is used when present, otherwise the SNMP logger; the localized
            // message names the device, IP, manufacturer and model.
            if(LogHandler.getHandler(LogManager.logger).logScan != null)
            {
                LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().printerFound,
                        device.name,device.ipAddress,device.manufacturer,device.model));
            }
            else
            {
                LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format(ThreadLocalizer.getRestLocalizer().printerFound,
                        device.name,device.ipAddress,device.manufacturer,device.model));
            }
        }
        finally
        {
            if(request!=null && sessionFlag)
            {
                request.closeSession();
            }

            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }



    /**
     * 清理设备序列号数据
     * @param rawSerialNo 原始序列号
     * @param pattern 正则表达式
     */
    public String cleanSerialNp(String rawSerialNo, String pattern)
    {
        // Returns an empty string for null or empty input and when a pattern is given but does not
        // match.
        String serialNo = "";
        if(!StringUtils.isNullOrEmpty(rawSerialNo))
        {
            if(!StringUtils.isNullOrEmpty(pattern))
            {
                try
                {
                    // matches() needs the whole value to fit, and group 1 becomes the serial:
                    // pattern "SN:(\w+)" on "SN:AB12" gives "AB12", while " SN:AB12" with a
                    // leading space fails and logs a warning.
                    Matcher fm = Pattern.compile(pattern).matcher(rawSerialNo);
                    if(fm.matches())
                    {
                        serialNo = fm.group(1);
                    }
                    else
                    {
                        LogHandler.getHandler(LogManager.logger).logSnmp.warning("Failed to match device serial : "+rawSerialNo
                                +" Pattern: "+pattern);
                    }
                }
                catch(Exception ex)
                {
                    // An invalid pattern or one without a capturing group throws; this is logged
                    // and the result stays empty.
                    LogHandler.getHandler(LogManager.logger).logSnmp.warning("Failed to match device serial : "+rawSerialNo
                            +" Pattern: "+pattern);
                }
            }
            else
            {
                // Without a pattern the raw value is kept as it is, before the final trim.
                serialNo = rawSerialNo;
            }
        }
        // Applied to every result: surrounding whitespace is trimmed and a fixed two-character
        // sequence is removed wherever it occurs.
        serialNo = serialNo.trim();
        serialNo = serialNo.replace("\u00fd\u00e8","");
        return serialNo;
    }

    /**
     * 按指定编码将字节转为字符串,编码为空或不支持时使用平台默认编码
     */
    public String getEncodedString(byte[] bytes, String encoding)
    {
        String res = "";
        try
        {
            // No encoding name falls back to the platform default charset.
            if(!StringUtils.isNullOrEmpty(encoding))
            {
                res = new String(bytes,encoding).trim();
            }
            else
            {
                res = new String(bytes).trim();
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // An unsupported encoding name also falls back to the platform default instead of
            // failing.
            res = new String(bytes).trim();
        }
        return res;
    }


    

    /**
     * Gets all the device toners non level informations.
     * 
     * @param device
     *            The device
     * @param request
     *            The snmp request
     * @return success
     * @throws UnknownHostException
     *             on connection problems.
     * @throws SnmpException
     *             on underlying snmp problems
     * @throws Exception
     */
    @SuppressWarnings("unused")
    public boolean getDeviceToners(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {

        boolean sessionFlag = false;
        // Starts true and becomes false only when fewer coloured toners are found than the
        // device's colour count.
        boolean returnValue = true;
        /* run through the supply table and provide a simple toner object array */

        LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
        if (device.snmpDebug) {
            LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
        }
        try {
            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
            if (request == null) {
                request = getNewRequest(device);
                sessionFlag = true;
            }
            SnmpResult snmpResult;
            SnmpPDU snmpPdu;
            // first get a little bit unspecific at all toners and collect the
            // colored ones
            DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
            request.resetOIDs();
            // Removing ".*" turns the row template into the column root for the walk, so "a.b.?.*"
            // with main index 1 becomes "a.b.1".
            String tempOid = deviceDefinition.oidTonerTyp.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", "");
            request.addOID(tempOid);
            // full table walk
            snmpResult = snmpAPI.snmpWalk(request);

            LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Device: ").append(device.ipAddress).append(" -> TonerType Oid request: ").append(tempOid).append(" returned ").append(snmpResult.getResultList().size())
                    .append(" entries").toString());
            // if there was a problem on walking or getting toner types, get
            // the first 20 toner entries one by one
            if (snmpResult.getResultList().size() == 0) {
                // If the walk returns nothing, rows 1 to 20 are requested individually in one GET;
                // toners at rows above 20 are then not found.
                request.resetOIDs();
                // add all partial oid strings
                for (int i = 1; i <= 20; i++) {
                    tempOid = deviceDefinition.oidTonerTyp.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(i));
                    request.addOID(tempOid);
                }
                snmpResult = snmpAPI.snmpGet(request);
            }
            int entry = 0;
            for (Iterator<SnmpPDU> iterator = snmpResult.getResultList().values().iterator(); iterator.hasNext();) {
                entry++;
                snmpPdu = iterator.next();
                // The type code is mapped through TonerTypes; entries whose type or index comes
                // out as -1 are skipped below.
                TonerTypes type = TonerTypes.get(snmpPdu.getValueAsInt());
                Toner newToner = new Toner(device, ConfigManager.currentConfig.getAgentId());
                newToner.deviceId = device.deviceId;
                newToner.tonerType = type.getValue();
                Matcher matcher = indexPattern.matcher(snmpPdu.getOidNumber());
                matcher.find();
                // The toner index is the last OID component, so a row OID ending ".3" gives index
                // 3.
                newToner.tonerIndex = Integer.parseInt(matcher.group(1));
                LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Device: ").append(device.ipAddress).append(" -> TonerType entry: ").append(entry).append(" is of type:").append(type.getName()).toString());
                if (newToner.tonerType == -1 || newToner.tonerIndex == -1) {
                    continue;
                }
                // Toners are merged by index: new ones are added, existing ones only get their
                // type updated, so stored levels and details survive.
                Toner existingToner = device.printDevice.toners.getByIndex(newToner.tonerIndex);
                if (existingToner == null) {
                    device.printDevice.toners.add(newToner);
                } else {
                    // we need to check the toner type
                    if (newToner.tonerType != existingToner.tonerType) {
                        // we definitely need to update the toner type
                        existingToner.tonerType = newToner.tonerType;
                    }
                }
            }
            // check if we retrieved at least some toners
            if (device.printDevice.toners.size() == 0 || device.printDevice.toners.getByTypeSet(Toner.coloredTonerSet).size() < (device.printDevice.numberOfProcessColors + device.printDevice.numberOfSpotColors)) {
                LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Unable to receive Toners for Device: %s/%s - %s/%s", device.name, device.ipAddress, device.manufacturer, device.model));
                device.trackingWarningFlags |= TrackingWarningFlags.Toners.getValue();
                returnValue &= false;
            } else {
                device.trackingWarningFlags &= ~TrackingWarningFlags.Toners.getValue();
            }
            // add the user defined toner level objects with "user defined" toner index
            for (CustomTonerLevel userLevel : deviceDefinition.customTonerLevels) {
                if (!isNullOrEmpty(userLevel.tonerIndex)) {
                    Toner existingToner = device.printDevice.toners.getByIndex(Integer.parseInt(userLevel.tonerIndex));
                    if (existingToner == null) {
                        Toner newToner = new Toner(device, ConfigManager.currentConfig.getAgentId());
                        newToner.deviceId = device.deviceId;
                        newToner.tonerIndex = Integer.parseInt(userLevel.tonerIndex);
                        // check for a user defined toner type
                        if (!isNullOrEmpty(userLevel.tonerTyp)) {
                            newToner.tonerType = Integer.parseInt(userLevel.tonerTyp);
                        }
                        device.printDevice.toners.add(newToner);
                    }
                }
            }
            // if we have toners now --> get for each toner the description, the
            // colorIndex, toner type and filling grade
            for (Toner aToner : device.printDevice.toners) {
                // for colored we will need to additionally walk the color
                // index
                CustomTonerLevel userLevel = null;
                // A custom entry for this index may redirect or fix each field read below.
                userLevel = deviceDefinition.getCustomTonerLevel(aToner.tonerIndex);

                request.resetOIDs();
                // By default the colour index is read from the device; a custom OID replaces the
                // standard one, and a fixed custom value is set with no query.
                tempOid = deviceDefinition.oidTonerColorIndex.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));
                if (userLevel != null) {
                    if (!isNullOrEmpty(userLevel.oidTonerColorIndex)) {
                        tempOid = userLevel.oidTonerColorIndex.replace("?", String.valueOf(device.mainDeviceIndex));

                    } else if (!isNullOrEmpty(userLevel.tonerColorIndex)) {
                        tempOid = "";
                        aToner.colorIndex = Integer.parseInt(userLevel.tonerColorIndex);
                    }
                }
                // Only a non-empty OID is queried.
                if (!isNullOrEmpty(tempOid)) {
                    tempOid = request.addOID(tempOid);
                    snmpResult = snmpAPI.snmpGet(request);
                    if (snmpResult.getResultList().containsKey(tempOid)) {
                        aToner.colorIndex = snmpResult.getResultList().get(tempOid).getValueAsInt();
                    }
                }

                // Colour is resolved only for coloured supplies; other toners keep their stored
                // colour.
                if (aToner.isColoredSupply()) {
                    // if it is not valid, then assume 1
                    if (aToner.colorIndex == -99999 || aToner.colorIndex == -1 || aToner.colorIndex == 0) {
                        // Unreadable or zero colour indexes fall back to row 1 of the colour
                        // table.
                        aToner.colorIndex = 1;
                    }

                    // The colour table is indexed by the colour index from above, not by the toner
                    // index.
                    request.resetOIDs();
                    // get the colors
                    tempOid = deviceDefinition.oidTonerColor.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.colorIndex));
                    if (userLevel != null) {
                        if (!isNullOrEmpty(userLevel.oidTonerColor)) {
                            tempOid = userLevel.oidTonerColor.replace("?", String.valueOf(device.mainDeviceIndex));
                        } else if (!isNullOrEmpty(userLevel.tonerColor)) {
                            // A fixed colour name from the definition bypasses the query;
                            // isColorant is then set only when the definition says "true".
                            tempOid = "";
                            aToner.tonerColor = TonerColors.get(userLevel.tonerColor).getValue();
                            if (!isNullOrEmpty(userLevel.isColorant) && userLevel.isColorant.equalsIgnoreCase("true")) {
                                aToner.isColorant = true;
                            }
                        }
                    }

                    if (!isNullOrEmpty(tempOid)) {
                        tempOid = request.addOID(tempOid);
                        snmpResult = snmpAPI.snmpGet(request);
                        if (snmpResult.getResultList().containsKey(tempOid)) {
                            // The colour name is trimmed and lower-cased; an empty name counts as
                            // black, others are mapped by their text.
                            String colorName = snmpResult.getResultList().get(tempOid).getValue().trim().toLowerCase();
                            if (colorName.equals("")) {
                                aToner.tonerColor = TonerColors.black.getValue();
                            } else {
                                aToner.tonerColor = TonerColors.getFromText(colorName).getValue();
                            }

                            aToner.isColorant = true;
                        } else {
                            // No answer also defaults to black; both query branches mark the toner
                            // as colorant.
                            aToner.tonerColor = TonerColors.black.getValue();
                            aToner.isColorant = true;

                        }
                    }
                    // A name the mapping does not know is stored as black as well.
                    if (aToner.tonerColor == TonerColors.unknownColor.getValue()) {
                        aToner.tonerColor = TonerColors.black.getValue();
                    }

                }

                request.resetOIDs();

                // Description, filling type and supply unit are read per toner index; the serial
                // OID is used only when the definition has one.
                tempOid = deviceDefinition.oidTonerDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));

                String tempOid2 = deviceDefinition.oidTonerFillingType.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));

                String tempOid3 = deviceDefinition.oidTonerSupplyUnit.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));
                String tempOid4 = "";
                String tempOid5 = "";
                if (!isNullOrEmpty(deviceDefinition.oidTonerSerial)) {
                    tempOid5 = deviceDefinition.oidTonerSerial.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));
                }
                if (userLevel == null) {
                    // try to get user defined level using colorname
                    TonerColors tColor = TonerColors.get(aToner.tonerColor);
                    // Without an index-based custom entry, an entry keyed by the toner's colour
                    // name is tried.
                    if (tColor != null) {
                        userLevel = deviceDefinition.getCustomTonerLevel(tColor.getName());
                    }
                }
                // check for user defined levels
                if (userLevel != null) {
                    // check if there are user defined generic OIDs for
                    // description or if the
                    // user explicit definedthe description string
                    if (!isNullOrEmpty(userLevel.oidTonerDescription)) {
                        // Each custom field works the same way: an OID replaces the standard one
                        // and is still queried, while a fixed value is written directly and its
                        // OID cleared so it is not queried.
                        tempOid = userLevel.oidTonerDescription.replace("?", String.valueOf(device.mainDeviceIndex));

                    } else if (!isNullOrEmpty(userLevel.tonerDescription)) {
                        tempOid = "";
                        aToner.tonerDescription = userLevel.tonerDescription;
                    }
                    // check for filling type
                    if (!isNullOrEmpty(userLevel.oidTonerFillingType)) {
                        tempOid2 = userLevel.oidTonerFillingType.replace("?", String.valueOf(device.mainDeviceIndex));

                    } else if (!isNullOrEmpty(userLevel.tonerFillingType)) {
                        tempOid2 = "";
                        aToner.tonerFillingType = FillingTypes.get(Integer.parseInt(userLevel.tonerFillingType)).getValue();
                    }
                    // check for unit types
                    if (!isNullOrEmpty(userLevel.oidTonerSupplyUnit)) {
                        tempOid3 = userLevel.oidTonerSupplyUnit.replace("?", String.valueOf(device.mainDeviceIndex));

                    } else if (!isNullOrEmpty(userLevel.tonerSupplyUnit)) {
                        tempOid3 = "";
                        aToner.tonerUnitType = TonerUnitTypes.get(Integer.parseInt(userLevel.tonerSupplyUnit)).getValue();
                    }

                    // check for toner types
                    if (!isNullOrEmpty(userLevel.oidTonerTyp)) {
                        // The toner type is re-queried only through a custom OID; otherwise the
                        // type from the walk stays.
                        tempOid4 = userLevel.oidTonerTyp.replace("?", String.valueOf(device.mainDeviceIndex));

                    } else if (!isNullOrEmpty(userLevel.tonerTyp)) {
                        tempOid4 = "";
                        aToner.tonerType = TonerTypes.get(Integer.parseInt(userLevel.tonerTyp)).getValue();
                    }
                    if (!isNullOrEmpty(userLevel.oidTonerSerial)) {
                        tempOid5 = userLevel.oidTonerSerial.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));
                    }

                }
                // Only OIDs still set are added, so one GET serves all remaining fields of this
                // toner.
                if (!isNullOrEmpty(tempOid)) {
                    tempOid = request.addOID(tempOid);
                }
                if (!isNullOrEmpty(tempOid2)) {
                    tempOid2 = request.addOID(tempOid2);
                }
                if (!isNullOrEmpty(tempOid3)) {
                    tempOid3 = request.addOID(tempOid3);
                }
                if (!isNullOrEmpty(tempOid4)) {
                    tempOid4 = request.addOID(tempOid4);
                }
                if (!isNullOrEmpty(tempOid5)) {
                    tempOid5 = request.addOID(tempOid5);
                }

                snmpResult = snmpAPI.snmpGet(request);

                // The description is decoded with the device encoding before cleaning.
                if (snmpResult.getResultList().containsKey(tempOid)) {
                    aToner.tonerDescription = getEncodedString(snmpResult.getResultList().get(tempOid).getByteValue(), device.printDevice.encoding);
                    if (!isNullOrEmpty(aToner.tonerDescription)) {
                        if (device.manufacturer.equalsIgnoreCase("xerox")) {
                            // try to retrieve serial number for xerox
                            // toner descriptions
                            try {
                                // For the one manufacturer named in the check, the serial is cut
                                // from the description starting at ";SN" and keeping that marker:
                                // "Black Toner;SN12345" yields ";SN12345"; idx > 0 ignores a
                                // marker at position 0.
                                int idx = aToner.tonerDescription.indexOf(";SN");
                                if (idx > 0) {
                                    aToner.tonerSerialNo = aToner.tonerDescription.substring(idx);
                                }
                            } catch (Exception e) {
                                // do not add serial number
                            }

                        }
                        // Cleantup Description
                        String tempDesc = AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).getSupplyCleaner().clean(aToner.tonerDescription, device.manufacturer).trim();
                        /* additionally remove deviant characters */
                        tempDesc = tempDesc.replaceAll(";", ",");
                        // After the supply cleaner, semicolons become commas and colons become
                        // spaces in three steps, so "Toner : K" and "Toner: K" both end as "Toner
                        // K", and "A:B" as "A B".
                        tempDesc = tempDesc.replaceAll(" : ", " ");
                        tempDesc = tempDesc.replaceAll(": ", " ");
                        tempDesc = tempDesc.replaceAll(":", " ");
                        // some devices don not report the color of unkown
                        // types
                        if (aToner.isOtherColoredSupply()) {
                            // The first colour whose name appears in the cleaned description is
                            // taken, so enum order decides when several names occur.
                            for (TonerColors col : TonerColors.values()) {
                                if (tempDesc.toLowerCase().contains(col.getName().toLowerCase())) {
                                    aToner.tonerColor = col.getValue();
                                    break;
                                }
                            }
                        }
                        aToner.tonerDescription = tempDesc;
                    }
                }

                if (snmpResult.getResultList().containsKey(tempOid2)) {
                    // -1 is used for unreadable values; codes the enum does not know leave the
                    // field unchanged.
                    FillingTypes e = FillingTypes.get(snmpResult.getResultList().get(tempOid2).getValueAsInt(-1));
                    if (e != null) {
                        aToner.tonerFillingType = e.getValue();
                    }
                }

                if (snmpResult.getResultList().containsKey(tempOid3)) {
                    TonerUnitTypes e = TonerUnitTypes.get(snmpResult.getResultList().get(tempOid3).getValueAsInt(-1));
                    if (e != null) {
                        aToner.tonerUnitType = e.getValue();
                    }
                }
                if (snmpResult.getResultList().containsKey(tempOid4)) {
                    TonerTypes e = TonerTypes.get(snmpResult.getResultList().get(tempOid4).getValueAsInt(-1));
                    if (e != null) {
                        aToner.tonerType = e.getValue();
                    }

                }
                if (snmpResult.getResultList().containsKey(tempOid5)) {
                    aToner.tonerSerialNo = snmpResult.getResultList().get(tempOid5).getValue();
                }
                // The toner is stamped even when some of its reads failed.
                aToner.updateTimestamp();
            }

            // Sorted once after all toners are filled, so the order reflects final types and
            // colours.
            device.printDevice.toners.sortGeneral();

            // Only a successful run records lastTonerUpdate, so a failed run leaves the previous
            // time in place.
            if (returnValue) {
                // This is only here on Success!
                device.printDevice.lastTonerUpdate = new Timestamp((new Date()).getTime());
            }
            return returnValue;
        } finally {
            if (request != null && sessionFlag) {
                request.closeSession();
            }
            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }

    /**
     * Updates all toners levels from a device.
     * 
     * @param device
     *            The device
     * @param request
     *            The snmp request
     * @return true if all toners had been updated or false if not
     * @throws UnknownHostException
     *             on connection problems.
     * @throws SnmpException
     *             on underlying snmp problems
     * @throws Exception
     *             on underlying snmp problems
     */
    public boolean getDeviceTonersLevels(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {
        // Updates every toner of the device with neither forcing option.
        return getDeviceTonersLevels(device, request, null, false, false);
    }

    /**
     * Updates all requested toners levels from a device.
     * 
     * @param device
     *            The device
     * @param request
     *            The snmp request
     * @param toners
     *            The toners to update
     * @return true if all toners had been updated or false if not
     * @throws UnknownHostException
     *             on connection problems.
     * @throws SnmpException
     *             on underlying snmp problems
     * @throws Exception
     *             on underlying snmp problems
     */
    public boolean getDeviceTonersLevels(NetworkDevice device, SnmpRequest request, List<Toner> toners) throws UnknownHostException, SnmpException, Exception {
        // Each listed toner is processed by a separate full call, which opens its own session per
        // toner when request is null; the results are combined with AND.
        boolean result = true;
        for (Toner toner : toners) {
            result &= getDeviceTonersLevels(device, request, toner.tonerId, false, false);
        }
        return result;
    }


    /**
     * <p>
     * Collects all Toner Levels of the defined Device.
     * </p>
     * 
     * <p>
     * tonerId if contains a value, only the corresponding toner will be processed
     * otherwise all will be processed
     * </p>
     * 
     * <p>
     * forceAccept if True, will accept the new Level without checking if the
     * difference is valid
     * </p>
     * 
     * @param device
     *            Device to process
     * @param request
     *            The Request to use
     * @param tonerId
     *            Id of an specific toner (optional)
     * @param forceAccept
     *            force overtake of the new tonerLevel (optional)
     * @param forceChanged
     *            treat the toner as changed and read its description again
     * @return true if all levels could be received
     * @throws SnmpException
     * @throws Exception
     * @throws UnknownHostException
     */
    public boolean getDeviceTonersLevels(NetworkDevice device, SnmpRequest request, String tonerId, boolean forceAccept, boolean forceChanged) throws UnknownHostException, SnmpException, Exception {
        boolean sessionFlag = false;

        boolean successFlag = true;
        boolean inconsistentFlag = false;

        LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

        try {

            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
            if (request == null) {
                request = this.getNewRequest(device);
                sessionFlag = true;
            }

            // get the device definition
            DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);

            SnmpResult result;

            boolean firstRun = true;
            // All toners of the device are visited even when only one tonerId is requested, so the
            // flags set after the loop reflect the whole device.
            for (Toner toner : device.printDevice.toners) {
                // precondition by definition file
                if (!StringUtils.isNullOrEmpty(deviceDefinition.noChangeBy100)) {
                    // Definition switches are copied onto each toner on every run.
                    toner.noChangeBy100 = Boolean.parseBoolean(deviceDefinition.noChangeBy100);
                }

                if (!StringUtils.isNullOrEmpty(deviceDefinition.noLevelByAlert)) {
                    toner.noLevelByAlert = Boolean.parseBoolean(deviceDefinition.noLevelByAlert);
                }

                if (!StringUtils.isNullOrEmpty(deviceDefinition.noLevelPlausi)) {
                    // noLevelPlausi forces acceptance for the current and all later toners of this
                    // run, because the parameter itself is overwritten.
                    if (Boolean.parseBoolean(deviceDefinition.noLevelPlausi)) {
                        forceAccept = true;
                    }
                }

                // other toners only contribute their last state to the flags
                if (!StringUtils.isNullOrEmpty(tonerId) && !toner.tonerId.equals(tonerId)) {
                    // Toners not being updated add only their stored state: an invalid-level mark
                    // sets the inconsistency flag, and a last stored percentage of -99999 counts
                    // as a failure.
                    inconsistentFlag |= toner.isTonerLevelInvalid;
                    TonerLevel maxLevel = toner.tonerLevels.getMaxLevel();
                    if (maxLevel != null && toner.tonerLevels.getMaxLevel().tonerPercentLevel == -99999) {
                        successFlag &= false;
                    }
                    continue;
                }

                SupplyPart part = toner.getPart();
                // Supplies whose part is marked not to be queried are skipped and affect no flag.
                if (part != null && !part.querySupply) {
                    continue;
                }

                request.resetOIDs();

                // Standard level and maximum OIDs at the main index and toner index, used unless a
                // custom entry replaces them.
                String oidTonerLevelFetch = deviceDefinition.oidTonerLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex));
                String oidTonerMaxLevel = deviceDefinition.oidTonerMaxLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex));

                // The new level record is created and stamped before any value is read.
                TonerLevel level = new TonerLevel(ConfigManager.currentConfig.getAgentId());
                level.deviceId = device.deviceId;
                level.tonerId = toner.tonerId;
                level.updateLevelDate();
                level.updateCheckDate();
                level.updateTimestamp();

                // The custom entry is looked up by toner index first and then, for coloured
                // supplies only, by colour name.
                CustomTonerLevel ul = null;
                // check custom level by indexId
                ul = deviceDefinition.getCustomTonerLevel(toner.tonerIndex);

                // check custom level by Toner Color
                if (ul == null) {
                    TonerColors tColor = TonerColors.get(toner.tonerColor);
                    if (tColor != null) {
                        if (toner.isColoredSupply()) {
                            ul = deviceDefinition.getCustomTonerLevel(tColor.getName());
                        }
                    }
                }

                String oidTonerLevelPointer = "";
                String oidTonerLevelFetchBrother = "";

                String oidTonerSerial = "";

                // In pointer mode the custom level OID names a packed table read by the pointer
                // decoder, while the standard level OID is still requested as fallback; without a
                // pointer, the custom level OID or fixed value replaces the standard one.
                if (ul != null) { // not standard part - get max or current level by custom oid
                    if (!StringUtils.isNullOrEmpty(ul.oidTonerLevelPointer)) {
                        oidTonerLevelPointer = ul.oidTonerLevelPointer;

                        if (!StringUtils.isNullOrEmpty(ul.oidTonerLevel)) {
                            // the level is read from a Brother pointer table
                            oidTonerLevelFetchBrother = ul.oidTonerLevel.replace("?", String.valueOf(device.mainDeviceIndex));
                        }

                        if (!StringUtils.isNullOrEmpty(ul.oidTonerMaxLevel)) {
                            oidTonerMaxLevel = ul.oidTonerMaxLevel.replace("?", String.valueOf(device.mainDeviceIndex));
                        } else if (!StringUtils.isNullOrEmpty(ul.tonerMaxLevel)) {
                            // A fixed maximum is written directly and its OID cleared so it is not
                            // queried.
                            oidTonerMaxLevel = "";
                            level.tonerMaxLevel = Integer.parseInt(ul.tonerMaxLevel);
                        }

                    } else {
                        // a fixed level from the definition is used when no oid is given
                        if (!StringUtils.isNullOrEmpty(ul.oidTonerLevel)) {
                            oidTonerLevelFetch = ul.oidTonerLevel.replace("?", String.valueOf(device.mainDeviceIndex));
                        } else if (!StringUtils.isNullOrEmpty(ul.tonerLevel)) {
                            // A fixed level skips the query and is kept as set.
                            oidTonerLevelFetch = "";
                            level.tonerLevel = Integer.parseInt(ul.tonerLevel);
                        }

                        if (!StringUtils.isNullOrEmpty(ul.oidTonerMaxLevel)) {
                            oidTonerMaxLevel = ul.oidTonerMaxLevel.replace("?", String.valueOf(device.mainDeviceIndex));
                        } else if (!StringUtils.isNullOrEmpty(ul.tonerMaxLevel)) {
                            oidTonerMaxLevel = "";
                            level.tonerMaxLevel = Integer.parseInt(ul.tonerMaxLevel);
                        }
                    }
                }

                // Only non-empty OIDs go into the request for this toner.
                if (!StringUtils.isNullOrEmpty(oidTonerLevelFetch)) {
                    oidTonerLevelFetch = request.addOID(oidTonerLevelFetch);
                }

                if (!StringUtils.isNullOrEmpty(oidTonerLevelFetchBrother)) {
                    oidTonerLevelFetchBrother = request.addOID(oidTonerLevelFetchBrother);
                }

                if (!StringUtils.isNullOrEmpty(oidTonerMaxLevel)) {
                    oidTonerMaxLevel = request.addOID(oidTonerMaxLevel);
                }

                String oidTonerSerialTmp = "";
                // Serial OID choice: a custom entry's OID first, then the definition's serial OID,
                // then, for the manufacturer named in the check with no stored serial, the
                // description OID from which the serial is cut.
                if (ul != null) {
                    if (!StringUtils.isNullOrEmpty(ul.oidTonerSerial)) {
                        oidTonerSerialTmp = ul.oidTonerSerial.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex));
                        oidTonerSerial = request.addOID(oidTonerSerialTmp);
                    }
                }

                if (!StringUtils.isNullOrEmpty(deviceDefinition.oidTonerSerial) && StringUtils.isNullOrEmpty(oidTonerSerial)) {
                    oidTonerSerial = request.addOID(deviceDefinition.oidTonerSerial.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex)));
                } else {
                    // xerox holds the serial number in the toner description
                    if ((device.manufacturer.equalsIgnoreCase("xerox")) && (StringUtils.isNullOrEmpty(toner.tonerSerialNo))) {
                        oidTonerSerial = request.addOID(deviceDefinition.oidTonerDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex)));
                        request.addOID(oidTonerSerial);
                    }
                }

                // The level is taken only when the level OID answered; in pointer mode a value
                // decoded from the packed table replaces it.
                result = snmpAPI.snmpGet(request);

                if (result.getResultList().containsKey(oidTonerLevelFetch)) {
                    // Find Pointer Value Brother
                    if (!StringUtils.isNullOrEmpty(oidTonerLevelPointer)) {
                        if (result.getResultList().containsKey(oidTonerLevelFetchBrother)) {
                            SnmpPDU tempSnmpPdu = result.getResultList().get(oidTonerLevelFetchBrother);
                            // The packed value arrives as a hex string and is split into
                            // two-character bytes by the \G look-behind, so "0A0B0C" becomes "0A",
                            // "0B", "0C".
                            String BrHexStrinBuf = tempSnmpPdu.getHexString();
                            // split the hex string into single bytes
                            String[] ch = BrHexStrinBuf.split("(?<=\\G.{2})");

                            long val = getPointerValueBrother(ch, oidTonerLevelPointer);

                            // -99999 means the pointer code was not found, so the plain level is
                            // used.
                            if (val == -99999) {
                                level.tonerLevel = result.getResultList().get(oidTonerLevelFetch).getValueAsInt();
                            } else {
                                // Decoded values are integer-divided by 100: 8000 gives 80 and
                                // 7599 gives 75.
                                level.tonerLevel = Integer.parseInt(Long.toString(val)) / 100;
                            }
                        } else {
                            level.tonerLevel = result.getResultList().get(oidTonerLevelFetch).getValueAsInt();
                        }
                    } else {
                        level.tonerLevel = result.getResultList().get(oidTonerLevelFetch).getValueAsInt();
                    }
                }

                if (result.getResultList().containsKey(oidTonerMaxLevel)) {
                    // Read from the custom or standard maximum OID; a fixed maximum set above
                    // stays when no OID was added.
                    level.tonerMaxLevel = result.getResultList().get(oidTonerMaxLevel).getValueAsInt();
                }

                if (result.getResultList().containsKey(oidTonerSerial)) {
                    // For that manufacturer the serial OID is the description, so the ";SN" part
                    // is cut from it; other devices store the value as received.
                    if (device.manufacturer.equalsIgnoreCase("xerox")) {
                        String desc = this.getEncodedString(result.getResultList().get(oidTonerSerial).getByteValue(), device.printDevice.encoding);

                        if (!StringUtils.isNullOrEmpty(desc)) {
                            try {
                                int idx = desc.indexOf(";SN");
                                if (idx > 0) {
                                    toner.tonerSerialNo = desc.substring(idx);
                                }
                            } catch (Exception ex) {
                                // ignore exception
                            }
                        }
                    } else {
                        toner.tonerSerialNo = result.getResultList().get(oidTonerSerial).getValue();
                    }
                }

                // A translation rule replaces a raw level equal to its level with its translated
                // value, so a rule mapping 5 to 50 turns a raw 5 into 50; the first matching rule
                // wins.
                if ((ul != null) && (ul.tonerLevelTranslation != null)) {
                    for (TonerLevelTranslation tr : ul.tonerLevelTranslation) {
                        if (tr.level == level.tonerLevel) {
                            level.tonerLevel = tr.translatedLevel;
                            break;
                        }

                    }
                }

                // The percentage is computed from level and maximum with the definition's rules;
                // -99999 means it could not be computed.
                level.calcTonerLevel(deviceDefinition, toner);

                if (level.tonerPercentLevel == -99999) {
                    LogHandler.getHandler(LogManager.logger).logSnmp
                            .warning(String.format("Unable to receive Supply Level for Device: %s/%s - %s/%s and Supply %d - %s", device.name, device.ipAddress,
                                    device.manufacturer, device.model, toner.tonerIndex,
                                    toner.tonerDescription
                                    ));
                    successFlag &= false;
                }

                // The accept flag is forceAccept OR forceChanged; as the branches below log,
                // result 2 means the level was judged inconsistent and 3 that a possible supply
                // change is awaited.
                int addLevelRes = toner.tonerLevels.addTonerLevel(level, forceAccept | forceChanged, request);
                if (addLevelRes == 2) {
                    LogHandler.getHandler(LogManager.logger).logSnmp
                            .warning(String.format("Received inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> NewLevel: %d",
                                    device.name, device.ipAddress,
                                    device.manufacturer, device.model, toner.tonerIndex,
                                    toner.tonerDescription,
                                    toner.tonerLevels.getMaxLevel().tonerPercentLevel,
                                    level.tonerPercentLevel));

                    // Reported through the device-level inconsistency flag set after the loop.
                    inconsistentFlag |= true;
                } else if (addLevelRes == 3) {
                    LogHandler.getHandler(LogManager.logger).logSnmp
                            .info(String.format("Waiting for possible Supply Change for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> NewLevel: %d, possibleChangeCount: %d -> lifeCount: %d",
                                    device.name, device.ipAddress,
                                    device.manufacturer, device.model, toner.tonerIndex,
                                    toner.tonerDescription,
                                    toner.tonerLevels.getMaxLevel().tonerPercentLevel,
                                    level.tonerPercentLevel,
                                    toner.possibleChangeLifecount,
                                    device.printDevice.counters.getMaxCounter().lifeCount));
                    toner.updateTimestamp();

                    firstRun = false;
                } else if (toner.isTonerChanged || forceChanged) {
                    // toner-description-get
                    request.resetOIDs();

                    // A changed or forcibly refreshed toner gets its description read again and
                    // cleaned the same way as in getDeviceToners.
                    oidTonerSerial = request.addOID(deviceDefinition.oidTonerDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex)));

                    result = snmpAPI.snmpGet(request);

                    if (result.getResultList().containsKey(oidTonerSerial)) {
                        String desc = this.getEncodedString(result.getResultList().get(oidTonerSerial).getByteValue(), device.printDevice.encoding);

                        if (!StringUtils.isNullOrEmpty(desc)) {

                            if (device.manufacturer.equalsIgnoreCase("xerox")) {
                                try {
                                    int idx = desc.indexOf(";SN");
                                    if (idx > 0) {
                                        toner.tonerSerialNo = desc.substring(idx);
                                    }
                                } catch (Exception ex) {
                                    // ignore exception
                                }
                            }

                            desc = AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).getSupplyCleaner().clean(desc, device.manufacturer).trim();

                            desc = desc.replaceAll(";", ",");
                            desc = desc.replaceAll(" : ", " ");
                            desc = desc.replaceAll(": ", " ");
                            desc = desc.replaceAll(":", " ");

                            if (!toner.tonerDescription.equalsIgnoreCase(desc)) {
                                toner.tonerDescription = desc;
                                // reassignPart runs only when the cleaned description differs, so
                                // an unchanged toner keeps its part.
                                device.reassignPart(toner);
                            }
                        }
                    }

                }

                toner.updateTimestamp();
                firstRun = false;
            }

            // Both flags are written once from the totals over all toners.
            if (successFlag) {
                device.trackingWarningFlags &= ~TrackingWarningFlags.TonerLevels.getValue();
            }
            else {
                device.trackingWarningFlags |= TrackingWarningFlags.TonerLevels.getValue();
            }

            if (inconsistentFlag) {
                device.trackingWarningFlags |= TrackingWarningFlags.TonerLevelsInconsistent.getValue();
            }
            else {
                device.trackingWarningFlags &= ~TrackingWarningFlags.TonerLevelsInconsistent.getValue();
            }

            // The update time is recorded whether or not every level came back.
            device.printDevice.lastTonerLevelUpdate = new Timestamp(new Date().getTime());

            return successFlag;

        } finally {
            //if all done, release session
            if ((request != null) && sessionFlag) {
                request.closeSession();
            }

            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }

    /**
     * A non-zero setLevel is written as the raw level; zero means setPercentLevel is converted
     * through setLevelByPercent for this toner.
     */
    private void fakeLevel(NetworkDevice device, Toner toner, TonerLevel level, int setLevel, int setPercentLevel) {
        if (toner.tonerFillingType == FillingTypes.getsFilled.getValue()) {
            if (setLevel != 0) {
                level.tonerLevel = setLevel;
            } else {
                level.setLevelByPercent(setPercentLevel, toner);
            }
        } else {
            if (setLevel != 0) {
                level.tonerLevel = setLevel;
            } else {
                level.setLevelByPercent(setPercentLevel, toner);
            }
        }
    }

    /**
     * reads the Covers of a Device
     * 
     * @param device
     * @param request
     * @return true if at least one cover was received
     * @throws SnmpException
     * @throws Exception
     * @throws UnknownHostException
     */
    public boolean getDeviceCovers(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {
        boolean sessionFlag = false;

        // Becomes true once the walk returns any entry, even one whose index is then rejected.
        boolean successFlag = false;

        LogHandler.getHandler(LogManager.logger).logSnmp
                .fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

        if (device.snmpDebug) {
            LogHandler.getHandler(LogManager.logger).logSnmp
                    .info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        }

        try {

            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
            if (request == null) {
                request = this.getNewRequest(device);
                sessionFlag = true;
            }

            SnmpResult result;

            DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);

            request.resetOIDs();

            // Walks the description column; removing ".*" turns the row template into the column
            // root.
            request.addOID(deviceDefinition.oidCoverDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""));
            result = snmpAPI.snmpWalk(request);

            for (SnmpPDU p : result.getResultList().values()) {
                Cover c = new Cover();
                c.deviceId = device.deviceId;
                // the cover index is the last part of the oid
                Matcher m = indexPattern.matcher(p.getOidNumber());
                m.find();

                c.coverIndex = Integer.parseInt(m.group(1));

                // The description is the raw string value; no encoding conversion is applied here.
                c.coverDescription = p.getValue();
                c.updateTimestamp();

                // Covers are stored by index, replacing an existing cover with the same index.
                if (c.coverIndex != -1) {
                    device.printDevice.covers.addReplace(c);
                }

                successFlag = true;
            }

            return successFlag;

        } finally {
            //if all done, release session
            if ((request != null) && sessionFlag) {
                request.closeSession();
            }

            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }

    /**
     * gets the covers status
     * 
     * @param device
     * @param request
     * @return always true
     * @throws SnmpException
     * @throws Exception
     * @throws UnknownHostException
     */
    public boolean getDeviceCoversStatus(NetworkDevice device, SnmpRequest request) throws UnknownHostException,
            SnmpException,
            Exception {
        boolean sessionFlag = false;

        // Never changed below, so the method returns true; a missing answer just leaves the old
        // status.
        boolean successFlag = true;

        LogHandler.getHandler(LogManager.logger).logSnmp
                .fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

        if (device.snmpDebug) {
            LogHandler.getHandler(LogManager.logger).logSnmp
                    .info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        }

        try {

            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
            if (request == null) {
                request = this.getNewRequest(device);
                sessionFlag = true;
            }

            SnmpResult result;
            String oid1;

            DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);

            // Only covers found by getDeviceCovers are queried, with one GET per cover.
            for (Cover c : device.printDevice.covers) {
                request.resetOIDs();

                oid1 = request.addOID(deviceDefinition.oidCoverState.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(c.coverIndex)));
                result = snmpAPI.snmpGet(request);

                if (result.getResultList().containsKey(oid1)) {
                    c.coverStatus = result.getResultList().get(oid1).getValueAsInt();
                }

                // Set inside the loop, so a device without covers keeps its old status time.
                device.printDevice.lastCoverStatusUpdate = new Timestamp(new Date().getTime());
                c.recordTimestamp = new Timestamp(new Date().getTime());
            }

            return successFlag;

        } finally {
            //if all done, release session
            if ((request != null) && sessionFlag) {
                request.closeSession();
            }

            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        }
    }

   
   // ---------------------------------------
   //  Printer Input Trays
   // ---------------------------------------
   
   /**
    * Collects information about all available Input Trays of the specified input Device.
    * Result will be written to the specified NetworkDevice structure.
    * @param device specified Device to query
    * @param request already opened active SnmpRequest for the above Device. Can be null to create a local session for this call
    * @throws UnknownHostException
    * @throws SnmpException
    * @throws Exception
    */
   public boolean getDeviceInputTrays(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {
      boolean sessionFlag = false;
      boolean successFlag = true;
      LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
      if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
      
      try {
         device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
         if (request == null) { request = getNewRequest(device); sessionFlag = true; }
         DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device); // Use the predefined OID's if available
         
         request.resetOIDs();
         // Walks the tray type column; the index comes from the last OID component, as elsewhere.
         request.addOID(deviceDefinition.oidInputTrayType.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""));

         SnmpResult result = snmpAPI.snmpWalk(request);
         
         // Collect all General InputTray entries
         for (SnmpPDU p: result.getResultList().values()) {
            InputTray t = new InputTray();
            t.updateTimestamp();
            t.deviceId = device.deviceId;
            t.trayTyp = p.getValueAsInt();
            Matcher matcher = indexPattern.matcher(p.getOidNumber());
            matcher.find();
            t.trayIndex = Integer.parseInt(matcher.group(1));

            // Valid rows are merged by index and clear the InputTrays warning, invalid rows set it
            // and fail the method; the flag therefore follows the last row, while the return value
            // stays false after any invalid row.
            if ((t.trayTyp != -1) && (t.trayIndex != -1)) {
               device.printDevice.inputTrays.addReplace(t);
               device.trackingWarningFlags &= ~TrackingWarningFlags.InputTrays.getValue(); // remove flag
            }
            else {
               LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Unable to receive InputTrays for Device: %s/%s - %s/%s", device.name, device.ipAddress, device.manufacturer, device.model));
               device.trackingWarningFlags |= TrackingWarningFlags.InputTrays.getValue(); // add flag
               successFlag = successFlag & false; 
            }
         }
         // Collect all detail InputTray values
         for (InputTray t: device.printDevice.inputTrays) {
            // Every stored tray gets its details, including trays from earlier runs that this walk
            // no longer returned.
            request.resetOIDs();
            String oid1 = request.addOID(deviceDefinition.oidInputTrayDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid2 = request.addOID(deviceDefinition.oidInputTrayName.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid3 = request.addOID(deviceDefinition.oidInputTrayCapacityUnit.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid4 = request.addOID(deviceDefinition.oidInputTrayMaxLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid5 = request.addOID(deviceDefinition.oidInputTrayVendorName.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid6 = request.addOID(deviceDefinition.oidInputTrayModel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid7 = request.addOID(deviceDefinition.oidInputTrayVersion.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid8 = request.addOID(deviceDefinition.oidInputTraySerialNo.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid9 = request.addOID(deviceDefinition.oidInputTrayDimUnit.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid10 = request.addOID(deviceDefinition.oidInputTrayDimMaxX.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid11 = request.addOID(deviceDefinition.oidInputTrayDimMaxY.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            
            // One GET per tray reads all eleven detail fields.
            result = snmpAPI.snmpGet(request);
            
            if (result.getResultList().containsKey(oid1)) t.trayDesc = result.getResultList().get(oid1).getValue();
            if (result.getResultList().containsKey(oid2)) t.trayName = result.getResultList().get(oid2).getValue();
            if (result.getResultList().containsKey(oid3)) {
               // Unit codes the enums do not know leave the stored unit unchanged.
               CapacityUnitTypes cU = CapacityUnitTypes.get(result.getResultList().get(oid3).getValueAsInt(-1));
               if (cU != null) t.trayCapacityUnitType = cU.getValue();
            }
            if (result.getResultList().containsKey(oid4)) t.trayMaxLevel = result.getResultList().get(oid4).getValueAsInt();
            if (result.getResultList().containsKey(oid5)) t.trayVendorName = result.getResultList().get(oid5).getValue();
            if (result.getResultList().containsKey(oid6)) t.trayModel = result.getResultList().get(oid6).getValue();
            if (result.getResultList().containsKey(oid7)) t.trayVersion = result.getResultList().get(oid7).getValue();
            if (result.getResultList().containsKey(oid8)) t.traySerialNo = result.getResultList().get(oid8).getValue();
            if (result.getResultList().containsKey(oid9)) {
               MediaUnitTypes dU = MediaUnitTypes.get(result.getResultList().get(oid9).getValueAsInt(-1));
               if (dU != null) t.trayDimensionUnitType = dU.getValue();
            }
            if (result.getResultList().containsKey(oid10)) t.trayDimMaxX = result.getResultList().get(oid10).getValueAsInt();
            if (result.getResultList().containsKey(oid11)) t.trayDimMaxY = result.getResultList().get(oid11).getValueAsInt();
            
            // InputTray expiration timestamp update
            t.updateTimestamp();
         }
         
         // An empty walk changes nothing and still returns true.
         return successFlag;
      }
      finally {
         if ((request != null) && (sessionFlag)) request.closeSession();
         device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
      }
   }
   
   /**
    * Collects information about the current levels of all Input Trays of the specified input Device.
    * To determine current level, several different types of information have to be collected.
    * Result will be written to the specified NetworkDevice structure.
    * @param device specified Device to query
    * @param request already opened active SnmpRequest for the above Device. Can be null to create a local session for this call
    * @throws UnknownHostException
    * @throws SnmpException
    * @throws Exception
    */
   public boolean getDeviceInputTraysLevels(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {
      boolean sessionFlag = false;
      boolean successFlag = true;
      LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
      if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
      
      try {
         device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
         if (request == null) { request = getNewRequest(device); sessionFlag = true; }

         DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device); // Use the predefined OID's if available
         
         // Collect all InputTray levels
         for (InputTray t: device.printDevice.inputTrays) {
            // Only trays already listed by getDeviceInputTrays are read, with one GET per tray for
            // level, status, media and chosen dimensions.
            request.resetOIDs();
            String oid1 = request.addOID(deviceDefinition.oidInputTrayLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid2 = request.addOID(deviceDefinition.oidInputTrayStatus.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid3 = request.addOID(deviceDefinition.oidInputTrayMediaName.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid4 = request.addOID(deviceDefinition.oidInputTrayMediaColor.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid5 = request.addOID(deviceDefinition.oidInputTrayMediaType.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid6 = request.addOID(deviceDefinition.oidInputTrayDimChoosenX.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid7 = request.addOID(deviceDefinition.oidInputTrayDimChoosenY.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            
            SnmpResult result = snmpAPI.snmpGet(request);

            if (result.getResultList().containsKey(oid1)) t.trayLevel = result.getResultList().get(oid1).getValueAsInt();
            if (result.getResultList().containsKey(oid2)) t.trayStatus = result.getResultList().get(oid2).getValueAsInt();
            if (result.getResultList().containsKey(oid3)) t.trayMediaName = result.getResultList().get(oid3).getValue();
            if (result.getResultList().containsKey(oid4)) t.trayMediaColor = result.getResultList().get(oid4).getValue();
            if (result.getResultList().containsKey(oid5)) t.trayMediaType = result.getResultList().get(oid5).getValue();
            if (result.getResultList().containsKey(oid6)) t.trayDimChoosenX = result.getResultList().get(oid6).getValueAsInt();
            if (result.getResultList().containsKey(oid7)) t.trayDimChoosenY = result.getResultList().get(oid7).getValueAsInt();

            // InputTray level calculation and timestamp update
            t.calcTrayLevel();
            // The tray level has been computed from the fields just read before these times are
            // set.
            device.printDevice.lastInputTrayLevelUpdate = new Timestamp(new java.util.Date().getTime());
            t.recordTimestamp = new Timestamp(new java.util.Date().getTime());
         }
         
         return successFlag;
      }
      finally {
         if ((request != null) && (sessionFlag)) request.closeSession();
         device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
      }
   }

   // ---------------------------------------
   //  Printer OutputTrays
   // ---------------------------------------
   /**
    * Collects information about all available Output Trays of the specified input Device.
    * Result will be written to the specified NetworkDevice structure.
    * @param device specified Device to query
    * @param request already opened active SnmpRequest for the above Device. Can be null to create a local session for this call
    * @throws UnknownHostException
    * @throws SnmpException
    * @throws Exception
    */
   public boolean getDeviceOutputTrays(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {
      boolean sessionFlag = false;
      boolean successFlag = true;
      LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
      if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
      
      try {
         device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
         if (request == null) { request = getNewRequest(device); sessionFlag = true; }
         DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device); // Use the predefined OID's if available
         
         request.resetOIDs();
         // Walks the output tray type column; valid rows are merged by index below as for input
         // trays.
         request.addOID(deviceDefinition.oidOutputTrayType.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""));
         
         SnmpResult result = snmpAPI.snmpWalk(request);
         
         // Collect all General OutputTray entries
         for (SnmpPDU p : result.getResultList().values()) {
            OutputTray t = new OutputTray();
            t.updateTimestamp();
            t.deviceId = device.deviceId;
            t.trayTyp = p.getValueAsInt();
            Matcher matcher = indexPattern.matcher(p.getOidNumber());
            matcher.find();
            t.trayIndex = Integer.parseInt(matcher.group(1));

            if ((t.trayTyp != -1) && (t.trayIndex != -1)) {
               device.printDevice.outputTrays.addReplace(t);
               device.trackingWarningFlags &= ~TrackingWarningFlags.InputTrays.getValue(); // remove flag
            }
            else {
               LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Unable to receive OutputTrays for Device: %s/%s - %s/%s", device.name, device.ipAddress, device.manufacturer, device.model));
               device.trackingWarningFlags |= TrackingWarningFlags.InputTrays.getValue(); // add flag
               successFlag = successFlag & false; 
            }
         }
         // Collect all detail OutputTray values
         for (OutputTray t: device.printDevice.outputTrays) {
            // One GET per stored tray reads the fifteen detail fields.
            request.resetOIDs();
            String oid1 = request.addOID(deviceDefinition.oidOutputTrayDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid2 = request.addOID(deviceDefinition.oidOutputTrayName.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid3 = request.addOID(deviceDefinition.oidOutputTrayCapacityUnit.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid4 = request.addOID(deviceDefinition.oidOutputTrayDeliveryOrientation.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid5 = request.addOID(deviceDefinition.oidOutputTrayStackingOrder.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid6 = request.addOID(deviceDefinition.oidOutputTrayMaxLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid7 = request.addOID(deviceDefinition.oidOutputTrayVendorName.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid8 = request.addOID(deviceDefinition.oidOutputTrayModel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid9 = request.addOID(deviceDefinition.oidOutputTrayVersion.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid10 = request.addOID(deviceDefinition.oidOutputTraySerialNo.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid11 = request.addOID(deviceDefinition.oidOutputTrayDimUnit.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid12 = request.addOID(deviceDefinition.oidOutputTrayDimMaxX.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid13 = request.addOID(deviceDefinition.oidOutputTrayDimMaxY.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid14 = request.addOID(deviceDefinition.oidOutputTrayDimMinX.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid15 = request.addOID(deviceDefinition.oidOutputTrayDimMinY.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            
            // Values missing from the answer leave the stored fields as they were.
            result = snmpAPI.snmpGet(request);
            
            if (result.getResultList().containsKey(oid1)) t.trayDesc = result.getResultList().get(oid1).getValue();
            if (result.getResultList().containsKey(oid2)) t.trayName = result.getResultList().get(oid2).getValue();
            if (result.getResultList().containsKey(oid3)) {
               CapacityUnitTypes cU = CapacityUnitTypes.get(result.getResultList().get(oid3).getValueAsInt(-1));
               if (cU != null) t.trayCapacityUnitType = cU.getValue();
            }
            if (result.getResultList().containsKey(oid4)) {
               DeliveryOrientationTypes dO = DeliveryOrientationTypes.get(result.getResultList().get(oid4).getValueAsInt(-1));
               if (dO != null) t.trayDeliveryOrientation = dO.getValue();
            }
            if (result.getResultList().containsKey(oid5)) {
               StackingOrderTypes sO = StackingOrderTypes.get(result.getResultList().get(oid5).getValueAsInt(-1));
               if (sO != null) t.trayStackingOrder = sO.getValue();
            }
            if (result.getResultList().containsKey(oid6)) t.trayMaxLevel = result.getResultList().get(oid6).getValueAsInt();
            if (result.getResultList().containsKey(oid7)) t.trayVendorName = result.getResultList().get(oid7).getValue();
            if (result.getResultList().containsKey(oid8)) t.trayModel = result.getResultList().get(oid8).getValue();
            if (result.getResultList().containsKey(oid9)) t.trayVersion = result.getResultList().get(oid9).getValue();
            if (result.getResultList().containsKey(oid10)) t.traySerialNo = result.getResultList().get(oid10).getValue();
            if (result.getResultList().containsKey(oid11)) {
               MediaUnitTypes dU = MediaUnitTypes.get(result.getResultList().get(oid11).getValueAsInt(-1));
               if (dU != null) t.trayDimensionUnitType = dU.getValue();
            }
            if (result.getResultList().containsKey(oid12)) t.trayDimMaxX = result.getResultList().get(oid12).getValueAsInt();
            if (result.getResultList().containsKey(oid13)) t.trayDimMaxY = result.getResultList().get(oid13).getValueAsInt();
            if (result.getResultList().containsKey(oid14)) t.trayDimMinX = result.getResultList().get(oid14).getValueAsInt();
            if (result.getResultList().containsKey(oid15)) t.trayDimMinY = result.getResultList().get(oid15).getValueAsInt();
            
            // OutputTray expiration timestamp update
            t.updateTimestamp();
         }
         
         return successFlag;
      }
      finally {
         if ((request != null) && (sessionFlag)) request.closeSession();
         device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
      }
   }


	public boolean getDeviceOutputTraysLevels(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception
	{
		boolean sessionFlag = false;
		boolean successFlag = true;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		if (device.snmpDebug)
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		try
		{
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			if (request == null)
			{
				request = getNewRequest(device);
				sessionFlag = true;
			}

			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			// Only output trays already stored by getDeviceOutputTrays are read.
			for (OutputTray t: device.printDevice.outputTrays)
			{
				request.resetOIDs();

				String oidLevel = request.addOID(deviceDefinition.oidOutputTrayLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
				String oidStatus = request.addOID(deviceDefinition.oidOutputTrayStatus.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
				String oidDeliveryOrientation = request.addOID(deviceDefinition.oidOutputTrayDeliveryOrientation.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
				String oidStackingOrder = request.addOID(deviceDefinition.oidOutputTrayStackingOrder.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));

				SnmpResult result = snmpAPI.snmpGet(request);

				// we got the requested data .. now process it ..
				if (result.getResultList().containsKey(oidLevel))
				{
					t.trayLevel = result.getResultList().get(oidLevel).getValueAsInt();
				}

				if (result.getResultList().containsKey(oidStatus))
					t.trayStatus = result.getResultList().get(oidStatus).getValueAsInt();

				// Orientation and stacking order are mapped through their enums, with -1 used for
				// unreadable values.
				if (result.getResultList().containsKey(oidDeliveryOrientation))
					t.trayDeliveryOrientation = DeliveryOrientationTypes.get(result.getResultList().get(oidDeliveryOrientation).getValueAsInt(-1)).getValue();

				if (result.getResultList().containsKey(oidStackingOrder))
					t.trayStackingOrder = StackingOrderTypes.get(result.getResultList().get(oidStackingOrder).getValueAsInt(-1)).getValue();

				// The level is computed from the fields just read before the times are set.
				t.calcTrayLevel();

				device.printDevice.lastOutputTrayLevelUpdate = new Timestamp(new Date().getTime());
				t.recordTimestamp = new Timestamp(new Date().getTime());

			}
		}
		finally
		{
			if (request != null && sessionFlag)
				request.closeSession();

			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}

		// successFlag is never changed, so this returns true.
		return successFlag;

	}

	/**
	 * Called from getDevicePrintCounters after it cleared the request; the definition passed in is
	 * the device-specific one.
	 */
	public boolean getDevicePrintCountersFromPointer(NetworkDevice device, SnmpRequest request, DeviceDefinition deviceDefinition) throws UnknownHostException, SnmpException, Exception
	{
		boolean successFlag = true;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		// get OIDs to retrieve PrinterCounters ... for Brother we first
		// retrieve a Pointer with all Counters .. which we can use in the next
		// step

		String brotherPointerOid = "";
		brotherPointerOid = deviceDefinition.oidCounterPointer.replace("?", String.valueOf(device.mainDeviceIndex));
		// The life-count list is created against the request before the GET and read back from its
		// result, so it travels in the same GET as the pointer OID.
		OidRequestList oidLifeCount = new OidRequestList(device, request, deviceDefinition.oidPrtLifeCount.replace("?", String.valueOf(device.mainDeviceIndex)));

		brotherPointerOid = request.addOID(brotherPointerOid);

		SnmpResult result = snmpAPI.snmpGet(request);

		PrintCounter c = new PrintCounter();
		// new PrintCounter
		c.deviceId = device.deviceId;
		c.counterType = CounterTypes.ReadOut.getValue();

		oidLifeCount.fillResults(result);
		c.lifeCount = oidLifeCount.calcResult();

		if (result.getResultList().containsKey(brotherPointerOid))
		{
			// The packed counter table arrives as hex and is split into bytes as in the toner
			// pointer mode.
			String hex = result.getResultList().get(brotherPointerOid).getHexString();
			// split the hex string into two-character bytes
			String[] hexArray = hex.split("(?<=\\G.{2})");

			// In this mode each counter field of the definition holds a pointer code in hex that
			// is looked up in the packed table; counters whose field is empty keep their initial
			// value.
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidPrinterMono))
				c.printerMono = getPointerValueBrother(hexArray, deviceDefinition.oidPrinterMono);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidPrinterColor))
				c.printerColor =  getPointerValueBrother(hexArray, deviceDefinition.oidPrinterColor);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCopierMono))
				c.copierMono =  getPointerValueBrother(hexArray, deviceDefinition.oidCopierMono);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCopierColor))
				c.copierColor = getPointerValueBrother(hexArray, deviceDefinition.oidCopierColor);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidFaxMono))
				c.faxMono = getPointerValueBrother(hexArray, deviceDefinition.oidFaxMono);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidFaxColor))
				c.faxColor = getPointerValueBrother(hexArray, deviceDefinition.oidFaxColor);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidPagesMonoA4))
				c.pagesMonoA4 = getPointerValueBrother(hexArray, deviceDefinition.oidPagesMonoA4);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidPagesColorA4))
				c.pagesColorA4 = getPointerValueBrother(hexArray, deviceDefinition.oidPagesColorA4);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidPagesMonoA3))
				c.pagesMonoA3 = getPointerValueBrother(hexArray, deviceDefinition.oidPagesMonoA3);
			
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidPagesColorA3))
				c.pagesColorA3 = getPointerValueBrother(hexArray, deviceDefinition.oidPagesColorA3);

		}

		// Dates and timestamp are stamped on the new counter before totals are computed.
		c.updateCounterDate();
		c.updateCheckDate();
		c.updateTimestamp();
		// Totals are derived from the fields read above using the definition's rules, before the
		// counter is judged.
		c.calculateTotals(deviceDefinition);

		try
		{
			// The lock covers only storing, so the SNMP traffic above runs without holding it.
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			// noch schnell plausibilisieren
			device.printDevice.counters.addMaxCounter(c);

			// The counter has been stored even when its total is 0; only the warning and the
			// return value reflect the failure.
			if (c.total > 0)
				device.trackingWarningFlags &= ~TrackingWarningFlags.Counters.getValue();
			else
			{
				LogHandler.getHandler(LogManager.logger).logSnmp
						.warning(String.format("Unable to receive Counters for Device: %s/%s - %s/%s", device.name, device.ipAddress, device.manufacturer, device.model));
				device.trackingWarningFlags |= TrackingWarningFlags.Counters.getValue();
				successFlag = successFlag & false;
			}

			device.printDevice.lastCounterUpdate = new Timestamp(new Date().getTime());
		}
		finally
		{
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}

		return successFlag;
	}


    /**
     * <b>getDeviceTCounters - Read Counters from Device</b>
     * <p>
     * @param device [NetworkDevice] Device to read values from
     * @param pCounter [PrintCounter] Existing Counter Object
     * @param request [SnmpRequest] Session/Request Instance
     * @return true 
     */
    public boolean getDeviceTCounters(NetworkDevice device, PrintCounter pCounter, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {

        boolean sessionFlag = false, successFlag = true;
        
        LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

        try {
            if (request == null) {
                //get new SnmpSession
                request = this.getNewRequest(device);
                sessionFlag = true;
            }

            // Extended counters come from their own definition, separate from the device
            // definition.
            DefinitionCache definitionCache = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId());
            TCountersDefinition countersDefinition = definitionCache.getTCounterDefinition(device);
            SnmpResult result = null;
            
            request.resetOIDs();
            // Without an extended-counter definition nothing is requested and true is returned;
            // otherwise each entry's counterOid is overwritten with the key addOID returns, so the
            // lookup below can use it directly.
            if (countersDefinition != null) {
                
                // Add OIDs to request
                for (TCounter tCounter : countersDefinition.tCounters) {
                    
                    // Add OID
                    tCounter.counterOid = request.addOID(tCounter.counterOid.replace("?", String.valueOf(device.mainDeviceIndex)));
                }
                
                // Send Request
                result = snmpAPI.snmpGet(request);   
                
                // Collects the values of one read; it is handed to the counter only if at least
                // one value arrived.
                TCounterRow counter = new TCounterRow();
                
                boolean addedCounter = false;
                boolean addedValue = false;
            
                //update PrintCounter
                if (pCounter != null) {
                             
                    // Add Counter Values
                    for (TCounter tCounter : countersDefinition.tCounters) {
                        
                        // The lock is taken per counter value rather than for the whole loop.
                        try {
                            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                            
                            // Get Result for OID
                            if (result.getResultList().containsKey(tCounter.counterOid)) {

                                addedValue = true;
                                
                                tCounter.setRowValue(counter, result.getResultList().get(tCounter.counterOid).getValueAsLong());
                                
                                // Add Name to the known counter names if not present
                                addedCounter |= (AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId())).tCounterNames.addCounter(tCounter);
                            }
                        }
                        finally {
                            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);   
                        }
                    }
                }
                
                // New counter names are sorted once after the loop rather than on each insert.
                if (addedCounter) {
                    (AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId())).tCounterNames.sortByName();
                }
                
                // If nothing answered, pCounter keeps its previous extended row.
                if (addedValue) {
                    pCounter.tCounter = counter;
                }
            }
        } finally {
            if (request != null && sessionFlag) request.closeSession();
        }
        
        return successFlag;
    }
    
    /**
     * <b>getDevicePrintCounters - Read Counters from Device</b>
     * <p>
     * @param device [NetworkDevice] Device to read values from
     * @param request [SnmpRequest] Session/Request Instance
     * @param reCtx [boolean] Flag for Retry Read
     * @return true on success
     * @throws UnknownHostException UnknownHostException
     * @throws SnmpException SnmpException
     * @throws Exception General Exception
     */
    public boolean getDevicePrintCounters(NetworkDevice device, SnmpRequest request, boolean reCtx) 
            throws UnknownHostException, SnmpException, Exception {

        boolean sessionFlag = false, successFlag = true;

        LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        
        try {
            if (request == null) {
                //get new SnmpSession
                request = this.getNewRequest(device);
                sessionFlag = true;
            }

            DefinitionCache definitionCache = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId());
            DeviceDefinition deviceDefinition = definitionCache.getDeviceDefinition(device);
            SnmpResult result = null;
            
            // Set Forced Counter Update
            if (!StringUtils.isNullOrEmpty(deviceDefinition.oidForceCounterUpdate)) {
                // The force-update OID is sent in a GET of its own before anything else; its
                // result is not examined.
                request.addOID(deviceDefinition.oidForceCounterUpdate);
                result = snmpAPI.snmpGet(request);
            }
            
            //get Counter Context/Index
            CounterIndex ctx = CounterIndex.getCounterIndex(this.snmpAPI, request, device, deviceDefinition);
            
            //reset OID List
            request.resetOIDs();
            
            // Check for Counter Pointer OID
            if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterPointer)) {
                // Definitions with a counter pointer read every counter from one packed value
                // instead of one OID per counter.
                return this.getDevicePrintCountersFromPointer(device, request, deviceDefinition);
            }
            
            //Prepare Counter Request
            OidRequestList oidPrtLifeCount = new OidRequestList(device, request, deviceDefinition.oidPrtLifeCount.replace("?", String.valueOf(device.mainDeviceIndex)));
            
            // Each counter list is created against the request with an OID prepared by the counter
            // context, so they all go out in the single GET below and are read back from its
            // result.
            OidRequestList oidPrinterMono = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPrinterMono)); 
            OidRequestList oidPrinterColor = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPrinterColor)); 
            
            OidRequestList oidCopierMono = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidCopierMono)); 
            OidRequestList oidCopierColor = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidCopierColor)); 

            OidRequestList oidFaxMono = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidFaxMono)); 
            OidRequestList oidFaxColor = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidFaxColor)); 

            OidRequestList oidScannerCopier = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidScannerCopier)); 
            OidRequestList oidScannerFax = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidScannerFax)); 
            OidRequestList oidScannerOther = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidScannerOther)); 
            
            OidRequestList oidDuplex = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidDuplex)); 
            OidRequestList oidStapples = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidStapples)); 
            
            OidRequestList oidPagesA3_ = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesA3)); 
            OidRequestList oidPagesA3Mono = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesMonoA3)); 
            OidRequestList oidPagesA3Color = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA3)); 
            OidRequestList oidPagesA4_ = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesA4)); 
            OidRequestList oidPagesA4Mono = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesMonoA4)); 
            OidRequestList oidPagesA4Color = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA4)); 
            OidRequestList oidPagesA5_ = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesA5)); 
            OidRequestList oidPagesA5Mono = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesMonoA5)); 
            OidRequestList oidPagesA5Color = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA5)); 
            OidRequestList oidPagesOther_ = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesOther)); 
            OidRequestList oidPagesOtherMono = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesMonoOther)); 
            OidRequestList oidPagesOtherColor = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorOther)); 
            
            // Colour-level lists stay null unless the device asks for them; reading them back
            // below is guarded by the same test.
            OidRequestList oidPrinterColorLevel1 = null;
            OidRequestList oidPrinterColorLevel2 = null;
            OidRequestList oidPrinterColorLevel3 = null;
            OidRequestList oidPrinterColorLevel0 = null;
            OidRequestList oidCopierColorLevel1 = null;
            OidRequestList oidCopierColorLevel2 = null;
            OidRequestList oidCopierColorLevel3 = null;
            OidRequestList oidCopierColorLevel0 = null;
            OidRequestList oidFaxColorLevel1 = null;
            OidRequestList oidFaxColorLevel2 = null;
            OidRequestList oidFaxColorLevel3 = null;
            OidRequestList oidFaxColorLevel0 = null;
            OidRequestList oidPagesA3ColorLevel1 = null;
            OidRequestList oidPagesA3ColorLevel2 = null;
            OidRequestList oidPagesA3ColorLevel3 = null;
            OidRequestList oidPagesA3ColorLevel0 = null;
            OidRequestList oidPagesA4ColorLevel1 = null;
            OidRequestList oidPagesA4ColorLevel2 = null;
            OidRequestList oidPagesA4ColorLevel3 = null;
            OidRequestList oidPagesA4ColorLevel0 = null;
            OidRequestList oidPagesA5ColorLevel1 = null;
            OidRequestList oidPagesA5ColorLevel2 = null;
            OidRequestList oidPagesA5ColorLevel3 = null;
            OidRequestList oidPagesA5ColorLevel0 = null;
            OidRequestList oidPagesOtherColorLevel1 = null;
            OidRequestList oidPagesOtherColorLevel2 = null;
            OidRequestList oidPagesOtherColorLevel3 = null;
            OidRequestList oidPagesOtherColorLevel0 = null;

            
            // Only when this is true are the twenty-eight colour-level lists added to the same
            // GET.
            if (device.isFetchColorLevelCounters()) {
                // fetch color level coverage counters
                
                oidPrinterColorLevel1 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPrinterColorLevel1));
                oidPrinterColorLevel2 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPrinterColorLevel2));
                oidPrinterColorLevel3 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPrinterColorLevel3));
                oidPrinterColorLevel0 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPrinterColorLevel0));
                oidCopierColorLevel1 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidCopierColorLevel1));
                oidCopierColorLevel2 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidCopierColorLevel2));
                oidCopierColorLevel3 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidCopierColorLevel3));
                oidCopierColorLevel0 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidCopierColorLevel0));
                oidFaxColorLevel1 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidFaxColorLevel1));
                oidFaxColorLevel2 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidFaxColorLevel2));
                oidFaxColorLevel3 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidFaxColorLevel3));
                oidFaxColorLevel0 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidFaxColorLevel0));
                oidPagesA3ColorLevel1 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA3Level1));
                oidPagesA3ColorLevel2 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA3Level2));
                oidPagesA3ColorLevel3 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA3Level3));
                oidPagesA3ColorLevel0 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA3Level0));
                oidPagesA4ColorLevel1 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA4Level1));
                oidPagesA4ColorLevel2 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA4Level2));
                oidPagesA4ColorLevel3 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA4Level3));
                oidPagesA4ColorLevel0 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA4Level0));
                oidPagesA5ColorLevel1 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA5Level1));
                oidPagesA5ColorLevel2 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA5Level2));
                oidPagesA5ColorLevel3 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA5Level3));
                oidPagesA5ColorLevel0 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorA5Level0));
                oidPagesOtherColorLevel1 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorOtherLevel1));
                oidPagesOtherColorLevel2 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorOtherLevel2));
                oidPagesOtherColorLevel3 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorOtherLevel3));
                oidPagesOtherColorLevel0 = new OidRequestList(device, request, ctx.prepareOid(deviceDefinition.oidPagesColorOtherLevel0));
            }
            
            //Send Counter Request
            result = snmpAPI.snmpGet(request);   
            
            //create new PrintCounter
            PrintCounter c = new PrintCounter();
            c.deviceId = device.deviceId;

            c.counterType = CounterTypes.ReadOut.getValue();

            // Each list is filled from the shared result and reduced to one number by calcResult.
            oidPrtLifeCount.fillResults(result);
            c.lifeCount = oidPrtLifeCount.calcResult();

            oidPrinterMono.fillResults(result);
            c.printerMono = oidPrinterMono.calcResult();
            
            oidPrinterColor.fillResults(result);
            c.printerColor = oidPrinterColor.calcResult();

            oidCopierMono.fillResults(result);
            c.copierMono = oidCopierMono.calcResult();
            
            oidCopierColor.fillResults(result);
            c.copierColor = oidCopierColor.calcResult();
            
            oidFaxMono.fillResults(result);
            c.faxMono = oidFaxMono.calcResult();
            
            oidFaxColor.fillResults(result);
            c.faxColor = oidFaxColor.calcResult();
            
            oidScannerCopier.fillResults(result);
            c.scannerCopier = oidScannerCopier.calcResult();

            oidScannerFax.fillResults(result);
            c.scannerFax = oidScannerFax.calcResult();

            oidScannerOther.fillResults(result);
            c.scannerOther = oidScannerOther.calcResult();
            
            oidDuplex.fillResults(result);
            c.duplex = oidDuplex.calcResult();
            
            oidStapples.fillResults(result);
            c.stapples = oidStapples.calcResult();
            
            oidPagesA3_.fillResults(result);
            c.pagesTotalA3 = oidPagesA3_.calcResult();

            oidPagesA3Mono.fillResults(result);
            c.pagesMonoA3 = oidPagesA3Mono.calcResult();

            oidPagesA3Color.fillResults(result);
            c.pagesColorA3 = oidPagesA3Color.calcResult();

            oidPagesA4_.fillResults(result);
            c.pagesTotalA4 = oidPagesA4_.calcResult();

            oidPagesA4Mono.fillResults(result);
            c.pagesMonoA4 = oidPagesA4Mono.calcResult();

            oidPagesA4Color.fillResults(result);
            c.pagesColorA4 = oidPagesA4Color.calcResult();

            oidPagesA5_.fillResults(result);
            c.pagesTotalA5 = oidPagesA5_.calcResult();

            oidPagesA5Mono.fillResults(result);
            c.pagesMonoA5 = oidPagesA5Mono.calcResult();

            oidPagesA5Color.fillResults(result);
            c.pagesColorA5 = oidPagesA5Color.calcResult();

            oidPagesOther_.fillResults(result);
            c.pagesTotalOther = oidPagesOther_.calcResult();

            oidPagesOtherMono.fillResults(result);
            c.pagesMonoOther = oidPagesOtherMono.calcResult();

            oidPagesOtherColor.fillResults(result);
            c.pagesColorOther = oidPagesOtherColor.calcResult();
            
            
            // Same guard as the creation block above, so the lists read here have been created.
            if (device.isFetchColorLevelCounters()) {
                // include color level coverage counters
                
                oidPrinterColorLevel1.fillResults(result);
                c.printerColorLevel1 = oidPrinterColorLevel1.calcResult();
                oidPrinterColorLevel2.fillResults(result);
                c.printerColorLevel2 = oidPrinterColorLevel2.calcResult();
                oidPrinterColorLevel3.fillResults(result);
                c.printerColorLevel3 = oidPrinterColorLevel3.calcResult();
                oidPrinterColorLevel0.fillResults(result);
                c.printerColorLevel0 = oidPrinterColorLevel0.calcResult();
                oidCopierColorLevel1.fillResults(result);
                c.copierColorLevel1 = oidCopierColorLevel1.calcResult();
                oidCopierColorLevel2.fillResults(result);
                c.copierColorLevel2 = oidCopierColorLevel2.calcResult();
                oidCopierColorLevel3.fillResults(result);
                c.copierColorLevel3 = oidCopierColorLevel3.calcResult();
                oidCopierColorLevel0.fillResults(result);
                c.copierColorLevel0 = oidCopierColorLevel0.calcResult();
                oidFaxColorLevel1.fillResults(result);
                c.faxColorLevel1 = oidFaxColorLevel1.calcResult();
                oidFaxColorLevel2.fillResults(result);
                c.faxColorLevel2 = oidFaxColorLevel2.calcResult();
                oidFaxColorLevel3.fillResults(result);
                c.faxColorLevel3 = oidFaxColorLevel3.calcResult();
                oidFaxColorLevel0.fillResults(result);
                c.faxColorLevel0 = oidFaxColorLevel0.calcResult();
                oidPagesA3ColorLevel1.fillResults(result);
                c.pagesColorA3Level1 = oidPagesA3ColorLevel1.calcResult();
                oidPagesA3ColorLevel2.fillResults(result);
                c.pagesColorA3Level2 = oidPagesA3ColorLevel2.calcResult();
                oidPagesA3ColorLevel3.fillResults(result);
                c.pagesColorA3Level3 = oidPagesA3ColorLevel3.calcResult();
                oidPagesA3ColorLevel0.fillResults(result);
                c.pagesColorA3Level0 = oidPagesA3ColorLevel0.calcResult();
                oidPagesA4ColorLevel1.fillResults(result);
                c.pagesColorA4Level1 = oidPagesA4ColorLevel1.calcResult();
                oidPagesA4ColorLevel2.fillResults(result);
                c.pagesColorA4Level2 = oidPagesA4ColorLevel2.calcResult();
                oidPagesA4ColorLevel3.fillResults(result);
                c.pagesColorA4Level3 = oidPagesA4ColorLevel3.calcResult();
                oidPagesA4ColorLevel0.fillResults(result);
                c.pagesColorA4Level0 = oidPagesA4ColorLevel0.calcResult();
                oidPagesA5ColorLevel1.fillResults(result);
                c.pagesColorA5Level1 = oidPagesA5ColorLevel1.calcResult();
                oidPagesA5ColorLevel2.fillResults(result);
                c.pagesColorA5Level2 = oidPagesA5ColorLevel2.calcResult();
                oidPagesA5ColorLevel3.fillResults(result);
                c.pagesColorA5Level3 = oidPagesA5ColorLevel3.calcResult();
                oidPagesA5ColorLevel0.fillResults(result);
                c.pagesColorA5Level0 = oidPagesA5ColorLevel0.calcResult();
                oidPagesOtherColorLevel1.fillResults(result);
                c.pagesColorOtherLevel1 = oidPagesOtherColorLevel1.calcResult();
                oidPagesOtherColorLevel2.fillResults(result);
                c.pagesColorOtherLevel2 = oidPagesOtherColorLevel2.calcResult();
                oidPagesOtherColorLevel3.fillResults(result);
                c.pagesColorOtherLevel3 = oidPagesOtherColorLevel3.calcResult();
                oidPagesOtherColorLevel0.fillResults(result);
                c.pagesColorOtherLevel0 = oidPagesOtherColorLevel0.calcResult();
            }
            
            // Fetch Extended Counters
            if (device.isFetchExtendedCounters()) {
                // Extended counters use the same request and are attached to this counter object.
                getDeviceTCounters(device, c, request);
            }
            
            //update counter check date
            c.updateCounterDate();
            c.updateCheckDate();
            
            //update Counter timestamp
            c.updateTimestamp();
            
            //calculate print totals
            c.calculateTotals(deviceDefinition);

            //check counters and reset session if required
            if (!reCtx && !ctx.validateCtx(c)) {
                // If the counter context does not validate the values, it is reset and the whole
                // read runs once more; reCtx true prevents a further retry, and the nested call
                // does not close the request because it receives a non-null one.
                ctx.resetCtx();
                return getDevicePrintCounters(device, request, true);
            }
            
            //update Counter to Max Counter
            try {
                device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

                // The counter is stored even when its total is 0; the check below only sets the
                // warning and result.
                device.printDevice.counters.addMaxCounter(c);

                if (c.total > 0) {
                    //reset Counter Warning Flag
                    device.trackingWarningFlags = device.trackingWarningFlags & ~(TrackingWarningFlags.Counters.getValue());
                }
                else {
                    //set CounterWarningFlag
                    LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Unable to receive Counters for Device: %s/%s - %s/%s", 
                            device.name, device.ipAddress, device.manufacturer, device.model));
                    device.trackingWarningFlags = device.trackingWarningFlags | (TrackingWarningFlags.Counters.getValue());
                    
                    successFlag &= false;
                }

                //update Device Counter Date
                device.printDevice.lastCounterUpdate = new Timestamp(new Date().getTime());
            }
            finally {
                device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);   
            }
        } finally {
            if (request != null && sessionFlag) request.closeSession();
        }
        
        return successFlag;
    }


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
			// Uptime, state, printer state, error state and firmware are always read; contact,
			// location and operator are added only when overwrite is allowed, so stored values are
			// kept otherwise.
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
				// An empty answer maps to unknown instead of keeping a stale value.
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
				// Only the first byte of the error state is used, masked to 0..255, so a byte of
				// 0x80 gives 128 instead of -128.
				if (result.getResultList().get(oid4).getByteValue().length > 0) {
					device.printDevice.errorStatus = result.getResultList().get(oid4)
							.getByteValue()[0] & 0xFF;
				}
			}

			if (result.getResultList().containsKey(oid5)) {
				if (!result.getResultList().get(oid5).isEmpty()) {
					// With a firmware pattern, the whole string must match and group 1 becomes the
					// version; a mismatch clears it, an invalid pattern only logs and keeps the
					// old value; without a pattern the firmware cleaner is used.
					if (!StringUtils.isNullOrEmpty(deviceDefinition.firmwarePattern)) {
						try {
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
						// Contact uses replaceCharsetUmlauts here, while location below uses
						// substituteUmlauts.
						device.contact = lineBuf.trim();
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
			device.printDevice.lastDeviceStatusUpdate = new Timestamp(new Date()
					.getTime());
		} catch (Exception e) {
			// A timeout marks device and printer offline before the exception is rethrown, so the
			// caller still receives the failure.
			if (e.getCause() instanceof TimeoutException) {
				device.printDevice.deviceStatus = DeviceStatus.offline.getValue();
				device.printDevice.printerStatus = PrinterStatus.offline.getValue();
			}
			throw e;
		} finally {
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
					// Only client rows 1 to 5 are probed, with one GET each.
					request.resetOIDs();
					String oid = request.addOID(deviceDefinition.oidClientName.replace("*",
							String.valueOf(i)));

					SnmpResult result = snmpAPI.snmpGet(request);

					if (result.getResultList().containsKey(oid)) {
						String val = result.getResultList().get(oid).getValue();
						// The three case-insensitive patterns look for one of three client names
						// anywhere in the value; the first matching row is taken, its version is
						// read from the same row index, and the loop ends.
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

			// Nulls become empty strings, so callers get a string for both fields even when no
			// client was found.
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
			// Line and character counts are read first, because the loop below runs up to the line
			// count.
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

			// Stays true until a line answers, so the old console text is cleared only when new
			// text arrives.
			boolean firstLine = true;
			// One GET per display row; a reported count of 4 means four GETs, and without an
			// answer above the stored count is used.
			for (int line = 1; line <= device.printDevice.console.numberOfDisplayLines; line++) {
				request.resetOIDs();
				String oid3 = request
						.addOID(deviceDefinition.oidPrtDisplayBuffer.replace("?",
								String.valueOf(device.mainDeviceIndex)).replace("*",
								String.valueOf(line)));

				result = snmpAPI.snmpGet(request);
				// The first answering line clears the old lines, stamps the console and clears the
				// Console warning.
				if (result.getResultList().containsKey(oid3)) {
					if (firstLine) {
						device.printDevice.console.displayLines.clear();
						device.printDevice.console.updateTimestamp();

						device.trackingWarningFlags &= ~TrackingWarningFlags.Console
								.getValue();
						firstLine = false;
					}

					byte[] buf = result.getResultList().get(oid3).getByteValue();
					if (buf != null) {
						String lineBuf;
						lineBuf = getEncodedString(buf, device.printDevice.consoleEncoding);
						// Blank lines are dropped after decoding with the console encoding.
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
				// The extra line is appended after the loop to whatever the list holds at that
				// point.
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
				// Only when nothing stamped the console yet is the current time used.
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
			// Walks the alert code column; removing ".*" gives the column root.
			request.addOID(deviceDefinition.oidPrtAlertCode.replace("?",
					String.valueOf(device.mainDeviceIndex)).replace(".*", ""));

			// Create the DeviceAlertList which stores the alert objects
			SnmpResult result = snmpAPI.snmpWalk(request);
			// The alerts are collected separately and merged into the device's list only after the
			// walk.
			DeviceAlertList fetchedAlerts = new DeviceAlertList(device);

			for (SnmpPDU p : result.getResultList().values()) {
				// create the device alert object
				DeviceAlert alert = new DeviceAlert(device);
				alert.updateDeviceId(device.deviceId);

				// get the alert Index
				Matcher matcher = indexPattern.matcher(p.getOidNumber());
				matcher.find();
				// The alert index is the last OID component, and it selects the row for the detail
				// reads below.
				alert.alertIndex = Integer.parseInt(matcher.group(1));

				// get the alert code
				alert.alertCode = p.getValueAsInt();

				// get other specific alert details
				request.resetOIDs();
				// Per alert, one GET reads uptime and seven row fields at the alert's index.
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
					// -1 marks numeric fields that cannot be read.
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
					// The device's alert time is converted by calculateAlertTime; on failure, or
					// when no time answered, the current time is used.
					try {
						alert.alertTime = result.getResultList().get(oid7).getValueAsLong();
						alert.calculateAlertTime();
					} catch (Exception e) {
						alert.alertRealTime = new Timestamp(new Date().getTime());
					}
				} else {
					alert.alertRealTime = new Timestamp(new Date().getTime());
				}

				try {
					// Attaches the console text from the last getDeviceConsole run; a console
					// without text is skipped.
					alert.displayText = device.printDevice.console.displayText();
				} catch (Exception e) {
					// will ignore exceptions here, when device console has no displayText
					// yet
				}
				alert.updateTimestamp();

				fetchedAlerts.add(alert);
			}// End of alert walking

			// The lock is dropped while updateAlerts merges the list, passing this request, and
			// taken again before the time is set; the finally block releases this second hold.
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

		// Builds a markerSupplies warning alert stamped with the current time and adds it to the
		// given list; the caller supplies the code, group index and text.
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

		// The device's own SNMP setting is passed on; if it is null, the overload uses
		// defaultConfig.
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

		if (config == null) {
			// Null configuration means the default SNMP settings.
			request = snmpAPI.getNewRequestInstance(defaultConfig);
		}
		else{
			request = snmpAPI.getNewRequestInstance(config);
		}

		/* first get updated IP-Address and then set it as new target */
		InetAddress target = NetworkManager.getInstance().getUpdatedIp(device);

		// The target comes from NetworkManager.getUpdatedIp rather than from the stored IP field.
		request.setTarget(target.getHostAddress());
		request.setEnableDebug(device.snmpDebug);
		request.setBroadcast(false);
		// Opened with false here, while the device and address write variants pass true; every
		// caller must close the session with closeSession.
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

		// getByName accepts a literal IP or a host name; an unresolvable name throws
		// UnknownHostException before any session is opened.
		InetAddress target = InetAddress.getByName(ip);

		request.setTarget(target.getHostAddress());
		// No debug flag is set, since there is no device to take it from.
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

		// Uses the default configuration.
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

		boolean successFlag = true;
		boolean sessionFlag = false;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if(device.snmpDebug) {
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try {

			// Here the request is created before the lock is taken.
			if (request == null) {
				request = getNewRequest(device);
				sessionFlag = true;
			}

			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			DeviceAlertList fetchedAlerts = new DeviceAlertList(device);
			DeviceAlert alert;
			int alertIndex = -1;
			// The uptime OID is added only to learn the key form the request produces; it is then
			// matched by substring against each trap entry.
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

			// Entries are handled in trap order: the trap-OID entry is skipped, uptime is
			// remembered for alerts that follow, and only alert-code entries start an alert.
			for (SnmpPDU p: result.getResultList().values()) {

				/* skip the snmpTrapOID */
				if (p.getOidNumber().contains(".1.3.6.1.6.3.1.1.4.1.0")) {
					continue;
				}

				/* check if this is the sysUptime OID */
				if (p.getOidNumber().contains(oidTime)) {
					// The uptime seen so far is copied into each alert created later in the loop.
					upTime = p.getValueAsLong();
					continue;
				}

				/* check if the OID is a alertCode-OID */
				if (p.getOidNumber().contains(".1.3.6.1.2.1.43.18.1.1.7")) {

					matcher = indexPattern.matcher(p.getOidNumber());
					matcher.find();
					index = Integer.parseInt(matcher.group(1));

					/* check if the alert is reported for the first time */
					if (index != alertIndex && index > 0) {

						// Only a change from the previous alert index starts a new alert, so
						// repeated entries for index 5 in a row give one alert, while 5, 6, 5
						// gives three.
						alertIndex = index;
						alert = new DeviceAlert(device);
						alert.alertByTrap = true;
						alert.updateDeviceId(device.deviceId);
						alert.alertIndex = alertIndex;
						alert.sysUpTime = upTime;
						alert.trapType = result.getTrapType();
						alert.privateTrapType = result.getSpecificTrapType();
						alert.alertTime = result.getTrapTime();
						// The keys are built only to look values up in the trap itself; the list
						// is then cleared so the request holds just the description OID for a
						// possible GET.
						request.resetOIDs();
						oid1 = request.addOID(deviceDefinition.oidPrtAlertCode.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid2 = request.addOID(deviceDefinition.oidPrtAlertServerityLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid3 = request.addOID(deviceDefinition.oidPrtAlertTrainingLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid4 = request.addOID(deviceDefinition.oidPrtAlertGroup.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid5 = request.addOID(deviceDefinition.oidPrtAlertGroupIndex.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid6 = request.addOID(deviceDefinition.oidPrtAlertLocation.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						oid7 = request.addOID(deviceDefinition.oidPrtAlertTime.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));
						request.resetOIDs();
						oid8 = request.addOID(deviceDefinition.oidPrtAlertDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(alert.alertIndex)));

						// Code, levels, group and location come from the trap's own entries, not
						// from the device.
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

							// With no trap time, the alert-time entry is used, else the current
							// time.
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
								// A time delivered with the trap is converted directly.
								alert.calculateAlertTime();
							}
							catch (Exception e) {
								/* layout of timeString is unrecognized */
								LogHandler.getHandler(LogManager.logger).logSnmp.warning("Failed to convert Alert Time: " + result.getResultList().get(oid7).getValue());
								alert.alertRealTime = new Timestamp(new Date().getTime());
							}
						}

						// A description carried in the trap is decoded with the device encoding.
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

							// Without a description in the trap, the GET above read it from the
							// device.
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
							// Alerts whose code is -1 or below are logged but not stored.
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
			device.printDevice.lastAlertsUpdate = new Timestamp(new Date().getTime());

			/* update device status after alerts were updated*/
			getDeviceStatus(device, request);

			/* at the end, persist all before modificated values */
			AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).persistFetchedDeviceData(device, true, true, false, false, true, true, true);
		}
		finally {

			if (request != null) {
				if (sessionFlag) {
					request.closeSession();
				}
			}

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
			// The contact is sent as bytes in the platform default charset; ".*" is removed from
			// the template.
			request.addOIDValueByte(deviceDefinition.oidDeviceContact.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), device.contact.getBytes(), "STRING");

			SnmpResult result = snmpAPI.snmpSet(request);

			/* 10 - wrongType
			 * -> retry setting as string with substituted umlauts */
			if (result.getErrorCode() == 10) {

				// Error code 10, wrongType per the comment above, triggers one retry as a plain
				// string with umlauts substituted.
				request.resetOIDs();
				String contact = StringUtils.substituteUmlauts(device.contact);
				request.addOIDValue(deviceDefinition.oidDeviceContact.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""), contact, "STRING");
				result = snmpAPI.snmpSet(request);
			}

			// Any error text left after the retry becomes an SnmpException.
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
			// Same byte-first write and string retry as for the contact.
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
			// The inventory OID is used exactly as defined, with no index substitution and no
			// retry.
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
			// The operator is encoded with the device's print encoding, unlike contact and
			// location.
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

				// Error 17 or a "no such object" message throws with the flag set to true, any
				// other error with false, so callers can tell the two apart.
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
			// The set result is not examined, so a refused hostname still returns true.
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

				// Once the device answered, the request switches to the phase-2 timeout when the
				// setting asks for it.
				request.setTimeout(((SnmpSetting)request.getConfig()).getSnmpPhase2Timeout());
			}
		}
		else {

			/* check if request version is snmpv2 with v1 fallback
			 * -> try with snmpv1 if snmpv2 is not reachable */
			if (request.getConfig().getVersion() == SnmpVersionEnum.V2c_V1.getValue()) {

				/* working with snmpv1 */
				v1config = new SnmpSetting((SnmpSetting) request.getConfig());
				// A new SnmpSetting built from the current one, with its version set to V1, is
				// used for the retry.
				v1config.setVersion(SnmpVersionEnum.V1.getValue());

				if(request != null){
					// The first session is closed before the second one is opened.
					request.closeSession();
				}

				// The same device, now with the V1 setting; the check below logs a timeout.
				request = this.getNewRequest(device, v1config);

				/* check if device is reachable */
				if (!checkDeviceIsReachable(device, request, true)) {

					// Null tells the caller to skip this device.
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

			// validateDevice throws rather than returning false, so a MAC or serial mismatch
			// reaches the caller as an exception instead of null.
			return null;
		}

		// The caller owns the returned request and must close it.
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

		// Same flow as the device variant but without MAC validation; the caller owns the request.
		return request;
	}

	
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
		
		InetAddress target = NetworkManager.getInstance().getUpdatedIp(device);
			
		request.setTarget(target.getHostAddress());
		request.setEnableDebug(device.snmpDebug);		
		request.setBroadcast(false);
		
		// Opened with true, unlike getNewRequest.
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
		
		InetAddress target = InetAddress.getByName(ip);
			
		request.setTarget(target.getHostAddress());
		request.setBroadcast(false);
		
		request.openSession(true);
		
		return request;
		
	}
	
	public SnmpRequest getNewWriteRequest(String ip) throws UnknownHostException, SnmpException {
		
		// Delegates to getNewRequest with the default configuration.
		return getNewRequest(ip, null);
		
	}
	
	
	private void loadDefaultDefinition() throws Exception {
		
		// The definition handler's crypt setting and the agent id are passed to the loader of the
		// generic definition.
		defaultDefinition = DeviceDefinition.loadDefaultDefinition(
				AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).isEnableCrypt(), 
				ConfigManager.currentConfig.getAgentId());
		
	}
	
	
	private void initSnmpAPI() throws IOException, MibException, SnmpException {	
		
		// The translator starts from the public MIB path; the configured MIB files are then loaded
		// into it one by one.
		mibTranslator = MibTranslator.getNewInstance(ConfigManager.currentConfig.getSystemConfig().getPublicMibFilePath());
		
		
		// Load all MIB-Files
		for (String mibFile: ConfigManager.currentConfig.getMibConfig().getMibFiles()) {
			
			mibTranslator.loadMibFile(mibFile);
			
		}
		
		// The API is bound to the translator just filled, so it sees every loaded MIB.
		snmpAPI = SnmpAPI.getNewInstance(mibTranslator);	
		
		snmpAPI.setLog(LogHandler.getHandler(LogManager.logger).logSnmp);
		
		// Create SnmpConfiguration based on default settings
		defaultConfig = ConfigManager.currentConfig.getSnmpConfig().getDefaultSetting();
		
		// Marks the object usable again after initialization.
		finalized = false;
		
	}
	
	
	
	
	
	
	private void parseManufacturer(NetworkDevice device) {
			
		String manufacturer = "";
		
		// Prefer the system description, fall back to the device description
		if (!device.sysDescription.equals("")) {
			
			// The system description is preferred; the device description is used only when that
			// is empty.
			manufacturer = device.sysDescription;	
			
		} else if (!device.deviceDescription.equals("")) {
			
			manufacturer = device.deviceDescription;
			
		} 
		
		if (manufacturer.equals("")) { // Manufacturer not parsable
			
			// With neither description, the manufacturer is set to "not parsable" and the
			// Manufacturer warning is set.
			device.manufacturer = "not parsable";
			device.trackingWarningFlags |= TrackingWarningFlags.Manufacturer.getValue();
			LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Device manufacturer not parsable for Device: %s/%s", device.name, device.ipAddress));
						
		} else { // Manufacturer parsable
			
			device.trackingWarningFlags &= ~TrackingWarningFlags.Manufacturer.getValue();	
			// The manufacturer cleaner turns the description into a manufacturer name, using the
			// configured preferred brands.
			device.manufacturer = AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).getManufacturerCleaner().clean(
					manufacturer, 
					ConfigManager.currentConfig.getPreferredBrands().getPreffered()
			).trim();
			
		}
		
	}
	
	
	
	
	private boolean parseModel(NetworkDevice device, String description) {
			
		if (StringUtils.isNullOrEmpty(description)) {
			
			// An empty description sets the model to "not parsable" and the Model warning, and
			// returns false so callers try the other description.
			device.model = "not parsable";
			device.trackingWarningFlags |= TrackingWarningFlags.Model.getValue();
			LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Device model: %s not parsable for Device: %s/%s", description, device.name, device.ipAddress));
			
			return false;
			
		}
			
		// "/P" is removed, and backslashes and slashes become underscores, so "Laser 500/P"
		// becomes "Laser 500" and "M\X" becomes "M_X".
		device.model = description.replaceAll("\\/P", "").replaceAll("\\\\", "_").replaceAll("\\/", "_").trim();
		// The manufacturer name is removed case-insensitively, so with manufacturer "ACME", "ACME
		// Laser 500" becomes "Laser 500".
		device.model = device.model.replaceAll("(?i)"+device.manufacturer, "").trim();
		// The model cleaner gets the last word, using the manufacturer as context.
		device.model = AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).getModelCleaner().clean(device.model, device.manufacturer).trim();
		device.trackingWarningFlags &= ~TrackingWarningFlags.Model.getValue();	
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Model Parsed for Device: "+device.ipAddress+" as "+device.model);
			
		// True means a description was present, even if cleaning left the model empty.
		return true;
		
	}
	

	
	public List<OidPair> doWalk(NetworkDevice device, SnmpRequest request, String oid, List<SnmpPDU> extraPDUList) throws UnknownHostException, SnmpException, Exception {
		
		boolean sessionFlag = false;
		
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
		if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing "+TraceUtils.getMethodName(0)+" for Device: "+device.ipAddress);
		
		try {
			
			// Create SNMP-Request
			if (request == null) {
				
				request = getNewRequest(device);
				sessionFlag = true;
				
			}
			
			// The address variant receives a non-null request and so does not close it; only this
			// method closes a session it opened.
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
					
					// Extra PDUs are added with their own root OID.
					request.addOID(extraPDU.getOid(), extraPDU.getRootOid());
					
				}
				
			}
			
			// Perform snmp-walk and collect results:
			SnmpResult result = snmpAPI.snmpWalk(request);
			
			for (SnmpPDU p : result.getResultList().values()) {
				
				// Each pair holds the shortened name, value type, value and cleaned tag text; the
				// fifth field is a float reading for STRING values of exactly four bytes,
				// otherwise null.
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
		
		// Removes the "Object ID: <name>" text and all newlines from the tag string.
		String res = snmpPDU.getTagString().replace("Object ID: "+snmpPDU.getOidName(), "");
		
		res = res.replace("\n", "");
		
		return res;
		
	}
	
	private String shortenTextOid(String oid) {
		
		if (!oid.startsWith(".")) {
			
			oid = "."+oid;
			
		}
		
		// ".mib-2" and ".mib-1" are removed before ".mib", otherwise ".mib" would leave "-2"
		// behind; "iso.org.dod.internet.mgmt.mib-2.system" becomes "system".
		oid = oid.replaceAll("(?i)\\.iso", "");
		oid = oid.replaceAll("(?i)\\.org", "");
		oid = oid.replaceAll("(?i)\\.dod", "");
		oid = oid.replaceAll("(?i)\\.internet", "");
		oid = oid.replaceAll("(?i)\\.mgmt", "");
		oid = oid.replaceAll("(?i)\\.mib-2", "");
		oid = oid.replaceAll("(?i)\\.mib-1", "");
		oid = oid.replaceAll("(?i)\\.mib", "");

		
		// The leading dot added above is taken off again.
		if (oid.startsWith(".")) {
			
			oid = oid.substring(1);
			
		}
		
		return oid;
		
	}
	

	public boolean setManagementData(NetworkDevice device, SnmpRequest request) throws Exception {
		
		// With updates disabled, or for devices that are not network printers, true is returned
		// without contacting the device.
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
				
				// A write session is opened, unlike the read methods.
				request = getNewWriteRequest(device);
				sessionFlag = true;
				
			}
			
			// Reset OID List (just to be sure)
			request.resetOIDs();
			
			// Each field is written only when set locally, and the hostname also needs the
			// configuration flag; every set method receives this request and does not close it.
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
			
			// pendingSet is cleared only after all writes ran without an exception.
			device.trackingWarningFlags &= ~TrackingWarningFlags.pendingSet.getValue();
			
		} finally {
		
			if ((request != null) && (sessionFlag)) request.closeSession();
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
			
			// The definition is fetched by the fixed local-agent key, as in detection.
			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition("KYOCERA", "KYOLOCALAGENT_165", device);
			
			// Prepare all OIDs for performing SNMP get-request
			OidRequestList oid2 = new OidRequestList(device, request, deviceDefinition.oidPrinterMono.replace("?", String.valueOf(device.mainDeviceIndex)));
			// Both counter lists are created against the request before the single GET and filled
			// from its result.
			OidRequestList oid3 = new OidRequestList(device, request, deviceDefinition.oidPrinterColor.replace("?", String.valueOf(device.mainDeviceIndex)));			
			
			// Perform pre-defined SNMP get-requests
			SnmpResult result = snmpAPI.snmpGet(request);
			
			// New print counter to fill:
			PrintCounter c = new PrintCounter();
			c.deviceId = device.deviceId;
			c.counterType = CounterTypes.ReadOut.getValue();
			
			//Get mono printer total count
			oid2.fillResults(result);
			// Mono and colour printer counts are read; other counter fields stay at their initial
			// values.
			c.printerMono = oid2.calcResult();
			
			//Get color printer total count
			oid3.fillResults(result);
			c.printerColor = oid3.calcResult();
			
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
					
					// Stored only when the total is positive, unlike getDevicePrintCounters, which
					// stores every counter.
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
			
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
			// Create SNMP-Request:
			if (request == null) {
				
				request = getNewRequest(device);
				sessionFlag = true;
				
			}
			
			// Reset OID List (just to be sure)
			request.resetOIDs();
			
			// Firmware and the agent's status code are read with the fixed local-agent definition.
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
				
				// Console lines and errorStatus are reset before mapping, so an old message or
				// error does not survive a new status read.
				device.printDevice.console.displayLines.clear();
				int codeVal = result.getResultList().get(oid2).getValueAsInt(-1);
				PJLStatusCodes code = PJLStatusCodes.get(codeVal);
				// Reset to unset before mapping; only the jam, hardware and unknown branches below
				// set it again.
				device.printDevice.errorStatus = PrinterErrorStatus.unset.getValue();
				
				// Known codes map to fixed printer and device states plus a fixed console message;
				// other codes are grouped by range below.
				switch (code) {
				
					case ONLINE:
						device.printDevice.printerStatus = PrinterStatus.idle.getValue();
						device.printDevice.deviceStatus = DeviceStatus.running.getValue();
						break;
						
					case OFFLINE:
						device.printDevice.printerStatus = PrinterStatus.offline.getValue();
						device.printDevice.deviceStatus = DeviceStatus.offline.getValue();
						break;
						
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
							
							// Codes 42000-42999 and 44000-44999 both mean a jam, so 42105 marks
							// the printer offline, the device in warning and the error status
							// jammed.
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
							
							// Codes 50000-59999 mark the device down with service requested.
							device.printDevice.printerStatus = PrinterStatus.offline.getValue();
							device.printDevice.deviceStatus = DeviceStatus.down.getValue();
							device.printDevice.errorStatus = PrinterErrorStatus.serviceRequested.getValue();
							
							device.printDevice.console.displayLines.add("Hardwarefehler....");
							
						} else {
							
							// Any other code sets all three statuses to unknown.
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

		// -99999 is returned when the pointer code does not occur in the table.
		long value = -99999L;

		int i = 0;

		// Entries are laid out as: pointer, separator, length, value bytes...
		while (i < hexArray.length) {

			// Codes are compared as hex numbers, so "0A" and "0a" match.
			if (Integer.parseInt(hexArray[i], 16) == Integer.parseInt(pointer, 16)) {

				// Skips the pointer code and separator to reach the length byte.
				i += 2;
				String valueString = "";

				// Concatenates the length-many bytes after the length byte: for
				// "05","01","02","1F","40" and pointer "05", i lands on index 2, the length is 2,
				// and "1F40" is read.
				for (int p = (i + 1); p <= (i + Integer.parseInt(hexArray[i], 16)); p++) {

					valueString += hexArray[p];

				}
				// "1F40" gives 8000; values beyond Integer.MAX_VALUE make Integer.parseInt throw.
				value = Integer.parseInt(valueString, 16);
				return value;

			}

			// Skips pointer and separator, then the value bytes, then the length byte: from index
			// 0 with length 2 at index 2, the next entry starts at index 5.
			i += 2;
			i += Integer.parseInt(hexArray[i], 16);
			i++;

		}

		// Reached only when no entry matched.
		return value;

	}
}
