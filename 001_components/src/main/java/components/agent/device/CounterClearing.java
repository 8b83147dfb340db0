/*
 * Record of one counter clearing run. It holds the clearing type as the int value of a
 * ClearingTypes constant, optional group and device ids, the covered period, and the send state.
 * Two in-memory counter holders, one system-wide and one per string key, are left out of XML.
 * setSend marks the clearing as sent with the current time and restamps recordTimestamp. needsSync
 * then compares that stamp with the last sync time.
 */
package components.agent.device;

import components.agent.device.enums.ClearingTypes;
import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class CounterClearing extends ReadWriteLockObject {

	/**
	 * Lives only in memory; XML marshalling skips it along with the map below.
	 */
	@XmlTransient
	public PrintCounter systemContingentCounter = new PrintCounter();

	@XmlTransient
	public Map<String, PrintCounter> groupContingentCounters = new HashMap<>();
	
	public int clearingId;

	public int clearingType;
	public String groupId;

	public String deviceId;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp periodStart;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp periodEnd;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp clearingDate;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp clearingSendDate;
	public boolean clearingSend;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public CounterClearing() {
		super();
	}

	public CounterClearing(ClearingTypes type) {
		super();
		// Only the int value of the type is stored, not the constant itself.
		this.clearingType = type.getValue();
	}

	public void updateClearingId(int clearingId) {
		this.clearingId = clearingId;
	}
	
	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}

	public void updateMaxTimestamp(Timestamp timestamp) {
		// Keeps the later of the two stamps; recordTimestamp must already be set, because neither
		// constructor sets it.
		if (this.recordTimestamp.before(timestamp)) this.recordTimestamp = timestamp;
	}

	/**
	 * The send flag, its time and the record stamp change together, so a sent clearing always
	 * looks newer than the last sync.
	 */
	public void setSend() {
		this.clearingSend = true;
		this.clearingSendDate = new Timestamp(new Date().getTime());
		this.updateTimestamp();
	}

	/**
	 * A sync is needed if forced, if either stamp is missing, or if the record is strictly newer
	 * than the last sync.
	 */
	public boolean needsSync(boolean force, Timestamp syncTimestamp) {
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (this.recordTimestamp == null) return true;
		if (this.recordTimestamp.compareTo(syncTimestamp) > 0) return true;
		return false;
	}
}
