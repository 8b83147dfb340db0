package components.agent.contacts;

import components.common.contacts.Contact;
import components.common.contacts.ContactTypes;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectPropertyChange;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A notification recipient (supplier, manager or other contact). The receive flags select the
 * notification types that RecipientGroup hands to it.
 */
@XmlRootElement
@StoreMapper.Entity
public class Recipient extends Contact {

	/**
	 * Every receive flag is reset by setTypeDefaults, so a type change drops flags set by hand.
	 */
	@ObjectPropertyChange
	public boolean receiveTickets = false;
	@ObjectPropertyChange
	public boolean receiveSuppliesOrders = false;
	@ObjectPropertyChange
	public boolean receiveSuppliesOrderNotifications = false;
	@ObjectPropertyChange
	public boolean receiveSuppliesNotifications = false;
	@ObjectPropertyChange
	public boolean receiveSuppliesChanges = false;
	@ObjectPropertyChange
	public boolean receiveSuppliesChangeRequests = false;
	@ObjectPropertyChange
	public boolean receiveCounterNotifications = false;
	@ObjectPropertyChange
	public boolean receiveCounterClearings = false;
	@ObjectPropertyChange
	public boolean receiveContingentWarnings = false;
	@ObjectPropertyChange
	public boolean receiveContingentNotifications = false;
	@ObjectPropertyChange
	public boolean receiveContingentClearings = false;
	@ObjectPropertyChange
	public boolean receiveNewDeviceNotifications = false;
	@ObjectPropertyChange
	public boolean receiveEventNotifications = false;

	public Recipient() {
		// Other is neither supplier nor manager, so a new recipient starts with every flag false.
		setTypeDefaults(ContactTypes.Other);
	}

	/**
	 * Sets the type and the receive flags a contact of that type gets by default: a supplier gets
	 * tickets, supplies and counter mails, a manager gets contingent, new device and event mails.
	 */
	@Override
	public void setTypeDefaults(ContactTypes type) {
		// Each flag is reassigned whatever the previous value. Any type other than Supplier or
		// Manager clears them all, and the two groups of flags never overlap.
		super.setTypeDefaults(type);
		boolean supplier = type == ContactTypes.Supplier;
		boolean manager = type == ContactTypes.Manager;
		receiveTickets = supplier;
		receiveSuppliesOrders = supplier;
		receiveSuppliesOrderNotifications = supplier;
		receiveSuppliesNotifications = supplier;
		receiveSuppliesChanges = supplier;
		receiveSuppliesChangeRequests = supplier;
		receiveCounterNotifications = supplier;
		receiveCounterClearings = supplier;
		receiveContingentWarnings = manager;
		receiveContingentNotifications = manager;
		receiveContingentClearings = manager;
		receiveNewDeviceNotifications = manager;
		receiveEventNotifications = manager;
	}
}
