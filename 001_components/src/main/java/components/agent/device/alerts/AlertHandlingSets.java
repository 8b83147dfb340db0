/*
 * Holds the alert handling sets of an agent, addressed by setId, and saves or loads them as XML
 * files in the agent's alert sets folder. Adding a set without an id gives it a new id from
 * StringUtils.getUUDIString and copies of the default set's entries; replacing a set swaps its
 * set-level fields but keeps the existing entries.
 */
package components.agent.device.alerts;

import components.agent.manager.AgentManager;
import components.base.utils.PathUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.objects.ReadWriteLockList;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;

public class AlertHandlingSets extends ReadWriteLockList<AlertHandlingSet> {

	private final String defaultSetExt = "xml";

	public AlertHandlingSets() {

	}	
	
	public synchronized AlertHandlingSet getById(String setId) {
		for (AlertHandlingSet alertHandlingSet : this) {
			if (alertHandlingSet.setId.equals(setId)) {
				return alertHandlingSet;
			}
		}

		return null;
	}


	public synchronized void removeById ( String setId ) {
		
		AlertHandlingSet alertHandlingSet = this.getById( setId );
		if ( alertHandlingSet != null ) {
			this.remove(alertHandlingSet);
		}
	}

	/**
	 * Returns the first set flagged isDefault in list order; later flagged sets are not seen.
	 */
	public synchronized AlertHandlingSet getDefault() {
		for (AlertHandlingSet alertHandlingSet : this) {
			if (alertHandlingSet.isDefault) {
				return alertHandlingSet;
			}
		}

		return null;
	}

	/**
	 * Matches a set whose name equals the manufacturer name, ignoring case.
	 */
	public synchronized AlertHandlingSet getManufacturerDefault(String mfname) {
		for (AlertHandlingSet alertHandlingSet : this) {
			if (alertHandlingSet.setName.equalsIgnoreCase(mfname)) {
				return alertHandlingSet;
			}
		}

		return null;
	}

	public synchronized String getNewSetId() {

		return StringUtils.getUUDIString();
	}

	public synchronized boolean addSet(AlertHandlingSet alertHandlingSet) {

		// Only sets that StringUtils.isNullOrEmpty0 reports as having no id get default entries; a
		// set that already has an id is added unchanged.
		if (StringUtils.isNullOrEmpty0(alertHandlingSet.setId)) {
			alertHandlingSet.setId = this.getNewSetId();
			this.buildDefaultEntries(alertHandlingSet);
		}

		return super.add(alertHandlingSet);
	}

	public synchronized void addSet(int idx, AlertHandlingSet alertHandlingSet) {

		if (StringUtils.isNullOrEmpty0(alertHandlingSet.setId)) {
			alertHandlingSet.setId = this.getNewSetId();
			this.buildDefaultEntries(alertHandlingSet);
		}

		super.add(idx, alertHandlingSet);
	}

	/**
	 * Uses super.add, so the id check and default entries of addSet are skipped. The old file is
	 * deleted without a store record, and the new set keeps the old entries and list position; it
	 * is not saved here.
	 */
	public synchronized AlertHandlingSet replace(AlertHandlingSet alertHandlingSet, String agentId) throws Exception {
		AlertHandlingSet oldSet = this.getById(alertHandlingSet.setId);
		if (oldSet != null) {
			oldSet.delete(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAlertSetsPath(), null);
			int idx = this.indexOf(oldSet);
			this.remove(idx);
			alertHandlingSet.entries = oldSet.entries;
			super.add(idx, alertHandlingSet);
			
			return oldSet;
		} else {
			this.addSet(alertHandlingSet);
			
			return null;
		}
	}

	/**
	 * When called from addSet the set being added is not yet in the list, so it is never its own
	 * source. Copies are appended after any existing entries without sorting.
	 */
	public synchronized void buildDefaultEntries(AlertHandlingSet alertHandlingSet) {
		AlertHandlingSet defaultHandlingSet = this.getDefault();

		// copy the entries of the default set, if there is one
		if (defaultHandlingSet != null) {
			for (AlertHandlingEntry entry : defaultHandlingSet.entries) {
				AlertHandlingEntry newEntry = new AlertHandlingEntry(entry);
				alertHandlingSet.entries.add(newEntry);
			}
		}
	}

	public synchronized void save(String agentId) throws XMLStreamException, IOException {
		for (AlertHandlingSet alertHandlingSet : this) {
			alertHandlingSet.save(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAlertSetsPath());
		}
	}

	public synchronized void load(String agentId) throws XMLStreamException, IOException {
		boolean found = false;
		this.clear();

		File folder = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAlertSetsPath());
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File fFile) {
				if ((fFile.isFile()) && (PathUtils.getFileExtension(fFile).equals(defaultSetExt))) {
					return true;
				} 

				return false;
			}
		};

		if (folder.exists()) {
			for (File entry : folder.listFiles(fileFilter)) {
				found = true;
				AlertHandlingSet alertHandlingSet = AlertHandlingSet.load(entry.getAbsolutePath());
				// Plain add, not addSet, so loaded sets keep their stored ids and entries as read.
				this.add(alertHandlingSet);
			}
		}

		// Also logs when the folder is missing or holds no .xml files; found is set before a file
		// is read.
		if (found == false) {
			LogManager.logger.getLog().warning("No AlertSet found for agent: " + agentId);
		}
	}

}
