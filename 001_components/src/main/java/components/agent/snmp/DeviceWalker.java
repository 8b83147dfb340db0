package components.agent.snmp;

import components.agent.configuration.SnmpSetting;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.definition.DeviceCapabilities;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.ConfigManager;
import components.agent.manager.LockManager;
import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.snmp.SnmpException;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpVersionEnum;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

/**
 * Walks a device's MIB subtrees over SNMP and holds the results as lists that JAXB writes to a
 * walk file.
 */
@XmlRootElement
public class DeviceWalker{	
	
	//Common vars
	@XmlAttribute(name="AgentVersion")public String AgentVersion = "";
	public String agentId = "";
	@XmlTransient private SnmpCore snmpCore;
	private NetworkDevice device;
	private String hostIp;
	/**
	 * Overwritten by each scanCustomMib call, so only the last custom prefix is kept.
	 */
	private String customMibOid; //Only a single oid prefix per SNMP walk is possible
	private String fileName;
	/**
	 * Timeout in milliseconds is applied to every request before a walk, including requests passed
	 * in by the caller.
	 */
	private int timeout = 5000;
	private int retries = 8;
	@XmlTransient private final String printMibOID = "printmib";
	@XmlTransient private final String systemMibOID = "system";
	@XmlTransient private final String hostMibOID = "host";
	@XmlTransient private final String privateMibOID = "private";
	@XmlTransient private final String interfaceMibOID = "interfaces";
	
	private DeviceCapabilities capabilities = null;
	private PrintCounter counter = null;
	
	//Result vars
	@XmlElementWrapper(name="hostMib")@XmlElement(name="OidPair") public List<OidPair> hostMib = new ArrayList<OidPair>();
	@XmlElementWrapper(name="systemMib")@XmlElement(name="OidPair") public List<OidPair> systemMib = new ArrayList<OidPair>();
	/**
	 * Null until the matching scan runs, so an unscanned MIB leaves no element in the saved XML.
	 */
	@XmlElementWrapper(name="printMib")@XmlElement(name="OidPair") public List<OidPair> printMib = null;
	@XmlElementWrapper(name="privateMib")@XmlElement(name="OidPair") public List<OidPair> privateMib = null;
	@XmlElementWrapper(name="interfaceMib")@XmlElement(name="OidPair") public List<OidPair> interfaceMib = null;
	@XmlElementWrapper(name="customMib")@XmlElement(name="OidPair") public List<OidPair> customMib = null;	
	
	public DeviceWalker(NetworkDevice device, String agentId, String agentVersion) throws Exception{
		snmpCore = SnmpCore.getInstance();
		
		this.device = device;
		this.agentId = agentId;
		this.AgentVersion = agentVersion;
		
		//auto generate a file name based on the devices settings
		fileName = "mib_" + device.ipAddress.replace(".", "_");
		if(!StringUtils.isNullOrEmpty(device.manufacturer)){
			fileName = fileName + "_" + device.manufacturer;
		}
		if(!StringUtils.isNullOrEmpty(device.model)){
			fileName = fileName + "_" + device.model;
		}
		fileName = fileName + "_" + StringUtils.FormatDateTimeLong(new Date());
	}
	
	/**
	 * Constructor for unknow devices based on raw hostIP
	 * @param hostIP
	 * @param agentId
	 * @param agentVersion
	 * @throws Exception
	 */
	public DeviceWalker(String hostIP, String agentId, String agentVersion) throws Exception{
		snmpCore = SnmpCore.getInstance();
		
		//create dummy device based on hostIp
		device = new NetworkDevice(agentId);
		device.initPrintDevice();
		// hostIp is also stored, but since device is never null here, the scans always take the
		// device branch.
		device.ipAddress = device.name = device.hostName = (this.hostIp = hostIP);
		this.agentId = agentId;
		this.AgentVersion = agentVersion;
		
		//auto generate a file name based on hostip
		fileName = "mib_" + hostIP.replace(".", "_") + "_" + StringUtils.FormatDateTimeLong(new Date());
	}
	
	/**
	 * constructor for Jaxb unmarshaller, Do not use
	 */
	private DeviceWalker(){
		
	}
	
