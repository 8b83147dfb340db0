package components.common.objects;

/**
 * A value with the text to show for it (list and combo box entries).
 */
public class StringValue {

	public String value;
	public String displayValue;

	public StringValue(String value) {
		// Shows the value itself as its text.
		this(value, value);
	}

	public StringValue(String value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}
}
