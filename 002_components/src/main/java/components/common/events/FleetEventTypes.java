/*
 * Catalog of fleet event types, each with a stored integer code, a visibility flag and a flag
 * value; get maps a code back to a type and visibleValues lists the visible ones in declaration
 * order, with display names localized per thread.
 */
package components.common.events;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.common.locale.ThreadLocalizer;

import java.util.ArrayList;
import java.util.List;

@JsonFormat(shape=JsonFormat.Shape.OBJECT)    
public enum FleetEventTypes {

	/**
	 * Codes are unique but not in declaration order (200 precedes 101 and 100), which does not
	 * matter because get scans every constant. Each flag is zero or a single power of two.
	 */
	filterAll(0,true,0),
	unknownEvent(1,false,0),
	supplyOrdered(10,false,1),
	supplyChanged(11,false,2),
	mailTransportError(14,false,4),
	mailBounced(15,false,8),
	syncError(16,false,16),
	generalError(17,false,32),
	deviceAdded(20,true,64),
	deviceDeleted(21,true,128),
	deviceNotAccessible(30,true,256),
	deviceValidation(31,true,512),
	inconsistentLevelDown(40,true,1024),
	inconsistentLevelUp(41,true,2048),
	changeSuppressed(50,true,4096),
	orderSuppressed(51,true,8192),
	agentDbError(200,false,4),
	agentNotRunning(101,false,2),
	agentNotSyncing(100,false,1),
	;
	
	private int value = 1;
	private int flag = 0;
	public int getValue() {
		return this.value;
	}
	
	public int getFlag() {
		return this.flag;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	public String getName() {
		return this.name();
	}

	private boolean visible = true;

	FleetEventTypes(int value, boolean visible, int flag) {
		this.value = value;
		this.visible = visible;
		this.flag = flag;
	}
	
	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}
	
	public static FleetEventTypes get(int value) {
		for (FleetEventTypes type : FleetEventTypes.values()) {
		    if (type.value == value) 
		    	return type;
		}
		// Unmatched codes, such as 99, yield unknownEvent, never null.
		return FleetEventTypes.unknownEvent;
	}

	public static FleetEventTypes[] visibleValues() {
		List<FleetEventTypes> res = new ArrayList<FleetEventTypes>();
		
		for (FleetEventTypes level : FleetEventTypes.values()) {
		    if (level.visible)
		    	res.add(level);
		}

		return res.toArray(new FleetEventTypes[res.size()]);
	}
	
}
