/*
 * Applies one-time corrections to stored agent settings, template definitions and device
 * definition files. Each step first checks for a condition that marks old or out-of-range data,
 * and writes only when that condition holds. The config fixes read a section object from the given
 * ConfigHandler, change its fields, and save it to the system config path. fixTemplates instead
 * builds its paths from ConfigManager.currentConfig. Once a fix has been written its trigger no
 * longer matches, so calling these methods again changes nothing further.
 */
package agent.service;

import components.agent.configuration.EventConfig;
import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SnmpConfig;
import components.agent.configuration.SyncConfig;
import components.agent.handler.ConfigHandler;
import components.agent.manager.ConfigManager;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.templates.FieldTypes;
import components.common.templates.RenderField;
import components.common.tplRenderer.CSVFile;
import components.common.tplRenderer.HTMLTable;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;

public class StartupFixes {
    
    public static void fixProxySettings(ConfigHandler configHandler) throws XMLStreamException, IOException {
        SyncConfig syncConfig = configHandler.getSyncConfig();
        NetworkConfig networkConfig = configHandler.getNetworkConfig();
        // The copy happens only when the sync section names a proxy server and the network section
        // has none, so an existing network proxy is never overwritten. All four fields are copied
        // together, so port, user and password always come from the same source.
        if (!StringUtils.isNullOrEmpty(syncConfig.getProxyServer()) && StringUtils.isNullOrEmpty(networkConfig.getProxyServer())) {
            networkConfig.setProxyServer(syncConfig.getProxyServer());
            networkConfig.setProxyPort(syncConfig.getProxyPort());
            networkConfig.setProxyUser(syncConfig.getProxyUser());
            networkConfig.setProxyPassword(syncConfig.getProxyPassword());
            // This save runs only inside the branch, so an unchanged network section is never
            // rewritten.
            networkConfig.save(configHandler.getSystemConfig().getConfigPath(), true, false);
        }         
    }
    
    public static void fixEventSettings(ConfigHandler configHandler) throws XMLStreamException, IOException {
        EventConfig eventConfig = configHandler.getEventConfig();
        // Only a value of exactly 7 is raised to 14. Any other value, such as 10, is kept as is,
        // and a null event section is skipped.
        if (eventConfig != null && eventConfig.getNotAccessibleDays() == 7) {
            eventConfig.setNotAccessibleDays(14);
            eventConfig.save(configHandler.getSystemConfig().getConfigPath(), true, false);
        }         
    }
   
    public static void fixSyncSettings(ConfigHandler configHandler) throws XMLStreamException, IOException {
        SyncConfig syncConfig = configHandler.getSyncConfig();
        // Both conditions must hold: pull sync is off and the version is below 2. Setting the
        // version to 2 marks the fix as done, so later runs skip it even if pull sync is turned
        // off again.
        if (syncConfig != null && syncConfig.isUsePullSync() == false && syncConfig.getVersion() < 2) {
            syncConfig.setUsePullSync(true);
            syncConfig.setVersion(2);
            syncConfig.save(configHandler.getSystemConfig().getConfigPath(), true, false);
        }         
    }
    
    public static void fixSnmpSettings(ConfigHandler configHandler) throws XMLStreamException, IOException {
        // parameter rÃ¼cksetzen wenn default Werte zu gross
        SnmpConfig snmpConfig = configHandler.getSnmpConfig();
        NetworkConfig netConfig = configHandler.getNetworkConfig();
        // Records whether any of the clamps below changed a value, so the SNMP section is saved at
        // most once for them.
        boolean updated = false;
        
        // Caps the increase at 50 and, below, the ceiling at 70. For example, a ceiling of 80
        // becomes 70, while values at or below the limits are left alone.
        if (snmpConfig.getSupplyChangeIncrease() > 50) {
            snmpConfig.setSupplyChangeIncrease(50);
            updated = true;            
        }
        if (snmpConfig.getSupplyChangeCeiling() > 70) {
            snmpConfig.setSupplyChangeCeiling(70);
            updated = true;            
        }
        // A minimum level of zero is treated as unset and becomes 30.
        if (snmpConfig.getSupplyChangeMinLevel() == 0) {
            snmpConfig.setSupplyChangeMinLevel(30);
            updated = true;            
        }
        // Only the values 2 and 4 are raised to 5. Other values, such as 1 or 3, remain.
        if (snmpConfig.getMinEstimatedDaysLevel() == 2) {
            snmpConfig.setMinEstimatedDaysLevel(5);
            updated = true;            
        }
        if (snmpConfig.getMinEstimatedDaysLevel() == 4) {
            snmpConfig.setMinEstimatedDaysLevel(5);
            updated = true;            
        }
        if (updated) {
            snmpConfig.save(configHandler.getSystemConfig().getConfigPath(), true, false);
        }    
        
        // When forced IP is on, it is switched off in the network section and SNMP name resolution
        // is disabled instead. Each section is saved to the same config path.
        if (netConfig != null && netConfig.isForceIp() == true) {
            netConfig.setForceIp(false);
            netConfig.save(configHandler.getSystemConfig().getConfigPath(), true, false);
            
            snmpConfig.setDisableNameResulution(true);
            snmpConfig.save(configHandler.getSystemConfig().getConfigPath(), true, false);
        }        
    }        
 
