package components.agent.snmp;
import static components.base.utils.StringUtils.isNullOrEmpty;

import components.agent.device.NetworkDevice;
import components.agent.device.Toner;
import components.agent.device.definition.CustomTonerLevel;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.TonerColors;
import components.agent.device.enums.TonerTypes;
import components.agent.device.enums.TonerUnitTypes;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The agent Snmp core retrieve data from remote devices.
 */
public class SnmpCore {

    private Pattern        indexPattern = Pattern.compile("^.*\\.(.*$)");
    private SnmpAPI        snmpAPI;

    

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
            // Placeholder "?" becomes the device's main index and the ".*" suffix is stripped, so
            // the walk starts at the column root and returns every supply row of this device.
            String tempOid = deviceDefinition.oidTonerTyp.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", "");
            request.addOID(tempOid);
            // full table walk
            snmpResult = snmpAPI.snmpWalk(request);

            LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Device: ").append(device.ipAddress).append(" -> TonerType Oid request: ").append(tempOid).append(" returned ").append(snmpResult.getResultList().size())
                    .append(" entries").toString());
            // if there was a problem on walking or getting toner types, get
            // the first 20 toner entries one by one
            if (snmpResult.getResultList().size() == 0) {
                request.resetOIDs();
                // add all partial oid strings
                for (int i = 1; i <= 20; i++) {
                    tempOid = deviceDefinition.oidTonerTyp.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(i));
                    request.addOID(tempOid);
                }
                snmpResult = snmpAPI.snmpGet(request);
            }
            int entry = 0;
            // Each walked OID carries its table row in its last segment, and that row number
            // becomes the toner index used by every later request for this toner.
            for (Iterator<SnmpPDU> iterator = snmpResult.getResultList().values().iterator(); iterator.hasNext();) {
                entry++;
                snmpPdu = iterator.next();
                TonerTypes type = TonerTypes.get(snmpPdu.getValueAsInt());
                Toner newToner = new Toner(device, ConfigManager.currentConfig.getAgentId());
                newToner.deviceId = device.deviceId;
                newToner.tonerType = type.getValue();
                // The pattern captures everything after the final dot; on an OID ending in
                // "...11.1.2.5" group 1 is "5". A non-numeric last segment makes parseInt throw,
                // and the exception leaves the method after the finally block.
                Matcher matcher = indexPattern.matcher(snmpPdu.getOidNumber());
                matcher.find();
                newToner.tonerIndex = Integer.parseInt(matcher.group(1));
                LogHandler.getHandler(LogManager.logger).logSnmp.fine(new StringBuilder("Device: ").append(device.ipAddress).append(" -> TonerType entry: ").append(entry).append(" is of type:").append(type.getName()).toString());
                // The toner is created before this check, but entries with type or index -1 are
                // skipped and never added to the device.
                if (newToner.tonerType == -1 || newToner.tonerIndex == -1) {
                    continue;
                }
                // Existing toners are kept and only their type is refreshed, so repeated runs do
                // not create duplicates for the same index.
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
                // The flag is set here on failure and cleared in the else branch, so it always
                // reflects the latest run.
                device.trackingWarningFlags |= TrackingWarningFlags.Toners.getValue();
                // The loop still goes on after this, so toners already found get their details
                // even when the run counts as failed.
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
                // A custom level matched by index takes precedence. The lookup by color name
                // further below runs only when nothing matched here.
                userLevel = deviceDefinition.getCustomTonerLevel(aToner.tonerIndex);

                request.resetOIDs();
                tempOid = deviceDefinition.oidTonerColorIndex.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));
                // For each attribute, a custom OID replaces the default OID, and a fixed custom
                // value clears the OID so no request is sent for it.
                if (userLevel != null) {
                    if (!isNullOrEmpty(userLevel.oidTonerColorIndex)) {
                        tempOid = userLevel.oidTonerColorIndex.replace("?", String.valueOf(device.mainDeviceIndex));

                    } else if (!isNullOrEmpty(userLevel.tonerColorIndex)) {
                        tempOid = "";
                        aToner.colorIndex = Integer.parseInt(userLevel.tonerColorIndex);
                    }
                }
                if (!isNullOrEmpty(tempOid)) {
                    // addOID's return value is kept and used as the result-map key, so the lookup
                    // below matches whatever form the request stores the OID in.
                    tempOid = request.addOID(tempOid);
                    snmpResult = snmpAPI.snmpGet(request);
                    if (snmpResult.getResultList().containsKey(tempOid)) {
                        aToner.colorIndex = snmpResult.getResultList().get(tempOid).getValueAsInt();
                    }
                }

                if (aToner.isColoredSupply()) {
                    // if it is not valid, then assume 1
                    if (aToner.colorIndex == -99999 || aToner.colorIndex == -1 || aToner.colorIndex == 0) {
                        aToner.colorIndex = 1;
                    }

                    request.resetOIDs();
                    // get the colors
                    tempOid = deviceDefinition.oidTonerColor.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.colorIndex));
                    if (userLevel != null) {
                        if (!isNullOrEmpty(userLevel.oidTonerColor)) {
                            tempOid = userLevel.oidTonerColor.replace("?", String.valueOf(device.mainDeviceIndex));
                        } else if (!isNullOrEmpty(userLevel.tonerColor)) {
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
                            // An empty color name and a missing answer both count as black. In
                            // both cases the supply is marked as colorant.
                            String colorName = snmpResult.getResultList().get(tempOid).getValue().trim().toLowerCase();
                            if (colorName.equals("")) {
                                aToner.tonerColor = TonerColors.black.getValue();
                            } else {
                                aToner.tonerColor = TonerColors.getFromText(colorName).getValue();
                            }

                            aToner.isColorant = true;
                        } else {
                            aToner.tonerColor = TonerColors.black.getValue();
                            aToner.isColorant = true;

                        }
                    }
                    // Unknown colors are mapped to black, so a colored supply never keeps the
                    // unknown color value.
                    if (aToner.tonerColor == TonerColors.unknownColor.getValue()) {
                        aToner.tonerColor = TonerColors.black.getValue();
                    }

                }

                request.resetOIDs();

                tempOid = deviceDefinition.oidTonerDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));

                String tempOid2 = deviceDefinition.oidTonerFillingType.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));

                String tempOid3 = deviceDefinition.oidTonerSupplyUnit.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));
                String tempOid4 = "";
                String tempOid5 = "";
                // A serial OID is requested only when the definition provides one. The empty
                // string otherwise leaves the request without it.
                if (!isNullOrEmpty(deviceDefinition.oidTonerSerial)) {
                    tempOid5 = deviceDefinition.oidTonerSerial.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));
                }
                // A toner without a custom level matched by index gets a second chance through its
                // color name, which is known only after the color steps above.
                if (userLevel == null) {
                    // try to get user defined level using colorname
                    TonerColors tColor = TonerColors.get(aToner.tonerColor);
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
                        tempOid4 = userLevel.oidTonerTyp.replace("?", String.valueOf(device.mainDeviceIndex));

                    } else if (!isNullOrEmpty(userLevel.tonerTyp)) {
                        tempOid4 = "";
                        aToner.tonerType = TonerTypes.get(Integer.parseInt(userLevel.tonerTyp)).getValue();
                    }
                    if (!isNullOrEmpty(userLevel.oidTonerSerial)) {
                        // Unlike the other custom OIDs, the serial OID also gets "*" replaced by
                        // the toner index.
                        tempOid5 = userLevel.oidTonerSerial.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(aToner.tonerIndex));
                    }

                }
                // All attributes that still have an OID go into one GET. Each returned key is
                // stored back, so the containsKey checks below use the keys the request produced.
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

                // When the description OID was cleared, the empty key is normally absent from the
                // results, so a description given as a fixed custom value is left alone.
                if (snmpResult.getResultList().containsKey(tempOid)) {
                    aToner.tonerDescription = getEncodedString(snmpResult.getResultList().get(tempOid).getByteValue(), device.printDevice.encoding);
                    if (!isNullOrEmpty(aToner.tonerDescription)) {
                        // For this manufacturer, the serial is cut from ";SN" to the end of the
                        // raw description. A later serial from the serial OID overwrites it.
                        if (device.manufacturer.equalsIgnoreCase("xerox")) {
                            // try to retrieve serial number for xerox
                            // toner descriptions
                            try {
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
                        tempDesc = tempDesc.replaceAll(" : ", " ");
                        tempDesc = tempDesc.replaceAll(": ", " ");
                        tempDesc = tempDesc.replaceAll(":", " ");
                        // some devices don not report the color of unkown
                        // types
                        if (aToner.isOtherColoredSupply()) {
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
                    // getValueAsInt(-1) gives -1 for an unreadable value. The field is updated
                    // only when the enum knows the value, otherwise the old setting is kept.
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
                aToner.updateTimestamp();
            }

            // Toners are sorted only after every toner has been updated.
            device.printDevice.toners.sortGeneral();

            // The timestamp is set only on success, so a failed run leaves the last good update
            // time in place.
            if (returnValue) {
                // This is only here on Success!
                device.printDevice.lastTonerUpdate = new Timestamp((new Date()).getTime());
            }
            return returnValue;
        } finally {
            // Only a session opened here is closed. A request passed in by the caller stays open
            // for the caller to close.
            if (request != null && sessionFlag) {
                request.closeSession();
            }
            // The write lock taken at the start is released on every path, including exceptions.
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
        boolean result = true;
        // Each toner is updated in turn, with no early stop. The result is true only when every
        // toner succeeded, and an empty list gives true.
        for (Toner toner : toners) {
            result &= getDeviceTonersLevels(device, request, toner.tonerId, false, false);
        }
        return result;
    }

}
