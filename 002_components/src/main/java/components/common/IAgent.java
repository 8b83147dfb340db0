package components.common;

import components.common.contacts.Contact;

/**
 * An agent that handlers can be attached to; it is told when its customer changes.
 */
public interface IAgent {

	/**
	 * Called each time the agent's customer changes.
	 */
	void setCustomer(Contact customer) throws Exception;
}
