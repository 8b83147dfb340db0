/*
 * Describes one counter and maps it onto a single property of a TCounterRow, named by
 * counterField, which setValue, getRowValue and setRowValue read or write by reflection through
 * BeanUtils. Timestamps follow the same sync pattern as the sibling records: needsSync is true
 * when forced, when either timestamp is missing, or when recordTimestamp is later than the last
 * sync.
 */
package components.agent.device;

import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class TCounter {

	public int counterId;

	public String counterName;

	public String counterOid;

	public String counterField;

	public long counterValue = -99999;

	public boolean deleted;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp counterDate;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public void updateCounterDate() {
		this.counterDate = new Timestamp((new Date()).getTime());
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp((new Date()).getTime());
	}

	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}

	public boolean needsSync(
		boolean force, Timestamp syncTimestamp) {
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (recordTimestamp == null) return true;
		if (recordTimestamp.compareTo(syncTimestamp) > 0) return true;
		return false;
	}

	/**
	 * Writes value into the row's property named by counterField and leaves counterValue on this
	 * object unchanged.
	 */
	public void setRowValue(
		TCounterRow counter, long value)
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
		BeanUtils.setProperty(counter, counterField, value);
	}

	public void setValue(TCounterRow counter)
		throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
		// The property read back must be a Long to pass the cast. setValue stores it in
		// counterValue, while getRowValue only returns it.
		counterValue = (Long)BeanUtils.getProperty(counter, counterField);
	}

	public long getRowValue(TCounterRow counter)
		throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
		return (Long)BeanUtils.getProperty(counter, counterField);
	}

	/**
	 * Copies only the name and field, so the clone keeps counterValue -99999, counterId 0 and null
	 * dates.
	 */
	public TCounter smallClone() {
		TCounter r = new TCounter();
		r.counterName = this.counterName;
		r.counterField = this.counterField;
		return r;
	}
}
