package components.agent.snmp;
import components.agent.device.NetworkDevice;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.CounterUnitTypes;
import components.agent.device.enums.TechnologieTypes;
import components.agent.handler.LogHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.ConfigManager;
import components.base.utils.StringUtils;
import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.snmp.SnmpAPI;
import components.snmp.SnmpException;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SNMP数据提取实现类:对设备进行SNMP查询，并将结果写入对应的设备信息
 */
public class SnmpCore
{
    private SnmpAPI snmpAPI;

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
            // All device fields below are written while holding the write lock; the lock is taken
            // before the request is created so the finally block can always release it.
            device.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

            if(request == null)
            {
                request = getNewRequest(device);
                sessionFlag = true;
            }
            DeviceDefinition deviceDefinition = DefinitionCache.getInstance(
                    ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
            request.resetOIDs();

            String oidHost = request.addOID(deviceDefinition.oidDeviceHostname);
            // The "?" in definition OIDs is a placeholder for the device's main index, e.g. with
            // mainDeviceIndex 1 a template ending in ".?" becomes one ending in ".1".
            String oidModel = request.addOID(deviceDefinition.oidDeviceDescription.replace("?",
                    String.valueOf(device.mainDeviceIndex)));

            String newName = "";
            String newModel = "";

            SnmpResult result = snmpAPI.snmpGet(request);

            // A missing OID in the result leaves the value empty, and empty values never overwrite
            // the stored name or model.
            if(result.getResultList().containsKey(oidHost))
            {
                newName = ((SnmpPDU)result.getResultList().get(oidHost)).getValue();
            }
            if(result.getResultList().containsKey(oidModel))
            {
                newModel = ((SnmpPDU)result.getResultList().get(oidModel)).getValue();
            }
            if(!StringUtils.isNullOrEmpty(newName))
            {
                device.name = newName;
            }
            // A configured model in cmodel always wins over the model reported by the device; the
            // definition is then not looked up again.
            if(!StringUtils.isNullOrEmpty(device.cmodel))
            {
                device.model = device.cmodel;
            }
            else if(!StringUtils.isNullOrEmpty(newModel))
            {
                String oldModel = device.model;
                parseModel(device,newModel);
                if(!device.model.equalsIgnoreCase(oldModel))
                {
                    // A changed model can map to a different definition, so the definition is
                    // looked up again before the second query builds its OIDs from it.
                    deviceDefinition = DefinitionCache.getInstance(
                            ConfigManager.currentConfig.getAgentId()).getDeviceDefinition(device);
                }
            }
            // This may reuse the same request, which is why its OID list is reset again afterwards
            // before the second batch is added.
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

            // The operator is written only when the device returned bytes and the field is still
            // empty, unless overwriting is allowed in the SNMP config; a literal "NULL" answer is
            // stored as empty.
            if(result.getResultList().containsKey(oid2) && ((SnmpPDU)result.getResultList().get(oid2)).getByteValue()!=null && (StringUtils.isNullOrEmpty(device.printDevice.operator) || ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite()))
            {
                device.printDevice.operator = getEncodedString(((SnmpPDU)result.getResultList().get(oid2)).getByteValue(), device.printDevice.encoding);
                if(device.printDevice.operator.equalsIgnoreCase("NULL"))
                {
                    device.printDevice.operator = "";
                }
            }
            // Unlike the operator, the service person is never overwritten once set, whatever the
            // overwrite setting says.
            if(result.getResultList().containsKey(oid3) && ((SnmpPDU)result.getResultList().get(oid3)).getByteValue()!=null && StringUtils.isNullOrEmpty(device.printDevice.servicePerson))
            {
                device.printDevice.servicePerson = getEncodedString(((SnmpPDU)result.getResultList().get(oid3)).getByteValue(), device.printDevice.encoding);
            }
            if(result.getResultList().containsKey(oid4))
            {
                TechnologieTypes e = TechnologieTypes.get(((SnmpPDU)result.getResultList().get(oid4)).getValueAsInt());
                if(e != null)
                {
                    device.printDevice.technologieType = e.getValue();
                }
            }

            if(result.getResultList().containsKey(oid5))
            {
                CounterUnitTypes e = CounterUnitTypes.get(((SnmpPDU)result.getResultList().get(oid5)).getValueAsInt());
                if(e != null)
                {
                    device.printDevice.counterUnitType = e.getValue();
                }
            }
            // A fixed color count in the definition takes precedence over the device answer; a
            // value that is not a plain integer makes parseInt throw and ends the whole query.
            if(!StringUtils.isNullOrEmpty(deviceDefinition.prtNoProcessColors))
            {
                device.printDevice.numberOfProcessColors = Integer.parseInt(deviceDefinition.prtNoProcessColors);
            }
            else if(result.getResultList().containsKey(oid6))
            {
                device.printDevice.numberOfProcessColors = ((SnmpPDU)result.getResultList().get(oid6)).getValueAsInt();
            }

            if(!StringUtils.isNullOrEmpty(deviceDefinition.prtNoSpotColors))
            {
                device.printDevice.numberOfSpotColors = Integer.parseInt(deviceDefinition.prtNoSpotColors);
            }
            else if(result.getResultList().containsKey(oid7))
            {
                device.printDevice.numberOfSpotColors = ((SnmpPDU)result.getResultList().get(oid7)).getValueAsInt();
            }
            if(result.getResultList().containsKey(oid8))
            {
                // Some devices report the power-on count as a type that getValueAsLong rejects, so
                // an int read is tried next; if both fail the previous count is kept.
                try
                {
                    device.printDevice.powerOnCount = ((SnmpPDU)result.getResultList().get(oid8)).getValueAsLong();
                }
                catch(Exception ex)
                {
                    try
                    {
                        device.printDevice.powerOnCount = ((SnmpPDU)result.getResultList().get(oid8)).getValueAsInt();
                    }
                    catch(Exception exx){}
                }
            }
            if(result.getResultList().containsKey(oid9) && ((SnmpPDU)result.getResultList().get(oid9)).getByteValue()!=null)
            {
                device.printDevice.printerName = getEncodedString(((SnmpPDU)result.getResultList().get(oid9)).getByteValue(), device.printDevice.encoding);
            }
            // When overwriting is allowed and the device answers with a null value, an existing
            // inventory number is cleared to an empty string.
            if(result.getResultList().containsKey(oid10) && (StringUtils.isNullOrEmpty(device.printDevice.inventoryNo) || ConfigManager.currentConfig.getSnmpConfig().isAllowDataOverwrite()))
            {
                if(((SnmpPDU)result.getResultList().get(oid10)).getValue()!= null)
                {
                    device.printDevice.inventoryNo = ((SnmpPDU)result.getResultList().get(oid10)).getValue();
                }
                else
                {
                    device.printDevice.inventoryNo = "";
                }
            }

            // The timestamp is set only when every step above completed without throwing.
            device.lastDescriptionUpdate = new Timestamp(new Date().getTime());
            // The found-printer message goes to the scan log when one exists, otherwise to the
            // SNMP log.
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
            // The session is closed only when this method opened it through getNewRequest; a
            // request passed in by the caller stays open for the caller to reuse.
            if(request!=null && sessionFlag)
            {
                request.closeSession();
            }

            // The write lock taken at the start is released here on every path, including when an
            // SNMP call or parsing throws, so the device is never left locked.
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
        // With an empty input, or a pattern that does not match, the result is an empty string
        // rather than null.
        String serialNo = "";
        if(!StringUtils.isNullOrEmpty(rawSerialNo))
        {
            if(!StringUtils.isNullOrEmpty(pattern))
            {
                try
                {
                    // The whole raw value must match the pattern, and group 1 becomes the serial
                    // number, so the pattern needs at least one capturing group; an invalid
                    // pattern or missing group is caught and logged.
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
                    LogHandler.getHandler(LogManager.logger).logSnmp.warning("Failed to match device serial : "+rawSerialNo
                            +" Pattern: "+pattern);
                }
            }
            else
            {
                serialNo = rawSerialNo;
            }
        }
        // Trimming and removing this character pair apply to both the matched and the unfiltered
        // serial number.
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
            if(!StringUtils.isNullOrEmpty(encoding))
            {
                // Surrounding whitespace is trimmed, so padded SNMP strings compare and store
                // without it.
                res = new String(bytes,encoding).trim();
            }
            else
            {
                res = new String(bytes).trim();
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // An unknown encoding name falls back to the platform default charset instead of
            // failing the caller.
            res = new String(bytes).trim();
        }
        return res;
    }

}
