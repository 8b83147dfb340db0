/*
 * Holds one set of supply thresholds and picks the one that applies to a given toner.
 * getThresholdForToner sorts a toner into waste, colored, fuser or other, and colored supplies can
 * be overridden per color through specificTonerThresholds. Three static factories build non-public
 * defaults for the order, pack order and change request types, each labelled through
 * getThresholdName after its values are set. buildChangesList and syncPropertyChanges pass this
 * object and an original copy to ObjectChangesList keyed by thresholdId.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.ThresholdTypes;
import components.agent.device.enums.TonerColors;
import components.base.mapper.TimestampAdapter;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With ignoreUnknown, Jackson skips JSON properties that have no matching field instead of
 * failing.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TonerThresholdValue {
	public String thresholdId;
	public String thresholdDesc = "";
	
	@ObjectPropertyChange
	public int thresholdSoapId = 0;
	
	@ObjectPropertyChange
	public int tonerThresholdDays = 0;

	@ObjectPropertyChange
	public int monoTonerThreshold = 20;
	@ObjectPropertyChange
	public int colorTonerThreshold = 20;
	@ObjectPropertyChange
	public int wasteBoxThreshold = 90;
	@ObjectPropertyChange
	public int otherSuppliesThreshold = 10;
	@ObjectPropertyChange
	public int fuserThreshold = 5;
	
	@ObjectPropertyChange
	public int thresholdType = ThresholdTypes.supplyOrder.getValue();
	@ObjectPropertyChange
	public boolean isPublic = true;
	@ObjectPropertyChange
	public boolean isActive = true;
	
	/**
	 * Keyed by toner color value and consulted only for colored supplies, where an entry beats
	 * both the mono and the color threshold.
	 */
	public Map<Integer, Integer> specificTonerThresholds =  new TreeMap<>();
	
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;
	
	
	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}
	/**
	 * Only moves recordTimestamp forward, and both timestamps must be non-null.
	 */
	public void updateMaxTimestamp(Timestamp childTimestamp) {
		if (this.recordTimestamp.before(childTimestamp))
			this.recordTimestamp = childTimestamp;
	}
	
	/**
	 * Checks run in a fixed order, so a supply that is both waste and colored gets
	 * wasteBoxThreshold. With the field defaults, a black colored toner without a map entry gets
	 * 20, and a map entry {black: 15} turns that into 15.
	 */
	public int getThresholdForToner(Toner toner) {
		if (toner.isWasteSupply())
			return this.wasteBoxThreshold;
		else if (toner.isColoredSupply()) {
			if (this.specificTonerThresholds.containsKey(toner.tonerColor)) {
				return this.specificTonerThresholds.get(toner.tonerColor);
			} else if (toner.tonerColor == TonerColors.black.getValue()) {
				return this.monoTonerThreshold;
			} else {
				return this.colorTonerThreshold;
			}
		} else if (toner.isFuserSupply()) {
			return this.fuserThreshold;
		} else {
			// For a supply that gets filled the threshold is mirrored, so otherSuppliesThreshold
			// 10 gives 90. A used supply and any other filling type both get the plain value.
			if (toner.tonerFillingType == FillingTypes.getsFilled.getValue())
				return 100 - this.otherSuppliesThreshold;
			else if (toner.tonerFillingType == FillingTypes.getsUsed.getValue())
				return this.otherSuppliesThreshold;
			else
				return this.otherSuppliesThreshold;
		}
	}
	
	/**
	 * Ignores the toner and returns the same day count for every supply.
	 */
	public int getThresholdDaysForToner(Toner toner) {
		return this.tonerThresholdDays;
	}
	
	/**
	 * Each default uses a fixed negative id ("-1" here, "-3" for pack orders, "-2" for change
	 * requests) and isPublic false.
	 */
	public static TonerThresholdValue buildSystemDefaultOrder() {
		TonerThresholdValue thresholdValue = new TonerThresholdValue();
		
		thresholdValue.isPublic = false;
		thresholdValue.thresholdId = "-1";
		thresholdValue.thresholdType = ThresholdTypes.supplyOrder.getValue();
		thresholdValue.monoTonerThreshold = 10; 
		thresholdValue.colorTonerThreshold = 10;
		thresholdValue.wasteBoxThreshold = 90;
		thresholdValue.otherSuppliesThreshold = 10;
		thresholdValue.fuserThreshold = 5;

		// Built after the values are set so the label shows them, for example the display value
		// followed by " 10/10/90/5/10".
		thresholdValue.thresholdDesc = "default "+thresholdValue.getThresholdName();
		return thresholdValue;
	}
	
	public static TonerThresholdValue buildSystemDefaultPackOrder() {
		TonerThresholdValue thresholdValue = new TonerThresholdValue();
		
		thresholdValue.isPublic = false;
		thresholdValue.thresholdId = "-3";
		thresholdValue.thresholdType = ThresholdTypes.supplyOrderPack.getValue();
		thresholdValue.monoTonerThreshold = 20; 
		thresholdValue.colorTonerThreshold = 20;
		thresholdValue.wasteBoxThreshold = 90;
		thresholdValue.otherSuppliesThreshold = 20;
		thresholdValue.fuserThreshold = 10;
		thresholdValue.thresholdDesc = "default "+thresholdValue.getThresholdName();
		return thresholdValue;
	}
	
	public static TonerThresholdValue buildSystemDefaultRequest() {
		TonerThresholdValue thresholdValue = new TonerThresholdValue();
		
		thresholdValue.isPublic = false;
		thresholdValue.thresholdId = "-2";
		thresholdValue.thresholdType = ThresholdTypes.changeRequest.getValue();
		thresholdValue.monoTonerThreshold = 3; 
		thresholdValue.colorTonerThreshold = 3;
		thresholdValue.wasteBoxThreshold = 99;
		thresholdValue.otherSuppliesThreshold = 3;
		thresholdValue.fuserThreshold = 1;
		
		thresholdValue.thresholdDesc = "default "+thresholdValue.getThresholdName();
		return thresholdValue;
	}
	
	/**
	 * The numbers are in the order mono/color/waste/fuser/other, with fuser before other. With
	 * soap id 7 and field defaults, the result is "(7) ", the display value and then "
	 * 20/20/90/5/10". A soap id of 0 or less drops the prefix.
	 */
	public String getThresholdName() {
		ThresholdTypes tonerThresholdType = ThresholdTypes.get(this.thresholdType);
		if (this.thresholdSoapId > 0) {
			return String.format("(%d) ", this.thresholdSoapId) +tonerThresholdType.getDisplayValue() +String.format(" %d/%d/%d/%d/%d",
					this.monoTonerThreshold, this.colorTonerThreshold, this.wasteBoxThreshold, this.fuserThreshold, this.otherSuppliesThreshold);
		} else
			return tonerThresholdType.getDisplayValue() +String.format(" %d/%d/%d/%d/%d",
					this.monoTonerThreshold, this.colorTonerThreshold, this.wasteBoxThreshold, this.fuserThreshold, this.otherSuppliesThreshold);
	}
	
	public ObjectChangesList buildChangesList(TonerThresholdValue originalValues, String createdBy) throws NoSuchFieldException,
			SecurityException, IllegalAccessException {
		// Keyed by originalValues.thresholdId, unlike TonerOrder, which uses the id of the changed
		// object.
		ObjectChangesList changesList = ObjectChangesList.buildChangesList(originalValues.thresholdId, originalValues, this,
				createdBy);
		return changesList;
	}

	/**
	 * Both change lists are looked up with origConfig.thresholdId. The method returns this
	 * whatever the sync reports, so callers cannot tell whether anything changed.
	 */
	public TonerThresholdValue syncPropertyChanges(TonerThresholdValue origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList)
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(origConfig.thresholdId, "TonerThresholdValue"),
				this, changedChangeList.getMaxChanges(origConfig.thresholdId, "TonerThresholdValue"));
		return this;
	}
}
