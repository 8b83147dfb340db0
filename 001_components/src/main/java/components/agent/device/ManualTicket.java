/*
 * Data entered by hand for a ticket on one device: device, contact details, error text and a copy
 * flag, with no behavior.
 */
package components.agent.device;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ManualTicket {

	public String deviceId;
	public String contactId;
	public String name;
	public String email;
	public String phone;
	public String errorDescription;
	public boolean copy;
	
}
