package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.enums.CapacityUnitTypes;
import components.agent.device.enums.DeliveryOrientationTypes;
import components.agent.device.enums.MediaUnitTypes;
import components.agent.device.enums.OutputTrayTypes;
import components.agent.device.enums.StackingOrderTypes;
import components.agent.device.enums.TrayStatus;
import components.base.mapper.TimestampAdapter;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
/**
 *  Object for device tray
 */
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class OutputTray {

	public String deviceId;
	public String trayId;
	/** index of tray */
	public int trayIndex;
	
	/** output tray type - see OutputTrayTypes enum */
	public int trayTyp = OutputTrayTypes.unset.getValue();
	@JsonProperty
	public String trayTypDesc() { return OutputTrayTypes.get(this.trayTyp).getDisplayValue(); }
	
	/** tray stacking order - see StackingOrderTypes enum */
	public int trayStackingOrder = StackingOrderTypes.unset.getValue();
	@JsonProperty
	public String trayStackingOrderDesc() { return StackingOrderTypes.get(this.trayStackingOrder).getDisplayValue(); }

	/** tray delivery orientation - see DeliveryOrientationTypes enum */
	public int trayDeliveryOrientation = DeliveryOrientationTypes.unset.getValue();
	@JsonProperty
	public String trayDeliveryOrientationDesc() { return DeliveryOrientationTypes.get(this.trayDeliveryOrientation).getDisplayValue(); }

	/** tray capacity units - see CapacityUnitTypes enum */
	public int trayCapacityUnitType = CapacityUnitTypes.unset.getValue();
	@JsonProperty
	public String trayCapacityUnitDesc() { return CapacityUnitTypes.get(this.trayCapacityUnitType).getDisplayValue(); }

	/** utf8 string describing the tray */
	public String trayName = "";
	public String trayDesc = "";

	/** max level of tray */
	public int trayMaxLevel = -99999;
	
	/** current tray level 
	 * if >= 0 then current level
	 * if < 0  then status value -100 --- at least one sheet remains -3 --- there are one or more sheets on the tray -2 --- unknown
	 * -1 --- there is no knowledge of a sheet in the tray -99999 --- unset
	 * */
	public int trayLevel = -99999;
	
	/** current tray level in percent 0-100*/
	public int trayPercentLevel = -99999;

	/** tray status */
	public int trayStatus = TrayStatus.unset.getValue();
	@JsonProperty
	public String trayStatusDesc() {
		// The status maps to two descriptions; the second is appended after " / " only when it is
		// not empty.
		String stat2 = TrayStatus.get2(this.trayStatus).getDisplayValue();
		return TrayStatus.get1(this.trayStatus).getDisplayValue() + (StringUtils.isNullOrEmpty(stat2)?"":" / "+stat2);
	}
	
	/** media size units - see MediaUnitTypes enum */
	public int trayDimensionUnitType = MediaUnitTypes.unset.getValue();

	/** name of vendor of unit */
	public String trayVendorName = "";
	
	/** model name of unit */
	public String trayModel = "";
	
	/** version of unit */
	public String trayVersion = "";
	
	/** serial number of unit */	
	public String traySerialNo = "";
	
	/** max size of media */
	public int trayDimMaxX = -99999;
	public int trayDimMaxY = -99999;
	
	/** min size of media */ 
	public int trayDimMinX = -99999;
	public int trayDimMinY = -99999;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;
	
	/**
	 * Set new DeviceId
	 * @param deviceId
	 */
	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}
	
	public void updateMaxTimestamp(Timestamp timestamp) {
		// Throws NullPointerException when recordTimestamp is null; the value only moves forward.
		if (this.recordTimestamp.before(timestamp))
			this.recordTimestamp = timestamp;
	}

	/**
	 * Calculate tray level
	 */
	public void calcTrayLevel() {
		this.trayPercentLevel = calcLevel();
	}
	
	/**
	 * @return level
	 */
	private int calcLevel() {

		// Percent free is taken as 100 minus the used share, e.g. level 30 of max 200 gives 100 -
		// 15 = 85. The double casts keep the division from truncating to zero.
		if (this.trayMaxLevel > 0 && this.trayLevel >= 0)
			return (int)(100d-((double)this.trayLevel/(double)this.trayMaxLevel)*100d);

		
		// Negative levels are status codes, mapped to a rough percent; unset, unknown and
		// no-knowledge all give -99999.
		if (this.trayLevel < 0) { // means status
			switch (this.trayLevel) {
			case -99999: return -99999;	// unset
			// At least one sheet remains is shown as 90 percent.
			case -100: return 90;	// at least one sheet remains
			case -3:	return 0;	// there are sheets on the tray
			case -2: return -99999;	// unknown
			case -1: return -99999;	// there is no knowledge of a sheet in the tray 
			}
		}
		else {
			// With max level 0, a level from 0 to 100 is taken as a percent already.
			if (this.trayLevel >= 0 && this.trayLevel <= 100 && this.trayMaxLevel == 0)
				return this.trayLevel;
		}
		
		// Any other case, such as an unlisted negative code or a level over 100 with max 0, gives
		// 0.
		return 0;
	}
	
	/**
	 * Copies the descriptive and dimension fields only; levels and status are taken by
	 * updateLevel, and ids and timestamp are kept.
	 */
	public void update(OutputTray tray) {
		this.trayTyp = tray.trayTyp;
		this.trayName = tray.trayName;
		this.trayDesc = tray.trayDesc;
		
        this.trayStackingOrder = tray.trayStackingOrder;
        this.trayDeliveryOrientation = tray.trayDeliveryOrientation;
        this.trayCapacityUnitType = tray.trayCapacityUnitType;
        
        this.trayDimensionUnitType = tray.trayDimensionUnitType;
		
        this.trayVendorName = tray.trayVendorName;
        this.trayModel = tray.trayModel;
        this.trayVersion = tray.trayVersion;
        this.traySerialNo = tray.traySerialNo;
		
        this.trayDimMaxX = tray.trayDimMaxX;
        this.trayDimMaxY = tray.trayDimMaxY;
        this.trayDimMinX = tray.trayDimMinX;
        this.trayDimMinY = tray.trayDimMinY;
	}
	
	/**
	 * Takes the changing values; stacking order and delivery orientation are copied here as well
	 * as in update.
	 */
	public void updateLevel(OutputTray tray) {
        this.trayMaxLevel = tray.trayMaxLevel;
        this.trayLevel = tray.trayLevel;
        this.trayPercentLevel = tray.trayPercentLevel;
        this.trayStackingOrder = tray.trayStackingOrder;
        this.trayDeliveryOrientation = tray.trayDeliveryOrientation;
        this.trayStatus = tray.trayStatus;
	}
	
	/**
	 * Same rule as for order runs: an equal timestamp means no sync is needed.
	 */
	public boolean needsSync(boolean force, Timestamp syncTimestamp) {
		
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (this.recordTimestamp == null) return true;
		if (this.recordTimestamp.compareTo(syncTimestamp) > 0) return true;

		return false;
	}
	
}
