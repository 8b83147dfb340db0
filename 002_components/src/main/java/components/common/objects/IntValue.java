package components.common.objects;

/**
 * A number with the text to show for it (chart entries).
 */
public class IntValue {

	public int value;
	public String displayValue;

	/**
	 * displayValue stays null here.
	 */
	public IntValue(int value) {
		this.value = value;
	}

	public IntValue(int value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}
}