	/**
	 * Does a SNMP walk for the Print MIB. Automatically stores the result in the "this.printMib" object
	 * @param request Optional SnmpRequest object, to be reused in multiple walks
	 * @return true = success, false = failed.
	 * @throws SnmpException 
	 * @throws UnknownHostException 
	 */
	public boolean scanPrintMib(SnmpRequest request) throws UnknownHostException, SnmpException{
		boolean success = false;
		boolean sessionFlag = false;
		try {			
			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Starting Print Mib Scan");
			// The SNMP lock is taken inside the try so the finally always releases it; if
			// getSnmpLock throws, unlock still runs.
			LockManager.getInstance().getSnmpLock();
			
			if(device != null){
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(device);
					// Only sessions opened here are closed here; a request passed in by the caller
					// stays open for the next walk.
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				printMib = snmpCore.doWalk(device, request, printMibOID, null);
			}else{
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(hostIp);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				printMib = snmpCore.doWalk(hostIp, request, printMibOID, null);
			}
			
			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Finished Print Mib Scan");
			success = true;
		}catch(Exception ex) {
			AgentErrorHandler.handleException(ex);
		}finally{
			if(request != null && sessionFlag){
				//close the session
				request.closeSession();
			}
			LockManager.getInstance().snmpLock.unlock();
		}
		
		return success;
	}
	
	/**
	 * Does a SNMP walk for the Host MIB. Automatically stores the result in the "this.hostMib" object
	 * @param request Optional SnmpRequest object, to be reused in multiple walks
	 * @return true = success, false = failed.
	 * @throws SnmpException 
	 * @throws UnknownHostException 
	 */
	public boolean scanHostMib(SnmpRequest request) throws UnknownHostException, SnmpException{
		boolean success = false;
		boolean sessionFlag = false;
		try {

			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Starting Host Mib Scan");
			LockManager.getInstance().getSnmpLock();
			
			if(device != null){
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(device);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				hostMib = snmpCore.doWalk(device, request, hostMibOID, null);
			}else{
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(hostIp);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				hostMib = snmpCore.doWalk(hostIp, request, hostMibOID, null);
			}
			
			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Finished Host Mib Scan");
			success = true;
		}catch(Exception ex) {
			AgentErrorHandler.handleException(ex);
		}finally{
			if(request != null && sessionFlag){
				//close the session
				request.closeSession();
			}
			LockManager.getInstance().snmpLock.unlock();
		}

		return success;
	}
	
	/**
	 * Does a SNMP walk for the System MIB. Automatically stores the result in the "this.systemMib" object
	 * @param request Optional SnmpRequest object, to be reused in multiple walks
	 * @return true = success, false = failed.
	 * @throws SnmpException 
	 * @throws UnknownHostException 
	 */
	public boolean scanSystemMib(SnmpRequest request) throws UnknownHostException, SnmpException{
		boolean success = false;
		boolean sessionFlag = false;
		try {
			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Starting System Mib Scan");
			LockManager.getInstance().getSnmpLock();
			
			if(device != null){
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(device);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				systemMib = snmpCore.doWalk(device, request, systemMibOID, null);
			}else{
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(hostIp);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				systemMib = snmpCore.doWalk(hostIp, request, systemMibOID, null);
			}
			
			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Finished System Mib Scan");
			success = true;
		}catch(Exception ex) {
			AgentErrorHandler.handleException(ex);
		}finally{
			if(request != null && sessionFlag){
				//close the session
				request.closeSession();
			}
			LockManager.getInstance().snmpLock.unlock();
		}

		return success;
	}
	
	/**
	 * Does a SNMP walk for the Private MIB. Automatically stores the result in the "this.privateMib" object
	 * @param request Optional SnmpRequest object, to be reused in multiple walks
	 * @param extraPDUList List of extra Oids to get during the walk, in a single session
	 * @return true = success, false = failed.
	 * @throws SnmpException 
	 * @throws UnknownHostException 
	 */
	public boolean scanPrivateMib(SnmpRequest request, List<SnmpPDU> extraPDUList) throws UnknownHostException, SnmpException{
		boolean success = false;
		boolean sessionFlag = false;
		try {

			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Starting Private Mib Scan");
			LockManager.getInstance().getSnmpLock();
			
			if(device != null){
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(device);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				// Extra PDUs are only passed on the device branch; the hostIp branch walks without
				// them.
				privateMib = snmpCore.doWalk(device, request, privateMibOID, extraPDUList);
			}else{
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(hostIp);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				privateMib = snmpCore.doWalk(hostIp, request, privateMibOID, null);
			}
			
			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Finished Private Mib Scan");
			success = true;
		}catch(Exception ex) {
			AgentErrorHandler.handleException(ex);
		}finally{
			if(request != null && sessionFlag){
				//close the session
				request.closeSession();
			}
			LockManager.getInstance().snmpLock.unlock();
		}

		return success;
	}
	
