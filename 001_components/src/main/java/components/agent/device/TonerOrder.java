/*
 * Holds one toner supply order for a device, mapped for XML and the store, and moves it through
 * its lifecycle. prepareTonerOrder fills it from a device, a toner, an optional level reading and
 * an optional print counter, and leaves it unsent. setSend, setNotified and setPushed each stamp a
 * date, raise a flag and then refresh recordTimestamp. checkOrderSend compares the stored run id
 * with the current one to decide whether the order still counts as unsent. buildChangesList and
 * syncPropertyChanges hand this object and an earlier copy to ObjectChangesList under tonerOrderId
 * to record or merge field changes.
 */
package components.agent.device;

import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB requires propOrder to name every mapped public field, and it fixes the XML element order,
 * so a new field must be added to this list too.
 */
@XmlRootElement
@StoreMapper.Entity
@XmlType(propOrder = { "tonerId", "tonerOrderId", "orderRunId", "externalOrderId", "orderRemark", "deviceId",
		"deviceLifecount", "tonerLifecount", "counterId", "tonerLevelId",
		"tonerLevel", "supplyPartNo", "supplyPartDescription", "supplyPagesReach",
		"tonerOrderDate", "tonerOrderSendDate", "tonerOrderSend", "tonerOrderNotified", "tonerOrderNotifyDate",
		"recordTimestamp", "manualOrder", "packOrder", "orderCanceled", "orderCanceledDate", "tonerOrderPushed", "tonerOrderPushedDate",
		"packageSend", "packageSendDate", "packageNo", "trackingLink", "transportProvider", "tonerChanged", "tonerChangedDate", "tonerChangeId", "orderHandled",
		"orderRunDate","erpHandled", "contractType", "estimatedDays"})
public class TonerOrder {
	public String tonerId;
	public String tonerOrderId;
	@ObjectPropertyChange
	public String orderRunId;
	@ObjectPropertyChange
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp orderRunDate;
	@ObjectPropertyChange
	public String externalOrderId;
	@ObjectPropertyChange
	public String orderRemark;
	
	public String deviceId;
	
	// Keeps -99999 unless prepareTonerOrder receives a print counter; tonerLifecount below is
	// never assigned in this class and keeps its default unless set from outside.
	public long deviceLifecount = -99999;
	
	public long tonerLifecount = -99999;
	
	public int counterId = 0;
	
	public int tonerLevelId = 0;

	public int tonerLevel = 0;
	
	public String supplyPartNo;
	public String supplyPartDescription;
	public int supplyPagesReach; 
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerOrderDate;
	@ObjectPropertyChange
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerOrderSendDate;
	@ObjectPropertyChange
	public boolean tonerOrderSend;
	@ObjectPropertyChange
	public boolean tonerOrderNotified;
	@ObjectPropertyChange
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerOrderNotifyDate;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;
	
	public boolean manualOrder = false;
	public boolean packOrder = false;
	
	@ObjectPropertyChange
	public boolean orderCanceled = false;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	@ObjectPropertyChange
	public Timestamp orderCanceledDate;
	@ObjectPropertyChange
	public boolean tonerOrderPushed;
	@ObjectPropertyChange
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerOrderPushedDate;
	
	@ObjectPropertyChange
	public boolean orderHandled;
	
	@ObjectPropertyChange
	public boolean erpHandled;
	
	@ObjectPropertyChange
	public boolean packageSend;
	@ObjectPropertyChange
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp packageSendDate;
	@ObjectPropertyChange
	public String packageNo;
	@ObjectPropertyChange
	public String trackingLink;
	@ObjectPropertyChange
	public String transportProvider;
	
	
	public boolean tonerChanged;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerChangedDate;
	public int tonerChangeId;
	
	public int contractType = 0;
	// Keeps -99998 only until prepareTonerOrder copies the toner's estimatedDays over it.
	public int estimatedDays = -99998;
	
	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void updateTonerId(String tonerId) {
		this.tonerId = tonerId;
	}
	
