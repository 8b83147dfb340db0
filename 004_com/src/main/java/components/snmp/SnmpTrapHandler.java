/*
 * Receives each decoded trap; its result becomes the receiver callback's return value.
 */
package components.snmp;

public interface SnmpTrapHandler {
	public boolean handleTrap(SnmpResult trap, int messageID);
}
