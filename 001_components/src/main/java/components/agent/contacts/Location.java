package components.agent.contacts;

import components.common.contacts.Contact;
import components.common.contacts.ContactTypes;
import components.common.mapper.StoreMapper;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A location (site) contact that devices and device groups refer to by contactId.
 */
@XmlRootElement
@StoreMapper.Entity
public class Location extends Contact {

	public Location() {
		setTypeDefaults(ContactTypes.Location);
	}

	/**
	 * Name of a device group made from this location: its company and names, or its address
	 * where those are empty.
	 */
	public String buildGroupName() {
		// fqName2 must not return null here, since isEmpty is called on it.
		String name = fqName2();
		if (name.isEmpty()) {
			name = getAddressPart2();
		}
		return name;
	}
}
