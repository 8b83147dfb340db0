/*
 * Holds the alert filter rules of one manufacturer and persists them as an XML file named after
 * the manufacturer in upper case. Entries are added or replaced by alert code and looked up by
 * code, by exact filter text, or by getByAlert, which matches a DeviceAlert against code-specific
 * rules before wildcard rules with code 0. The mutating and file methods are synchronized on the
 * instance; the lookup methods are not.
 */
package components.agent.device.alerts;

import com.fasterxml.jackson.annotation.JsonIgnore;

import components.agent.device.DeviceAlert;
import components.agent.error.AgentErrorHandler;
import components.agent.store.AgentStore;
import components.base.mapper.TimestampAdapter;
import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.objects.ReadWriteLockObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
@StoreMapper.Entity
public class AlertFilterSet extends ReadWriteLockObject {

	public String manufacturer;

	@JsonIgnore
	public List<AlertFilterEntry> entries = new ArrayList<AlertFilterEntry>();

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public java.sql.Timestamp recordTimestamp;

	public AlertFilterSet() {

		
	}

	/**
	 * The id is the list size plus one before insertion, e.g. 4 for a set with three entries; the
	 * list is then re-sorted by model, so ids do not follow list positions.
	 */
	public synchronized void add(AlertFilterEntry entry) {
		entry.filterId = this.entries.size() + 1;
		this.entries.add(entry);
		sortByModell();
	}

	/**
	 * Keeps the old entry's list position without re-sorting; an unknown alert code goes through
	 * add, which assigns an id and sorts. Returns the replaced entry or null.
	 */
	public synchronized AlertFilterEntry replace(AlertFilterEntry entry) {
		AlertFilterEntry oldEntry = this.getByAlertCode(entry.alertCode);
		if (oldEntry != null) {
			int idx = this.entries.indexOf(oldEntry);
			this.entries.remove(idx);
			this.entries.add(idx, entry);

			return oldEntry;
		} else {
			this.add(entry);

			return null;
		}		
	} 

	public synchronized void sortByAlertCode() {
		Collections.sort(this.entries, new Comparator<AlertFilterEntry>() {
			public int compare(AlertFilterEntry o1, AlertFilterEntry o2) {
				return o1.alertCode == o2.alertCode ? 0 : (o1.alertCode < o2.alertCode ? -1 : 1);
			}
		});
	}
	
	/**
	 * Case-insensitive; an empty model sorts before any non-empty one, so after add the
	 * model-independent entries come first and getByAlert checks them first.
	 */
	public synchronized void sortByModell() {
		Collections.sort(this.entries, new Comparator<AlertFilterEntry>() {
			public int compare(AlertFilterEntry o1, AlertFilterEntry o2) {
				return o1.model.compareToIgnoreCase(o2.model);
			}
		});
	}
	
	public synchronized void save(String path) throws XMLStreamException, IOException {
		String filename = path + "/" + buildName();

		XMLMapper.toXMLFile(this, filename);
	}

