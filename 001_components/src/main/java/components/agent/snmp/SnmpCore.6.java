package components.agent.snmp;
import components.agent.device.Cover;
import components.agent.device.NetworkDevice;
import components.agent.device.SupplyPart;
import components.agent.device.Toner;
import components.agent.device.TonerLevel;
import components.agent.device.definition.CustomTonerLevel;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.definition.TonerLevelTranslation;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.TonerColors;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnmpCore {

    private Pattern indexPattern = Pattern.compile("^.*\\.(.*$)");

    private SnmpAPI snmpAPI;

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
            // successFlag starts true and is only ANDed with false, so a single failed toner makes
            // the whole call return false. inconsistentFlag starts false and is only ORed, so one
            // inconsistent toner sets the warning flag for the device.
            for (Toner toner : device.printDevice.toners) {
                // precondition by definition file
                if (!StringUtils.isNullOrEmpty(deviceDefinition.noChangeBy100)) {
                    toner.noChangeBy100 = Boolean.parseBoolean(deviceDefinition.noChangeBy100);
                }

                if (!StringUtils.isNullOrEmpty(deviceDefinition.noLevelByAlert)) {
                    toner.noLevelByAlert = Boolean.parseBoolean(deviceDefinition.noLevelByAlert);
                }

                // Once noLevelPlausi is "true", forceAccept stays true for every following toner
                // and for the rest of this call, not just the current one.
                if (!StringUtils.isNullOrEmpty(deviceDefinition.noLevelPlausi)) {
                    if (Boolean.parseBoolean(deviceDefinition.noLevelPlausi)) {
                        forceAccept = true;
                    }
                }

                // other toners only contribute their last state to the flags
                if (!StringUtils.isNullOrEmpty(tonerId) && !toner.tonerId.equals(tonerId)) {
                    inconsistentFlag |= toner.isTonerLevelInvalid;
                    TonerLevel maxLevel = toner.tonerLevels.getMaxLevel();
                    if (maxLevel != null && toner.tonerLevels.getMaxLevel().tonerPercentLevel == -99999) {
                        successFlag &= false;
                    }
                    continue;
                }

                // A part with querySupply false is skipped entirely. It adds nothing to either
                // flag and gets no timestamp update.
                SupplyPart part = toner.getPart();
                if (part != null && !part.querySupply) {
                    continue;
                }

                request.resetOIDs();

                // In the definition OIDs, "?" takes the main device index and "*" takes the toner
                // index. For example, a template "x.?.*" with mainDeviceIndex 1 and tonerIndex 3
                // becomes "x.1.3".
                String oidTonerLevelFetch = deviceDefinition.oidTonerLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex));
                String oidTonerMaxLevel = deviceDefinition.oidTonerMaxLevel.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex));

                TonerLevel level = new TonerLevel(ConfigManager.currentConfig.getAgentId());
                level.deviceId = device.deviceId;
                level.tonerId = toner.tonerId;
                level.updateLevelDate();
                level.updateCheckDate();
                level.updateTimestamp();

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

                // With a pointer OID, the current level is still fetched from the standard
                // oidTonerLevelFetch. The Brother table value only replaces it when both OIDs
                // answer and the pointer lookup succeeds.
                if (ul != null) { // not standard part - get max or current level by custom oid
                    if (!StringUtils.isNullOrEmpty(ul.oidTonerLevelPointer)) {
                        oidTonerLevelPointer = ul.oidTonerLevelPointer;

                        if (!StringUtils.isNullOrEmpty(ul.oidTonerLevel)) {
                            // the level is read from a Brother pointer table
                            oidTonerLevelFetchBrother = ul.oidTonerLevel.replace("?", String.valueOf(device.mainDeviceIndex));
                        }

                        // Setting an OID to "" removes it from the request. The fixed value from
                        // the definition then stays in the level, because no result key can
                        // overwrite it.
                        if (!StringUtils.isNullOrEmpty(ul.oidTonerMaxLevel)) {
                            oidTonerMaxLevel = ul.oidTonerMaxLevel.replace("?", String.valueOf(device.mainDeviceIndex));
                        } else if (!StringUtils.isNullOrEmpty(ul.tonerMaxLevel)) {
                            oidTonerMaxLevel = "";
                            level.tonerMaxLevel = Integer.parseInt(ul.tonerMaxLevel);
                        }

                    } else {
                        // a fixed level from the definition is used when no oid is given
                        if (!StringUtils.isNullOrEmpty(ul.oidTonerLevel)) {
                            oidTonerLevelFetch = ul.oidTonerLevel.replace("?", String.valueOf(device.mainDeviceIndex));
                        } else if (!StringUtils.isNullOrEmpty(ul.tonerLevel)) {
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

                // The key returned by addOID is kept and used below to look up the result. The
                // result map is keyed by that returned form, not by the template text.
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
                if (ul != null) {
                    if (!StringUtils.isNullOrEmpty(ul.oidTonerSerial)) {
                        oidTonerSerialTmp = ul.oidTonerSerial.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex));
                        oidTonerSerial = request.addOID(oidTonerSerialTmp);
                    }
                }

                // The definition's serial OID is used only when no custom serial OID was added.
                // For Xerox, when the serial is still unknown, the description OID is queried
                // instead and the serial is cut out of it.
                if (!StringUtils.isNullOrEmpty(deviceDefinition.oidTonerSerial) && StringUtils.isNullOrEmpty(oidTonerSerial)) {
                    oidTonerSerial = request.addOID(deviceDefinition.oidTonerSerial.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex)));
                } else {
                    // xerox holds the serial number in the toner description
                    if ((device.manufacturer.equalsIgnoreCase("xerox")) && (StringUtils.isNullOrEmpty(toner.tonerSerialNo))) {
                        oidTonerSerial = request.addOID(deviceDefinition.oidTonerDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex)));
                        request.addOID(oidTonerSerial);
                    }
                }

                result = snmpAPI.snmpGet(request);

                if (result.getResultList().containsKey(oidTonerLevelFetch)) {
                    // Find Pointer Value Brother
                    if (!StringUtils.isNullOrEmpty(oidTonerLevelPointer)) {
                        if (result.getResultList().containsKey(oidTonerLevelFetchBrother)) {
                            SnmpPDU tempSnmpPdu = result.getResultList().get(oidTonerLevelFetchBrother);
                            String BrHexStrinBuf = tempSnmpPdu.getHexString();
                            // split the hex string into single bytes
                            String[] ch = BrHexStrinBuf.split("(?<=\\G.{2})");

                            // A return value of -99999 means the pointer value was not found, and
                            // the plain level reading is used instead. Otherwise the raw value is
                            // divided by 100. For example, a raw value of 4500 gives a level of
                            // 45.
                            long val = getPointerValueBrother(ch, oidTonerLevelPointer);

                            if (val == -99999) {
                                level.tonerLevel = result.getResultList().get(oidTonerLevelFetch).getValueAsInt();
                            } else {
                                // Integer.parseInt(Long.toString(val)) throws
                                // NumberFormatException when val is outside the int range.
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
                    level.tonerMaxLevel = result.getResultList().get(oidTonerMaxLevel).getValueAsInt();
                }

                if (result.getResultList().containsKey(oidTonerSerial)) {
                    if (device.manufacturer.equalsIgnoreCase("xerox")) {
                        String desc = this.getEncodedString(((SnmpPDU) result.getResultList().get(oidTonerSerial)).getByteValue(), device.printDevice.encoding);

                        if (!StringUtils.isNullOrEmpty(desc)) {
                            try {
                                // The serial is the part of the description from ";SN" on, and it
                                // keeps the ";SN" prefix. idx > 0 ignores a match at position 0,
                                // so the description must have text before the marker.
                                int idx = desc.indexOf(";SN");
                                if (idx > 0) {
                                    toner.tonerSerialNo = desc.substring(idx);
                                }
                            } catch (Exception ex) {
                                // ignore exception
                            }
                        }
                    } else {
                        toner.tonerSerialNo = ((SnmpPDU) result.getResultList().get(oidTonerSerial)).getValue();
                    }
                }

                // Translation maps a raw device value to another level before the percentage is
                // calculated. Only the first matching entry is applied.
                if ((ul != null) && (ul.tonerLevelTranslation != null)) {
                    for (TonerLevelTranslation tr : ul.tonerLevelTranslation) {
                        if (tr.level == level.tonerLevel) {
                            level.tonerLevel = tr.translatedLevel;
                            break;
                        }

                    }
                }

                // calcTonerLevel marks an unreadable level with tonerPercentLevel -99999. This
                // happens, for example, when no level key came back from the GET.
                level.calcTonerLevel(deviceDefinition, toner);

                if (level.tonerPercentLevel == -99999) {
                    LogHandler.getHandler(LogManager.logger).logSnmp
                            .warning(String.format("Unable to receive Supply Level for Device: %s/%s - %s/%s and Supply %d - %s", device.name, device.ipAddress,
                                    device.manufacturer, device.model, toner.tonerIndex,
                                    toner.tonerDescription
                                    ));
                    successFlag &= false;
                }

                // The result code of addTonerLevel drives the handling below. 2 means the new
                // level was inconsistent, 3 means a possible supply change is still pending, and
                // any other value falls through to the changed-toner check.
                int addLevelRes = toner.tonerLevels.addTonerLevel(level, forceAccept | forceChanged, request);
                // The "LastLevel" in this log comes from getMaxLevel() after the add, so it shows
                // whatever level the list kept.
                if (addLevelRes == 2) {
                    LogHandler.getHandler(LogManager.logger).logSnmp
                            .warning(String.format("Received inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> NewLevel: %d",
                                    device.name, device.ipAddress,
                                    device.manufacturer, device.model, toner.tonerIndex,
                                    toner.tonerDescription,
                                    toner.tonerLevels.getMaxLevel().tonerPercentLevel,
                                    level.tonerPercentLevel));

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

                    oidTonerSerial = request.addOID(deviceDefinition.oidTonerDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(toner.tonerIndex)));

                    result = snmpAPI.snmpGet(request);

                    if (result.getResultList().containsKey(oidTonerSerial)) {
                        String desc = this.getEncodedString(((SnmpPDU) result.getResultList().get(oidTonerSerial)).getByteValue(), device.printDevice.encoding);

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

                            // After cleaning, ";" and ":" separators are turned into "," and
                            // spaces. The order matters: " : " and ": " are replaced before a bare
                            // ":" so that no double spaces are left.
                            desc = AgentManager.getInstance().getDefinitionHandler(ConfigManager.currentConfig.getAgentId()).getSupplyCleaner().clean(desc, device.manufacturer).trim();

                            desc = desc.replaceAll(";", ",");
                            desc = desc.replaceAll(" : ", " ");
                            desc = desc.replaceAll(": ", " ");
                            desc = desc.replaceAll(":", " ");

                            // Parts are reassigned only when the cleaned description actually
                            // differs, ignoring case.
                            if (!toner.tonerDescription.equalsIgnoreCase(desc)) {
                                toner.tonerDescription = desc;
                                device.reassignPart(toner);
                            }
                        }
                    }

                }

                toner.updateTimestamp();
                firstRun = false;
            }

            // Both warning bits are set or cleared on every call, so a run limited to one tonerId
            // can still clear a bit based on the other toners' stored state.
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

            // The update time is stamped even when some levels failed. The return value and the
            // warning flags carry the failure.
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
     * Both branches are identical, so the filling type does not change the outcome. A non-zero
     * setLevel wins; otherwise the level is derived from setPercentLevel.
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

            // Removing ".*" turns the per-cover OID into its table root so the walk returns every
            // cover.
            request.addOID(deviceDefinition.oidCoverDescription.replace("?", String.valueOf(device.mainDeviceIndex)).replace(".*", ""));
            result = snmpAPI.snmpWalk(request);

            for (SnmpPDU p : result.getResultList().values()) {
                Cover c = new Cover();
                c.deviceId = device.deviceId;
                // the cover index is the last part of the oid
                Matcher m = indexPattern.matcher(p.getOidNumber());
                m.find();

                c.coverIndex = Integer.parseInt(m.group(1));

                c.coverDescription = p.getValue();
                c.updateTimestamp();

                // A cover with index -1 is not stored but still counts as received.
                if (c.coverIndex != -1) {
                    device.printDevice.covers.addReplace(c);
                }

                // The return value is true as soon as the walk returned any row, even if no cover
                // was stored.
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

            // Only covers already known to the device are polled. getDeviceCovers must have filled
            // the list first, otherwise nothing is read.
            for (Cover c : device.printDevice.covers) {
                request.resetOIDs();

                oid1 = request.addOID(deviceDefinition.oidCoverState.replace("?", String.valueOf(device.mainDeviceIndex)).replace("*", String.valueOf(c.coverIndex)));
                result = snmpAPI.snmpGet(request);

                // A cover that does not answer keeps its previous status, but its record timestamp
                // is still refreshed.
                if (result.getResultList().containsKey(oid1)) {
                    c.coverStatus = result.getResultList().get(oid1).getValueAsInt();
                }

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

}
