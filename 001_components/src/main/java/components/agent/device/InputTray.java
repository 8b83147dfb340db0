/*
 * Data for one input tray of a device: type, media, capacity unit, level, status and dimensions,
 * mapped for storage, XML and JSON. The integer type, unit and status codes are turned into
 * display text by JSON-exposed methods, and calcTrayLevel derives a percentage from the raw level.
 * update and updateLevel copy descriptive data and level data separately from another tray, and
 * needsSync decides from timestamps whether the tray must be sent.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.enums.CapacityUnitTypes;
import components.agent.device.enums.InputTrayTypes;
import components.agent.device.enums.MediaUnitTypes;
import components.agent.device.enums.TrayStatus;
import components.base.mapper.TimestampAdapter;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class InputTray {

	public String deviceId;
	public String trayId;

	public int trayIndex;

	
	public int trayTyp = InputTrayTypes.unset.getValue();
	
	/**
	 * Computed on each JSON serialization from the stored type code; it is not stored as a field.
	 */
	@JsonProperty
	public String trayTypDesc() {
		return InputTrayTypes.get(trayTyp).getDisplayValue();
	}
	
	public String trayName = "";
	public String trayDesc = "";

	public String trayMediaType = "";
	public String trayMediaColor = "";
	public String trayMediaName = "";

	public int trayCapacityUnitType = CapacityUnitTypes.unset.getValue();
	
	@JsonProperty
	public String trayCapacityUnitDesc() {
		return CapacityUnitTypes.get(trayCapacityUnitType).getDisplayValue();
	}

	/**
	 * -99999 is the initial value for the level and dimension numbers, and calcLevel passes it
	 * through as -99999.
	 */
	public int trayMaxLevel = -99999;
	public int trayLevel = -99999;
	public int trayPercentLevel = -99999;
	public int trayStatus = TrayStatus.unset.getValue();
	
	/**
	 * Builds the text from two display values of the same status code, e.g. "A / B", and leaves
	 * out " / " and the second part when that part is null or empty.
	 */
	@JsonProperty
	public String trayStatusDesc() {
		String stat2 = TrayStatus.get2(trayStatus).getDisplayValue();
		return TrayStatus.get1(trayStatus).getDisplayValue() + (StringUtils.isNullOrEmpty(stat2) ? "" : " / " + stat2);
	}
	
	public int trayDimensionUnitType = MediaUnitTypes.unset.getValue();
	public String trayVendorName = "";
	public String trayModel = "";
	public String trayVersion = "";
	public String traySerialNo = "";
	
	public int trayDimMaxX = -99999;
	public int trayDimMaxY = -99999;
	public int trayDimChoosenX = -99999;
	public int trayDimChoosenY = -99999;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public void updateTimestamp() {
		recordTimestamp = new Timestamp((new Date()).getTime());
	}
	
	public void updateMaxTimestamp(Timestamp updateTimestamp) {
		if (recordTimestamp.before(updateTimestamp))
			recordTimestamp = updateTimestamp;
	}
	
	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
	 * Stores the calcLevel result in trayPercentLevel, replacing whatever was copied in before.
	 */
	public void calcTrayLevel() {
		trayPercentLevel = calcLevel();
	}
	
	// maps the raw level (including negative special values) to a percentage
	private int calcLevel() {
		// Normal case: the level as a share of the maximum, truncated toward zero; 250 of 500
		// gives 50 and 1 of 3 gives 33.
		if (trayMaxLevel > 0 && trayLevel >= 0)
			return (int) ( (double) trayLevel / (double) trayMaxLevel * (double) 100 );
		
		// Negative levels map through this table; a negative code not listed falls through to 0.
		if (trayLevel < 0) {
			switch (trayLevel) {
			case -3:
				return 100;
			case -2:
				return -99999;
			case -1:
				return -99999;
			case -100:
				return 10;
			case -99999:
				return -99999;
			default:
				break;
			}
		}
		else if (trayLevel >= 0 && trayLevel <= 100 && trayMaxLevel == 0) {
			// With a maximum of 0, a level from 0 to 100 is already taken as the percentage.
			return trayLevel;
		}
		
		// Anything else, such as level 300 with a maximum of 0, gives 0.
		return 0;
	}

	/**
	 * Copies the descriptive and dimension fields only; ids, index, levels, status and timestamp
	 * are left unchanged, and updateLevel copies the level fields.
	 */
	public void update(InputTray otherTray) {
		this.trayTyp = otherTray.trayTyp;
		this.trayName = otherTray.trayName;
		this.trayDesc = otherTray.trayDesc;
		
		this.trayMediaType = otherTray.trayMediaType;
		this.trayMediaColor = otherTray.trayMediaColor;
		this.trayMediaName = otherTray.trayMediaName;
		
		this.trayCapacityUnitType = otherTray.trayCapacityUnitType;
		this.trayDimensionUnitType = otherTray.trayDimensionUnitType;
		
		this.trayVendorName = otherTray.trayVendorName;
		this.trayModel = otherTray.trayModel;
		this.trayVersion = otherTray.trayVersion;
		this.traySerialNo = otherTray.traySerialNo;
		
		this.trayDimMaxX = otherTray.trayDimMaxX;
		this.trayDimMaxY = otherTray.trayDimMaxY;
		this.trayDimChoosenX = otherTray.trayDimChoosenX;
		this.trayDimChoosenY = otherTray.trayDimChoosenY;
	}
	
	/**
	 * Copies the level fields and status, including the already computed percentage, so
	 * calcTrayLevel is not needed after it.
	 */
	public void updateLevel(InputTray otherTray) {
		this.trayMaxLevel = otherTray.trayMaxLevel;
		this.trayLevel = otherTray.trayLevel;
		this.trayPercentLevel = otherTray.trayPercentLevel;
		this.trayStatus = otherTray.trayStatus;
	}

	/**
	 * Same timestamp rule as the device group, without a change list: a full sync, a missing stamp
	 * on either side or a later stamp here means the tray must be sent.
	 */
	public boolean needsSync(boolean syncFull, Timestamp otherTimestamp) {
		if (syncFull)
			return true;
		if (otherTimestamp == null)
			return true;
		if (recordTimestamp == null)
			return true;
		if (recordTimestamp.compareTo(otherTimestamp) > 0)
			return true;
		return false;
	}

}
