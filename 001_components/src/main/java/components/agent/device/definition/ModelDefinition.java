/*
 * Describes one printer model as a JAXB-mapped XML document and reads, writes and lists such
 * documents under an agent's device definition folder. Files sit at <definition
 * path>/<MANUFACTURER>/<MODEL>.scmf and may be AES-encrypted with the definition key from
 * KeyHolder, in which case the file stream is wrapped before XMLMapper reads or writes it. Loading
 * by path records the relative name and file time, which saveDefinition(boolean, String) and
 * copyDefinition reuse. The static listing methods return sorted names in the same relative form
 * the loaders accept.
 */
package components.agent.device.definition;

import components.agent.manager.AgentManager;
import components.base.cipher.AESFile;
import components.base.mapper.XMLMapper;
import components.base.utils.PathUtils;
import components.base.utils.StringUtils;
import components.common.objects.KeyHolder;
import components.common.objects.StringValue;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlSeeAlso(DeviceDefinition.class)
public class ModelDefinition {
	/**
	 * Relative name without extension, such as ACME/X100; set by the path-based loader and by
	 * copyDefinition, and used by saveDefinition(boolean, String).
	 */
	@XmlTransient
	public String definitionFile;
	/**
	 * Last-modified time of the loaded file, or null when the file did not exist at load time.
	 */
	@XmlTransient
	public Date definitionFileDate;
	/**
	 * Extension appended to every definition file path built here and used to filter files when
	 * listing; being static and not final, a change affects all loads, saves and listings.
	 */
	@XmlTransient
	public static String defaultDefinitionExt = "scmf";
	@XmlTransient
	public static final String defaultDeviceEntry = "auto";
	
	@XmlAttribute(name="Manufacturer")
	public String Manufacturer;
	@XmlAttribute(name="Model")
	public String Model;
	@XmlAttribute(name="Verified")
	public String Verified;
	@XmlAttribute(name="Version")
	public String Version;
	/**
	 * Kept when the XML has no AgentVersion attribute, because JAXB only sets fields present in
	 * the input.
	 */
	@XmlAttribute(name="AgentVersion")
	public String AgentVersion = "2.1.0";
	@XmlAttribute(name="ReleaseDate")
	public String ReleaseDate;

	/**
	 * Excluded from the mapping since it only derives from ReleaseDate; gives null for a null or
	 * empty string and throws ParseException when the text does not begin in day.month.year form.
	 */
	@XmlTransient
	public Date getReleaseDate() throws ParseException {
		if (!StringUtils.isNullOrEmpty(ReleaseDate)) {
			return new SimpleDateFormat("dd.MM.yyyy").parse(ReleaseDate);
		} else {
			return null;
		}
	}

	/**
	 * Public fields without annotations are mapped by JAXB as child elements named after the
	 * field, so renaming one changes the XML format existing definition files must match.
	 */
	public DeviceCapabilities deviceCapabilities;

