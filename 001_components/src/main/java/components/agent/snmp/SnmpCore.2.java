package components.agent.snmp;

import components.agent.device.NetworkDevice;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.enums.HostDeviceTypes;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.utils.StringUtils;
import components.base.utils.TraceUtils;
import components.common.events.FleetEventTypes;
import components.common.log.LogManager;
import components.snmp.MibTranslator;
import components.snmp.SnmpAPI;
import components.snmp.SnmpException;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class implements core SNMP functionality
 * 
 */
public class SnmpCore {
	
	private Pattern indexPattern = Pattern.compile("^.*\\.(.*$)");

	private SnmpAPI snmpAPI;
	private DeviceDefinition defaultDefinition;
	
	private MibTranslator mibTranslator;
	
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
		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		if(device.snmpDebug)
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		try
		{
			// Every path below, including the early returns, releases this lock in the finally
			// block.
			device.getWriteLock( LogHandler.getHandler(LogManager.logger).logSnmp );
			
			//Create SnmpRequest if not supplied from outside
			if(null == request)
			{
				request = getNewRequest(device);				
				// Only a session opened here is closed in finally. A caller-supplied request stays
				// open for reuse.
				sessionFlag = true;
			}
			
			//No type identification for Device forced to printer
			if(device.forcePrinter )
			{
				LogHandler.getHandler(LogManager.logger).logSnmp.info(device.ipAddress + " - Forced as Printer. No Type validation used.");
				// Forced devices skip all type probing. Index 1 is assumed, and only the
				// description is fetched.
				request.resetOIDs();

				device.deviceType  = DeviceTypes.NetworkPrinter.getValue() ;
				device.mainDeviceIndex = 1;

				String oidDeviceDescr = request.addOID( defaultDefinition.oidDeviceDescription.replace("?", String.valueOf(device.mainDeviceIndex)) );
				SnmpResult snmpResult = snmpAPI.snmpGet(request);
				if(snmpResult.getResultList().containsKey(oidDeviceDescr))
				{
					//Hold device description
					device.deviceDescription = ((SnmpPDU) snmpResult.getResultList().get(oidDeviceDescr)).getValue();						
				}
				
				//Clear Warning Flag
				device.trackingWarningFlags &= ~TrackingWarningFlags.NotScanned.getValue();	
				device.initPrintDevice();
				parseManufacturer(device);
				
				// The device description is tried first, and the system description is only a
				// fallback when no model is parsed.
				if(!parseModel(device, device.deviceDescription) )
				{
					//If no model was found do a second try with sysDescription
					parseModel(device, device.sysDescription);
				}

				// The force flag is one-shot, so the next call runs full type detection.
				device.forcePrinter = false;
				return;
			}
			
			request.resetOIDs();
			request.addOID( defaultDefinition.oidDeviceRefIndex );			
			SnmpResult snmpResult = snmpAPI.snmpWalk(request);
			
			List<refIndexes> ref = new ArrayList<refIndexes>();
			if (snmpResult.getResultList().size() > 0)
			{
				//Collect all reported indexes
				//This data is used later to query them specificly 
				for ( SnmpPDU pdu : (Collection<SnmpPDU>) (Collection) snmpResult.getResultList().values())
				{
					if( !StringUtils.isNullOrEmpty( pdu.getValue() ) )	
					{
						refIndexes newIndex = new refIndexes();		

						// Agents may report 0 or -1 instead of a real device index. Both are
						// mapped to index 1, so two such entries produce two items with the same
						// index.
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
				// Without a reference walk, indexes 1 to 7 are probed, giving seven entries.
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
			for(refIndexes item : ref)
			{
				// The same refOID field is reused later for the device type OID. It only holds the
				// reference index OID until the loop below has read it.
				item.refOID = request.addOID( defaultDefinition.oidDeviceIndex.replace("?", item.deviceIndex) );			
			}
			snmpResult = snmpAPI.snmpGet(request);		
			for(refIndexes item : ref)
			{
				if( snmpResult.getResultList().containsKey(item.refOID) == true)
				{
					//Index available 
					item.refIndex = ((SnmpPDU) snmpResult.getResultList().get(item.refOID)).getValue();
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
			for(refIndexes item : ref)
			{
				// This overwrites the reference index OID stored earlier, which was already
				// consumed. refOID2 stays null unless the reference index differs.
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
				for( refIndexes item : ref)
				{
					if( snmpResult.getResultList().containsKey(item.refOID))
					{
						SnmpPDU pdu = (SnmpPDU) snmpResult.getResultList().get(item.refOID);
						LogHandler.getHandler(LogManager.logger).logSnmp.fine(device.ipAddress + " - found DeviceType for Index: " + shortenTextOid(pdu.getOidName()) + " is: " + getCleanTagString(pdu));

						//Printer found [Check if value equals one of the OIDs that identify a Printer]
						if (pdu.getValue().equals( mibTranslator.translateToNumbers(HostDeviceTypes.Printer.getOID())) || pdu.getValue().equals(".0.1.3.6.1.2.1.25.3.1"))
						{
							//Printer found and validated 
							if(sanityCheckPrinter(device, request, Integer.parseInt(item.deviceIndex) ))
							{
								// The first index that passes the sanity check wins, so list order
								// decides mainDeviceIndex when several printers are reported.
								return;
							}							
						}
						else
						{
							LogHandler.getHandler(LogManager.logger).logSnmp.info(device.ipAddress + " - not identifies as Printer. DeviceType for Index: " + shortenTextOid(pdu.getOidName()) + " is: " + getCleanTagString(pdu));
						}
					}
					// containsKey is called with null when no second OID was added. This relies on
					// the result map accepting a null key lookup.
					if( snmpResult.getResultList().containsKey(item.refOID2))
					{
						SnmpPDU pdu = (SnmpPDU) snmpResult.getResultList().get(item.refOID2);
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

			request.resetOIDs();
			for(refIndexes item : ref)
			{				
				request.addOID( defaultDefinition.oidDeviceTypeFallback.replace("?", item.deviceIndex) );					
			}			
			snmpResult = snmpAPI.snmpGet(request);
			for(SnmpPDU pdu : (Collection<SnmpPDU>) (Collection) snmpResult.getResultList().values() )
			{
				//Take the index from the last part of the OID
				Matcher m = indexPattern.matcher(pdu.getOidNumber());
				// The pattern captures everything after the last dot, so an OID number ending in
				// ".3" yields "3". A walk result always carries an index suffix here, so find() is
				// expected to succeed before group(1) is read.
				m.find();
				// This parse throws NumberFormatException if the last OID component is not
				// numeric. The exception propagates out of the method after the finally block
				// runs.
				Integer deviceIndex = Integer.parseInt( m.group(1));

				// This clears the OIDs of the fallback query while its result is still being
				// iterated. Only snmpResult is reassigned below, so the loop keeps walking the
				// original result values.
				request.resetOIDs();
				String oidDeviceDescr = request.addOID( defaultDefinition.oidDeviceDescription.replace("?", String.valueOf(deviceIndex)) );			
				String oidDevicePrinterId = request.addOID( defaultDefinition.oidDeviceTypeSanity.replace("?", String.valueOf(deviceIndex)) );			
				String oidDevicePrinterId1 = request.addOID( defaultDefinition.oidDeviceTypeSanity2.replace("?", String.valueOf(deviceIndex)) );			
				snmpResult = snmpAPI.snmpGet(request);

				if(snmpResult.getResultList().containsKey(oidDeviceDescr))
				{
					//Hold device description
					device.deviceDescription = ((SnmpPDU) snmpResult.getResultList().get(oidDeviceDescr)).getValue();
				}
				// One of the two sanity OIDs is enough to classify the device as a printer. A
				// description alone does not count.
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
		// This shares and resets the caller's request, so any OIDs the caller added earlier are
		// discarded.
		request.resetOIDs();
		boolean isValid = false;
		String oidDeviceDescr = request.addOID( defaultDefinition.oidDeviceDescription.replace("?", String.valueOf(index)) );			
		String oidDevicePrinterId = request.addOID( defaultDefinition.oidDeviceTypeSanity.replace("?", String.valueOf(index)) );			
		String oidDevicePrinterId1 = request.addOID( defaultDefinition.oidDeviceTypeSanity2.replace("?", String.valueOf(index)) );			
		SnmpResult snmpResult = snmpAPI.snmpGet(request);

		if(snmpResult.getResultList().containsKey(oidDeviceDescr))
		{
			//Hold device description
			device.deviceDescription = ((SnmpPDU) snmpResult.getResultList().get(oidDeviceDescr)).getValue();
		}
		// deviceDescription may be updated even when validation fails, because the description is
		// stored before this check.
		if(snmpResult.getResultList().containsKey(oidDevicePrinterId) || snmpResult.getResultList().containsKey(oidDevicePrinterId1) )
		{
			//Valid Device found

			//Devices reports Printer OID, this make device trackable as Printer
			device.deviceType  = DeviceTypes.NetworkPrinter.getValue() ;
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
			
			String responseMac = "";
			// This device type uses its own MAC lookup; all other types use the generic one.
			if(device.deviceType == DeviceTypes.KyoLocalAgent.getValue())
				responseMac = getKyoLocalAgentMacAddress(device, request);
			else
				responseMac = getDeviceMacAddress(device, request);		
	
			boolean macMatches = false;
			boolean serialMatches = false;
			// An empty MAC response aborts before the serial is checked and does not set the
			// validation warning flag.
			if(StringUtils.isNullOrEmpty(responseMac) )
			{
				throw new SnmpException("Mac validation not possible for device: " + device.ipAddress + ". Device updating will be suspended.", new MacValidateException(false, true, device.macAddress, responseMac));
			}
	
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
				macMatches = true;					
			}
	
			//Validating Serial No
			String responseSerial = getDeviceSerialNo(device, request);
			//If no serial is received the serial is accepted as validated
			if(StringUtils.isNullOrEmpty(responseSerial) )
			{
				serialMatches = true;	
			}
			else if ( !StringUtils.isNullOrEmpty(device.printDevice.serialNo) )
			{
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
					serialMatches = true;					
					
				}
			}
			//If we have a null value this could mean, that the serial was never been retrieved					
			else if (macMatches)	
			{
				device.printDevice.serialNo  = responseSerial;
				serialMatches = true;					
			}
	
			if(!macMatches || !serialMatches)
			{
				// The event is raised once per failure streak. The eventState bit suppresses
				// repeats until a successful validation clears it.
				if((device.eventState & FleetEventTypes.deviceValidation.getFlag()) != FleetEventTypes.deviceValidation.getFlag()) 
				{
					try
					{
						AgentManager.getInstance().getEventHandler(ConfigManager.currentConfig.getAgentId()).addDeviceValidation(device, device.macAddress, responseMac, device.printDevice.serialNo, responseSerial);
						// The flag is set only after the event is added, so a failed add is
						// retried on the next validation.
						device.eventState |= FleetEventTypes.deviceValidation.getFlag();
					}
					
					catch(Exception ex)
					{
						AgentErrorHandler.handleException(ex, device);
					}
				}
				//Set warning flag for device validation
				device.trackingWarningFlags |= TrackingWarningFlags.DeviceValidate.getValue();	
				
				// A MAC mismatch is reported in preference to a serial mismatch when both fail.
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
				device.eventState &= ~FleetEventTypes.deviceValidation.getFlag();
			}
		}
		finally
		{
			if (null != request && sessionFlag)
				request.closeSession();
		}
		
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

			// The warning is set up front and only cleared when a matching interface is found, so
			// every failure path leaves it set.
			device.trackingWarningFlags |= TrackingWarningFlags.NetInterface.getValue();	

			request.resetOIDs();
			String oidNoOfInterfaces = request.addOID( defaultDefinition.oidDeviceNumberOfInterfaces);
			SnmpResult snmpResult = snmpAPI.snmpGet(request);
			if(snmpResult.getResultList().containsKey(oidNoOfInterfaces))
			{
				int  noOfInteraces = ((SnmpPDU) snmpResult.getResultList().get(oidNoOfInterfaces)).getValueAsInt();
				// Interfaces are probed one request each from 1 to the reported count. The last up
				// interface of type 6 or 7 wins, not the first.
				for(int i=1; i<=noOfInteraces; i++)
				{
					request.resetOIDs();
					String oidInterfaceType   = request.addOID( defaultDefinition.oidDeviceInterfaceType.replace("?", String.valueOf(i)) );
					String oidInterfaceOpstate  = request.addOID( defaultDefinition.oidDeviceInterfaceOpState.replace("?", String.valueOf(i)) );
					String oidInterfaceAdmstate = request.addOID( defaultDefinition.oidDeviceInterfaceAdminState.replace("?", String.valueOf(i)) );
					snmpResult = snmpAPI.snmpGet(request);
					if(snmpResult.getResultList().containsKey(oidInterfaceType)
							&& snmpResult.getResultList().containsKey(oidInterfaceOpstate)	
							&& snmpResult.getResultList().containsKey(oidInterfaceAdmstate))
					{
						//First check if interface is up (1), Admin or Operational.
						//Either of the two is accepted.
						if (((SnmpPDU) snmpResult.getResultList().get(oidInterfaceOpstate)).getValueAsInt() == 1 ||  
								((SnmpPDU) snmpResult.getResultList().get(oidInterfaceAdmstate)).getValueAsInt() == 1)
						{
							//Now check if interface type is 6 or 7
							if(((SnmpPDU) snmpResult.getResultList().get(oidInterfaceType)).getValueAsInt() == 6
									|| ((SnmpPDU) snmpResult.getResultList().get(oidInterfaceType)).getValueAsInt() == 7)
							{
								interfaceIndex = i;

								if(interfaceIndex > 0)
								{
									device.trackingWarningFlags &= ~TrackingWarningFlags.NetInterface.getValue();	
								}
							}
						}						
					}
				}				
				// Both return paths give 0 when no interface matched.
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
			request.resetOIDs();

			device.trackingWarningFlags |= TrackingWarningFlags.NetInterface.getValue();	
			// "$Ip" in the definition OID is replaced by the device address, so a single GET
			// resolves the interface index.
			String oidInterfaceIndex = request.addOID( defaultDefinition.oidDeviceInterfaceIndexIp.replace("$Ip", device.ipAddress));
			SnmpResult snmpResult = snmpAPI.snmpGet(request);
			if(snmpResult.getResultList().containsKey(oidInterfaceIndex))
			{
				// A missing or non-numeric value gives the default 0, which keeps the warning flag
				// set.
				interfaceIndex = ((SnmpPDU) snmpResult.getResultList().get(oidInterfaceIndex)).getValueAsInt(0);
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

			String oidInterfaceIndex = request.addOID( defaultDefinition.oidDeviceInterfaceIndexIp.replace("$Ip", ipAddress));
			SnmpResult snmpResult = snmpAPI.snmpGet(request);
			if(snmpResult.getResultList().containsKey(oidInterfaceIndex))
			{
				// Unlike the device variant, a non-numeric value here throws
				// NumberFormatException. No warning flags are touched.
				interfaceIndex = Integer.parseInt(((SnmpPDU) snmpResult.getResultList().get(oidInterfaceIndex)).getValue());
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

			// The serial OID comes from the device-specific definition, not the default, and is
			// indexed by mainDeviceIndex. So type detection must have set that index first.
			DeviceDefinition  deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);


			request.resetOIDs();
			String oidSerialNumber = request.addOID( deviceDefinition.oidPrtDeviceSerialNo.replace("?", String.valueOf(device.mainDeviceIndex)));
			SnmpResult snmpResult = snmpAPI.snmpGet(request);
			if(snmpResult.getResultList().containsKey(oidSerialNumber))
			{
				serialNo = ((SnmpPDU) snmpResult.getResultList().get(oidSerialNumber)).getValue();
				// An empty value is returned as is and sets the serial warning, which
				// validateDevice treats as a match.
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

}
