/*
 * Six constants with no fields or lookup, identified only by name and declaration order.
 */
package components.agent.device.enums;

public enum ContractTypes {

	disabled,
	systemGlobal,
	systemDevice,
	groupGlobal,
	groupDevice,
	device
}
