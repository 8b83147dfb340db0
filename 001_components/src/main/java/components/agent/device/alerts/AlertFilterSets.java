/*
 * Keeps the alert filter sets of an agent in a list, one per manufacturer, and saves or loads them
 * all as XML files in the agent's configured alert filter folder. Manufacturer lookups ignore
 * case.
 */
package components.agent.device.alerts;

import components.agent.manager.AgentManager;
import components.base.utils.PathUtils;
import components.common.objects.ReadWriteLockList;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;

public class AlertFilterSets extends ReadWriteLockList<AlertFilterSet> {

	private final String defaultSetExt = "xml";

	public AlertFilterSets() {

	}	
	
	public synchronized AlertFilterSet get(String manufacturer) {
		for (AlertFilterSet filterSet : this) {
			if (filterSet.manufacturer.toUpperCase().equals(manufacturer.toUpperCase())) {
				return filterSet;
			}
		}

		return null;
	}



	public synchronized void remove (String manufacturer) {
		AlertFilterSet filterSet = this.get(manufacturer);
		if (filterSet != null) {
			this.remove(filterSet);
		}
	}

	public synchronized boolean addSet(AlertFilterSet alertFilterSet) {
		return super.add(alertFilterSet);
	}

	public synchronized void addSet(int idx, AlertFilterSet alertFilterSet) {
		super.add(idx, alertFilterSet);
	}

	/**
	 * The old file is deleted without a store record, and the new set takes over the old set's
	 * entries and list position, so only set-level fields such as manufacturer and timestamp come
	 * from the argument. The new set is not saved here.
	 */
	public synchronized AlertFilterSet replace(AlertFilterSet alertFilterSet, String agentId) {
		AlertFilterSet oldSet = this.get(alertFilterSet.manufacturer);
		if (oldSet != null) {
			oldSet.delete(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAlertFilterPath(), null);
			int idx = this.indexOf(oldSet);
			this.remove(idx);
			alertFilterSet.entries = oldSet.entries;
			this.add(idx, alertFilterSet);
			
			return oldSet;
		} else {
			this.addSet(alertFilterSet);
			
			return null;
		}
	}

	/**
	 * An exception from one set stops the loop, leaving later sets unsaved.
	 */
	public synchronized void save(String agentId) throws XMLStreamException, IOException {
		for (AlertFilterSet alertFilterSet : this) {
			alertFilterSet.save(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAlertFilterPath());
		}
	}

	public synchronized void load(String agentId) throws XMLStreamException, IOException {
		// Cleared first, so a missing folder leaves the list empty; each .xml file yields one set,
		// in the order listFiles returns.
		this.clear();

		File folder = new File(AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAlertFilterPath());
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
				AlertFilterSet alertFilterSet = AlertFilterSet.load(entry.getAbsolutePath());
				this.add(alertFilterSet);
			}
		}
	}

}
