/*
 * Options for one device update: an id, two MAC validation switches and one switch per kind of
 * device data to refresh.
 */
package components.agent.device;

public class DeviceUpdateOptions {
	public int updateId = 0;
	public boolean validateMac = false;
	public boolean validateMacExists = false;

	public boolean type = false;
	public boolean macAddress = false;
	public boolean description = false;
	public boolean printerDescription = false;
	public boolean toners = false;
	public boolean tonerLevels = false;
	public boolean counters = false;
	public boolean inputTrays = false;
	public boolean inputtrayLevels = false;
	public boolean outputTrays = false;
	public boolean outputtrayLevels = false;
	public boolean covers = false;
	public boolean coverStatus = false;
	public boolean alerts = false;
	public boolean status = false;
	public boolean console = false;
	public boolean setManagement = false;
	public boolean client = false;
	
	/**
	 * True when at least one data switch is set; updateId and the two validateMac switches are not
	 * counted, so an object with only validateMac set returns false.
	 */
	public boolean hasOneActive() {
		boolean result = false;
		result |= type;
		result |= macAddress;
		result |= description;
		result |= printerDescription;
		result |= toners;
		result |= tonerLevels;
		result |= counters;
		result |= inputTrays;
		result |= inputtrayLevels;
		result |= outputTrays;
		result |= outputtrayLevels;
		result |= covers;
		result |= coverStatus;
		result |= alerts;
		result |= status;
		result |= console;
		result |= setManagement;
		result |= client;
				
		return result;
	}
}