	/**
	 * A missing file is not an error. With a non-null store the set is also recorded as a deleted
	 * item keyed by manufacturer; any exception from the store goes to AgentErrorHandler instead
	 * of the caller.
	 */
	public synchronized void delete(String path, AgentStore store) {
		String filename = path + "/" + buildName();

		File fFile = new File(filename);
		if (fFile.exists()) {
			fFile.delete();
		}

		try {
			if (store != null) {
				// mark the alert filter set as deleted in the store
				store.addDeletedItem(this.manufacturer, "", "AlertFilterSet", "");
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}

	public AlertFilterEntry getByAlertCode(int alertCode) {
		for (AlertFilterEntry entry : this.entries) {
			if (entry.alertCode == alertCode) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Exact match ignoring case, unlike the substring matching of getByAlert; entries with an
	 * empty filterText are skipped, and the first match in list order wins.
	 */
	public AlertFilterEntry getByFilter(String description ) {
		for (AlertFilterEntry entry : this.entries) {
			if ((StringUtils.isNullOrEmpty(entry.filterText) == false) && (entry.filterText.equalsIgnoreCase(description))) {
				return entry;
			}
		}

		return null;
	}
	
	/**
	 * Retrieves a filter entry that matches the displayFilterText 
	 * @param description	alert filter text
	 * @return the matching entry or null
	 */
	public AlertFilterEntry getByDisplayFilter(String description ) {
		for (AlertFilterEntry entry : this.entries) {
			if ((StringUtils.isNullOrEmpty(entry.displayFilterText) == false) && (entry.displayFilterText.equalsIgnoreCase(description))) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Method to retrieve an AlertFilterEntry based on
	 * the alert parameters
	 * 
	 * @param alert
	 * @param modell
	 * @return the matching entry or null
	 */
	public AlertFilterEntry getByAlert(DeviceAlert alert, String modell) {
		// first look for an entry with a matching alert code
		for (AlertFilterEntry filterEntry : this.entries) {
			// An entry without a model, or an alert without one, matches any model; otherwise the
			// models must be equal ignoring case. An entry whose two filter texts are both empty
			// never matches. Example: code 12 with description "Paper jam in tray 2" matches an
			// entry (12, "JAM"), as both sides are lower-cased and compared by contains.
			if ((alert.alertCode == filterEntry.alertCode) &&
					(StringUtils.isNullOrEmpty(filterEntry.model) || StringUtils.isNullOrEmpty(modell) || modell.equalsIgnoreCase(filterEntry.model)) 
					) {
				// try the native alert description
				if (StringUtils.isNullOrEmpty(alert.alertDescription)==false && StringUtils.isNullOrEmpty(filterEntry.filterText)==false) {
					if (alert.alertDescription.toLowerCase().contains(filterEntry.filterText.toLowerCase()) ) {
						return filterEntry;
					}
				}
				// try the localized description
				if (StringUtils.isNullOrEmpty(alert.displayText)==false && StringUtils.isNullOrEmpty(filterEntry.displayFilterText)==false) {
					if ( alert.displayText.toLowerCase().contains(filterEntry.displayFilterText.toLowerCase())) {
						return filterEntry;
					}
				}
			}
		}
		// then look for an entry with alert code = 0 (for any alert as long as the filter text matches)
		for (AlertFilterEntry filterEntry : this.entries) {
			// Only reached when no code-specific entry matched, so with entries (12, "jam") and
			// (0, "tray") the alert above returns the first.
			if ((0 == filterEntry.alertCode) &&
					(StringUtils.isNullOrEmpty(filterEntry.model) || StringUtils.isNullOrEmpty(modell) || modell.equalsIgnoreCase(filterEntry.model))) {
				// try the native alert description
				if (StringUtils.isNullOrEmpty(alert.alertDescription)==false && StringUtils.isNullOrEmpty(filterEntry.filterText)==false) {
					if (alert.alertDescription.toLowerCase().contains(filterEntry.filterText.toLowerCase()) ) {
						return filterEntry;
					}
				}
				// try the localized description
				if (StringUtils.isNullOrEmpty(alert.displayText)==false && StringUtils.isNullOrEmpty(filterEntry.displayFilterText)==false) {
					if ( alert.displayText.toLowerCase().contains(filterEntry.displayFilterText.toLowerCase())) {
						return filterEntry;
					}
				}
			}
		}
		return null;
	}

	/**
	 * E.g. manufacturer "abc" gives "ABC.xml", so names differing only in case share one file.
	 */
	private String buildName() {
		return manufacturer.toUpperCase() + ".xml";
	}

	public static synchronized AlertFilterSet load(String filename)
			throws XMLStreamException, IOException {

		// Returns null when the file is missing.
		if (Files.exists(Paths.get(filename, ""), LinkOption.NOFOLLOW_LINKS)) {
			AlertFilterSet alertFilterSet = XMLMapper.fromXMLFile(
					filename, AlertFilterSet.class);
			if (alertFilterSet != null) {
				// filterId is not stored in the XML, so ids are rebuilt as 1..n in file order.
				int id = 1;
				for (AlertFilterEntry entry : alertFilterSet.entries) {
					entry.filterId = id++;
				}
				return alertFilterSet;
			}

			return alertFilterSet;
		}

		return null;
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}

	public void updateMaxTimestamp(Timestamp timestamp) {
		// Expects recordTimestamp to be set already, e.g. by updateTimestamp or from the loaded
		// file; the value only moves forward.
		if (this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}
}
