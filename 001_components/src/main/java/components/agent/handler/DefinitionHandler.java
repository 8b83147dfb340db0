/*
 * Loads four cleanup definitions for one agent when the handler is created, records whether they
 * all loaded, and hands them out through synchronized getters. Other methods pass the same agent
 * id into model-definition lookups, SNMP MIB walks via DeviceWalker, and imports of model files.
 * An import is either a single definition, which is normalized and saved, or an archive unpacked
 * into the agent's configured device definition directory. Instances come only from
 * getNewInstance, which sets the agent id and then loads the definitions.
 */
package components.agent.handler;

import components.agent.device.NetworkDevice;
import components.agent.device.definition.DeviceCapabilities;
import components.agent.device.definition.FirmwareCleanup;
import components.agent.device.definition.ManufacturerCleanup;
import components.agent.device.definition.ModelCleanup;
import components.agent.device.definition.ModelDefinition;
import components.agent.device.definition.SupplyCleanup;
import components.agent.error.AgentErrorHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.snmp.DeviceWalker;
import components.base.utils.PathUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.ZipUtils;
import components.common.log.LogManager;
import components.common.objects.StringValue;
import components.snmp.SnmpPDU;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.stream.XMLStreamException;

public class DefinitionHandler{

	/**
	 * Set once in getNewInstance and used by every definition load, walker and configuration
	 * lookup below.
	 */
	protected String agentId;
	
	/**
	 * Each cleaner keeps its previous value, which is null on the first load, when its load fails.
	 */
	private ModelCleanup modelCleaner;
	private ManufacturerCleanup manufacturerCleaner;
	private FirmwareCleanup firmwareCleaner;
	private SupplyCleanup supplyCleaner;
	
	private DefinitionHandler(){}
	
	/**
	 * Final and always true, so isEnableCrypt always returns true.
	 */
	private final boolean enableCrypt = true;
	/**
	 * True only when all four loads in the most recent loadDefinitions call succeeded.
	 */
	private boolean definitionsAvailable = false;
		
	/**
	 * initiates a definition handler
	 */
	public static DefinitionHandler getNewInstance(final String agentId) throws XMLStreamException, IOException{
		// The agent id must be assigned before loadDefinitions, because every load is keyed by it.
		DefinitionHandler instance = new DefinitionHandler();
		instance.agentId = agentId;
		instance.loadDefinitions();
		return instance;
	}

	/**
	 * loads common definitions
	 */
	public void loadDefinitions() throws XMLStreamException, IOException{
		
		// The flag starts true and any failed load sets it to false. Each load has its own try, so
		// one failure does not stop the others. For example, if only FirmwareCleanup fails, the
		// other three cleaners are replaced, firmwareCleaner keeps its old value, and the flag
		// ends false.
		definitionsAvailable = true;
		try 
		{
			this.modelCleaner = ModelCleanup.loadDefinition(agentId);
		}
		catch(Exception ex) 
		{ 
			LogManager.logger.getLog().warning(new StringBuilder("Unable to load ModelCleanup Definition for agent: ").append(agentId).toString()); 
			definitionsAvailable = false;
		}					
		try { 
			this.manufacturerCleaner = ManufacturerCleanup.loadDefinition(agentId); 
		}
		catch(Exception ex) 
		{ 
			LogManager.logger.getLog().warning(new StringBuilder("Unable to load ManufacturerCleanup Definition for agent: ").append(agentId).toString()); 
			definitionsAvailable = false;
		}					
		try { 
			this.firmwareCleaner = FirmwareCleanup.loadDefinition(agentId); 
		}
		catch(Exception ex) 
		{ 
			LogManager.logger.getLog().warning(new StringBuilder("Unable to load FirmwareCleanup Definition for agent: ").append(agentId).toString()); 
			definitionsAvailable = false;
		}					
		try { 
			this.supplyCleaner = SupplyCleanup.loadDefinition(agentId); 
		}
		catch(Exception ex) 
		{ 
			LogManager.logger.getLog().warning(new StringBuilder("Unable to load SupplyCleanup Definition for agent: ").append(agentId).toString()); 
			definitionsAvailable = false;
		}						
	}
	
	public synchronized boolean isDefinitionsAvailable(){
		return definitionsAvailable;
	}
	
	/**
	 * Get all manufacturers, for whom definitions are found.
	 */
    public List<StringValue> getManufacturers(){

        return ModelDefinition.getKnownManufacturers(agentId);        
    }

    /**
     * Get all models, for whom definitions are found.
     */
    public List<StringValue> getModels(final String manufacturer){

    	// The manufacturer is upper-cased first, so "hp" and "HP" return the same list. A null
    	// manufacturer throws NullPointerException.
    	List<StringValue> resultList = 
    			ModelDefinition.getKnownDefinitions(manufacturer.toUpperCase(), agentId);
        return resultList;
    }
    
