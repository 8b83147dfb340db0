/*
 * Lists the backup schedule choices, each holding its ordinal as an integer value; the config
 * stores that integer and get maps it back, returning null when no constant has it.
 */
package components.common.backup;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.common.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum BackupIntervalEnum {
	Off, Daily, Weekly, Monthly;

	private int value;

	BackupIntervalEnum() {
		value = ordinal();
	}

	public int getValue() {
		return value;
	}
	
	public String getDisplayValue()
	{
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	public String getName() {
		return name();
	}

	public static BackupIntervalEnum get(int v) {
		for (BackupIntervalEnum b : values())
			if (b.value == v)
				return b;
		return null;
	}
}