	/**
	 * Does a SNMP walk for the Interface MIB. Automatically stores the result in the "this.interfaceMib" object
	 * @param request Optional SnmpRequest object, to be reused in multiple walks
	 * @return true = success, false = failed.
	 * @throws SnmpException 
	 * @throws UnknownHostException 
	 */
	public boolean scanInterfaceMib(SnmpRequest request) throws UnknownHostException, SnmpException{
		boolean success = false;
		boolean sessionFlag = false;
		try {

			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Starting Interface Mib Scan");
			LockManager.getInstance().getSnmpLock();
			
			if(device != null){
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(device);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				interfaceMib = snmpCore.doWalk(device, request, interfaceMibOID, null);
			}else{
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(hostIp);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				interfaceMib = snmpCore.doWalk(hostIp, request, interfaceMibOID, null);
			}
			
			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Finished Interface Mib Scan");
			success = true;
		}catch(Exception ex) {
			AgentErrorHandler.handleException(ex);
		}finally{
			if(request != null && sessionFlag){
				//close the session
				request.closeSession();
			}
			LockManager.getInstance().snmpLock.unlock();
		}

		return success;
	}
	
	/**
	 * Does a SNMP walk for the Custom MIB. Automatically stores the result in the "this.customMib" object
	 * @param request Optional SnmpRequest object, to be reused in multiple walks
	 * @return true = success, false = failed.
	 * @throws SnmpException 
	 * @throws UnknownHostException 
	 */
	public boolean scanCustomMib(String customMibOid, SnmpRequest request) throws UnknownHostException, SnmpException{
		boolean success = false;
		boolean sessionFlag = false;
		try {

			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Starting Custom Mib Scan");
			// Stored before the walk, so the field holds the prefix even when the walk fails.
			this.customMibOid = customMibOid;
			LockManager.getInstance().getSnmpLock();
			
			if(device != null){
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(device);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				customMib = snmpCore.doWalk(device, request, this.customMibOid, null);
			}else{
				//start a new session
				if(request == null){
					request = snmpCore.getNewRequest(hostIp);
					sessionFlag = true;
				}
				request.getConfig().setSnmpTimeout(this.timeout);
				request.setMaxRetries(retries);
				customMib = snmpCore.doWalk(hostIp, request, this.customMibOid, null);
			}
			LogHandler.getHandler(LogManager.logger).logSnmp.fine("Finished Custom Mib Scan");
			success = true;
		}catch(Exception ex) {
			AgentErrorHandler.handleException(ex);
		}finally{
			if(request != null && sessionFlag){
				//close the session
				request.closeSession();
			}
			LockManager.getInstance().snmpLock.unlock();
		}

		return success;
	}
	
	/**
	 * Default settings, scan everything and store it
	 * @param customMibOid Custom oid prefix
	 * @param privateExtraPDUs List of extra Oids to get during the walk, in a single session
	 * @throws SnmpException 
	 * @throws UnknownHostException 
	 */
	public boolean scanMibs(String customMibOid, List<SnmpPDU> privateExtraPDUs) throws Exception{
		// Runs a reachability check first; with version V2c_V1, a failed check falls back to a V1
		// copy of the settings before giving up.
		SnmpRequest request = snmpCore.getNewRequest(device);
		SnmpSetting v1config = null;
		LogHandler.getHandler(LogManager.logger).logSnmp.info("Starting Mib Scan for device: " + device.ipAddress);
		
		// The third argument is false only for V2c_V1, so the first check is not final for that
		// version.
		if(!snmpCore.checkWalkIsReachable(device, request, (request.getConfig().getVersion() != SnmpVersionEnum.V2c_V1.getValue()))){
			if(request.getConfig().getVersion() != SnmpVersionEnum.V2c_V1.getValue()){
				LogHandler.getHandler(LogManager.logger).logSnmp.warning("Device not reachable dor Mib Scan for device: " + device.ipAddress);
				request.closeSession();
				return false;	
			}else{
				//1e test gefaald, probeer met V1
				v1config = new SnmpSetting((SnmpSetting)request.getConfig());
				v1config.setVersion(SnmpVersionEnum.V1.getValue());
				
				//sluit de request en maak hem opnieuw met V1
				if(request != null){
					request.closeSession();
				}
				request = snmpCore.getNewRequest(device, v1config);
				if(!snmpCore.checkWalkIsReachable(device, request, true)){	//te testen met V1
					LogHandler.getHandler(LogManager.logger).logSnmp.warning("Device not reachable dor Mib Scan for device: " + device.ipAddress);
					request.closeSession();
					return false;
				}
			}
		}

		// Every scan runs even if an earlier one fails; &= only records whether all of them
		// succeeded.
		boolean success = true;
		success &= scanHostMib(request);
		success &= scanSystemMib(request);
		success &= scanPrintMib(request);
		success &= scanPrivateMib(request, privateExtraPDUs);
		success &= scanInterfaceMib(request);
		
		//only optional scan it if we have a custom oid prefix
		if(!StringUtils.isNullOrEmpty(customMibOid)){
			success &= scanCustomMib(customMibOid, request);
		}
		
		// The shared request is closed here, because the scans do not close requests they
		// did not open.
		request.closeSession();
		LogHandler.getHandler(LogManager.logger).logSnmp.info("Finished Mib Scan for device: " + device.ipAddress);
		return success;
	}
	
