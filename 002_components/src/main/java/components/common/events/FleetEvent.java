/*
 * Event record with review and notification state, kept in a store and synced by timestamp.
 * recordTimestamp drives syncing: needsSync compares it with the last sync time, and the update
 * methods set or advance it. buildChangesList and syncPropertyChanges pass the original and
 * current copies to ObjectChangesList, keyed by eventId.
 */
package components.common.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement 
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown=true)
public class FleetEvent extends ReadWriteLockObject {

	public String eventId;
	public String agentId; 
	public int eventType;
	/**
	 * New events start at info level, code 1.
	 */
	public int eventLevel = FleetEventLevel.info.getValue();
	public String objectDescription;
	public String eventDescription;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp eventDate; 
	@ObjectPropertyChange
	public boolean reviewed = false;
	@ObjectPropertyChange
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp reviewedDate;
	@ObjectPropertyChange
	public boolean notified = false; 
	@ObjectPropertyChange
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp notifiedDate;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	protected FleetEvent() {
		super();
	}
	
	public FleetEvent(String agentId) {
		super();
		this.agentId = agentId;
	}
	
	/**
	 * Force, an unknown last sync or a never-stamped record each mean sync; otherwise only a
	 * record strictly newer than syncTimestamp does, so 10:05 against 10:00 syncs and equal times
	 * do not.
	 */
	public boolean needsSync(boolean force, Timestamp syncTimestamp) {
		if (force)
			return true;

		if (syncTimestamp == null)
			return true;

		if (this.recordTimestamp == null) 
			return true;

		if (this.recordTimestamp.compareTo(syncTimestamp) > 0)
			return true;

		return false;
	}
	
	public ObjectChangesList buildChangesList(
			FleetEvent origEvent, 
			String userId
			) throws NoSuchFieldException, SecurityException, IllegalAccessException  
	{
		return ObjectChangesList.buildChangesList(this.eventId, origEvent, this, userId);
	}

	public boolean syncPropertyChanges(
			FleetEvent origEvent,
			ObjectChangesList origChangeList, 
			ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException
	{
		boolean changed = false;
		
		// Each side's latest changes are looked up by its own eventId under the class name
		// FleetEvent, so subclasses such as AgentEvent share that key.
		changed |= ObjectChangesList.syncPropertyChanges(
				origEvent, 
				origChangeList.getMaxChanges(origEvent.eventId, FleetEvent.class.getSimpleName()), 
				this, 
				changedChangeList.getMaxChanges(this.eventId, FleetEvent.class.getSimpleName())
		);
		return changed;
	}

	public void updateMaxTimestamp(Timestamp timestamp) {
		// Only moves the timestamp forward. A null recordTimestamp takes the given timestamp.
		if (this.recordTimestamp == null || this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}

	public void updateTimestamp() {
		// Uses the current wall-clock time, unlike updateMaxTimestamp, so it can move the
		// timestamp backward.
		this.recordTimestamp = new Timestamp((new java.util.Date()).getTime());
	}
	
	public void updateEventTimestamp() {
		this.eventDate = new Timestamp((new java.util.Date()).getTime());
	}
	
	public void updateReviewedTimestamp() {
		// Sets only the date; the reviewed flag is left for the caller to change.
		this.reviewedDate = new Timestamp((new java.util.Date()).getTime());
	}

	public void setNotified() {
		// Stamps the current time and raises the flag together.
		this.notifiedDate = new Timestamp((new java.util.Date()).getTime());
		this.notified = true;
	}
	
}
