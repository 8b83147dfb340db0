/*
 * Represents an address-book contact whose fields marked @ObjectPropertyChange take part in change
 * tracking through ObjectChangesList. Helpers build display strings from the name and address
 * fields, trim or clean the strings, and keep recordTimestamp current. needsSync, buildChangesList
 * and syncPropertyChanges use contactId as the key when comparing against change lists and an
 * original copy.
 */
package components.common.contacts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.base.mapper.TimestampAdapter;
import components.base.utils.StringUtils;
import components.common.locale.ThreadLocalizer;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact extends ReadWriteLockObject {

	@ObjectPropertyChange
	public int contactType;
	/**
	 * Not change-tracked; it is the key for change-list lookups and for ContactList searches.
	 */
	public String contactId;
	@ObjectPropertyChange
	public String contactNo = "";
	@ObjectPropertyChange
	public String title = "";
	@ObjectPropertyChange
	public String name1 = "";
	@ObjectPropertyChange
	public String name2 = "";
	@ObjectPropertyChange
	public String company = "";
	@ObjectPropertyChange
	public String street = "";
	@ObjectPropertyChange
	public String postalCode = "";
	@ObjectPropertyChange
	public String city = "";
	@ObjectPropertyChange
	public String country = "";
	@ObjectPropertyChange
	public String mail = "";
	@ObjectPropertyChange
	public String phone = "";
	@ObjectPropertyChange
	public String mobile = "";
	@ObjectPropertyChange
	public String fax = "";
	/**
	 * fillFrom, trimStrings and updateTimestamp set it to the current time, and needsSync compares
	 * it with the last sync time.
	 */
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	/**
	 * Copies the name, address and communication fields but not contactType, contactId or title,
	 * then stamps the record with the current time.
	 */
	public void fillFrom(Contact contact) throws InterruptedException {
		contactNo = contact.contactNo;
		company = contact.company;
		name1 = contact.name1;
		name2 = contact.name2;
		city = contact.city;
		country = contact.country;
		street = contact.street;
		postalCode = contact.postalCode;
		phone = contact.phone;
		fax = contact.fax;
		mail = contact.mail;
		mobile = contact.mobile;
		updateTimestamp();
	}

	/**
	 * Every listed field must be non-null, since trim is called on each one; title is left
	 * unchanged.
	 */
	public void trimStrings() throws InterruptedException {
		contactNo = contactNo.trim();
		company = company.trim();
		name1 = name1.trim();
		name2 = name2.trim();
		city = city.trim();
		country = country.trim();
		street = street.trim();
		postalCode = postalCode.trim();
		phone = phone.trim();
		fax = fax.trim();
		mail = mail.trim();
		mobile = mobile.trim();
		updateTimestamp();
	}

	@JsonProperty
	public String fqName() {
		// Builds "company, name1 name2". For example, company Acme with empty names gives "Acme,
		// ", which trimming turns into "Acme,", and the comma step then turns into "Acme". That
		// replace drops every comma in the string, not only the trailing one. The result then goes
		// through the thread's REST localizer translateDefaults.
		String res = "";
		if (!StringUtils.isNullOrEmpty(company)) {
			res = res + company + ", ";
		}
		if (!StringUtils.isNullOrEmpty(name1)) {
			res += name1;
		}
		if (!StringUtils.isNullOrEmpty(name2)) {
			res += " " + name2;
		}
		res = res.trim();
		if (res.endsWith(",")) {
			res = res.replace(",", "");
		}
		res = res.trim();
		res = ThreadLocalizer.getRestLocalizer().translateDefaults(res);
		return res.trim();
	}

	@JsonProperty
	public String fqName1() {
		// Same as fqName without the company, so the comma step only acts when a name field itself
		// ends with a comma.
		String res = "";
		if (!StringUtils.isNullOrEmpty(name1)) {
			res += name1;
		}
		if (!StringUtils.isNullOrEmpty(name2)) {
			res += " " + name2;
		}
		res = res.trim();
		if (res.endsWith(",")) {
			res = res.replace(",", "");
		}
		res = res.trim();
		res = ThreadLocalizer.getRestLocalizer().translateDefaults(res);
		return res.trim();
	}

	/**
	 * Adds the title and skips localization. For example, Acme, Dr, Ann and Lee give "Acme, Dr Ann
	 * Lee".
	 */
	public String fqName2() {
		String res = "";
		if (!StringUtils.isNullOrEmpty(company)) {
			res = res + company + ", ";
		}
		if (!StringUtils.isNullOrEmpty(title)) {
			res = res + title + " ";
		}
		if (!StringUtils.isNullOrEmpty(name1)) {
			res = res + name1 + " ";
		}
		if (!StringUtils.isNullOrEmpty(name2)) {
			res += name2;
		}
		res = res.trim();
		if (res.endsWith(",")) {
			res = res.replace(",", "");
		}
		return res.trim();
	}

	/**
	 * Same as fqName2 with the phone appended after a comma, e.g. "Ann Lee, 555".
	 */
	public String fqName3() {
		String res = "";
		if (!StringUtils.isNullOrEmpty(company)) {
			res = res + company + ", ";
		}
		if (!StringUtils.isNullOrEmpty(title)) {
			res = res + title + " ";
		}
		if (!StringUtils.isNullOrEmpty(name1)) {
			res = res + name1 + " ";
		}
		if (!StringUtils.isNullOrEmpty(name2)) {
			res += name2;
		}
		if (!StringUtils.isNullOrEmpty(phone)) {
			res += ", " + phone;
		}
		res = res.trim();
		if (res.endsWith(",")) {
			res = res.replace(",", "");
		}
		return res.trim();
	}

	public String getAddressPart1() {
		// Each step trims before adding a space-separated part, so Acme, Dr and Ann give "Acme, Dr
		// Ann".
		String res = "";
		if (!StringUtils.isNullOrEmpty(company)) {
			res = res + company + ",";
		}
		if (!StringUtils.isNullOrEmpty(title)) {
			res = res.trim() + " " + title;
		}
		if (!StringUtils.isNullOrEmpty(name1)) {
			res = res.trim() + " " + name1;
		}
		return res.trim();
	}

	public String getAddressPart2() {
		// For example, street Main 1, postal code 12345, city Town and country DE give "Main 1,
		// 12345 Town, DE".
		String res = "";
		if (!StringUtils.isNullOrEmpty(street)) {
			res = res + street + ",";
		}
		if (!StringUtils.isNullOrEmpty(postalCode)) {
			res = res.trim() + " " + postalCode;
		}
		if (!StringUtils.isNullOrEmpty(city)) {
			res = res.trim() + " " + city + ",";
		}
		if (!StringUtils.isNullOrEmpty(country)) {
			res = res.trim() + " " + country;
		}
		return res.trim();
	}

	@JsonProperty
	public String contactTypeDesc() {
		// ContactTypes.get returns null for an unknown code, so contactType must hold one of the
		// enum codes here.
		return ContactTypes.get(contactType).getDisplayValue();
	}

	public void updateContactId(String contactId) {
		this.contactId = contactId;
	}

	@Override
	public String getLogId() {
		return ": " + contactId;
	}

	public void setTypeDefaults(ContactTypes type) {
		this.contactType = type.getValue();
	}

	public void setTypeDefaults() {
		setTypeDefaults(ContactTypes.get(this.contactType));
	}

	public void updateTimestamp() throws InterruptedException {
		recordTimestamp = new Timestamp(new Date().getTime());
	}

	/**
	 * Only moves the timestamp forward, and expects recordTimestamp to be set already.
	 */
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) {
			recordTimestamp = timestamp;
		}
	}

	/**
	 * Same decision order as ConfigBase.needsSync, but the change list is queried with this
	 * contact's id.
	 */
	public boolean needsSync(final boolean force, final ObjectChangesList changeList, final Timestamp syncTimestamp)
			throws InterruptedException {
		if (force) {
			return true;
		}
		if (syncTimestamp == null) {
			return true;
		}
		if (recordTimestamp == null) {
			return false;
		}
		if (recordTimestamp.compareTo(syncTimestamp) > 0) {
			return true;
		}

		return changeList.hasChange(contactId, getClass().getSimpleName());
	}

	public ObjectChangesList buildChangesList(final Contact origObject, final String userId)
			throws NoSuchFieldException, SecurityException, IllegalAccessException {
		return ObjectChangesList.buildChangesList(contactId, origObject, this, userId);
	}

	public boolean syncPropertyChanges(final Contact origObject, final ObjectChangesList origChangeList,
			final ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException,
			NoSuchFieldException, InterruptedException {
		boolean changed = false;
		// Without an original there is nothing to merge, so the method returns false. Otherwise,
		// the latest changes for each side, looked up by each object's own contactId, are handed
		// to ObjectChangesList.syncPropertyChanges.
		if (origObject == null) {
			return changed;
		}
		String objectType = origObject.getClass().getSimpleName();
		changed |= ObjectChangesList.syncPropertyChanges(origObject, origChangeList.getMaxChanges(origObject.contactId,
				objectType), this, changedChangeList.getMaxChanges(contactId, objectType));
		return changed;
	}

	public Contact cleanCrapChars() {
		// Every match of this fixed sequence is removed from the listed fields, and replaceAll
		// treats it as a regular expression. title is not touched, and this is returned for
		// chaining.
		String remove1 = "\u00e2\u20ac\u00a8";
		contactNo = contactNo.replaceAll(remove1, "");
		company = company.replaceAll(remove1, "");
		name1 = name1.replaceAll(remove1, "");
		name2 = name2.replaceAll(remove1, "");
		city = city.replaceAll(remove1, "");
		country = country.replaceAll(remove1, "");
		postalCode = postalCode.replaceAll(remove1, "");
		country = country.replaceAll(remove1, "");
		street = street.replaceAll(remove1, "");
		phone = phone.replaceAll(remove1, "");
		fax = fax.replaceAll(remove1, "");
		mail = mail.replaceAll(remove1, "");
		mobile = mobile.replaceAll(remove1, "");
		return this;
	}

}
