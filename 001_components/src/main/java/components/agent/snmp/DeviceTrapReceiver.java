/*
 * Receives SNMP traps through an SnmpTrapReceiver that the constructor creates with SnmpCore's MIB
 * translator and registers this object as its handler. start, stop, setPort, getPort and
 * setCommunity only delegate to that receiver. For each trap, handleTrap finds the managed device
 * that sent it, opens a validated request, and passes the trap to SnmpCore only when the device's
 * live MAC address matches the stored one.
 */
package components.agent.snmp;

import components.agent.device.NetworkDevice;
import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.utils.StringUtils;
import components.snmp.SnmpException;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;
import components.snmp.SnmpTrapHandler;
import components.snmp.SnmpTrapReceiver;

public class DeviceTrapReceiver implements SnmpTrapHandler {
	
	private SnmpTrapReceiver trapReceiver = null;

	public DeviceTrapReceiver() throws Exception{
		trapReceiver = SnmpTrapReceiver.getNewInstance(SnmpCore.getInstance().getMibTranslator(), this);
	}
	
	@Override
	public boolean handleTrap(SnmpResult trap, int requestID) {
		String hostname = trap.getAgentHostname();
		String ipAddress = trap.getAgentIp();
		NetworkDevice device = null;
		try{
			// Look up by hostname first; when the hostname is empty or matches no device, fall
			// back to the agent IP.
			if(!StringUtils.isNullOrEmpty(hostname)){
				device = AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getManagedDevices().getByHostname(hostname);
			}
			if(device == null){
				device = AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getManagedDevices().getByIp(ipAddress);
			}
			
			// Traps from unknown devices, or from devices without print data, are dropped.
			if(device == null || device.printDevice == null){
				return true;
			}
			
			SnmpRequest request = null;
			try{
				request = SnmpCore.getInstance().getNewValidatedRequest(device, device.getSnmpSetting()); 
				String mac = SnmpCore.getInstance().getDeviceMacAddress(device, request);
				// A trap whose sender now reports a different MAC than the stored one is ignored.
				if(mac.equals(device.macAddress)){
					SnmpCore.getInstance().handleTrap(device, trap, request);
				}
			}finally{
				// The null check covers the case where getNewValidatedRequest threw before a
				// request existed.
				if(request != null){
					request.closeSession();
				}
			}
		}catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
		// True is returned on every path, including dropped traps and caught exceptions.
		return true;
	}
	
	public void start() throws SnmpException{
		trapReceiver.start();
	}
	
	public void stop(){
		trapReceiver.stop();
	}

	public void setPort(int port) {
		trapReceiver.setPort(port);
	}

	public int getPort() {
		return trapReceiver.getPort();
	}

	public void setCommunity(String community) {
		trapReceiver.setCommunity(community);
	}
	
	@Override
	protected void finalize() throws Throwable {
		stop();
		trapReceiver = null;
	}

}
