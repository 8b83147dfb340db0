package components.common.mail.store;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

public class MailUtils {

	/**
	 * True if the address is the given mail address, case ignored (personal names are not
	 * compared).
	 */
	public static boolean addressEquals(Address address, String mail) {
		if (address == null || mail == null)
			return false;
		// Addresses other than InternetAddress are compared by their toString form. Surrounding
		// whitespace is ignored on both sides.
		String a = address instanceof InternetAddress ? ((InternetAddress) address).getAddress() : address.toString();
		return a != null && a.trim().equalsIgnoreCase(mail.trim());
	}
}
