package components.agent.device.definition;

import components.agent.device.NetworkDevice;
import components.agent.device.TCounter;
import components.agent.manager.AgentManager;
import components.base.cipher.AESFile;
import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;
import components.common.objects.KeyHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Only the XmlAttribute and XmlElement fields are written to the definition file; the XmlTransient
 * fields hold runtime state.
 */
@XmlRootElement
public class TCountersDefinition {

	@XmlTransient
	public String definitionFile;

	@XmlTransient
	public Date definitionFileDate;


	@XmlTransient
	public static String defaultDefinitionExt = "scec";

	@XmlAttribute(name = "Manufacturer")
	public String Manufacturer;

	@XmlAttribute(name = "Model")
	public String Model;

	@XmlAttribute(name = "Verified")
	public String Verified;

	@XmlAttribute(name = "Version")
	public String Version;

	@XmlAttribute(name = "AgentVersion")
	public String AgentVersion = "2.0";

	@XmlElement(name = "tCounter")
	public List<TCounter> tCounters = new ArrayList<TCounter>();

	/**
	 * defFile is relative to the configured definition path and given without the ".scec"
	 * extension; the resolved file must stay inside that path or an IOException is thrown before
	 * anything is opened.
	 */
	public static TCountersDefinition loadDefinition (String defFile, boolean crypted, String agentId) throws Exception {
		InputStream xmlStream = null;
		String basePath = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath();
		File defPath = new File(basePath + "/" + defFile + "." + defaultDefinitionExt);
		if (!isInDefinitionPath(basePath, defPath)) {
			throw new IOException("Definition file is outside of the definition path: " + defFile);
		}
		InputStream inStream = new FileInputStream(defPath);

		if (crypted) {
			xmlStream = AESFile.decryptInputStream(inStream, KeyHolder.getDefinitionKey());
		} else {
			xmlStream = inStream;
		}

		TCountersDefinition def = XMLMapper.fromXMLStream(xmlStream, TCountersDefinition.class);
		def.definitionFile = defFile;
		// The modification time is stored so needsReload can later detect a changed file.
		def.definitionFileDate = getDefinitionFileTime(def.definitionFile, agentId);

		// Both streams are closed only on success; an exception from decryption or mapping leaves
		// them open.
		xmlStream.close();
		inStream.close();    

		return def;
	}

	/**
	 * Reloads when no timestamp was recorded, when the file is now missing or outside the path, or
	 * when its modification time differs in either direction.
	 */
	public boolean needsReload(String defFile, String agentId) {
		if (this.definitionFileDate == null) {
			return true;
		} else if (getDefinitionFileTime(defFile, agentId) == null) {
			return true;
		} else if (this.definitionFileDate.getTime() != (getDefinitionFileTime(defFile, agentId)).getTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the file does not exist or resolves outside the definition path.
	 */
	protected static Date getDefinitionFileTime(String defFile, String agentId) {
		Date filedate = null;
		String basePath = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath();
		File f = new File(
				 basePath 
				+ "/" + defFile + "." + defaultDefinitionExt);

		if (isInDefinitionPath(basePath, f) && f.exists()) {
			filedate = new Date(f.lastModified());
		}

		return filedate;
	}

	public void saveDefinition(boolean crypted, String agentId) throws Exception {
		saveDefinition(this.definitionFile, crypted, agentId);
	}

	public void saveDefinition(String defFile, boolean crypted, String agentId) throws Exception {
		OutputStream xmlStream = null;
		String basePath = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath();
		File defPath = new File(basePath + "/" + defFile + "." + defaultDefinitionExt);
		if (!isInDefinitionPath(basePath, defPath)) {
			throw new IOException("Definition file is outside of the definition path: " + defFile);
		}
		// The definition is built in memory first, so the file is truncated only after mapping
		// has succeeded.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		if (crypted) {
			xmlStream = AESFile.encryptOutputStream(outStream, KeyHolder.getDefinitionKey());
		} else {
			xmlStream = outStream;
		}

		XMLMapper.toXMLStream(this, xmlStream);
		xmlStream.close();
		outStream.close();
		try (OutputStream fileStream = new FileOutputStream(defPath)) {
			outStream.writeTo(fileStream);
		}
	}

	/**
	 * A non-"auto" name that does not exist yields an empty name here, with no fallback to
	 * guessing.
	 */
	public static String getDefinitionFileName(NetworkDevice device, String agentId) {
		String definitionFile = "";

		String umanufacturer = device.manufacturer.toUpperCase();
		String umodel = device.model.toUpperCase();

		if (device.printDevice == null) {
			definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
		} else if (device.printDevice.deviceDefinitionFile.equals("auto")) {
			// If the definition file name is set to auto, try to find a definition file with the correct name
			definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
		}
		else {
			// If the definition file name is set to anything else make sure it is uppercase
			definitionFile = device.printDevice.deviceDefinitionFile.toUpperCase();	
			// Check to see if the definition file exists and if it doesn't return an empty name

			String path = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() ;
			File exists = new File(path + "/" + definitionFile + "." + TCountersDefinition.defaultDefinitionExt);

			if(!isInDefinitionPath(path, exists) || !exists.exists()){
				definitionFile = "";		
			}
		}

		return definitionFile;
	}

	/**
	 * Unlike the device-only overload, manufacturer and model are passed without upper-casing, and
	 * a missing explicit file falls back to guessing.
	 */
	public static String getDefinitionFileName(String manufacturer, String model, NetworkDevice device, String agentId) {
		String definitionFile = "";

		String umanufacturer = manufacturer;
		String umodel = model;

		if (device.printDevice == null) {
			definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
		} else if (device.printDevice.deviceDefinitionFile.equals("auto")) {
			// If the definition file name is set to auto, try to find a definition file with the correct name
			definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
		}
		else {
			// If the definition file name is set to anything else make sure it is uppercase
			definitionFile = device.printDevice.deviceDefinitionFile.toUpperCase();	
			// Check to see if the definition file exists and if it doesn't guess one from manufacturer and model

			String path = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath() ;
			File exists = new File(path + "/" + definitionFile + "." + TCountersDefinition.defaultDefinitionExt);

			if(!isInDefinitionPath(path, exists) || !exists.exists()){
				definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);
			}
		}

		return definitionFile;
	}

