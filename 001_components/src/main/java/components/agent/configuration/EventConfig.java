package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.common.configuration.ConfigBase;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class EventConfig extends ConfigBase {
    @Override
    protected int currentVersion() {
        return 0;
    }

	/**
	 * Each annotated field takes part in change tracking through ObjectChangesList; a new field
	 * needs the annotation to be compared and synced.
	 */
	@ObjectPropertyChange 
	private boolean inconsistentEvents = false;

	@ObjectPropertyChange
	private int inconsistentEventsLevel = 2;

	@ObjectPropertyChange
	private boolean suppressedEvents = true;

	@ObjectPropertyChange	
	private int suppressedEventsLevel = 2;

	@ObjectPropertyChange	
	private boolean validationEvents = false;    
    
	@ObjectPropertyChange
	private boolean notAccessibleEvents = true;
    
	/**
	 * Stored in days, default 14; the value is not validated, so zero or negative days are
	 * accepted unchanged.
	 */
	@ObjectPropertyChange
	private int notAccessibleDays = 14;
    
	@ObjectPropertyChange
	private boolean deviceEvents = false;

	/**
	 * creates a new instance of EventConfig
	 */
	public EventConfig() {
	}

	/**
	 * flag for creation of INCONSISTENT events
	 * 
	 * @return the inconsistentEvents flag
	 */
	public synchronized boolean isInconsistentEvents() {
		return inconsistentEvents;
	}

	/**
	 * set flag for creation of INCONSISTENT events
	 * 
	 * @param inconsistentEvents
	 *            the inconsistentEvents flag to set
	 */
	public synchronized void setInconsistentEvents(boolean inconsistentEvents) {
		this.inconsistentEvents = inconsistentEvents;
	}

	/**
	 * get level for creation of INCONSISTENT events
	 * 
	 * @return the inconsistentEventsLevel
	 */
	public synchronized int getInconsistentEventsLevel() {
		return inconsistentEventsLevel;
	}

	/**
	 * set level for creation of INCONSISTENT events
	 * 
	 * @param inconsistentEventsLevel
	 *            the inconsistentEventsLevel to set
	 */
	public synchronized void setInconsistentEventsLevel(
			int inconsistentEventsLevel) {
		this.inconsistentEventsLevel = inconsistentEventsLevel;
	}

	/**
	 * flag for creation of SUPPRESSED events
	 * 
	 * @return the suppressedEvents flag
	 */
	public synchronized boolean isSuppressedEvents() {
		return suppressedEvents;
	}

	/**
	 * set the flag for creation of SUPPRESSED events
	 * 
	 * @param suppressedEvents
	 *            the suppressedEvents flag to set
	 */
	public synchronized void setSuppressedEvents(boolean suppressedEvents) {
		this.suppressedEvents = suppressedEvents;
	}

	/**
	 * get level for creation of SUPPRESSED events
	 * 
	 * @return the suppressedEventsLevel
	 */
	public synchronized int getSuppressedEventsLevel() {
		return suppressedEventsLevel;
	}

	/**
	 * set level for creation of SUPPRESSED events
	 * 
	 * @param suppressedEventsLevel
	 *            the suppressedEventsLevel to set
	 */
	public synchronized void setSuppressedEventsLevel(int suppressedEventsLevel) {
		this.suppressedEventsLevel = suppressedEventsLevel;
	}

	/**
	 * @return the validationEvents
	 */
	public synchronized boolean isValidationEvents() {
		return validationEvents;
	}

	/**
	 * set flag for configuration of VALIDATION events
	 * 
	 * @param validationEvents
	 *            the validationEvents flag to set
	 */
	public synchronized void setValidationEvents(boolean validationEvents) {
		this.validationEvents = validationEvents;
	}

	/**
	 * flag for creation of NOTACCESSIBLE events
	 * 
	 * @return the notAccessibleEvents
	 */
	public synchronized boolean isNotAccessibleEvents() {
		return notAccessibleEvents;
	}

	/**
	 * set flag for creation of NOTACCESSIBLE events
	 * 
	 * @param notAccessibleEvents
	 *            the notAccessibleEvents flag to set
	 */
	public synchronized void setNotAccessibleEvents(
			boolean notAccessibleEvents) {
		this.notAccessibleEvents = notAccessibleEvents;
	}

	/**
	 * get number of days to check for creation of NOTACCESSIBLE events
	 * 
	 * @return the notAccessibleDays
	 */
	public synchronized int getNotAccessibleDays() {
		return notAccessibleDays;
	}

	/**
	 * set number of days to check for creation of NOTACCESSIBLE events
	 * 
	 * @param notAccessibleDays
	 *            the notAccessibleDays to set
	 */
	public synchronized void setNotAccessibleDays(int notAccessibleDays) {
		this.notAccessibleDays = notAccessibleDays;
	}

	/**
	 * @return the deviceEvents
	 */
	public synchronized boolean isDeviceEvents() {
		return deviceEvents;
	}

	/**
	 * set flag for configuration of DEVICE events
	 * 
	 * @param deviceEvents
	 *            the deviceEvents flag to set
	 */
	public synchronized void setDeviceEvents(boolean deviceEvents) {
		this.deviceEvents = deviceEvents;
	}
	
    /**
     * Builds the property changes between origConfig and this instance for userId, covering only
     * the fields annotated with ObjectPropertyChange.
     */
    public ObjectChangesList buildChangesList(EventConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException {
        return ObjectChangesList.buildChangesList(null, origConfig, this, userId);
        
    }
    
    public EventConfig syncPropertyChanges(EventConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
        // The key "EventConfig" selects the relevant entries from each list; only the latest
        // change per property is applied to this instance.
        ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "EventConfig"), this, changedChangeList.getMaxChanges(null, "EventConfig"));
        
        return this;
    }      
}