    /**
     * For each listed body-table and CSV definition, loads the XML from its subfolder of the
     * template path. If the file has no template version, it is marked "1.0", its id-like fields
     * are switched to the String type, and it is saved back to the same file.
     */
    public static void fixTemplates() throws XMLStreamException, Exception {
        
        String[] bodyTpls = {"Clearing", "ContingentDevice", "ContingentGlobal", "Counter", "SuppliesChange", "SuppliesChangeRequest", "SuppliesLevel", "SuppliesOrder", "SuppliesOrdered"};
        String[] csvTpls = {"Alert", "Clearing", "ContingentDevice", "ContingentGlobal", "Counter", "CounterHistory", "SuppliesChange", "SuppliesLevel", "SuppliesOrder", "TonerChangeHistory", "TonerOrderHistory"};
        
        for (String template : bodyTpls) {
            HTMLTable tableFile = HTMLTable.loadDefinition(ConfigManager.currentConfig.getSystemConfig().getTemplatePath() + "/" + "bodyTables" + "/" + template + ".xml");

            // An empty version means the file has not been migrated. Files that already carry a
            // version are left untouched, so each file is converted at most once.
            if (StringUtils.isNullOrEmpty(tableFile.getTplVersion())) {
                // file was not updated
                tableFile.setTplVersion("1.0");
                
                // Source names are compared case-insensitively. The five id fields become String
                // whatever their previous type was, and all other fields keep their type.
                for (RenderField f : tableFile.getFieldList()) {
                    if (f.getSourceField().equalsIgnoreCase("deviceId")) {
                        f.setType(FieldTypes.String);
                    }
                    if (f.getSourceField().equalsIgnoreCase("groupId")) {
                        f.setType(FieldTypes.String);
                    }                 
                    if (f.getSourceField().equalsIgnoreCase("partId")) {
                        f.setType(FieldTypes.String);
                    }       
                    if (f.getSourceField().equalsIgnoreCase("tonerId")) {
                        f.setType(FieldTypes.String);
                    }       
                    if (f.getSourceField().equalsIgnoreCase("contactId")) {
                        f.setType(FieldTypes.String);
                    }                           
                }                
                tableFile.saveDefinition(ConfigManager.currentConfig.getSystemConfig().getTemplatePath() + "/" + "bodyTables" + "/" + template + ".xml");
                
            }
            
        }
    
        // Runs the same migration for the CSV definitions in the csvFiles folder. Its name list
        // differs from the body tables; for example, Alert and CounterHistory appear only here.
        for (String template : csvTpls) {
            CSVFile tableFile = CSVFile.loadDefinition(ConfigManager.currentConfig.getSystemConfig().getTemplatePath() + "/" + "csvFiles" + "/" + template + ".xml");

            if (StringUtils.isNullOrEmpty(tableFile.getTplVersion())) {
                // file was not updated                    
                tableFile.setTplVersion("1.0");
                
                for (RenderField f : tableFile.getFieldList()) {
                    if (f.getSourceField().equalsIgnoreCase("deviceId")) {
                        f.setType(FieldTypes.String);
                    }
                    if (f.getSourceField().equalsIgnoreCase("groupId")) {
                        f.setType(FieldTypes.String);
                    }                 
                    if (f.getSourceField().equalsIgnoreCase("partId")) {
                        f.setType(FieldTypes.String);
                    }       
                    if (f.getSourceField().equalsIgnoreCase("tonerId")) {
                        f.setType(FieldTypes.String);
                    }       
                    if (f.getSourceField().equalsIgnoreCase("contactId")) {
                        f.setType(FieldTypes.String);
                    }                          
                }                
                tableFile.saveDefinition(ConfigManager.currentConfig.getSystemConfig().getTemplatePath() + "/" + "csvFiles" + "/" + template + ".xml");
                
            }
            
        }
    }        
  
    /**
     * Removes two specific device definition files if they exist. The first is removed only when
     * RuntimeUtils reports Unix; the second is removed on every platform. The result of delete is
     * not checked.
     */
    public static void fixDefinitions(ConfigHandler configHandler) {
        // entferne develop def
        if (RuntimeUtils.getInstance().isUnix()) {
            File f = new File(configHandler.getSystemConfig().getDeviceDefinitionPath() + "/DEVELOP/" + "INEO+ 284e" + ".scmf");
            if (f.exists()) {
                f.delete();
            }
        }
        // entferne toshiba def
        File f = new File(configHandler.getSystemConfig().getDeviceDefinitionPath() + "/TOSHIBA/" + "E-STUDIO347CS " + ".scmf");
        if (f.exists()) {
            f.delete();
        }        
    }
}
