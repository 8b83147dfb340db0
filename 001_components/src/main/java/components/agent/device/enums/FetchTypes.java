/*
 * Three fetch choices with codes 0, 1 and 2; get returns null for any other code, so a caller
 * receives null rather than a default.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum FetchTypes {

	no(0),
	yes(1),
	systemDefault(2)
	;

	private int value;

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	private FetchTypes(int value) {
		this.value = value;
	}

	public static FetchTypes get(int value) {
		for (FetchTypes item : values()) {
			if (item.value == value) return item;
		}
		return null;
	}


}
