/*
 * Declares int value and name accessors; it is deprecated, and none of the enums shown implement
 * it.
 */
package components.agent.device.enums;

@Deprecated
public interface EnumValuesBase {

	public int getValue();
	public String getName();

}