	public String totalCalculationMono;
	public String totalCalculationColor;
	public String oidDeviceSysDescription;
	public String oidDeviceDescription;
	public String oidDeviceHostname;
	public String oidPrtDeviceSerialNo;
	public String oidPrtLifeCount;
	public String oidDeviceFirmware;
	public String oidDeviceMacAddress;
	public String netInterfaceIndex;
	public String firmwarePattern;
	public String serialNoPattern;
	public String oidDeviceInventory;
	public String oidDevicePrinterState;
	public String oidDevicePrinterErrorState;
	public String oidClientName;
	public String oidClientVersion;
	public String oidConsoleExtraLine;
	public String oidPrtAlertServerityLevel;
	public String oidPrtAlertTrainingLevel;
	public String oidPrtAlertGroup;
	public String oidPrtAlertGroupIndex;
	public String oidPrtAlertCode;
	public String oidPrtAlertDescription;
	public String oidPrtAlertTime;
	public String oidPrtAlertLocation;
	public String oidPrtAlertEvents;
	public String oidForceCounterUpdate;
	public String oidCounterPointer;
	public String oidPrinterMono;
	public String oidPrinterColor;
	public String oidPrinterColorLevel1;
	public String oidPrinterColorLevel2;
	public String oidPrinterColorLevel3;
	public String oidPrinterColorLevel0;
	public String oidCopierMono;
	public String oidCopierColor;
	public String oidCopierColorLevel1;
	public String oidCopierColorLevel2;
	public String oidCopierColorLevel3;
	public String oidCopierColorLevel0;
	public String oidScannerCopier;
	public String oidScannerFax;
	public String oidScannerOther;
	public String oidFaxMono;
	public String oidFaxColor;
	public String oidFaxColorLevel1;
	public String oidFaxColorLevel2;
	public String oidFaxColorLevel3;
	public String oidFaxColorLevel0;
	public String oidPagesA4;
	public String oidPagesMonoA4;
	public String oidPagesColorA4;
	public String oidPagesColorA4Level1;
	public String oidPagesColorA4Level2;
	public String oidPagesColorA4Level3;
	public String oidPagesColorA4Level0;
	public String oidPagesA3;
	public String oidPagesMonoA3;
	public String oidPagesColorA3;
	public String oidPagesColorA3Level1;
	public String oidPagesColorA3Level2;
	public String oidPagesColorA3Level3;
	public String oidPagesColorA3Level0;
	public String oidPagesA5;
	public String oidPagesMonoA5;
	public String oidPagesColorA5;
	public String oidPagesColorA5Level1;
	public String oidPagesColorA5Level2;
	public String oidPagesColorA5Level3;
	public String oidPagesColorA5Level0;
	public String oidPagesOther;
	public String oidPagesMonoOther;
	public String oidPagesColorOther;
	public String oidPagesColorOtherLevel1;
	public String oidPagesColorOtherLevel2;
	public String oidPagesColorOtherLevel3;
	public String oidPagesColorOtherLevel0;
	public String oidDuplex;
	public String oidStapples;
	public String oidCounterIndex1;
	public String oidCounterIndex2;
	public String oidCounterIndex3;
	public String oidCounterIndex4;
	public String oidCounterIndex5;
	public String oidCounterIndex6;
	
	public String startCounterIndex;
	public String endCounterIndex;
	
	public String prtNoProcessColors;
	public String prtNoSpotColors;

	public String tonerLevelMinus2;
	public String tonerLevelMinus3;
	public String tonerLevelMinus4;
	public String tonerLevelMinus5;
	public String tonerLevelMinus100;
	public String wasteLevelMinus2;
	public String wasteLevelMinus3;
	public String wasteLevelMinus4;
	public String wasteLevelMinus5;
	public String wasteLevelMinus100;
	public String otherLevelMinus2;
	public String otherLevelMinus3;
	public String otherLevelMinus4;
	public String otherLevelMinus5;
	public String otherLevelMinus100;
	public String noChangeBy100;
	public String noLevelByAlert;
	public String noLevelPlausi;
	public String oidTonerSerial;
	
	/**
	 * Wrapped as a customTonerLevels element holding customTonerLevel children; the lookups below
	 * still treat a null list as having no entries.
	 */
	@XmlElementWrapper(name="customTonerLevels")
	@XmlElement(name="customTonerLevel")
	public List<CustomTonerLevel> customTonerLevels = new ArrayList<CustomTonerLevel>();

