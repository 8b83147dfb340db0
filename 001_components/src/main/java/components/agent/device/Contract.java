/*
 * Page contingent for a device, a device group or the whole system, with mono and colour limits
 * and warning thresholds. getType works out the scope from which ids are set and from the isGlobal
 * flag. checkContingentLow compares summed counters with the thresholds and refreshes the
 * percent-used fields. clearStates and setNotified keep the warning state, and each of them
 * restamps recordTimestamp. needsSync, buildChangesList and syncPropertyChanges hand the record to
 * ObjectChangesList, and the fields tagged @ObjectPropertyChange are isGlobal plus the four limit
 * and threshold values.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.agent.device.enums.ContractTypes;
import components.base.mapper.TimestampAdapter;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contract extends ReadWriteLockObject {

	public String deviceId;
	public String deviceGroupId;

	public String contractId;
	
	@ObjectPropertyChange
	public boolean isGlobal;

	@ObjectPropertyChange
	public int contingentMono;
	@ObjectPropertyChange
	public int contingentColor;

	@ObjectPropertyChange
	public int contingentThresholdMono;
	@ObjectPropertyChange
	public int contingentThresholdColor;

	/**
	 * Only clearStates writes this field, resetting it to false; checkContingentLow returns its
	 * verdict instead of storing it here.
	 */
	public boolean contingentLow;

	public boolean contingentLowNotified;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp contingentLowNotifiedDate;
	
	/**
	 * Written by checkContingentLow as used pages over the contingent, in percent; left unchanged
	 * while the contingent is 0 or the summed counter is -99999.
	 */
	public int contingentPercentMono;
	public int contingentPercentColor;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public Contract() {
		super();
		this.deviceId = "0";
		this.deviceGroupId = "0";
		this.isGlobal = false;
		this.contingentLow = false;
		this.contingentLowNotified = false;
		this.contingentMono = 0;
		this.contingentColor = 0;
		this.contingentThresholdMono = 0;
		this.contingentThresholdColor = 0;
		this.contingentPercentMono = 0;
		this.contingentPercentColor = 0;
	}

	public Contract(String deviceId, String deviceGroupId) {
		super();

		this.deviceId = deviceId;
		this.deviceGroupId = deviceGroupId;
		this.isGlobal = false;
		this.contingentLow = false;
		this.contingentLowNotified = false;
		this.contingentMono = 0;
		this.contingentColor = 0;
		this.contingentThresholdMono = 0;
		this.contingentThresholdColor = 0;
		this.contingentPercentMono = 0;
		this.contingentPercentColor = 0;
	}

	public void updateContractId(String contractId) {
		this.contractId = contractId;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares only the four limit and threshold values and ignores ids, isGlobal and
		// timestamps; the argument must be a Contract for the cast to succeed.
		boolean res = true;
		final Contract cmp = (Contract) obj;
		res &= this.contingentMono == cmp.contingentMono;
		res &= this.contingentColor == cmp.contingentColor;
		res &= this.contingentThresholdMono == cmp.contingentThresholdMono;
		res &= this.contingentThresholdColor == cmp.contingentThresholdColor;
		return res;
	}
	
	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}

	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) this.recordTimestamp = timestamp;
	}

	public boolean hasContingent() {
		return contingentMono > 0 || contingentColor > 0;
	}

	/**
	 * With no mono or colour contingent the type is disabled whatever the ids are.
	 */
	public ContractTypes getType() {
		if (!this.hasContingent()) {
			return ContractTypes.disabled;
		}
		// When isNullOrEmpty0 holds for both ids, the scope is the system; isGlobal then picks
		// systemGlobal or systemDevice.
		if (StringUtils.isNullOrEmpty0(this.deviceGroupId) && StringUtils.isNullOrEmpty0(this.deviceId) && this.isGlobal) {
			return ContractTypes.systemGlobal;
		}
		if (StringUtils.isNullOrEmpty0(this.deviceGroupId) && StringUtils.isNullOrEmpty0(this.deviceId) && !this.isGlobal) {
			return ContractTypes.systemDevice;
		}
		// A group id without a device id gives a group scope, split by isGlobal in the same way.
		if (!StringUtils.isNullOrEmpty0(this.deviceGroupId) && StringUtils.isNullOrEmpty0(this.deviceId) && this.isGlobal) {
			return ContractTypes.groupGlobal;
		}
		if (!StringUtils.isNullOrEmpty0(this.deviceGroupId) && StringUtils.isNullOrEmpty0(this.deviceId) && !this.isGlobal) {
			return ContractTypes.groupDevice;
		}
		// A device id without a group id gives device, whatever isGlobal is.
		if (StringUtils.isNullOrEmpty0(this.deviceGroupId) && !StringUtils.isNullOrEmpty0(this.deviceId)) {
			return ContractTypes.device;
		}
		// Reached only when both a group id and a device id are set.
		return ContractTypes.disabled;
	}

	/**
	 * Returns true when either the mono or the colour total has reached its low mark; the two
	 * halves run independently, and each also refreshes its percent field.
	 */
	public boolean checkContingentLow(PrintCounter sum) {
		boolean result = false;
		
		// In the percent branch the division comes first, so a contingent of 150 with threshold 10
		// gives 150 - 1*10 = 140, and any contingent below 100 makes the mark equal the contingent
		// itself.
		if (sum.totalMono != -99999) {
			// When contingentThresholdMono is at most 50 it is read as a percent of the contingent,
			// otherwise as an absolute count; e.g. contingentMono 1000 and threshold 20 give 1000 -
			// 10*20 = 800.
			long monoLow = (this.contingentThresholdMono <= 50) ? this.contingentMono - ((this.contingentMono / 100) * this.contingentThresholdMono)
					: this.contingentMono - this.contingentThresholdMono;
			// A zero contingent, or a mark of 0 or below, never triggers: an absolute threshold of
			// 1200 on a contingent of 1000 gives -200.
			if (this.contingentMono > 0 && monoLow > 0) {
				if (sum.totalMono >= monoLow) {
					result |= true;
				}
			}
			if (this.contingentMono > 0) {
				// share of the contingent used, in percent
				this.contingentPercentMono = (int) (100L * sum.totalMono / this.contingentMono);
			}
		}

		// Same rules as the mono half, using the colour contingent, threshold and total.
		if (sum.totalColor != -99999) {		
			long colLow = (this.contingentThresholdColor <= 50) ? this.contingentColor - ((this.contingentColor / 100) * this.contingentThresholdColor)
					: this.contingentColor - this.contingentThresholdColor;
			if (this.contingentColor > 0 && colLow > 0) {
				if (sum.totalColor >= colLow) {
					result |= true;
				}
			}
			if (this.contingentColor > 0) {
				this.contingentPercentColor = (int) (100L * sum.totalColor / this.contingentColor);
			}
		}
		
		return result;
	}

	/**
	 * Resets the warning and notification state, and restamps the record so needsSync reports the
	 * change.
	 */
	public void clearStates() {
		this.contingentLow = false;
		this.contingentLowNotified = false;
		this.contingentLowNotifiedDate = null;
		this.updateTimestamp();
	}

	/**
	 * Records when the low warning was sent and restamps the record so the change gets synced.
	 */
	public void setNotified() {
		this.contingentLowNotified = true;
		this.contingentLowNotifiedDate = new Timestamp(new Date().getTime());
		this.updateTimestamp();
	}

	/**
	 * Same timestamp rules as the other records, with one fallback: an older record still syncs
	 * when changeList holds a change for this contractId under the class's simple name.
	 */
	public boolean needsSync(boolean force, ObjectChangesList changeList, Timestamp syncTimestamp) throws InterruptedException {
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (this.recordTimestamp == null) return true;
		if (this.recordTimestamp.compareTo(syncTimestamp) > 0) return true;
		return changeList.hasChange(contractId, this.getClass().getSimpleName());
	}

	/**
	 * Delegates the diff of origObject against this record to ObjectChangesList, keyed by
	 * contractId and attributed to userId.
	 */
	public ObjectChangesList buildChangesList(Contract origObject, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException {
		return ObjectChangesList.buildChangesList(contractId, origObject, this, userId);
	}

	/**
	 * Each side's newest changes are looked up under its own contractId and the literal
	 * "Contract", and ObjectChangesList.syncPropertyChanges decides the result.
	 */
	public boolean syncPropertyChanges(Contract origObject, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		return ObjectChangesList.syncPropertyChanges(
				origObject,
				origChangeList.getMaxChanges(origObject.contractId, "Contract"),
				this,
				changedChangeList.getMaxChanges(this.contractId, "Contract")
		);
	}
}
