/*
 * Maps codes 0 to 4 to named constants, resolvable either by code or by exact constant name. No
 * display text is provided here.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TonerLevelTypes {
	normal(0),
	incIncreaseLevel(1),
    incDecreaseLevel(2),
	orderSupressed(3),
	changeSupressed(4);

    private int value;
    public int getValue() {
		return value;
	}

    public String getName() {
		return name();
	}

    private TonerLevelTypes(int value) {
        this.value = value;
    }

    /**
     * Unmatched codes fall back to normal, the same constant that code 0 gives.
     */
    public static TonerLevelTypes get(int value)
	{
    	for (TonerLevelTypes candidate : TonerLevelTypes.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return normal;
    }	
    
    /**
     * Name matching is case-sensitive, unlike in TonerColors and TonerTypes, so "Normal" or null
     * returns normal through the fallback.
     */
    public static TonerLevelTypes get(String value)
	{
    	for (TonerLevelTypes candidate : TonerLevelTypes.values()) {
            if (candidate.name().equals(value)) {
                return candidate;
            }
        }
        return normal;
    }	
}
