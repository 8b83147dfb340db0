package components.agent.snmp;
import components.agent.device.NetworkDevice;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.CharSets;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.handler.LogHandler;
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
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Date;

public class SnmpCore
{

	private SnmpAPI snmpAPI;
	private DeviceDefinition defaultDefinition;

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
		String macAddress = "";

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		if (device.snmpDebug)
		{
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		}

		try
		{
			// A session opened here is closed in the finally block; a request passed in by the
			// caller stays open.
			if (request == null)
			{
				request = getNewRequest(device);
				sessionFlag = true;
			}

			DeviceDefinition dd = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);

			if (!StringUtils.isNullOrEmpty(dd.netInterfaceIndex))
			{
				device.netInterfaceIndex = Integer.parseInt(dd.netInterfaceIndex);
				device.trackingWarningFlags &= ~TrackingWarningFlags.NetInterface.getValue();
			}

			// A definition with its own MAC OID is queried directly, and no interface index lookup
			// is done; the default OID needs the index search in the else branch.
			if (!dd.oidDeviceMacAddress.equalsIgnoreCase(defaultDefinition.oidDeviceMacAddress))
			{
				request.resetOIDs();

				// The "?" in the OID template is replaced by the interface index, which may still
				// be 0 here if the definition gives none.
				String oid1 = request.addOID(dd.oidDeviceMacAddress.replace("?", device.netInterfaceIndex + ""));

				SnmpResult res = snmpAPI.snmpGet(request); // 'GET'

				if (res.getResultList().containsKey(oid1))
				{
					byte[] data = ((SnmpPDU) res.getResultList().get(oid1)).getByteValue();
					StringBuilder buf = new StringBuilder();
					for (byte b : data)
					{
						// Each octet becomes two hex digits plus a colon, so six octets give 18
						// characters, e.g. "00:1A:2B:3C:4D:5E:".
						buf.append(String.format("%02X:", b));
					}

					// Keeping the first 17 characters drops the trailing colon of a six-octet
					// address and cuts off any octets past the sixth; a shorter value keeps its
					// trailing colon.
					if (buf.length() > 17)
					{
						macAddress = buf.substring(0, 17);
					} else
					{
						macAddress = buf.toString();
					}

					// An empty result, from a zero-length value, sets the Mac warning flag instead
					// of clearing it.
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
			} else
			{				
				// Asking for a MAC update discards the stored index so that it is searched for
				// again.
				if (device.updateOptions != null && device.updateOptions.macAddress)
				{
					device.netInterfaceIndex = 0;
				}				

				if (device.netInterfaceIndex == 0)
				{
					// The fast lookup runs first; the full lookup below runs only if it still
					// leaves the index at 0.
					device.netInterfaceIndex = getDeviceNetInterfaceIndexFastMode(device, request);
				}

				if (device.netInterfaceIndex == 0)
				{
					device.netInterfaceIndex = getDeviceNetInterfaceIndex(device, request);
				}

				// An index fixed in the device definition wins over whatever the lookups found,
				// and clears the NetInterface warning.
				if (!StringUtils.isNullOrEmpty(dd.netInterfaceIndex))
				{
					device.netInterfaceIndex = Integer.parseInt(dd.netInterfaceIndex);
					device.trackingWarningFlags &= ~TrackingWarningFlags.NetInterface.getValue();
				}

				// With no interface index found, no query is sent and the empty string is returned
				// without touching the Mac flag.
				if (device.netInterfaceIndex > 0)
				{
					request.resetOIDs();

					String oid1 = request.addOID(defaultDefinition.oidDeviceMacAddress.replace("?", device.netInterfaceIndex + ""));

					SnmpResult res = snmpAPI.snmpGet(request); // 'GET'

					if (res.getResultList().containsKey(oid1))
					{
						byte[] data = ((SnmpPDU) res.getResultList().get(oid1)).getByteValue();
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
			// Only the session this method created is closed, so a caller's request can be reused
			// afterwards.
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
        boolean sessionFlag = false;
        String macAddress = "";
                
        LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        
        if(device.snmpDebug)
        {
        	LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        }
        
        try
        {            
        	// The write lock is taken before the request is created, and the finally block
        	// releases it even when an exception is thrown.
        	device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
        	
            if (request == null)
            {
                request = getNewRequest(device);
                sessionFlag = true;
            }

            DeviceDefinition dd = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition("KYOCERA", "KYOLOCALAGENT_165", device);

            request.resetOIDs();
            String oid1 = request.addOID(dd.oidDeviceHostname.replace("?", device.mainDeviceIndex + ""));
            SnmpResult res = snmpAPI.snmpGet(request); // 'GET'
            
            if (res.getResultList().containsKey(oid1))
            {
                macAddress = device.ipAddress+"_"+((SnmpPDU) res.getResultList().get(oid1)).getValue();
            } else
            {    
            	// Without a hostname answer the IP address alone stands in for the MAC address.
            	macAddress = device.ipAddress;
            }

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

			// Type and index are read only while the main device index is still 0, because all
			// OIDs below are built from it.
			if (device.mainDeviceIndex == 0)
			{
				getDeviceTypeAndIndex(device, request);
			}

			if (dd == null)
				dd = defaultDefinition;

			request.resetOIDs();

			String oid1 = request.addOID(dd.oidDeviceDescription.replace("?", device.mainDeviceIndex + ""));
			String oid2 = request.addOID(dd.oidDeviceLocation.replace("?", device.mainDeviceIndex + ""));
			String oid3 = request.addOID(dd.oidDeviceContact.replace("?", device.mainDeviceIndex + ""));

			SnmpResult res = snmpAPI.snmpGet(request); // 'GET'

			if (res.getResultList().containsKey(oid1))
			{
				device.deviceDescription = ((SnmpPDU) res.getResultList().get(oid1)).getValue();
			}
			if (res.getResultList().containsKey(oid2))
			{
				// An existing location is only replaced when the configuration allows data
				// overwrite; blank answers never replace it.
				if (StringUtils.isNullOrEmpty(device.location) || ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite())
				{
					lineBuf = ((SnmpPDU) res.getResultList().get(oid2)).getValue();
					if (lineBuf != null && !StringUtils.isNullOrEmpty(lineBuf.trim()))
					{
						device.location = lineBuf.trim();
						// A literal "NULL" text from the device, in any case, is stored as an
						// empty location.
						if (device.location.equalsIgnoreCase("NULL"))
							device.location = "";
						
						device.location = StringUtils.replaceCharsetUmlauts(device.location);
					}
				}
			}
			if (res.getResultList().containsKey(oid3))
			{
				if (StringUtils.isNullOrEmpty(device.contact) || ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite())
				{
					lineBuf = ((SnmpPDU) res.getResultList().get(oid3)).getValue();
					if (lineBuf != null && !StringUtils.isNullOrEmpty(lineBuf.trim()))
					{
						device.contact = lineBuf.trim();
						if (device.contact.equalsIgnoreCase("NULL"))
							device.contact = "";
						
						device.contact = StringUtils.replaceCharsetUmlauts(device.contact);
					}
				}
			}
						
			// The MAC address is read only once; the same request and session are passed on so no
			// second session is opened.
			if (StringUtils.isNullOrEmpty(device.macAddress))
			{			
				device.macAddress = getDeviceMacAddress(device, request);
			}

			// The description timestamp is set even when none of the three values came back.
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

			String oid1 = request.addOID(dd.oidGeneralLocale.replace("?", device.mainDeviceIndex + ""));
			String oid2 = request.addOID(dd.oidConsoleLocale.replace("?", device.mainDeviceIndex + ""));

			SnmpResult res = snmpAPI.snmpGet(request); // 'GET'

			// -99999 marks a locale that the device did not return; only returned locales lead to
			// a charset query.
			int pLocale = -99999;
			int cLocale = -99999;

			if (res.getResultList().containsKey(oid1))
			{
				pLocale = ((SnmpPDU) res.getResultList().get(oid1)).getValueAsInt();
			}

			if (res.getResultList().containsKey(oid2))
			{
				cLocale = ((SnmpPDU) res.getResultList().get(oid2)).getValueAsInt();
			}			

			if (pLocale != -99999)
			{
				request.resetOIDs();

				// "?" takes the main device index and "*" the locale value, so one template
				// addresses the charset of either locale.
				oid1 = request.addOID(dd.oidLocaleCharset.replace("?", device.mainDeviceIndex + "").replace("*", pLocale + ""));

				res = snmpAPI.snmpGet(request); // 'GET'

				if (res.getResultList().containsKey(oid1))
				{
					if (((SnmpPDU) res.getResultList().get(oid1)).getValueType().equals("STRING"))
					{
						try
						{
							// validates the charset name before it is taken over
							Charset.forName(((SnmpPDU) res.getResultList().get(oid1)).getValue());

							device.printDevice.encoding = ((SnmpPDU) res.getResultList().get(oid1)).getValue();
						} catch (Exception e)
						{
						}
					} else if (((SnmpPDU) res.getResultList().get(oid1)).getValueType().equals("INTEGER"))
					{
						// An integer value is mapped through CharSets, with -1 passed as the
						// fallback when the value cannot be read as an integer.
						CharSets charset = CharSets.get(((SnmpPDU) res.getResultList().get(oid1)).getValueAsInt(-1));

						device.printDevice.encoding = charset.getEncoding();
					}
				}
			}

			// The console locale is looked up the same way as the general locale, but fills
			// consoleEncoding.
			if (cLocale != -99999)
			{
				request.resetOIDs();

				oid1 = request.addOID(dd.oidLocaleCharset.replace("?", device.mainDeviceIndex + "").replace("*", cLocale + ""));

				res = snmpAPI.snmpGet(request); // 'GET'

				if (res.getResultList().containsKey(oid1))
				{
					if (((SnmpPDU) res.getResultList().get(oid1)).getValueType().equals("STRING"))
					{
						try
						{
							Charset.forName(((SnmpPDU) res.getResultList().get(oid1)).getValue());

                            device.printDevice.consoleEncoding = ((SnmpPDU) res.getResultList().get(oid1)).getValue();
						} catch (Exception e)
						{
						}
					} else if (((SnmpPDU) res.getResultList().get(oid1)).getValueType().equals("INTEGER"))
					{
						CharSets charset = CharSets.get(((SnmpPDU) res.getResultList().get(oid1)).getValueAsInt(-1));

						device.printDevice.consoleEncoding = charset.getEncoding();
						
					}
				}
			}

			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Encoding for Device: " + device.ipAddress + " is " + device.printDevice.encoding);
            LogHandler.getHandler(LogManager.logger).logSnmp.fine("ConsoleEncoding for Device: " + device.ipAddress + " is " + device.printDevice.consoleEncoding);
		} finally
		{
			// Here the lock is released before the session is closed, the reverse of the other
			// methods.
			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
			
			if (request != null && sessionFlag)
				request.closeSession();
		}
	}
}
