package components.agent.snmp;
import components.agent.device.InputTray;
import components.agent.device.NetworkDevice;
import components.agent.device.OutputTray;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.CapacityUnitTypes;
import components.agent.device.enums.DeliveryOrientationTypes;
import components.agent.device.enums.MediaUnitTypes;
import components.agent.device.enums.StackingOrderTypes;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.handler.LogHandler;
import components.agent.manager.ConfigManager;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This object implements SNMP functions and utilities not specific to any vendor.
 */
public class SnmpCore {
   
   private SnmpAPI snmpAPI;
   private Pattern indexPattern = Pattern.compile("^.*\\.(.*$)");
   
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
         // The device write lock is held for the whole call, including all SNMP traffic, and is
         // always released in the finally block.
         device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
         // A local session is created only when no request is passed. sessionFlag records this so
         // that only this session is closed later.
         if (request == null) { request = getNewRequest(device); sessionFlag = true; }
         // OID templates come from the device definition, so every OID built below depends on its
         // "?" and "*" placeholders.
         DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device); // Use the predefined OID's if available
         
         request.resetOIDs();
         // The "?" in the template becomes the main device index, and the trailing ".*" is
         // stripped, leaving only the column prefix for the walk. For example, a template
         // "a.b.?.*" with index 1 becomes "a.b.1".
         request.addOID(deviceDefinition.oidInputTrayType.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""));

         // A walk returns every row under the column prefix. Each result holds the tray type and
         // carries the tray index in its OID.
         SnmpResult result = snmpAPI.snmpWalk(request);
         
         // Collect all General InputTray entries
         for (SnmpPDU p: result.getResultList().values()) {
            InputTray t = new InputTray();
            // The timestamp is set when the tray object is created and again after its details are
            // read.
            t.updateTimestamp();
            t.deviceId = device.deviceId;
            t.trayTyp = p.getValueAsInt();
            Matcher matcher = indexPattern.matcher(p.getOidNumber());
            matcher.find();
            // A non-numeric suffix makes parseInt throw. The exception leaves the method, and the
            // finally block still closes the session and releases the lock.
            t.trayIndex = Integer.parseInt(matcher.group(1));

            // A value of -1 for type or index marks the entry as unusable. One bad entry makes the
            // method return false, but the remaining entries are still processed and stored.
            if ((t.trayTyp != -1) && (t.trayIndex != -1)) {
               device.printDevice.inputTrays.addReplace(t);
               // The warning bit is cleared by any good entry and set by any bad one, so the final
               // state depends on the order of the walk results.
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
            request.resetOIDs();
            // Each detail OID fills "?" with the device index and "*" with the tray index. The
            // returned key is used below to look up the matching result.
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
            
            // One GET is issued per tray, carrying all eleven OIDs. The request's OID list is
            // reset first so earlier trays' OIDs are not sent again.
            result = snmpAPI.snmpGet(request);
            
            // A field is overwritten only when its OID came back. A missing value leaves the
            // previous content of the tray unchanged.
            if (result.getResultList().containsKey(oid1)) t.trayDesc = result.getResultList().get(oid1).getValue();
            if (result.getResultList().containsKey(oid2)) t.trayName = result.getResultList().get(oid2).getValue();
            if (result.getResultList().containsKey(oid3)) {
               // An unreadable value maps to -1. A code with no matching enum constant gives null,
               // and the field keeps its old value.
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
         
         // A false return only reflects entries rejected in the walk. Failed detail lookups do not
         // change it.
         return successFlag;
      }
      finally {
         // Only a session opened by this call is closed. A caller-supplied request stays open for
         // further use.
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
         // The lock is taken before the session is opened so tray values are not read while
         // another thread changes them.
         device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
         // This follows the same rule as the other methods: a session is created and closed here
         // only when none is supplied.
         if (request == null) { request = getNewRequest(device); sessionFlag = true; }

         DeviceDefinition deviceDefinition = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device); // Use the predefined OID's if available
         
         // Collect all InputTray levels
         for (InputTray t: device.printDevice.inputTrays) {
            request.resetOIDs();
            String oid1 = request.addOID(deviceDefinition.oidInputTrayLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid2 = request.addOID(deviceDefinition.oidInputTrayStatus.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid3 = request.addOID(deviceDefinition.oidInputTrayMediaName.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid4 = request.addOID(deviceDefinition.oidInputTrayMediaColor.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid5 = request.addOID(deviceDefinition.oidInputTrayMediaType.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid6 = request.addOID(deviceDefinition.oidInputTrayDimChoosenX.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            String oid7 = request.addOID(deviceDefinition.oidInputTrayDimChoosenY.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(t.trayIndex)));
            
            // One GET per tray carries all seven level and media OIDs.
            SnmpResult result = snmpAPI.snmpGet(request);

            // A missing OID leaves the earlier value in place, so calcTrayLevel may combine fresh
            // and old readings.
            if (result.getResultList().containsKey(oid1)) t.trayLevel = result.getResultList().get(oid1).getValueAsInt();
            if (result.getResultList().containsKey(oid2)) t.trayStatus = result.getResultList().get(oid2).getValueAsInt();
            if (result.getResultList().containsKey(oid3)) t.trayMediaName = result.getResultList().get(oid3).getValue();
            if (result.getResultList().containsKey(oid4)) t.trayMediaColor = result.getResultList().get(oid4).getValue();
            if (result.getResultList().containsKey(oid5)) t.trayMediaType = result.getResultList().get(oid5).getValue();
            if (result.getResultList().containsKey(oid6)) t.trayDimChoosenX = result.getResultList().get(oid6).getValueAsInt();
            if (result.getResultList().containsKey(oid7)) t.trayDimChoosenY = result.getResultList().get(oid7).getValueAsInt();

            // InputTray level calculation and timestamp update
            t.calcTrayLevel();
            // This device-wide timestamp is rewritten for every tray, so it ends up holding the
            // time of the last tray processed. With no trays it is not touched.
            device.printDevice.lastInputTrayLevelUpdate = new Timestamp(new java.util.Date().getTime());
            t.recordTimestamp = new Timestamp(new java.util.Date().getTime());
         }
         
         // This method never sets successFlag to false, so it always returns true unless an
         // exception is thrown.
         return successFlag;
      }
      finally {
         // The finally block runs on both return and exception, releasing the lock and any local
         // session.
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
         // This works like the input tray walk: "?" becomes the device index and ".*" is stripped
         // to give the column prefix.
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
            // A non-numeric index suffix throws here, and the exception leaves the method.
            t.trayIndex = Integer.parseInt(matcher.group(1));

            // A value of -1 for type or index rejects the entry and makes the method return false.
            // The other entries are still stored.
            if ((t.trayTyp != -1) && (t.trayIndex != -1)) {
               device.printDevice.outputTrays.addReplace(t);
               // This scan uses the InputTrays warning bit, the same bit as the input tray scan,
               // so either scan can set or clear it.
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
            
            // One GET per tray carries all fifteen detail OIDs.
            result = snmpAPI.snmpGet(request);
            
            // Fields are updated only for OIDs present in the result. Absent values keep their
            // previous content.
            if (result.getResultList().containsKey(oid1)) t.trayDesc = result.getResultList().get(oid1).getValue();
            if (result.getResultList().containsKey(oid2)) t.trayName = result.getResultList().get(oid2).getValue();
            if (result.getResultList().containsKey(oid3)) {
               CapacityUnitTypes cU = CapacityUnitTypes.get(result.getResultList().get(oid3).getValueAsInt(-1));
               if (cU != null) t.trayCapacityUnitType = cU.getValue();
            }
            if (result.getResultList().containsKey(oid4)) {
               // Unknown or unreadable codes give a null constant and leave the field unchanged.
               // The same applies to stacking order and units.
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
         // Only a session created by this call is closed. The write lock is always released.
         if ((request != null) && (sessionFlag)) request.closeSession();
         device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
      }
   }
}
