package components.agent.contacts;

import components.base.mapper.XMLMapper;
import components.base.utils.FileUtils;
import components.common.contacts.Contact;
import components.common.contacts.ContactTypes;
import components.common.mapper.StoreMapper;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * The customer contact of the agent with its logins.
 */
@XmlRootElement
@StoreMapper.Entity
public class Customer extends Contact {

	/**
	 * Marked so StoreMapper does not map the logins as a column of the customer; they are kept in
	 * their own list.
	 */
	@StoreMapper.ColumnIgnore
	public UserLoginList logins = new UserLoginList();

	public Customer() {
		setTypeDefaults(ContactTypes.Customer);
	}

	/**
	 * Writes customer.xml into the folder (config set export).
	 */
	public synchronized void save(String path) throws XMLStreamException, IOException {
		// Overwrites any customer.xml already in the folder.
		XMLMapper.toXMLFile(this, path + "/customer.xml");
	}

	/**
	 * @return false if the folder holds no customer.xml
	 */
	public synchronized boolean load(String path) throws XMLStreamException, IOException {
		if (!FileUtils.exists(path + "/customer.xml")) {
			return false;
		}
		// Fills this object in place, unlike the lists, which add the entries read from their
		// files.
		XMLMapper.updateFromXMLFile(path + "/customer.xml", this);
		return true;
	}
}
