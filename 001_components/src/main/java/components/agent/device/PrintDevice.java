/*
 * Holds one printer's identity, settings, status codes and supply data as a store entity that also
 * serializes to JSON and XML. Its toners, trays, covers, counters and alerts live in child lists
 * that are not stored as columns. The @JsonProperty methods turn integer status codes into text
 * through enum lookups, and two of them render the alert list as plain text or as short HTML.
 * updateDeviceId and setParent push the device id and parent object down into the child lists, so
 * those children only see a new id or parent after these calls. Supply and capability checks read
 * the toner and counter lists each time they are called.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.alerts.AlertHandlingMethods;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.device.enums.CounterUnitTypes;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.PrinterErrorStatus;
import components.agent.device.enums.PrinterStatus;
import components.agent.device.enums.TechnologieTypes;
import components.agent.device.list.CoverList;
import components.agent.device.list.DeviceAlertList;
import components.agent.device.list.InputTrayList;
import components.agent.device.list.OutputTrayList;
import components.agent.device.list.PrintCounterList;
import components.agent.device.list.TonerList;
import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectPropertyChange;

import java.sql.Timestamp;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
/**
 *  Object for printer device informations
 */
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintDevice extends BaseParentObject 
{
	@XmlTransient
	public String encoding = "UTF-8";
	
	@XmlTransient
	public String consoleEncoding = "UTF-8";

	/** name of printer */
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String printerName = "";

	/** serial number of device (if exists)*/
	@ObjectPropertyChange
	public String serialNo = "";

	/** operator of device */
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String operator = "";

	/** service person of device */
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String servicePerson = "";

	/** service id of device */
	@ObjectPropertyChange
	public String serviceId = "";
	
	/** inventory number of device */
	@ObjectPropertyChange
	public String inventoryNo = "";

	/** cost centre of device */
	@ObjectPropertyChange
	@DeviceSwapProperty
	public String costCentre = "";

	/** device firmware version - if exist else "" */
	@ObjectPropertyChange
	public String firmwareVersion = "";
	
	/** device locally stored unique id */
	public String localDeviceId = "";
	
	/** name of client telling this information*/
	public String clientName = "";
	
	/** version of client telling this information*/
	public String clientVersion = "";

	/** printing technology type - see TechnologieTypes enum */
	public int technologieType = TechnologieTypes.unset.getValue();

	/** counter Unit Types - see CounterUnitTypes enum */
	public int counterUnitType = CounterUnitTypes.unset.getValue();

	/** power on device count */
	public long powerOnCount = 0;
	
	/** number of process colors */
	public int numberOfProcessColors = 0;
	
	/** number of spot colors  */
	public int numberOfSpotColors = 0;
	
	/** is device colored ? */
	public boolean isColored = false;
	
	/** is device multifunctional ? */
	public boolean isMFP = false;
	
	@ObjectPropertyChange
	public String deviceDefinitionFile = "auto";
	
	public String detectedDefinitionFile = "";
	
	/** device status - see DeviceStatus enum */
	public int deviceStatus = DeviceStatus.unset.getValue();

	/** printer status  - see PrinterStatus enum*/
	public int printerStatus = PrinterStatus.unset.getValue();
	
	/** current device error status - see PrinterErrorStatus enum */
	public int errorStatus = PrinterErrorStatus.unset.getValue();
	
	
	/**
	 * The child lists are marked ColumnIgnore, so the store mapper does not write them as columns
	 * of the device row; each is built with the parent cast to NetworkDevice, and setParent hands
	 * them a new one later.
	 */
	@StoreMapper.ColumnIgnore
	public TonerList toners = new TonerList((NetworkDevice)this.parent);

	@StoreMapper.ColumnIgnore
	@JsonIgnore
	public InputTrayList inputTrays = new InputTrayList((NetworkDevice)this.parent);
	
	@StoreMapper.ColumnIgnore
	@JsonIgnore
	public OutputTrayList outputTrays = new OutputTrayList((NetworkDevice)this.parent);
	
	@StoreMapper.ColumnIgnore
	@JsonIgnore
	public CoverList covers=new CoverList((NetworkDevice)this.parent);

	@StoreMapper.ColumnIgnore
	public PrintCounterList counters = new PrintCounterList((NetworkDevice)this.parent);

	/**
	 * Left out of both the store columns and XML output.
	 */
	@StoreMapper.ColumnIgnore
	@XmlTransient
	public PrintCounter lastCounter = null;

	@StoreMapper.ColumnIgnore
	@JsonIgnore
	public DeviceAlertList alerts = new DeviceAlertList((NetworkDevice)this.parent);
	
	/**
	 * Contract and console are created eagerly, and setParent does not reach either of them.
	 */
	@StoreMapper.ColumnIgnore
	public Contract contract = new Contract();
	
	@StoreMapper.ColumnIgnore
	public Console console = new Console();

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastCounterUpdate;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastTonerUpdate;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastTonerLevelUpdate;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastInputTrayLevelUpdate;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastOutputTrayLevelUpdate;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastCoverStatusUpdate;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastDeviceStatusUpdate;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp lastAlertsUpdate;
	
	/** getter for client name and version string */
	public String getEmbeddedClient() {
		// The " / " separator appears only when both parts are non-empty: name "X" with version
		// "1.2" gives "X / 1.2", while an empty name gives just "1.2".
		return this.clientName+((!StringUtils.isNullOrEmpty(this.clientName) && 
								 !StringUtils.isNullOrEmpty(this.clientVersion)) ?" / " :"")+this.clientVersion; }
	
	/** getter for device technologie type as string */
	@JsonProperty
	public String technologieTypeDesc() { return TechnologieTypes.get(this.technologieType).getDisplayValue(); }
	
	/** getter for device counter unit as string */
	@JsonProperty
	public String counterUnitDesc() { return CounterUnitTypes.get(this.counterUnitType).getDisplayValue(); }
	
	/** getter for device status as string */
	@JsonProperty
	public String deviceStatusDesc() { return DeviceStatus.get(this.deviceStatus).getDisplayValue(); }
	
	/** getter for printer status as string */
	@JsonProperty
	public String printerStatusDesc() { return PrinterStatus.get(this.printerStatus).getDisplayValue(); }
	
	/** getter for device error status as string */
	@JsonProperty
	public String errorStatusDesc() {
		int count = 0;
		String res = "";
		// The lookup combines errorStatus with deviceStatus and may yield several entries, which
		// are joined with ", ": two entries give "A, B" and an empty list gives an empty string.
		List<PrinterErrorStatus> list = PrinterErrorStatus.get(this.errorStatus,this.deviceStatus);
		for (PrinterErrorStatus err: list) {
			if (count > 0) res += ", ";
			res += err.getDisplayValue(err);
			count++;
		}
		return res.trim();
	}

	
	/**
	 * Private, so outside code must build a device through the constructor that takes a parent.
	 */
	private PrintDevice() {
		
	}
	
	public PrintDevice(NetworkDevice parent) {
		super(parent);
	}
	
	/** getter for current non-ok alerts as string */
	@JsonProperty
	public String alertsText() throws InterruptedException {

		String text = "";
		for (DeviceAlert alert : this.alerts) {
			AlertHandlingMethods handling = AlertHandlingMethods.get(alert.getHandlingMethod());
			switch(handling) {
				// Both ignore and storeHide fall into this branch; a suppressed alert adds
				// nothing, and continue moves on to the next alert.
				case ignore:
				case storeHide:
					// only critical alerts with code 1 are shown
					if (alert.alertCode == 1 && alert.alertLevel == AlertServerityLevels.critical.getValue()) {
						
						// Levels 5 and above get no level prefix, so their lines start directly
						// with the "#" code.
						if (alert.alertLevel < 5) text += alert.alertLevelDesc()+" - ";
						text += "#"+alert.alertCode+" - "+alert.alertCodeDesc();
						text += " : "+alert.getSubUnitDesc();
						if (!StringUtils.isNullOrEmpty(alert.alertDescription))
							text += " - ["+alert.alertDescription+"]";
						// Each shown alert ends with a newline; the whole string goes through
						// removeLastChar before it is returned.
						text += "\n";
					}
					continue;
				
				default:
					if (alert.alertLevel < 5) text += alert.alertLevelDesc()+" - ";
					text += "#"+alert.alertCode+" - "+alert.alertCodeDesc();
					text += " : "+alert.getSubUnitDesc();
					if (!StringUtils.isNullOrEmpty(alert.alertDescription))
						text += " - ["+alert.alertDescription+"]";
					text += "\n";
			}
		}
		
		return StringUtils.removeLastChar(text);
	}

	/** getter for current non-ok alerts as string */
	@JsonProperty
	public String alertsTextBR() throws InterruptedException {

		String text = "";
		int count=0;
		// Reset for each alert and set only when that alert produced a span, so the line-break
		// logic below can tell shown alerts from suppressed ones.
		boolean addBR = false;
		for (DeviceAlert alert : this.alerts) {
			addBR = false;
			AlertHandlingMethods handling = AlertHandlingMethods.get(alert.getHandlingMethod());
			switch(handling) {
				case ignore:
				case storeHide:
					// only critical alerts with code 1 are shown
					if (alert.alertCode == 1 && alert.alertLevel == AlertServerityLevels.critical.getValue()) {
						
						// Level 4 opens an orange span and level 3 a red one, each with a level
						// prefix; any other level opens a plain span with no prefix.
						if (alert.alertLevel == 4) text += "<span style=\"color:orange;\">"+alert.alertLevelDesc()+" - ";
						else if (alert.alertLevel == 3) text += "<span style=\"color:red;\">"+alert.alertLevelDesc()+" - ";
						else text += "<span>";
						text += "#"+alert.alertCode+" - "+alert.alertCodeDesc();
						text += " : "+alert.getSubUnitDesc();
						if (!StringUtils.isNullOrEmpty(alert.alertDescription))
							text += " - ["+StringUtils.escapeHtml(alert.alertDescription)+"]";
						text += "</span>";
						count++;
						addBR = true;
					}
					break;
				
				default:
					if (alert.alertLevel == 4) text += "<span style=\"color:orange;\">"+alert.alertLevelDesc()+" - ";
					else if (alert.alertLevel == 3) text += "<span style=\"color:red;\">"+alert.alertLevelDesc()+" - ";
					else text += "<span>";
					text += "#"+alert.alertCode+" - "+alert.alertCodeDesc();
					text += " : "+alert.getSubUnitDesc();
					if (!StringUtils.isNullOrEmpty(alert.alertDescription))
						text += " - ["+StringUtils.escapeHtml(alert.alertDescription)+"]";
					count++;
					addBR = true;
					text += "</span>";
			}
			
			// With three shown alerts, the first two get a <br>, and the third raises count to 3
			// and breaks the loop, so at most three alerts appear. Once two are shown, any alert
			// that adds nothing also ends the loop.
			if (count < 3 && addBR)
				text += "<br>";
			else
				if (count >= 2)
					break;
		}
		return text;
	}

	
	/**
	 * Set new DeviceId
	 * @param deviceId
	 */
	public void updateDeviceId(String deviceId) {

		// Every element of each child list gets the new id, then the contract when one exists,
		// then the console.
		for (Toner t: this.toners) t.updateDeviceId(deviceId);
		for (InputTray t: this.inputTrays) t.updateDeviceId(deviceId);
		for (OutputTray t: this.outputTrays) t.updateDeviceId(deviceId);
		for (Cover t: this.covers) t.updateDeviceId(deviceId);
		for (PrintCounter t: this.counters) t.updateDeviceId(deviceId);
		for (DeviceAlert t: this.alerts) t.updateDeviceId(deviceId);
		
		if (this.contract != null) this.contract.deviceId = deviceId;
		
		this.console.updateDeviceId(deviceId);
	}

	/**
	 * Update Toner IDs
	 */
	public void updateTonerIds(TonerList toners) throws InterruptedException {

		// Toners are matched by tonerIndex, not by list position. An incoming toner with no local
		// match is skipped, and local toners absent from the argument keep their ids.
		for (Toner t: toners) {
			Toner t2 = this.toners.getByIndex(t.tonerIndex);
			if (t2 != null)
				t2.updateTonerId(t.tonerId);
		}
	}

	/**
	 * Get device properties from another Device
	 * @param device
	 * @throws IllegalAccessException 
	 * @throws NoSuchFieldException 
	 */
	public void cloneFrom(PrintDevice device) throws IllegalAccessException, NoSuchFieldException {
		// Copies property values from device into this object through BeanUtils.copyObject; the
		// reflection exceptions it raises pass to the caller.
		BeanUtils.copyObject(device, this);
	}
	
	/**
	 * Passes the new parent on to all child lists.
	 */
	@Override
	public void setParent(Object parent) {
		
		// Only the six child lists receive the new parent here; contract and console are left as
		// they are.
		this.parent = parent;
		
		this.alerts.setParent(parent);
		this.toners.setParent(parent);
		this.counters.setParent(parent);
		this.inputTrays.setParent(parent);
		this.outputTrays.setParent(parent);
		this.covers.setParent(parent);
	}

	@JsonProperty
	public int getMinSupplyLevel() {
		
		// Starts at 90 and drops to 20 if any toner is low, then to 0 if any is empty, with the
		// later assignment winning, so one low and one empty toner give 0. With no toners the
		// result is -99999 whatever the flags.
		int level = 90;
		boolean low = false;
		boolean empty = false;
		for (Toner t: this.toners) {
			low |= t.isTonerLevelLow;
			empty |= t.isTonerLevelEmpty;
		}
		if (low) level = 20;
		if (empty) level = 0;
		if (this.toners.size() == 0) level = -99999;
		return level;
	}
	
	public boolean hasLowSupplyLevel() {
		
		// True when any toner is flagged low or empty; an empty toner list gives false.
		boolean low = false;
		boolean empty = false;
		for (Toner t: this.toners) {
			low |= t.isTonerLevelLow;
			empty |= t.isTonerLevelEmpty;
		}
		return low|empty;
	}

	public boolean checkColored() {
		
		// Counts process and spot colours together: 1 process and 0 spot gives false, while 1 and
		// 1 or 4 and 0 give true.
		if (this.numberOfProcessColors + this.numberOfSpotColors > 1) return true;
		else return false;
	}

	public boolean checkMFP() throws InterruptedException {
		
		boolean result = false;
		// Uses the counter returned by getMaxCounter. The device counts as multifunctional only if
		// that counter's copierTotal is positive, and no counter gives false.
		PrintCounter c = this.counters.getMaxCounter();
		if (c!=null) result = c.copierTotal > 0;
		
		return result;
	}

}
