package components.agent.snmp;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.TCounter;
import components.agent.device.TCounterRow;
import components.agent.device.definition.CounterIndex;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.definition.TCountersDefinition;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.TrackingWarningFlags;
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

// Reads printer and copier counters over SNMP for a device and reads the optional
// extended (TCounter) counters.
// Members used here but declared elsewhere in the class:
//   public boolean getDevicePrintCountersFromPointer(NetworkDevice device, SnmpRequest request, DeviceDefinition deviceDefinition) throws UnknownHostException, SnmpException, Exception
//   public SnmpRequest getNewRequest(NetworkDevice device) throws UnknownHostException, SnmpException
public class SnmpCore {
    private SnmpAPI snmpAPI;

    /**
     * <b>getDeviceTCounters - Read Counters from Device</b>
     * <p>
     * @param device [NetworkDevice] Device to read values from
     * @param pCounter [PrintCounter] Existing Counter Object
     * @param request [SnmpRequest] Session/Request Instance
     * @return true 
     */
    public boolean getDeviceTCounters(NetworkDevice device, PrintCounter pCounter, SnmpRequest request) throws UnknownHostException, SnmpException, Exception {

        // successFlag is never cleared in this method.
        boolean sessionFlag = false, successFlag = true;
        
        LogHandler.getHandler(LogManager.logger).logSnmp.fine("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);
        if (device.snmpDebug) LogHandler.getHandler(LogManager.logger).logSnmp.info("Executing " + TraceUtils.getMethodName(0) + " for Device: " + device.ipAddress);

        try {
            // With no request given, a session is opened here and this method owns it until the
            // finally block.
            if (request == null) {
                //get new SnmpSession
                request = this.getNewRequest(device);
                sessionFlag = true;
            }

            DefinitionCache definitionCache = DefinitionCache.getInstance(ConfigManager.currentConfig.getAgentId());
            TCountersDefinition countersDefinition = definitionCache.getTCounterDefinition(device);
            SnmpResult result = null;
            
            // The OID list is cleared so that OIDs from the earlier print-counter request are not
            // sent again.
            request.resetOIDs();
            // With no extended counter definition for the device, nothing is requested and the
            // method still returns true.
            if (countersDefinition != null) {
                
                // Add OIDs to request
                for (TCounter tCounter : countersDefinition.tCounters) {
                    
                    // Add OID
                    tCounter.counterOid = request.addOID(tCounter.counterOid.replace("?", String.valueOf(device.mainDeviceIndex)));
                }
                
                // Send Request
                result = snmpAPI.snmpGet(request);   
                
                TCounterRow counter = new TCounterRow();
                
                boolean addedCounter = false;
                boolean addedValue = false;
            
                //update PrintCounter
                if (pCounter != null) {
                             
                    // Add Counter Values
                    for (TCounter tCounter : countersDefinition.tCounters) {
                        
                        try {
                            // The lock is taken and released once per counter, so other threads
                            // can run between counters.
                            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                            
                            // Get Result for OID
                            if (result.getResultList().containsKey(tCounter.counterOid)) {

                                addedValue = true;
                                
                                tCounter.setRowValue(counter, ((SnmpPDU) result.getResultList().get(tCounter.counterOid)).getValueAsLong());
                                
                                // Add Name to the known counter names if not present
                                addedCounter |= (AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId())).tCounterNames.addCounter(tCounter);
                            }
                        }
                        finally {
                            device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);   
                        }
                    }
                }
                
                if (addedCounter) {
                    (AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId())).tCounterNames.sortByName();
                }
                
                // pCounter.tCounter is replaced only when at least one value arrived. Otherwise
                // any earlier row is kept.
                if (addedValue) {
                    pCounter.tCounter = counter;
                }
            }
        } finally {
            // The session is closed only when this method opened it. A request passed in by the
            // caller stays open for the caller.
            if (request != null && sessionFlag) request.closeSession();
        }
        
        // This method always returns true. Failures surface only as exceptions.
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
            // With no request given, a session is opened here and this method owns it until the
            // finally block.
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
                // The forced-update OID is sent in a GET of its own, before the counter index is
                // read. Its result is not used here.
                request.addOID(deviceDefinition.oidForceCounterUpdate);
                result = snmpAPI.snmpGet(request);
            }
            
            //get Counter Context/Index
            CounterIndex ctx = CounterIndex.getCounterIndex(this.snmpAPI, request, device, deviceDefinition);
            
            //reset OID List
            request.resetOIDs();
            
            // Check for Counter Pointer OID
            if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterPointer)) {
                // When the definition has a counter pointer OID, the whole read is handed to
                // getDevicePrintCountersFromPointer and nothing below runs. The forced update and
                // the CounterIndex lookup above have still been done on this request. The session
                // opened here is closed by the finally block on return.
                return this.getDevicePrintCountersFromPointer(device, request, deviceDefinition);
            }
            
            //Prepare Counter Request
            OidRequestList oidPrtLifeCount = new OidRequestList(device, request, deviceDefinition.oidPrtLifeCount.replace("?", String.valueOf(device.mainDeviceIndex)));
            
            // Each OidRequestList registers its OIDs on the shared request when it is built. All
            // of them must be created before the single snmpGet below, or their values are missing
            // from the result.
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
            
            OidRequestList oidPrinterColorLevel1 = null;
            OidRequestList oidPrinterColorLevel2 = null;
            OidRequestList oidPrinterColorLevel3 = null;
            // These stay null unless color level counters are fetched. They are only read inside
            // the second isFetchColorLevelCounters block, so both checks must agree.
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

            // Counters built here are always marked as ReadOut type.
            c.counterType = CounterTypes.ReadOut.getValue();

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
            
            
            // This must use the same condition as the block that built these lists. Otherwise
            // fillResults would be called on null references.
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
                // The extended counters go into c through the request already open here.
                // getDeviceTCounters then sees a non-null request, so it neither opens nor closes
                // a session, and only the outer finally closes it.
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
                // A failed context check re-reads once with reCtx set to true, so the recursive
                // call can't loop again. It reuses the same request, and the session stays owned
                // by this outer call, because the inner call sees a non-null request and leaves
                // sessionFlag false.
                ctx.resetCtx();
                return getDevicePrintCounters(device, request, true);
            }
            
            //update Counter to Max Counter
            try {
                // The device's counters, warning flags and update time are changed under its write
                // lock. The finally block releases the lock even when addMaxCounter throws.
                device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

                device.printDevice.counters.addMaxCounter(c);

                // A total of zero or less counts as a failed read. It sets the Counters warning
                // bit and makes the method return false, but the counter is still passed to
                // addMaxCounter and the update date is still set.
                if (c.total > 0) {
                    //reset Counter Warning Flag
                    device.trackingWarningFlags = device.trackingWarningFlags & ~(TrackingWarningFlags.Counters.getValue());
                }
                else {
                    //set CounterWarningFlag
                    LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Unable to receive Counters for Device: %s/%s - %s/%s", 
                            device.name, device.ipAddress, device.manufacturer, device.model));
                    device.trackingWarningFlags = device.trackingWarningFlags | (TrackingWarningFlags.Counters.getValue());
                    
                    // successFlag starts as true and is only ever cleared, so the method returns
                    // false only when no positive total was read.
                    successFlag &= false;
                }

                //update Device Counter Date
                device.printDevice.lastCounterUpdate = new Timestamp(new Date().getTime());
            }
            finally {
                device.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);   
            }
        } finally {
            // The session is closed only when it was opened in this call. A caller's request is
            // left open, and so is the one reused by the recursive retry.
            if (request != null && sessionFlag) request.closeSession();
        }
        
        return successFlag;
    }

}
