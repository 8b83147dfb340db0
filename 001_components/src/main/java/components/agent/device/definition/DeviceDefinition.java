/*
 * Describes a device's OID strings, loaded from XML definition files under the configured
 * definition path and optionally AES-decrypted with the definition key from KeyHolder. Loading
 * always reads the defaults file first, then merges a model file over it if that file exists. File
 * names come from guessDefinitionFile, which tries the longest leading words of the model in the
 * manufacturer's folder, then the manufacturer's GENERIC file, then defaults; a print device may
 * name its file explicitly. The stored file name and time let needsReload detect a changed or
 * different file, and saveDefinition writes the object back.
 */
package components.agent.device.definition;

import components.agent.device.NetworkDevice;
import components.agent.manager.AgentManager;
import components.base.cipher.AESFile;
import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;
import components.common.objects.KeyHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class DeviceDefinition extends ModelDefinition {
    
    @XmlTransient
    public static final String defaultDefinitionFile = "defaults";
    
	/**
	 * OID strings for device, printer, cover, tray and toner queries, filled from the definition
	 * XML by XMLMapper.
	 */
	public String oidDeviceObjectId;
	public String oidDeviceLocation;
	public String oidDeviceContact;
	public String oidDeviceUptime;
	public String oidDeviceType;
	public String oidDeviceTypeFallback;
	public String oidDeviceTypeSanity;
	public String oidDeviceTypeSanity2;
	public String oidDeviceRefIndex;
	public String oidDeviceIndex;
	public String oidDeviceNumberOfInterfaces;
	public String oidDeviceInterfaceType;
	public String oidDeviceInterfaceIndexIp;
	public String oidDeviceInterfaceOpState;
	public String oidDeviceInterfaceAdminState;
    public String oidGeneralLocale;
    public String oidLocaleCharset;
	public String oidConsoleLocale;
    public String oidDeviceState;
	public String oidPrtDisplayLines;
    public String oidPrtDisplayChars;
	public String oidPrtDisplayBuffer;
	public String oidPrtGeneralPrinterName;
	public String oidPrtTechnologie;
	public String oidPrtCounterUnit;
	public String oidPrtPowerCount;
	public String oidPrtCurrentOperator;
	public String oidPrtServicePerson;
	public String oidPrtNoProcessColors;
	public String oidPrtNoSpotColors;
	public String oidCoverDescription;
	public String oidCoverState;
	public String oidInputTrayType;
	public String oidInputTrayMaxLevel;
	public String oidInputTrayLevel;
	public String oidInputTrayName;
	public String oidInputTrayDescription;
	public String oidInputTrayMediaType;
	public String oidInputTrayMediaColor;
	public String oidInputTrayMediaName;
	public String oidInputTrayStatus;
	public String oidInputTrayCapacityUnit;
	public String oidInputTrayVendorName;
	public String oidInputTrayModel;
	public String oidInputTrayVersion;
	public String oidInputTraySerialNo;
	public String oidInputTrayDimUnit;
	public String oidInputTrayDimMaxX;
	public String oidInputTrayDimMaxY;
	public String oidInputTrayDimChoosenX;
	public String oidInputTrayDimChoosenY;
	public String oidOutputTrayType;
	public String oidOutputTrayMaxLevel;
	public String oidOutputTrayLevel;
	public String oidOutputTrayName;
	public String oidOutputTrayStatus;
	public String oidOutputTrayDescription;
	public String oidOutputTrayStackingOrder;
	public String oidOutputTrayDeliveryOrientation;
	public String oidOutputTrayCapacityUnit;
	public String oidOutputTrayVendorName;
	public String oidOutputTrayModel;
	public String oidOutputTrayVersion;
	public String oidOutputTraySerialNo;
	public String oidOutputTrayDimUnit;
	public String oidOutputTrayDimMaxX;
	public String oidOutputTrayDimMaxY;
	public String oidOutputTrayDimMinX;
	public String oidOutputTrayDimMinY;
	public String oidTonerColor;
	public String oidTonerTyp;
	public String oidTonerLevel;
	public String oidTonerMaxLevel;
	public String oidTonerDescription;
	public String oidTonerColorIndex;
	public String oidTonerFillingType;
	public String oidTonerSupplyUnit;
	
	public String oidKyoLocalAgent;
	public String oidKyoLocalAgentVersion;
	public String oidKyoLocalAgentDevices;
	public String oidKyoLocalAgentDeviceIndex;

	public String valueDeviceTypePrinter;
	
	/**
	 * True when resolution for this manufacturer and model now yields a different file than the
	 * one loaded, or when the loaded file's time changed; e.g. a new "HP/LASERJET 4000" file makes
	 * a definition loaded from "HP/GENERIC" stale.
	 */
	public boolean needsReload(String manufacturer, String model, String agentId) {
		String defFile = guessDefinitionFile(manufacturer, model, agentId);
		
		if (!definitionFile.equals(defFile))
			return true;
		
		if (definitionFileDate.getTime() != getDefinitionFileTime(definitionFile, agentId).getTime())
			return true;
		
		return false;
	}

	/**
	 * True when no time was recorded, when defFile's time cannot be read, or when it differs from
	 * the recorded one; the comparison uses defFile, not the stored definitionFile.
	 */
	public boolean needsReload(String defFile, String agentId) {
		if (definitionFileDate == null)
			return true;

		if (getDefinitionFileTime(defFile, agentId) == null)
			return true;
		
		if (definitionFileDate.getTime() != getDefinitionFileTime(defFile, agentId).getTime())
			return true;
		
		return false;
	}

	public static DeviceDefinition loadDefinitionForModel(String manufacturer, String model, boolean crypted, String agentId) throws Exception {
 	    String defFile = guessDefinitionFile(manufacturer, model, agentId);
 	    return loadDefinitionFromFile(defFile, crypted, agentId);
	}
		
	/**
	 * Reads the defaults first so the result is never null; if the model file is missing, the
	 * defaults object is returned with definitionFile "defaults".
	 */
	public static DeviceDefinition loadDefinitionFromFile(String defFile, boolean crypted, String agentId) throws Exception {
		DeviceDefinition def;

		def = loadDefaultDefinition(crypted, agentId);

        // For defFile "HP/LASERJET 4000" the file read is <definition path>/HP/LASERJET
        // 4000.<ext>.
        if (new File(new StringBuilder(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath()).append("/").append(defFile).append(".").append(defaultDefinitionExt).toString()).exists()) {
            InputStream xmlStream = null;
            InputStream inStream = new FileInputStream(new StringBuilder(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath()).append("/").append(defFile).append(".").append(defaultDefinitionExt).toString());
	        
	        // With crypted set the file is decrypted through AESFile before parsing; otherwise the
	        // raw stream is parsed.
	        if (crypted) {
	            xmlStream = AESFile.decryptInputStream(inStream, KeyHolder.getDefinitionKey());
	        } else {
	            xmlStream = inStream;
	        }
	        
    		// Merges the model file into the defaults object already loaded rather than building a
    		// new one.
    		def = XMLMapper.updateFromXMLStream(xmlStream, def);
    		
    		xmlStream.close();
            inStream.close();
    
    		// The model file's name and time replace the defaults values so needsReload and the
    		// cache track the model file.
    		def.definitionFile = defFile;
    		def.definitionFileDate = getDefinitionFileTime(def.definitionFile, agentId);
        }
		
		return def;
	}

	/**
	 * The defaults file must exist: FileInputStream throws FileNotFoundException otherwise, and
	 * every load of any definition then fails.
	 */
	public static DeviceDefinition loadDefaultDefinition(boolean crypted, String agentId) throws Exception {
		DeviceDefinition def;
        InputStream xmlStream = null;
        InputStream inStream = new FileInputStream(new StringBuilder(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath()).append("/").append(defaultDefinitionFile).append(".").append(defaultDefinitionExt).toString());
        
        if (crypted) {
            xmlStream = AESFile.decryptInputStream(inStream, KeyHolder.getDefinitionKey());
        } else {
            xmlStream = inStream;
        }

        def = XMLMapper.fromXMLStream(xmlStream, DeviceDefinition.class);

		xmlStream.close();
        inStream.close();

		def.definitionFile = defaultDefinitionFile;
		def.definitionFileDate = getDefinitionFileTime(def.definitionFile, agentId);
		
		return def;
	}
		
	/**
	 * An explicit deviceDefinitionFile on the print device wins and is uppercased; "auto" or no
	 * print device falls back to guessing from the device's manufacturer and model, which must be
	 * non-null here.
	 */
	public static String getDefinitionFileName(NetworkDevice device, String agentId) {
		String definitionFile = "";
		String umanufacturer = device.manufacturer.toUpperCase();
		String umodel = device.model.toUpperCase();
	    
        if (device.printDevice == null) {
            definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
        } else {
    		if (device.printDevice.deviceDefinitionFile.equals("auto")) {
    			definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
    		} else {
    			definitionFile = device.printDevice.deviceDefinitionFile.toUpperCase();
    		}
        }
		
		return definitionFile;
	}
	
	/**
	 * Same as above but with manufacturer and model passed in; they are not uppercased here, but
	 * guessDefinitionFile uppercases them itself, so the results match.
	 */
	public static String getDefinitionFileName(String manufacturer, String model, NetworkDevice device, String agentId) {
		String definitionFile = "";
		String umanufacturer = manufacturer;
		String umodel = model;
	    
        if (device.printDevice == null) {
            definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
        } else {
    		if (device.printDevice.deviceDefinitionFile.equals("auto")) {
    			definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
    		} else {
    			definitionFile = device.printDevice.deviceDefinitionFile.toUpperCase();
    		}
        }
		
		return definitionFile;
	}
	
	/**
	 * Ignores any print-device override; manufacturer and model must be non-null because they are
	 * uppercased directly.
	 */
	public static String getDefinitionFileName(String manufacturer, String model, String agentId) {
		String definitionFile = "";
		String umanufacturer = manufacturer.toUpperCase();
		String umodel = model.toUpperCase();
	    
		definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
		
		return definitionFile;
	}
	
	/**
	 * Returns a name relative to the definition path, without extension. Example: "hp" and
	 * "LaserJet 4000 dn" split into LASERJET, 4000, DN; it tries "LASERJET 4000 DN", "LASERJET
	 * 4000", then "LASERJET" in <path>/HP, then <path>/HP/GENERIC, returning e.g. "HP/LASERJET
	 * 4000" for the first file found, else "defaults". An empty manufacturer returns "defaults" at
	 * once.
	 */
	protected static String guessDefinitionFile(String manufacturer, String model, String agentId) {
	    if (StringUtils.isNullOrEmpty(manufacturer)) {
	        return defaultDefinitionFile;
	    } else {
    		String path = new StringBuilder(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath()).append("/").append(manufacturer.toUpperCase()).toString();
    		
    		if (!StringUtils.isNullOrEmpty(model)) {
        		// Splitting on single whitespace characters means consecutive spaces yield empty
        		// words, which keep the double space in the tried name.
        		String[] modelSplit = model.toUpperCase().split("\\s");
        		
        		// try the longest leading word sequence of the model name first
        		for (int i = modelSplit.length - 1; i >= 0; i--) {
        			String filename = "";
        			for (int p = 0; p <= i; p++) {
        				filename = new StringBuilder(filename).append(modelSplit[p]).append(" ").toString();
        			}
        			filename = filename.trim();
        			
        			File exists = new File(new StringBuilder(path).append("/").append(filename).append(".").append(defaultDefinitionExt).toString());
        			if (exists.exists()) {
        				return new StringBuilder(manufacturer.toUpperCase()).append("/").append(filename).toString();
        			} 
        		}
    		}
    		
			// Reached when the model is empty or no prefix file exists.
			File exists = new File(new StringBuilder(path).append("/GENERIC").append(".").append(defaultDefinitionExt).toString());
			if (exists.exists()) {
				return new StringBuilder(manufacturer.toUpperCase()).append("/GENERIC").toString();
			}
		}
		
		return defaultDefinitionFile;
	}
		
	/**
	 * Writes back to the file this definition was loaded from, which is "defaults" when no model
	 * file existed.
	 */
	@Override
	public void saveDefinition(boolean crypted, String agentId) throws Exception {
		saveDefinition(definitionFile, crypted, agentId);
	}

	/**
	 * Overwrites <path>/<defFile>.<ext>, encrypting with the definition key when crypted is set.
	 */
	@Override
	public void saveDefinition(String defFile, boolean crypted, String agentId) throws Exception {
	    OutputStream xmlStream = null;
        OutputStream outStream = new FileOutputStream(new StringBuilder(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath()).append("/").append(defFile).append(".").append(defaultDefinitionExt).toString());
	    
        if (crypted) {
            xmlStream = AESFile.encryptOutputStream(outStream, KeyHolder.getDefinitionKey());
        } else {
            xmlStream = outStream;
        }
		
        XMLMapper.toXMLStream(this, xmlStream);
                
        xmlStream.close();
        outStream.close();
 	}

    /**
     * ModelDefinition-typed entry points that delegate to the file and model loaders above.
     */
    public static ModelDefinition loadDefinition(String defFile, boolean crypted, String agentId) throws Exception {
        return loadDefinitionFromFile(defFile, crypted, agentId);
    }
	
    public static ModelDefinition loadDefinition(String manufacturer, String model, boolean crypted, String agentId) throws Exception {
        return loadDefinitionForModel(manufacturer, model, crypted, agentId);
    }
}
