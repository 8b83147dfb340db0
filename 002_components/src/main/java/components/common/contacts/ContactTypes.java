/*
 * Enumerates contact types with the numeric codes stored in Contact.contactType and a flag marking
 * which types are public. Labels come from the thread's enum localizer, and Jackson writes each
 * constant as an object.
 */
package components.common.contacts;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.common.locale.ThreadLocalizer;

import java.util.ArrayList;
import java.util.List;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ContactTypes {
	/**
	 * Codes run from 1 to 6. Supplier, Manager and Other are the public ones that publicValues
	 * returns.
	 */
	Client(1, false), Customer(2, false), Supplier(3, true), Manager(4, true), Other(5, true), Location(6, false);

	private int value;
	private boolean isPublic = true;

	public int getValue() {
		return value;
	}

	public synchronized boolean isPublic() {
		return isPublic;
	}

	// Return name (used within json)
	public String getName() {
		return this.name();
	}

	// Return label (localized)
	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	public static ContactTypes[] publicValues() {
		List<ContactTypes> cl = new ArrayList<ContactTypes>();
		for (ContactTypes t : ContactTypes.values()) {
			if (t.isPublic()) {
				cl.add(t);
			}
		}
		return cl.toArray(new ContactTypes[cl.size()]);
	}

	private ContactTypes(int value, boolean isPublic) {
		this.value = value;
		this.isPublic = isPublic;
	}

	/**
	 * Linear search that returns null for any code not listed, such as 0.
	 */
	public static ContactTypes get(int value) {
		for (ContactTypes l : ContactTypes.values()) {
			if (l.value == value) {
				return l;
			}
		}
		return null;
	}

}
