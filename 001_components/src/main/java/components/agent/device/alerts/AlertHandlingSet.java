/*
 * A named set of alert handling entries, sorted by alert code on add and stored as one XML file
 * whose name comes from the set name plus, for set id "0", a 000_ prefix. Entry lookups go by
 * alert code; delete also removes files under an older naming scheme and can record the deletion
 * in the AgentStore. updateMaxTimestamp only moves the record timestamp forward.
 */
package components.agent.device.alerts;

import com.fasterxml.jackson.annotation.JsonIgnore;

import components.agent.error.AgentErrorHandler;
import components.agent.store.AgentStore;
import components.base.mapper.TimestampAdapter;
import components.base.mapper.XMLMapper;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectPropertyChange;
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
public class AlertHandlingSet extends ReadWriteLockObject {

	public String setId;

	@ObjectPropertyChange
	public String setName;

	public boolean isPublic = true;

	@ObjectPropertyChange
	public boolean isDefault = false;

	public int version = 0;

	@JsonIgnore
	public List<AlertHandlingEntry> entries = new ArrayList<AlertHandlingEntry>();

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public java.sql.Timestamp recordTimestamp;

	public synchronized void add(AlertHandlingEntry entry) {
		this.entries.add(entry);
		this.sortByAlertCode();
	}
	

	/**
	 * Replacement keeps the old list position without re-sorting; a new code goes through add and
	 * is sorted into place.
	 */
	public synchronized AlertHandlingEntry replace(AlertHandlingEntry entry) {
		AlertHandlingEntry oldEntry = this.getByAlertCode(entry.alertCode);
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
		Collections.sort(this.entries, new Comparator<AlertHandlingEntry>() {
			public int compare(AlertHandlingEntry o1, AlertHandlingEntry o2) {
				return o1.alertCode == o2.alertCode ? 0 : (o1.alertCode < o2.alertCode ? -1 : 1);
			}
		});
	}

	public synchronized void save(String path) throws XMLStreamException, IOException {
		String filename = path + "/" + buildName();

		XMLMapper.toXMLFile(this, filename);
	}

	/**
	 * Tries the current file name first and the older one only if that file is missing; with a
	 * non-null store the deletion is recorded under setId, and store errors go to
	 * AgentErrorHandler.
	 */
	public synchronized void delete(String path, AgentStore store) {
		String filename = path + "/" + buildName();

		File fFile = new File(filename);
		if (fFile.exists()) {
			fFile.delete();
		} else {
			filename = path + "/" + buildNameOld();
			fFile = new File(filename);
			if (fFile.exists()) { fFile.delete(); }
		}

		try {
			if (store != null) {
				// mark the alert handling set as deleted in the store
				store.addDeletedItem(this.setId, "", "AlertHandlingSet", "");
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
		}
	}

	public AlertHandlingEntry getByAlertCode(int alertCode) {
		for (AlertHandlingEntry entry : this.entries) {
			if (entry.alertCode == alertCode) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Spaces become underscores and the result is lower-cased: setName "Default Set" gives
	 * "000_default_set.xml" for id "0" and "default_set.xml" otherwise, so outside id "0" the file
	 * name does not depend on setId.
	 */
	private String buildName() {
		if (this.setId.equals("0")) {
			return String.format("%s_%s.xml", "000", this.setName.replaceAll(" ", "_").toLowerCase());
		} else {
			return String.format("%s.xml", this.setName.replaceAll(" ", "_").toLowerCase());
		}
	}
	
	/**
	 * Same as buildName except that ids other than "0" are prefixed, e.g. "7_default_set.xml" for
	 * id "7".
	 */
	private String buildNameOld() {
		if (this.setId.equals("0")) {
			return String.format("%s_%s.xml", "000", this.setName.replaceAll(" ", "_").toLowerCase());
		} else {
			return String.format("%s_%s.xml", this.setId, this.setName.replaceAll(" ", "_").toLowerCase());
		}
	}

	public static synchronized AlertHandlingSet load(String filename)
			throws XMLStreamException, IOException {

		// Returns null for a missing file; unlike AlertFilterSet.load no fields are rebuilt after
		// reading.
		if (Files.exists(Paths.get(filename, ""), LinkOption.NOFOLLOW_LINKS)) {
			return XMLMapper.fromXMLFile(
					filename, AlertHandlingSet.class);

		}

		return null;
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}

	/**
	 * Needs recordTimestamp already set.
	 */
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}
}