    /**
     * Mib walk by host IP
     */
	public DeviceWalker mibWalk(final String hostIp, final DeviceCapabilities capabilities, final String customOid, final List<SnmpPDU> privateExtraPDUs, boolean byGUI) throws Exception{
		// The walker gets the host IP, the agent id and the implementationVersion of the first
		// runtime package entry. If scanMibs fails, a GUI call throws the localized "device not
		// reachable" message, and any other caller gets null that it must check.
		DeviceWalker walker = new DeviceWalker(
				hostIp, agentId, RuntimeUtils.getInstance().packages.get(0).implementationVersion);
		walker.setCapabilities(capabilities);
		if(walker.scanMibs(customOid, privateExtraPDUs))
			return walker;
		else if(byGUI)
			throw new Exception(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
		else
			return null;
	}
	
	/**
     * Mib walk for an existing device
     */
	public DeviceWalker mibWalk(final NetworkDevice device, final DeviceCapabilities capabilities, final String customOid, final List<SnmpPDU> privateExtraPDUs, boolean byGUI) throws Exception{
		// Same flow as the host-IP variant, but the walker is built from an already known device.
		DeviceWalker walker = new DeviceWalker(device,
				agentId, RuntimeUtils.getInstance().packages.get(0).implementationVersion);
		walker.setCapabilities(capabilities);
		if(walker.scanMibs(customOid, privateExtraPDUs))
			return walker;
		else if(byGUI)
			throw new Exception(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
		else
			return null;
	}
    
	public ModelDefinition getDefinition(final String manufacturer, final String model){
    	
    	try{
    		// Any load failure is handed to AgentErrorHandler, so a null result means the
    		// definition could not be loaded.
    		return ModelDefinition.loadDefinition(manufacturer, model, true, agentId);
    	}
    	catch(Exception ex){
    		AgentErrorHandler.handleException(ex);	
    		return null;
    	}
    }
    
    /**
     * Returns the current reference, which is null if this cleaner never loaded.
     */
    public synchronized ModelCleanup getModelCleaner(){
    	
    	return this.modelCleaner;
    }
    
    public synchronized SupplyCleanup getSupplyCleaner(){ 
    	
    	return this.supplyCleaner;
    }
    
    public synchronized ManufacturerCleanup getManufacturerCleaner(){
    	
    	return this.manufacturerCleaner;
    }
    
    public synchronized FirmwareCleanup getFirmwareCleaner(){
    	
    	return this.firmwareCleaner;
    }
    
    public boolean isEnableCrypt(){

    	return enableCrypt;
    }
    
    /**
     * imports a model file
     * @param fileName fileName of the model file (e.g. a7fref5ni.scmp)
     * @param filePath path of the model file (e.g. C:/tmp/)
     */
	public void importModelFile(final String fileName, final String filePath, final boolean keepTime) throws Exception {

		InputStream in;
		ModelDefinition md;
				
		// Joins the directory and file name with "/", so "C:/tmp" and "a7f.scmp" give
		// "C:/tmp/a7f.scmp". A null filePath becomes the text "null".
		String archive = new StringBuilder(String.valueOf(filePath)).append("/").append(fileName).toString();
		
		// The extension is lower-cased, so "X.SCMF" also matches. Any other extension is ignored
		// without error.
		switch (PathUtils.getFileExtension(fileName).toLowerCase()) {
			case "scmf":
				in = new FileInputStream(archive);					
				// The definition is parsed from the stream, then manufacturer and model are
				// upper-cased and definitionFile becomes "MANUFACTURER/MODEL" (for example "hp"
				// and "m404" give "HP/M404"). An empty customTonerLevels list is replaced by null.
				// The definition is saved only when checkManufacturerPath returns true.
				md = ModelDefinition.loadDefinition(in, true);
				in.close();
				md.Manufacturer = md.Manufacturer.toUpperCase();
				md.Model = md.Model.toUpperCase();
				md.definitionFile = new StringBuilder(md.Manufacturer).append("/").append(md.Model).toString();
				if (md.customTonerLevels.size() == 0)
					md.customTonerLevels = null;
				if (md.checkManufacturerPath(agentId))
					md.saveDefinition(true, agentId);			
				break;
			case "scmp":	
				// The archive is unpacked into the definition path plus "/", but only when that
				// path is an existing directory. keepTime is passed through to the unzip.
				if (checkDefinitionPath())
					ZipUtils.unzipArchive(archive, new StringBuilder
							(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath()).append("/").toString(), keepTime);
				break;				
		}
	}
	
	/**
	 * Checks if the definitionPath exists or not.
	 * @return true if path exists, false else
	 */
	public boolean checkDefinitionPath(){
	
		// Returns false both when the configured path is missing and when it names a plain file.
		return new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getDeviceDefinitionPath()).isDirectory();		
	}
}