	/**
	 * Scan the specified MIB's and store the results
	 * @param hostMib
	 * @param systemMib
	 * @param printMib
	 * @param privateMib
	 * @param interfaceMib
	 * @param customMibOid Custom oid prefix
	 * @param privateExtraPDUs List of extra Oids to get during the walk, in a single session
	 * @throws SnmpException 
	 * @throws UnknownHostException 
	 */
	public boolean scanMibs(boolean hostMib, boolean systemMib, boolean printMib, boolean privateMib, boolean interfaceMib, String customMibOid, List<SnmpPDU> privateExtraPDUs) throws Exception{
		SnmpRequest request = snmpCore.getNewRequest(device);
		SnmpSetting v1config = null;
		
		if(!snmpCore.checkWalkIsReachable(device, request, (request.getConfig().getVersion() != SnmpVersionEnum.V2c_V1.getValue()))){
			if(request.getConfig().getVersion() != SnmpVersionEnum.V2c_V1.getValue()){
				request.closeSession();
				return false;	
			}else{
				//1e test gefaald, probeer met V1
				v1config = new SnmpSetting((SnmpSetting)request.getConfig());
				v1config.setVersion(SnmpVersionEnum.V1.getValue());
				
				//sluit de request en maak hem opnieuw met V1
				if(request != null){
					request.closeSession();
				}
				request = snmpCore.getNewRequest(device, v1config);
				if(!snmpCore.checkWalkIsReachable(device, request, true)){	//te testen met V1
					request.closeSession();
					return false;
				}
			}
		}
		
		boolean success = true;
		if(hostMib){
			success &= scanHostMib(request);
		}
		if(systemMib){
			success &= scanSystemMib(request);
		}
		if(printMib){
			success &= scanPrintMib(request);
		}
		if(privateMib){
			success &= scanPrivateMib(request, privateExtraPDUs);
		}
		if(interfaceMib){
			success &= scanInterfaceMib(request);
		}
		//only optional scan it if we have a custom oid prefix
		if(!StringUtils.isNullOrEmpty(customMibOid)){
			success &= scanCustomMib(customMibOid, request);
		}
		request.closeSession();
		
		return success;
	}
	
	/**
	 * Method to persist the device mibs
	 * @throws XMLStreamException 
	 * @throws IOException 
	 */
	public String saveWalk() throws XMLStreamException, IOException{
		// The file name is fixed at construction, so each walker always writes to the same file.
		String file = ConfigManager.currentConfig.getSystemConfig().getMibWalkPath() + "/" + fileName + ".scsf";
		XMLMapper.toXMLFile(this, file);
		return file;
	}

	public synchronized DeviceCapabilities getCapabilities() {
		return capabilities;
	}

	public synchronized void setCapabilities(DeviceCapabilities capabilities) {
		this.capabilities = capabilities;
	}

	public synchronized PrintCounter getCounter() {
		return counter;
	}

	public synchronized void setCounter(PrintCounter counter) {
		this.counter = counter;
	}

	public synchronized NetworkDevice getDevice() {
		return device;
	}

	public synchronized void setDevice(NetworkDevice device) {
		this.device = device;
	}

	public synchronized String getHostIp() {
		return hostIp;
	}

	public synchronized void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public synchronized int getTimeout() {
		return timeout;
	}

	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
