/*
 * Severity levels for fleet events, each with an integer code for storage and a visibility flag
 * that visibleValues filters on; codes map back through get and names are localized through the
 * thread's localizer.
 */
package components.common.events;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.common.locale.ThreadLocalizer;

import java.util.ArrayList;
import java.util.List;

@JsonFormat(shape=JsonFormat.Shape.OBJECT)    
public enum FleetEventLevel {

	filterAll(0,true),
	info(1,true),
	warning(2,true),
	error(3,false),
	criticalError(4,false),
	;
	
	private int value;

	public int getValue() {
		return this.value;
	}

	public String getName() {
		return this.name();
	}
	
	private boolean visible = true;

	FleetEventLevel(int value, boolean visible) {
		this.value = value;
		this.visible = visible;
	}
	
	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}
	
	public static FleetEventLevel get(int value) {
		for (FleetEventLevel level : FleetEventLevel.values()) {
		    if (level.value == value) 
		    	return level;
		}
		// Unknown codes fall back to info, so get(7) returns info rather than null.
		return FleetEventLevel.info;
	}

	public static FleetEventLevel[] visibleValues() {
		List<FleetEventLevel> res = new ArrayList<FleetEventLevel>();
		
		for (FleetEventLevel level : FleetEventLevel.values()) {
		    if (level.visible)
		    	res.add(level);
		}

		// Keeps declaration order, giving filterAll, info and warning.
		return res.toArray(new FleetEventLevel[res.size()]);
	}
	
}