	/**
	 * Returns the first entry whose tonerColor equals color ignoring case, so "Black" finds an
	 * entry stored as "BLACK"; entries with a blank color are passed over and no match gives null.
	 */
	public CustomTonerLevel getCustomTonerLevel(String color) {
		if (customTonerLevels == null) { return null; }
		for (CustomTonerLevel lvl : customTonerLevels) {
			if (!StringUtils.isNullOrEmpty(lvl.tonerColor)) {
				if (color.toLowerCase().equals(lvl.tonerColor.toLowerCase())) { 
					return lvl; 
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first entry whose tonerIndex parses to index; blank indexes are passed over, and
	 * a non-numeric one makes Integer.parseInt throw NumberFormatException before later entries
	 * are checked.
	 */
	public CustomTonerLevel getCustomTonerLevel(int index) {
		if (customTonerLevels == null) { return null; }
		for (CustomTonerLevel lvl : customTonerLevels) {
			if (!StringUtils.isNullOrEmpty(lvl.tonerIndex)) {
				if (index == Integer.parseInt(lvl.tonerIndex)) { 
					return lvl; 
				}
			}
		}
		return null;
	}

	/**
	 * True only when both the level OID and the max-level OID of lvl begin, ignoring case, with
	 * the standard Printer MIB supply level and max capacity paths; a prefix test lets indexed
	 * forms with a suffix such as .1.1 still count.
	 */
	public boolean isCustomTonerDefault(CustomTonerLevel lvl) {
		final String maxLevelDefault = "printmib.prtMarkerSupplies.prtMarkerSuppliesTable.prtMarkerSuppliesEntry.prtMarkerSuppliesMaxCapacity";
		final String levelDefault = "printmib.prtMarkerSupplies.prtMarkerSuppliesTable.prtMarkerSuppliesEntry.prtMarkerSuppliesLevel";
		if (
				lvl.oidTonerLevel.toLowerCase().startsWith(levelDefault.toLowerCase()) 
				&& 
				lvl.oidTonerMaxLevel.toLowerCase().startsWith(maxLevelDefault.toLowerCase())
		) { return true; }
		return false;
	}

	public Map<Integer, Integer> fixSupplyIndex = null;

	public ModelDefinition() {
		super();
	}

	/**
	 * Uppercases both parts, so "acme" and "x100" load <definition path>/ACME/X100.scmf.
	 */
	public static ModelDefinition loadDefinition(String manufacturer, String model, boolean encrypted, String agentId) throws Exception {
		String defFile = manufacturer.toUpperCase() + "/" + model.toUpperCase();
		return loadDefinition(defFile, encrypted, agentId);
	}

	/**
	 * Opens the file, wraps it in an AES decrypting stream when encrypted is true, unmarshals it,
	 * then stamps the relative name and file time onto the result so it can be saved back in
	 * place.
	 */
	public static ModelDefinition loadDefinition(String defFile, boolean encrypted, String agentId) throws Exception {
		InputStream XMLStream = null;
		String fullPath = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() + "/" + defFile + "." + defaultDefinitionExt;
		FileInputStream fInputStream = new FileInputStream(fullPath);
		if (encrypted) {
			XMLStream = AESFile.decryptInputStream(fInputStream, KeyHolder.getDefinitionKey());
		} else {
			XMLStream = fInputStream;
		}
		ModelDefinition def = XMLMapper.fromXMLStream(XMLStream, ModelDefinition.class);

		def.definitionFile = defFile;
		def.definitionFileDate = getDefinitionFileTime(def.definitionFile, agentId);
		
		XMLStream.close();
		fInputStream.close();
		
		return def;
	}

	/**
	 * Reads from a caller-supplied stream and closes it when done; definitionFile and
	 * definitionFileDate stay null because there is no file name to record.
	 */
	public static ModelDefinition loadDefinition(InputStream fInputStream, boolean encrypted) throws Exception {
		InputStream XMLStream = null;
		if (encrypted) {
			XMLStream = AESFile.decryptInputStream(fInputStream, KeyHolder.getDefinitionKey());
		} else {
			XMLStream = fInputStream;
		}
		ModelDefinition def = XMLMapper.fromXMLStream(XMLStream, ModelDefinition.class);

		XMLStream.close();
		fInputStream.close();
		
		return def;
	}

	/**
	 * Writes back to the relative name recorded by the path-based loader or by copyDefinition.
	 */
	public void saveDefinition(boolean encrypted, String agentId) throws Exception {
		this.saveDefinition(this.definitionFile, encrypted, agentId);
	}

	/**
	 * True when the uppercased Manufacturer folder exists under the definition path; saving needs
	 * it, as FileOutputStream does not create missing directories.
	 */
	public boolean checkManufacturerPath(String agentId) {
		File target = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() + "/" + this.Manufacturer.toUpperCase());
		return target.isDirectory();
	}

	/**
	 * Creates or truncates <definition path>/<defFile>.scmf and marshals this object into it,
	 * through an AES encrypting stream when encrypted is true.
	 */
	public void saveDefinition(String defFile, boolean encrypted, String agentId) throws Exception {
		OutputStream XMLStream = null;
		String fullPath = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() + "/" + defFile + "." + defaultDefinitionExt;
		FileOutputStream fOutputStream = new FileOutputStream(fullPath);
		if (encrypted) {
			XMLStream = AESFile.encryptOutputStream(fOutputStream, KeyHolder.getDefinitionKey());
		} else {
			XMLStream = fOutputStream;
		}
		XMLMapper.toXMLStream(this, XMLStream);
		XMLStream.close();
		fOutputStream.close();
	}

	/**
	 * Retargets this object: Manufacturer, Model and definitionFile get uppercased values, so
	 * ("acme", "x200") writes ACME/X200.scmf and the instance then refers to that copy; the ACME
	 * folder must already exist.
	 */
	public void copyDefinition(String manufacturer, String model, boolean encrypted, String agentId) throws Exception {
		Manufacturer = manufacturer.toUpperCase();
		Model = model.toUpperCase();
		definitionFile = this.Manufacturer + "/" + this.Model;
		saveDefinition(encrypted, agentId);
	}

	/**
	 * Returns null for a missing file rather than the zero File.lastModified gives.
	 */
	protected static Date getDefinitionFileTime(String defFile, String agentId) {
		Date filedate = null;
		File file = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() + "/" + defFile + "." + defaultDefinitionExt);
		if (file.exists()) { 
			filedate = new Date(file.lastModified()); 
		}
		return filedate;
	}

	/**
	 * Collects the names of the direct subfolders of the definition path, sorted; each is a
	 * manufacturer folder as used in relative definition names.
	 */
	public static List<StringValue> getKnownManufacturers(String agentId) {
        List<StringValue> resultList = new ArrayList<StringValue>();

        File folder = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath());
 
        FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return true;
                }
				return false;
			}
        };
        
        // A missing definition path yields an empty list.
        if (folder.exists()) {
	        for (final File path : folder.listFiles(filter)) {
	            if (path.isDirectory()) {
	                resultList.add(new StringValue(path.getName()));
	            }
	        }
        }

        // Natural String order is case sensitive, so "ZETA" sorts before "acme".
        Collections.sort(resultList, new Comparator<StringValue>() {
			@Override
			public int compare(StringValue o1, StringValue o2) {
				if (o1.value.equals(o2.value)) { return 0; }
				return o1.value.compareTo(o2.value);
			}
		});

        return resultList;
	}

	/**
	 * Scans two levels: .scmf files directly in the definition path give bare names, and those in
	 * each subfolder give SUB/name, so ACME/X100.scmf becomes ACME/X100; deeper folders are not
	 * searched.
	 */
	public static List<StringValue> getKnownDefinitions(String agentId) {
        List<StringValue> resultList = new ArrayList<StringValue>();

        File folder = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath());
 
        FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return true;
                } else {
	                if (pathname.isFile() && PathUtils.getFileExtension(pathname).equals(defaultDefinitionExt)) {
	                	return true;
	                }
                }
				return false;
			}
        };
        
        // Used for the second level, so folders nested inside a manufacturer folder are ignored.
        FileFilter filter2 = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
                if (pathname.isFile() && PathUtils.getFileExtension(pathname).equals(defaultDefinitionExt)) {
                	return true;
                }
				return false;
			}
        };
        
        for (final File path : folder.listFiles(filter)) {
            if (path.isFile()) {
                resultList.add(new StringValue(PathUtils.getFileWithoutExtension(path)));
            }
            if (path.isDirectory()) {
            	File subFolder = new File(path.getAbsolutePath());
                for (final File subPath : subFolder.listFiles(filter2)) {
                    if (subPath.isFile()) {
                        resultList.add(new StringValue(path.getName() + "/" + PathUtils.getFileWithoutExtension(subPath)));
                    }
                }
            }
        }

        Collections.sort(resultList, new Comparator<StringValue>() {
			@Override
			public int compare(StringValue o1, StringValue o2) {
				if (o1.value.equals(o2.value)) { return 0; }
				return o1.value.compareTo(o2.value);
			}
		});

        return resultList;
	}
	
	/**
	 * Lists model names inside one manufacturer folder, without extension or folder prefix,
	 * sorted; manufacturer is used as given, not uppercased.
	 */
	public static List<StringValue> getKnownDefinitions(String manufacturer, String agentId) {
        List<StringValue> resultList = new ArrayList<StringValue>();

        File folder = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() + "/" + manufacturer);

        // A missing or non-folder manufacturer path gives an empty list.
        if (!folder.isDirectory()) { return resultList; }
        
        FileFilter filter2 = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
                if (pathname.isFile() && PathUtils.getFileExtension(pathname).equals(defaultDefinitionExt)) {
                	return true;
                }
				return false;
			}
        };
        
        for (final File path : folder.listFiles(filter2)) {
            if (path.isFile()) {
                resultList.add(new StringValue(PathUtils.getFileWithoutExtension(path)));
            }
        }

        Collections.sort(resultList, new Comparator<StringValue>() {
			@Override
			public int compare(StringValue o1, StringValue o2) {
				if (o1.value.equals(o2.value)) { return 0; }
				return o1.value.compareTo(o2.value);
			}
		});

        return resultList;
	}
}
