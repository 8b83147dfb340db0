package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.common.configuration.ConfigBase;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class MibConfig extends ConfigBase {
    @Override
    protected int currentVersion() {
        return 0;
    }  
    
	
	/**
	 * Default MIB names; entries may be absolute or relative paths as well as plain names.
	 */
	private String[] mibFiles = { "RFC1213-MIB", "Printer-MIB" };

	private String mibTranslator = "MIBTranslatorWebNMS";

	/**
	 * creates a new instance of MibConfig
	 */
	public MibConfig() {
	}

	/**
	 * get paths to mib files (absolute or relative)
	 * 
	 * @return an array of strings representing the files
	 */
	public synchronized String[] getMibFiles() {
		// The array itself is returned, not a copy, so changes by the caller affect this config
		// outside its lock.
		return mibFiles;
	}

	/**
	 * set paths to mib files (absolute or relative)
	 * 
	 * @param mibFiles
	 *            array of strings representing the paths to the files to be set
	 */
	public synchronized void setMibFiles(String[] mibFiles) {
		// The array is stored as passed, so later changes by the caller show through here.
		this.mibFiles = mibFiles;
	}

	/**
	 * get name of mib-translator to be used for making mibs walkable
	 * 
	 * @return name of mib-translator to be used
	 */
	public synchronized String getMibTranslator() {
		return mibTranslator;
	}

	/**
	 * set name of mib-translator to be used for making mibs walkable
	 * 
	 * @param mibTranslationToUse
	 *            name of mib-translator to be set
	 */
	public synchronized void setMibTranslator(String mibTranslationToUse) {
		this.mibTranslator = mibTranslationToUse;
	}
}
