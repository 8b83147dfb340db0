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
 * The client (dealer) contact of the agent with its logins.
 */
@XmlRootElement
@StoreMapper.Entity
public class Client extends Contact {

	@StoreMapper.ColumnIgnore
	public UserLoginList logins = new UserLoginList();

	/**
	 * The client has the fixed contact id that AgentLogin and ContactHandler.getLogin test for.
	 */
	public Client() {
		setTypeDefaults(ContactTypes.Client);
		contactId = "11111111111111111111111111111111";
	}

	/**
	 * Writes client.xml into the folder (config set export).
	 */
	public synchronized void save(String path) throws XMLStreamException, IOException {
		XMLMapper.toXMLFile(this, path + "/client.xml");
	}

	/**
	 * @return false if the folder holds no client.xml
	 */
	public synchronized boolean load(String path) throws XMLStreamException, IOException {
		if (!FileUtils.exists(path + "/client.xml")) {
			return false;
		}
		XMLMapper.updateFromXMLFile(path + "/client.xml", this);
		return true;
	}
}
