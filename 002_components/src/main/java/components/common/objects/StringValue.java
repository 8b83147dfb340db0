package components.common.objects;

import java.util.Objects;

/**
 * A value with the text to show for it (list and combo box entries).
 */
public class StringValue {

	public String value;
	public String displayValue;

	public StringValue(String value) {
		this(value, value);
	}

	public StringValue(String value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StringValue && Objects.equals(value, ((StringValue) o).value)
				&& Objects.equals(displayValue, ((StringValue) o).displayValue);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, displayValue);
	}
}
