/*
 * Records a single order run: its date, flags for the notification steps, a retry count and a
 * record timestamp that decides whether the run must be synced. The run date comes from the clock
 * at construction, while the record timestamp stays null until updateTimestamp sets it.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
/**
 *  Object for an order run
 */
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderRun {

	public String orderRunId;
	
	/** set when notifications build successfully */
	public boolean orderNotificationsBuild=false;

	/** set when notifications are updated successfully */
	public boolean orderedNotificationsBuild=false;
	
	/** date of order run */
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp orderRunDate;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	/**
	 * Kept out of XML output, unlike the other fields.
	 */
	@XmlTransient
	public int orderNotificationsBuildTries=0;
	
	/**
	 * Default Contructor
	 */
	public OrderRun() {
		this.orderRunDate = new Timestamp(new Date().getTime());
	}
	
	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}
	
	public void updateMaxTimestamp(Timestamp timestamp) {
		// Keeps whichever of the two timestamps is later; an earlier or equal argument leaves the
		// record unchanged.
		if (this.recordTimestamp.before(timestamp))
			this.recordTimestamp = timestamp;
	}

	public boolean needsSync(boolean force, Timestamp syncTimestamp) {
		
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (this.recordTimestamp == null) return true;
		// Only a strictly later record counts, so a run stamped at exactly the sync time is not
		// synced again.
		if (this.recordTimestamp.compareTo(syncTimestamp) > 0) return true;

		return false;
	}
	
}