	// Returns false only when the order belongs to the given run and is not yet sent. With stored
	// run "R1" and tonerOrderSend false, passing "R1" gives false and passing "R2" gives true. A
	// null or empty stored run id gives true. A null argument also gives true, because
	// equals(null) is false.
	public boolean checkOrderSend(String orderRunId) {
		// order not send by system yet
		if (StringUtils.isNullOrEmpty(this.orderRunId)) return true;
		
		// if ordered within current run, do not reset its state
		if (this.orderRunId.equals(orderRunId) && !tonerOrderSend)
			return false;
		
		// else, it was send in an older run, set to true
		return true;
	}

	
	// Returns false and changes nothing when the toner has a part whose orderSupply is off. A
	// toner without a part is still prepared, and the supply fields then keep their previous
	// values. A null device or toner throws a NullPointerException.
	public boolean prepareTonerOrder(NetworkDevice device, Toner toner, TonerLevel tonerLevel, PrintCounter printCounter) throws Exception {
		SupplyPart supplyPart = toner.getPart();
		// if toner has supplypart and supplypart should not be order, then exit
		if (supplyPart != null && !toner.getPart().orderSupply)
			return false;
		
		this.deviceId = device.deviceId;
		this.tonerId = toner.tonerId;
		
		this.contractType = device.contractType;
		this.estimatedDays = toner.estimatedDays;
		
		// When printCounter or tonerLevel is null, the matching fields keep what they held,
		// initially 0 or -99999.
		if (printCounter != null) {
			this.counterId = printCounter.counterId;	
			this.deviceLifecount = printCounter.lifeCount;
		}

		if (tonerLevel != null) {
			this.tonerLevel = tonerLevel.tonerPercentLevel;
			this.tonerLevelId = tonerLevel.tonerLevelId;
		}

		if (supplyPart != null) {
			this.supplyPartNo = supplyPart.supplyPartNo;
			this.supplyPartDescription = supplyPart.supplyPartDescription;
			this.supplyPagesReach = supplyPart.supplyPagesReach;
		}
		
		// A prepared order is always unsent, so setSend has to run again. recordTimestamp is taken
		// after tonerOrderDate, so it is never earlier.
		this.tonerOrderDate = new Timestamp(new Date().getTime());
		this.tonerOrderSend = false;
		this.tonerOrderSendDate = null;
		updateTimestamp();
		return true;
	}
	
	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
		
	}
	// Only moves recordTimestamp forward. Both timestamps must be non-null, or Timestamp.before
	// throws.
	public void updateMaxTimestamp(Timestamp childTimestamp) {
		if (this.recordTimestamp.before(childTimestamp))
			this.recordTimestamp = childTimestamp;
	}
	
	// The date is set before updateTimestamp, so recordTimestamp is never earlier than
	// tonerOrderSendDate; setNotified and setPushed keep the same order.
	public void setSend() {
		this.tonerOrderSendDate = new Timestamp(new Date().getTime());
		this.tonerOrderSend = true;
		updateTimestamp();
	}
	public void setNotified() {
		this.tonerOrderNotifyDate = new Timestamp(new Date().getTime());
		this.tonerOrderNotified = true;
		updateTimestamp();
	}
	public void setPushed() {
		this.tonerOrderPushedDate = new Timestamp(new Date().getTime());
		this.tonerOrderPushed = true;
		updateTimestamp();
	}

	public void copyTo(Object otherObject) throws IllegalAccessException, NoSuchFieldException {
		BeanUtils.copyKnownProperties(this, otherObject, true); 
	}

	// Passes originalValues and then this to ObjectChangesList, keyed by this order's tonerOrderId
	// rather than the original's.
	public ObjectChangesList buildChangesList(TonerOrder originalValues, String createdBy) throws NoSuchFieldException,
			SecurityException, IllegalAccessException {
		ObjectChangesList changesList = ObjectChangesList.buildChangesList(this.tonerOrderId, originalValues, this,
				createdBy);
		return changesList;
	}

	// Each change list is narrowed with getMaxChanges for its own order's id and the type name
	// "TonerOrder" before syncing. The result is true if the sync reported a change.
	public boolean syncPropertyChanges(TonerOrder origOrder, ObjectChangesList origChangeList, ObjectChangesList changedChangeList)
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		boolean changed = false;
		changed |= ObjectChangesList.syncPropertyChanges(origOrder, origChangeList.getMaxChanges(origOrder.tonerOrderId, "TonerOrder"),
				this, changedChangeList.getMaxChanges(this.tonerOrderId, "TonerOrder"));
		return changed;
	}

	@Override
	public String toString() {
		// Lists most fields, but not orderRunDate, orderHandled, erpHandled, contractType or
		// estimatedDays.
		return "TonerOrder [tonerId=" + tonerId + ", tonerOrderId=" + tonerOrderId + ", orderRunId=" + orderRunId
				+ ", externalOrderId=" + externalOrderId + ", orderRemark=" + orderRemark + ", deviceId=" + deviceId
				+ ", deviceLifecount=" + deviceLifecount + ", tonerLifecount=" + tonerLifecount + ", counterId="
				+ counterId + ", tonerLevelId=" + tonerLevelId + ", tonerLevel=" + tonerLevel + ", supplyPartNo="
				+ supplyPartNo + ", supplyPartDescription=" + supplyPartDescription + ", supplyPagesReach="
				+ supplyPagesReach + ", tonerOrderDate=" + tonerOrderDate + ", tonerOrderSendDate="
				+ tonerOrderSendDate + ", tonerOrderSend=" + tonerOrderSend + ", tonerOrderNotified="
				+ tonerOrderNotified + ", tonerOrderNotifyDate=" + tonerOrderNotifyDate + ", recordTimestamp="
				+ recordTimestamp + ", manualOrder=" + manualOrder + ", packOrder=" + packOrder + ", orderCanceled="
				+ orderCanceled + ", orderCanceledDate=" + orderCanceledDate + ", tonerOrderPushed="
				+ tonerOrderPushed + ", tonerOrderPushedDate=" + tonerOrderPushedDate + ", packageSend=" + packageSend
				+ ", packageSendDate=" + packageSendDate + ", packageNo=" + packageNo + ", trackingLink="
				+ trackingLink + ", transportProvider=" + transportProvider + ", tonerChanged=" + tonerChanged
				+ ", tonerChangedDate=" + tonerChangedDate + ", tonerChangeId=" + tonerChangeId + "]";
	}
}
