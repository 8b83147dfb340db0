package components.agent.snmp;
import components.agent.device.NetworkDevice;
import components.agent.device.OutputTray;
import components.agent.device.PrintCounter;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.DeliveryOrientationTypes;
import components.agent.device.enums.StackingOrderTypes;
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
import java.sql.Timestamp;
import java.util.Date;

/**
 * Klasse zum Auslesen von SNMP-Daten und Speicherung in ein Device
 * 
 */

public class SnmpCore
{
	private SnmpAPI snmpAPI;

	/**
	 * Reads level, status, delivery orientation and stacking order for every output tray, one GET
	 * per tray, and stores them on the tray; fields missing from the reply keep their old value.
	 */
	public boolean getDeviceOutputTraysLevels(NetworkDevice device, SnmpRequest request) throws UnknownHostException, SnmpException, Exception
	{
		boolean sessionFlag = false;
		boolean successFlag = true;

		LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
		if (device.snmpDebug)
			LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

		try
		{
			// The write lock is held for the whole tray loop, including the network GETs, so
			// readers of the device wait until all trays are updated.
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			// Without a caller-supplied request a session is opened here, and only that session is
			// closed in the finally block; a caller's request stays open for further use.
			if (request == null)
			{
				request = getNewRequest(device);
				sessionFlag = true;
			}

			DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
			for (OutputTray t: device.printDevice.outputTrays)
			{
				// The request is reused for every tray, so the previous tray's OIDs must be
				// cleared or the next GET would ask for them again.
				request.resetOIDs();

				// The definition OID is a template: "?" becomes the main device index and "*" the
				// tray index, e.g. a device index of 1 and tray 3 fill both placeholders in one
				// OID.
				String oidLevel = request.addOID(deviceDefinition.oidOutputTrayLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
				String oidStatus = request.addOID(deviceDefinition.oidOutputTrayStatus.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
				String oidDeliveryOrientation = request.addOID(deviceDefinition.oidOutputTrayDeliveryOrientation.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
				String oidStackingOrder = request.addOID(deviceDefinition.oidOutputTrayStackingOrder.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));

				SnmpResult result = snmpAPI.snmpGet(request);

				// we got the requested data .. now process it ..
				if (result.getResultList().containsKey(oidLevel))
				{
					t.trayLevel = ((SnmpPDU) result.getResultList().get(oidLevel)).getValueAsInt();
				}

				if (result.getResultList().containsKey(oidStatus))
					t.trayStatus = ((SnmpPDU) result.getResultList().get(oidStatus)).getValueAsInt();

				if (result.getResultList().containsKey(oidDeliveryOrientation))
					t.trayDeliveryOrientation = DeliveryOrientationTypes.get(((SnmpPDU) result.getResultList().get(oidDeliveryOrientation)).getValueAsInt(-1)).getValue();

				if (result.getResultList().containsKey(oidStackingOrder))
					t.trayStackingOrder = StackingOrderTypes.get(((SnmpPDU) result.getResultList().get(oidStackingOrder)).getValueAsInt(-1)).getValue();

				// Runs after level and status are stored so the derived level reflects the values
				// just read.
				t.calcTrayLevel();

				device.printDevice.lastOutputTrayLevelUpdate = new Timestamp(new Date().getTime());
				t.recordTimestamp = new Timestamp(new Date().getTime());

			}
		}
		finally
		{
			// The lock is released even when the GET throws, so a failed read never leaves the
			// device locked.
			if (request != null && sessionFlag)
				request.closeSession();

			device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}

		return successFlag;

	}

	/**
	 * Reads the life count and the counters packed behind a single pointer OID, then merges the
	 * result into the device counters.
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
			// The pointer OID returns one octet string that packs all counters; its hex form is
			// split into two-character groups so each group is one byte, e.g. "0A1B2C" becomes
			// ["0A","1B","2C"].
			String hex = ((SnmpPDU) result.getResultList().get(brotherPointerOid)).getHexString();
			// split the hex string into two-character bytes
			String[] hexArray = hex.split("(?<=\\G.{2})");

			// A counter is read from the pointer only when the definition names a position for it;
			// unset counters keep the PrintCounter defaults.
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

		c.updateCounterDate();
		c.updateCheckDate();
		c.updateTimestamp();
		c.calculateTotals(deviceDefinition);

		// The counters are read and computed before the lock is taken, so the lock covers only the
		// in-memory update of the device.
		try
		{
			device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

			// noch schnell plausibilisieren
			device.printDevice.counters.addMaxCounter(c);

			// A total of zero or less counts as a failed read: the Counters warning flag is set
			// and false is returned, while a positive total clears that flag.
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

}