	public static String getDefinitionFileName(String manufacturer, String model, String agentId) {
		String definitionFile = "";

		String umanufacturer = manufacturer.toUpperCase();
		String umodel = model.toUpperCase();

		definitionFile = guessDefinitionFile(umanufacturer, umodel, agentId);

		return definitionFile;
	}

	protected static String guessDefinitionFile(String manufacturer, String model, String agentId) {
		String definitionFile = "";
		String basePath = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath();

		// Check to see if a file named after the model exists,
		// first pass will be the whole model, if not exists, strip off last element and try again.
		String path = basePath + "/" + manufacturer.toUpperCase();
		// With a null or empty model, only the manufacturer's GENERIC file is tried.
		if (!StringUtils.isNullOrEmpty(model)) {
			// Split up the model by white space characters
			String[] modelSplit = model.toUpperCase().split("\\s");

			// Tries the longest model prefix first, dropping one trailing word per pass: for
			// "LASERJET 4200 DTN" it looks for "LASERJET 4200 DTN", then "LASERJET 4200", then
			// "LASERJET".
			for (int i = modelSplit.length - 1; i >= 0; i--) {
				String filename = "";
				for (int p = 0; p <= i; p++) {
					filename += modelSplit[p] + " ";	
				}
				filename = filename.trim();

				File exists = new File(path + "/" + filename + "." + defaultDefinitionExt);

				if (isInDefinitionPath(basePath, exists) && exists.exists()) {
					// The returned name is relative to the definition path and has no extension,
					// the same form loadDefinition expects.
					return manufacturer.toUpperCase() + "/" + filename;
				}
			}
		}

		// If model failed try generic
		File exists = new File(path + "/" + "GENERIC" + "." + defaultDefinitionExt);

		if (isInDefinitionPath(basePath, exists) && exists.exists()) {
			return manufacturer.toUpperCase() + "/" + "GENERIC";
		}

		// Empty string means no definition was found for this manufacturer.
		return definitionFile;
	}

	private static boolean isInDefinitionPath(String basePath, File file) {
		try {
			// Appending "/" and normalizing both sides makes "..", "." and duplicate separators
			// collapse before the prefix test, so a name like "../x" resolves outside the base and
			// fails. Path.startsWith compares whole name elements, so a sibling directory sharing
			// a text prefix with the base does not match.
			Path base = Paths.get(basePath + "/").toAbsolutePath().normalize();
			return file.toPath().toAbsolutePath().normalize().startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
}
