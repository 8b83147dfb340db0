/*
 * Process-wide cache that turns a device's manufacturer and model into a loaded DeviceDefinition
 * or TCountersDefinition, keyed by resolved definition file name and reloaded when that file's
 * time changes. Lookups and loads run under the write lock inherited from ReadWriteLockObject,
 * while a separate updateLock guards the bookkeeping for update-service requests. When a device
 * resolves only to a generic or defaults file and automatic model update is on, the update service
 * is asked for a model file at most once per four hours per manufacturer/model pair, and
 * concurrent callers wait on one request.
 */
package components.agent.device.definition;

import components.agent.device.NetworkDevice;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.agent.update.UpdateUtil;
import components.base.exceptions.LoggedException;
import components.base.utils.DateUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.objects.OReentrantLock;
import components.common.objects.OReentrantReadWriteLock;
import components.common.objects.ReadWriteLockObject;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class DefinitionCache extends ReadWriteLockObject {
    private static DefinitionCache instance;

    /**
     * Device definitions keyed by resolved file name, e.g. "HP/LASERJET 4000" or "defaults"; read
     * and written only while holding the inherited write lock.
     */
    private Map<String, DeviceDefinition> deviceDefCache = new HashMap<String, DeviceDefinition>();
    /**
     * Counter definitions keyed the same way, always loaded unencrypted.
     */
    private Map<String, TCountersDefinition> tCounterDefCache = new HashMap<String, TCountersDefinition>();
    /**
     * Time of the last update-service attempt per "MANUFACTURER/MODEL" key, recorded on success
     * and on failure so a pair is retried only after four hours.
     */
    private Map<String, Date> updateCheckCache = new HashMap<String, Date>();
    /**
     * One lock per key, held while that pair's update request runs; entries are added but never
     * removed, so the map grows with each distinct pair seen.
     */
    private Map<String, OReentrantLock> updateCheckLock = new HashMap<String, OReentrantLock>();
    /**
     * Guards updateCheckCache and updateCheckLock, separate from the inherited lock that guards
     * the definition maps.
     */
    private OReentrantReadWriteLock updateLock = new OReentrantReadWriteLock();

    protected String agentId;
    
    /**
     * Whether definition files are AES-encrypted; overwritten by getInstance from the agent's
     * definition handler.
     */
    private boolean crypted = true;

    /**
     * The first call creates the instance and fixes its agentId and crypt setting; later calls
     * return it unchanged and ignore their agentId argument.
     */
    public static DefinitionCache getInstance(String agentId) {
        if (DefinitionCache.instance == null) {
			DefinitionCache.instance = new DefinitionCache();
            instance.agentId = agentId;
	        instance.crypted = AgentManager.getInstance().getDefinitionHandler(agentId).isEnableCrypt();
		}	
		return DefinitionCache.instance;
	}
    
    /**
     * Resolves and caches the definition, then checks its release date against the license. On
     * failure the manufacturer's GENERIC file name is resolved (e.g. "HP/GENERIC", or "defaults"
     * if that file is missing) and loaded instead, using the device's own manufacturer and model;
     * this fallback is not license-checked again.
     */
    public DeviceDefinition getDeviceDefinition(String manufacturer, String model, NetworkDevice device) throws Exception {
        DeviceDefinition def = null;
        
        def = cacheDeviceDefinition(manufacturer, model, device, null);
                                		
        if (!AgentManager.getInstance().getLicenseHandler(agentId).checkReleaseDate(def.getReleaseDate())) {
            if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                LogHandler.getHandler(LogManager.logger).logSnmp.severe(String.format("No valid support license for this Definition File. Discarding DefinitionFile: %s for Device: %s/%s Model: %s-%s", def.definitionFile,
                        device.name, device.ipAddress, manufacturer, model));
            
            String definitionFile = DeviceDefinition.getDefinitionFileName(manufacturer, "GENERIC", agentId);
            def = cacheDeviceDefinition(device.manufacturer, device.model, device, definitionFile);
        }
        
        return def;
    }
    
    /**
     * Returns the resolved file name after a successful or concurrent update request, or "" when
     * manufacturer or model is empty, the pair was tried within four hours, or the request failed.
     */
    private String getFromUpdateService(String manufacturer, String model, NetworkDevice device, String agentId){
        if(StringUtils.isNullOrEmpty(manufacturer) || StringUtils.isNullOrEmpty(model)) {
            return "";
        } 

        // The key ignores case: "hp" and "LaserJet 4000" give "HP/LASERJET 4000".
        String key        = new StringBuilder(manufacturer.toUpperCase()).append("/").append(model.toUpperCase()).toString();
        boolean getIt = true;

        updateLock.readLock().lock();
        if (updateCheckCache.containsKey(key)) {
            Date last = updateCheckCache.get(key);
            // A reported difference below 4 hours skips the request entirely.
            if (DateUtils.getHoursDifference(last) < 4) {
                getIt = false;
            }
        }
        updateLock.readLock().unlock();

        if (getIt) {
            updateLock.writeLock().lock();
            // Per-key lock lookup and creation happen under the write lock so two threads never
            // create separate locks for one key.
            OReentrantLock lock = updateCheckLock.get(key);
            if (lock != null) {
                updateLock.writeLock().unlock();
                // Another thread is already requesting this pair: wait for it by taking and
                // releasing the lock, then resolve the name again, which picks up any file it
                // fetched.
                if (lock.isLocked()){
                    lock.getOLock();
                    lock.unlock();
                    return DeviceDefinition.getDefinitionFileName(manufacturer, model, device, agentId);
                } else {
                    lock.getOLock();
                }
            } else {
                // The new lock is taken before updateLock is released, so a thread that finds this
                // entry sees it locked and waits.
                lock = new OReentrantLock();
                updateCheckLock.put(key, lock);
                lock.getOLock();
                updateLock.writeLock().unlock();
            }
            try {
                if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                    LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format("Requesting DefinitionFile for Device: %s/%s Model: %s-%s from Update Service.",
                        device.name, device.ipAddress, manufacturer, model));
                
                // Manufacturer and model are sent uppercased; on a true result the attempt time is
                // stored and the file name is resolved again.
                if (UpdateUtil.getModelFileUpdate(AgentManager.getInstance().getAgentHandlerHolder(agentId), manufacturer.toUpperCase(), model.toUpperCase(), true,
                        AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTempPath())) {
                    updateLock.writeLock().lock();
                    updateCheckCache.put(key, new Date());
                    updateLock.writeLock().unlock();
                    return DeviceDefinition.getDefinitionFileName(manufacturer, model, device, agentId);
                }
            } catch (Exception ex) {
                if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                    LogHandler.getHandler(LogManager.logger).logSnmp.warning(ex.getMessage());
            } finally {
                // Released on every path, including the early return above, so waiting threads
                // proceed.
                lock.unlock();
            }
            // Reached after a false result or an exception; the time is still recorded so failures
            // are also throttled to once per four hours.
            updateLock.writeLock().lock();
            updateCheckCache.put(key, new Date());
            updateLock.writeLock().unlock();
        }
        return "";
    }
    
    /**
     * Forgets all attempt times so the next generic lookup of any pair may ask the update service
     * at once; the per-key locks stay.
     */
    public void clearUpdateCache() {
        updateLock.writeLock().lock();
        updateCheckCache.clear();
        updateLock.writeLock().unlock();
    }

    /**
     * A null or empty definitionFile means resolve it from manufacturer, model and the device's
     * override; a given name is used as is.
     */
    private DeviceDefinition cacheDeviceDefinition(String manufacturer, String model, NetworkDevice device, String definitionFile) throws Exception {
        DeviceDefinition def = null;

        try {
            if (StringUtils.isNullOrEmpty(definitionFile)) {
                definitionFile = DeviceDefinition.getDefinitionFileName(manufacturer, model, device, agentId);
                
                // Asks the update service only when auto model update is on, the resolved file is
                // generic or the defaults file, and the model is non-empty and not itself generic;
                // an empty answer keeps the resolved name.
                if (AgentManager.getInstance().getConfigHandler(agentId).getUpdateConfig().isAutoModelUpdate() && (definitionFile.contains("GENERIC") || definitionFile.contains(DeviceDefinition.defaultDefinitionFile)) && !StringUtils.isNullOrEmpty(model) && !model.toUpperCase().contains("GENERIC")) {
                    String definitionFileUpdate = getFromUpdateService(manufacturer, model, device, agentId);
                    if (!StringUtils.isNullOrEmpty(definitionFileUpdate)) {
                        definitionFile = definitionFileUpdate;
                    }
                } 
            }
            
            // Sets the GenericDefinition bit in the device's tracking warning flags for a generic
            // or defaults file and clears it otherwise, leaving other bits untouched.
            if (definitionFile.contains("GENERIC") || definitionFile.contains(DeviceDefinition.defaultDefinitionFile)) {
                device.trackingWarningFlags |= TrackingWarningFlags.GenericDefinition.getValue();
            } else {
                device.trackingWarningFlags &= ~TrackingWarningFlags.GenericDefinition.getValue();
            }
            
            // Lookup and load share one write lock so two threads cannot load the same file at
            // once or race on the map.
            getWriteLock();
            
            if (this.deviceDefCache.containsKey(definitionFile)) {
                def = deviceDefCache.get(definitionFile);
                
                // needsReload compares the stored file time with the current one, so an edited
                // file is loaded again and replaces the cache entry.
                if (def.needsReload(definitionFile, agentId)) {
                    if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                        LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format("Re cached changed DefinitionFile: %s for Device: %s/%s Model: %s-%s", def.definitionFile,
                                device.name, device.ipAddress, manufacturer, model));
                    
                    def = DeviceDefinition.loadDefinitionFromFile(definitionFile, crypted, agentId);
                    deviceDefCache.put(definitionFile, def);
                } else {
                    if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                        LogHandler.getHandler(LogManager.logger).logSnmp.fine(String.format("Used cached DefinitionFile: %s for Device: %s/%s Model: %s-%s", def.definitionFile,
                                device.name, device.ipAddress, manufacturer, model));
                }
            } else {
                def = DeviceDefinition.loadDefinitionFromFile(definitionFile, crypted, agentId);
                deviceDefCache.put(definitionFile, def);
                if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                    LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format("Cached DefinitionFile: %s for Device: %s/%s Model: %s-%s",def.definitionFile,
                            device.name, device.ipAddress, manufacturer, model));
            }
            // Records on the print device which file was actually loaded.
            if(def != null && device.printDevice != null){
                device.printDevice.detectedDefinitionFile = def.definitionFile;
            }
        } catch (XMLStreamException | IOException e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        } finally {
            releaseWriteLock();
        }
        return def;        
    }
    
    public DeviceDefinition getDeviceDefinition(NetworkDevice device) throws Exception {
        return getDeviceDefinition(device.manufacturer, device.model, device);
    }
    
    /**
     * Same caching as device definitions but without update-service lookup, generic flag or
     * license check; an empty resolved name yields null, and files are always read unencrypted.
     */
    public TCountersDefinition getTCounterDefinition(String manufacturer, String model, NetworkDevice device) throws Exception {
        TCountersDefinition def = null;
        try {
            String definitionFile = TCountersDefinition.getDefinitionFileName(manufacturer, model, device, agentId);
            
            if (StringUtils.isNullOrEmpty(definitionFile)) {
                return null;
            }

            getWriteLock();
            
            if (tCounterDefCache.containsKey(definitionFile)) {
                def = tCounterDefCache.get(definitionFile);
                
                if (def.needsReload(definitionFile, agentId)) {
                    if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                        LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format("Re cached changed TCountersDefinitionFile: %s for Device: %s/%s Model: %s-%s", def.definitionFile,
                                device.name, device.ipAddress, manufacturer, model));
                    
                    def = TCountersDefinition.loadDefinition(definitionFile, false, agentId);
                    
                    tCounterDefCache.put(definitionFile, def);
                } else {
                    if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                        LogHandler.getHandler(LogManager.logger).logSnmp.fine(String.format("Used cached TCountersDefinitionFile: %s for Device: %s/%s Model: %s-%s", def.definitionFile,
                                device.name, device.ipAddress, manufacturer, model));                    
                }
            } else {
                def = TCountersDefinition.loadDefinition(definitionFile, false, agentId);
                tCounterDefCache.put(definitionFile, def);
                if (LogHandler.getHandler(LogManager.logger).logSnmp != null)
                    LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format("Cached TCountersDefinitionFile: %s for Device: %s/%s Model: %s-%s", def.definitionFile,
                            device.name, device.ipAddress, manufacturer, model));                    
            }
        } catch (XMLStreamException | IOException e) {
            AgentErrorHandler.handleException(e);
            throw new LoggedException(e);
        } finally {
            releaseWriteLock();
        }
        return def;
    }
    
    public TCountersDefinition getTCounterDefinition(NetworkDevice device) throws Exception {
        return getTCounterDefinition(device.manufacturer, device.model, device);
    }
}
