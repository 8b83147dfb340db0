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

public class SnmpCore
{
	// Windows Device definitions
	private String objectIdWindows = ".1.3.6.1.4.1.311.1" ;
	// Linux Device definitions
	private String objectIdLinux = ".1.3.6.1.4.1.9999999" ;

	public boolean finalized = false;

	private static SnmpCore instance ;

	private MibTranslator mibTranslator;

	private SnmpAPI snmpAPI;

	private DeviceDefinition defaultDefinition;
	
	private SnmpConfiguration	defaultConfig;

	// Captures the last component of an OID (the index)
	private Pattern indexPattern = Pattern.compile("^.*\\.(.*$)");

	private SnmpCore()
	{
		// Creating an instance also sets up the SNMP log channel.
		LogHandler.getHandler(LogManager.logger).initLogSnmp();
	}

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
			try
			{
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
		boolean sessionFlag = false;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Executing ").append(TraceUtils.getMethodName(0)).append(" for Device: ").append(device.ipAddress).toString());
		}

		try
		{
			// The write lock is taken before any device field changes and is always released in
			// finally, even when the SNMP call fails or the thread is interrupted.
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			// If we are not using a request that was passed here, we generate a new one
			if (request == null)
			{
				// A request created here belongs to this call, so sessionFlag marks it to be
				// closed in finally; a request passed in by the caller stays open for its further
				// use.
				request = getNewRequest(device);
				// Session was local, so we need to close it after execution
				sessionFlag = true;
			}

			// Clearing earlier OIDs keeps a reused request from sending leftover queries; any
			// response to the system description OID counts as reachable.
			request.resetOIDs();
			request.addOID(defaultDefinition.oidDeviceSysDescription);
			this.snmpAPI.snmpGet(request);

			// Set the device Reachable property to true
			device.isReachable = true;
			// If the device was NotReachable, but now we got a response back we set the device.printDevice.deviceStatus to reachable
			if (device.isPrinter() && device.printDevice.deviceStatus == DeviceStatus.notReachable.getValue())
			{
				device.printDevice.deviceStatus = DeviceStatus.reachable.getValue();
			}
		}
		catch (Exception e)
		{
			// A timeout shows up as the cause of the thrown exception, not as the exception
			// itself.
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
					device.printDevice.deviceStatus = DeviceStatus.notReachable.getValue();
					device.printDevice.printerStatus = PrinterStatus.offline.getValue();
				}
			}
			else
			{
				// If it's an InterruptedException, pass through to the caller.
				if (e instanceof InterruptedException)
				{
					throw e;
				}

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
			if (request != null && sessionFlag)
			{
				request.closeSession();
			}
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}

		return device.isReachable;
	}

	/**
	 * Works with a bare IP address instead of a device, so no lock is taken and no device state is
	 * changed; only the result is returned.
	 */
	public boolean checkIpIsReachable(String ipAddress, SnmpRequest request, boolean log) throws Exception
	{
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
			isReachable = true;
		}
		catch (Exception e)
		{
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
		return isReachable;
	}

	// Quick check if Device is reachable
	public boolean checkWalkIsReachable(NetworkDevice device, SnmpRequest request, boolean log) throws Exception
	{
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
			String oid0 = request.addOID(defaultDefinition.oidDeviceObjectId);
			String oid1 = request.addOID(defaultDefinition.oidDeviceSysDescription);
			String oid2 = request.addOID(defaultDefinition.oidDeviceHostname);

			SnmpResult result = this.snmpAPI.snmpGet(request);

			if (result.getResultList().containsKey(oid1))
			{
				device.sysDescription = result.getResultList().get(oid1).getValue();
				device.deviceType = DeviceTypes.OtherSNMPEnabled.getValue();
			}

			if (result.getResultList().containsKey(oid2))
			{
				device.name = result.getResultList().get(oid2).getValue();
			}

			// A name is only derived when SNMP returned none and a hostname is known; a dotted
			// hostname such as "pc1.example.local" gives "pc1", while a hostname equal to the IP
			// is used whole so the address is not cut at its first dot.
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

			// The object ID check runs after the system description check, so a Windows or Linux
			// match overrides the OtherSNMPEnabled type set above.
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
			oid1 = request.addOID(defaultDefinition.oidKyoLocalAgent);
			oid2 = request.addOID(defaultDefinition.oidKyoLocalAgentDevices);

			SnmpResult result = this.snmpAPI.snmpGet(request);

			if (result.getResultList().containsKey(oid1) && result.getResultList().get(oid1).getValue() != null)
			{
				// The match is case-insensitive, so any reported text containing "kyolocalagent"
				// in any casing marks the device as agent-backed.
				if (result.getResultList().get(oid1).getValue().toLowerCase().contains("kyolocalagent"))
				{
					// We know this is a KyoLocalAgent Device.
					// If the agent reports "0" devices, no device info is read.
					if (result.getResultList().containsKey(oid2) && result.getResultList().get(oid2).getValue().equals("0"))
					{
						return;
					}

					// Otherwise we get info from the agent
					device.deviceType = DeviceTypes.KyoLocalAgent.getValue();
					device.initPrintDevice();

					// The definition is looked up by a fixed vendor and model key rather than from
					// the device's own identity, so every agent-backed device is read with the
					// same OID layout.
					DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition("KYOCERA", "KYOLOCALAGENT_165", device);

					device.mainDeviceIndex = 1;

					request.resetOIDs();
					oid1 = request.addOID(defaultDefinition.oidKyoLocalAgentVersion);
					// Definition OIDs carry a "?" placeholder for the device index; with
					// mainDeviceIndex 1 a template ending in ".?" becomes one ending in ".1".
					oid4 = request.addOID(deviceDefinition.oidDeviceDescription.replace("?", String.valueOf(device.mainDeviceIndex)));
					oid5 = request.addOID(deviceDefinition.oidDeviceSysDescription.replace("?", String.valueOf(device.mainDeviceIndex)));
					oid6 = request.addOID(deviceDefinition.oidPrtDeviceSerialNo.replace("?", String.valueOf(device.mainDeviceIndex)));
					oid7 = request.addOID(deviceDefinition.oidDeviceHostname.replace("?", String.valueOf(device.mainDeviceIndex)));

					result = this.snmpAPI.snmpGet(request);

					if (result.getResultList().containsKey(oid4))
					{
						device.deviceDescription = result.getResultList().get(oid4).getValue();
					}

					if (result.getResultList().containsKey(oid5))
					{
						device.sysDescription = result.getResultList().get(oid5).getValue();
					}

					if (result.getResultList().containsKey(oid6))
					{
						device.printDevice.serialNo = result.getResultList().get(oid6).getValue();

						if (!StringUtils.isNullOrEmpty(device.printDevice.serialNo))
						{
							device.printDevice.serialNo = cleanSerialNp(device.printDevice.serialNo, deviceDefinition.serialNoPattern);
							// A non-empty serial clears the SerialNo warning bit; an empty or
							// missing serial sets it, so the flag always reflects the latest read.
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

					parseManufacturer(device);
					// The model is parsed from the device description first and only falls back to
					// the system description when that parse reports failure; this must run before
					// sysDescription is overwritten below.
					if (!parseModel(device, device.deviceDescription))
					{
						parseModel(device, device.sysDescription);
					}


					// From here sysDescription no longer holds the value read from the device; it
					// is replaced with the agent name, plus the agent version when one was
					// returned.
					device.sysDescription = "KyoLocalAgent";

					if (result.getResultList().containsKey(oid1))
					{
						device.sysDescription += " " + result.getResultList().get(oid1).getValue();
					}

					// Console dimensions of the agent's print device
					device.printDevice.console.numberOfDisplayLines = 4;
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
}
