/*
 * Brings the stored alert-handling sets and alert-filter sets up to the expected state.
 * fixAlertSets walks every handling set held by the AlertHandler and migrates each one a step at a
 * time by its version field. It then creates or completes one handling set looked up by a fixed
 * id. buildAlertFilters does the same for filter sets keyed by manufacturer: it creates any
 * missing set with default entries, or adds missing entries to one that exists. Every change goes
 * into the handler's in-memory collections and is written with save to a path taken from the
 * system config. Each change is guarded by a lookup first.
 */
package components.agent.device.alerts;

import components.agent.handler.AlertHandler;
import components.agent.handler.ConfigHandler;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * Only static methods; holds no state of its own, so callers pass in the handler and config to
 * work on.
 */
public class AlertSetFixes {

	/**
	 * Iterates the handler directly, so the sets touched are those it holds at call time. A
	 * version-0 set only reaches version 1 in one call, because the branches are if/else-if: 0
	 * becomes 1 here, and 1 becomes 2 on the next call. Sets at version 2 or higher are left alone
	 * by the loop.
	 */
	public static void fixAlertSets(AlertHandler alertHandler, ConfigHandler configHandler) throws XMLStreamException, IOException {
		for (AlertHandlingSet set : alertHandler) {
			AlertHandlingEntry e = set.getByAlertCode(0);
			// The code-0 entry is checked for every set, whatever its version, and is saved right
			// away, so it is stored even if no later step changes the set.
			if (e == null) {
				e = new AlertHandlingEntry();
				e.alertCode = 0;
				e.alertHandlingMethod = 1;
				set.add(e);
				set.save(configHandler.getSystemConfig().getAlertSetsPath());
			}

			// Migration from version 0: adjusts the ticket levels for code 1, resets handling
			// method 3 to 1 for code 504, then derives createTicket for every entry.
			if (set.version == 0) {
				e = set.getByAlertCode(1);
				if (e != null) {
					e.ticketServerityLevel = 3;
					e.ticketTrainingLevel = 5;
					// Save happens only if code 1 exists; the version bump below saves again in
					// any case.
					set.save(configHandler.getSystemConfig().getAlertSetsPath());
				}

				e = set.getByAlertCode(504);
				if ((e != null) && (e.alertHandlingMethod == 3)) {
					e.alertHandlingMethod = 1;
					set.save(configHandler.getSystemConfig().getAlertSetsPath());
				}

				// createTicket now mirrors ticketRecipient. For example, recipient 4 gives
				// createTicket true and keeps 4, while recipient 0 (or negative) gives
				// createTicket false and resets the recipient to 1, so every entry ends with a
				// recipient of at least 1.
				for (AlertHandlingEntry a : set.entries) {
					if (a.ticketRecipient > 0) {
						a.createTicket = true;
					} else {
						a.createTicket = false;
						a.ticketRecipient = 1;
					}
				}

				// Version and timestamp are set before the final save so the stored file carries
				// the new version.
				set.version = 1;
				set.updateTimestamp();
				set.save(configHandler.getSystemConfig().getAlertSetsPath());
			} else if (set.version == 1) {
				e = set.getByAlertCode(30);
				if (e != null) {
					if (e.ticketTrainingLevel == 0) {
						e.ticketTrainingLevel = 5;
					}
					if (e.ticketServerityLevel == 0) {
						e.ticketServerityLevel = 3;
					}
				}
				// The version is raised even when code 30 is absent, so this step runs once per
				// set.
				set.version = 2;
				set.updateTimestamp();
				set.save(configHandler.getSystemConfig().getAlertSetsPath());
			}
		}

		// Spezialanpassung für Toshiba
		AlertHandlingSet setFound = alertHandler.getById("Toshiba");
		if ((setFound != null) && (setFound.version == 1)) {
			// Version 1 wird verworfen und mit allen Parametern neu aufgebaut.
			alertHandler.remove(setFound);
			setFound = null;
		}
		// A new set starts from the handler's default entries, then gets four extra entries. It is
		// created at version 2, so later calls skip the loop migrations for it.
		if (setFound == null) {
			AlertHandlingSet set = new AlertHandlingSet();
			alertHandler.buildDefaultEntries(set);
			set.isPublic = true;
			set.setId = "Toshiba";
			set.setName = "Toshiba";
			set.version = 2;

			AlertHandlingEntry entry = new AlertHandlingEntry();
			entry.alertCode = 1131;
			entry.alertDescription = "Zeit für periodische Wartung";
			entry.alertHandlingMethod = 2;
			entry.ticketRecipient = 1;
			entry.createTicket = true;
			set.entries.add(entry);

			entry = new AlertHandlingEntry();
			entry.alertCode = 1141;
			entry.alertDescription = "Zeit für periodische Wartung";
			entry.alertHandlingMethod = 2;
			entry.createTicket = true;
			entry.ticketRecipient = 1;
			set.entries.add(entry);

			entry = new AlertHandlingEntry();
			entry.alertCode = 5074;
			entry.alertDescription = "Zeit für periodische Wartung";
			entry.alertHandlingMethod = 2;
			entry.createTicket = true;
			entry.ticketRecipient = 1;
			set.entries.add(entry);

			entry = new AlertHandlingEntry();
			entry.alertCode = 1137;
			entry.alertDescription = "Toner Kartusche bereitstellen";
			entry.alertHandlingMethod = 2;
			// Unlike the other three, this entry has createTicket false, though a recipient is
			// still set.
			entry.createTicket = false;
			entry.ticketRecipient = 1;
			set.entries.add(entry);

			// Saved before being added to the handler, so a failing save throws and the handler
			// does not receive the set.
			set.updateTimestamp();
			set.save(configHandler.getSystemConfig().getAlertSetsPath());
			alertHandler.add(set);
		} else {
			// Fehlenden Eintrag für Code 1137 ergänzen
			AlertHandlingEntry entry = setFound.getByAlertCode(1137);
			// Only this one entry is added to an existing set; its other entries and its version
			// are not changed.
			if (entry == null) {
				entry = new AlertHandlingEntry();
				entry.alertCode = 1137;
				entry.alertDescription = "Toner Kartusche bereitstellen";
				entry.alertHandlingMethod = 2;
				entry.createTicket = false;
				entry.ticketRecipient = 1;
				setFound.entries.add(entry);
				setFound.updateTimestamp();
				setFound.save(configHandler.getSystemConfig().getAlertSetsPath());
			}
		}
	}

	/**
	 * For each manufacturer key, a missing filter set is created with its default entries and
	 * saved. An existing set only gets the entries whose lookup finds nothing. Each entry maps a
	 * filter text to an alert code and a method value taken from AlertFilterMethods.getValue().
	 */
	public static void buildAlertFilters(AlertHandler alertHandler, ConfigHandler configHandler) throws XMLStreamException, IOException {
		AlertFilterSet set = alertHandler.alertFilterSets.get("KYOCERA");
		if (set == null) {
			set = new AlertFilterSet();
			set.manufacturer = "KYOCERA";
			alertHandler.alertFilterSets.add(set);

			AlertFilterEntry e = new AlertFilterEntry();
			e.filterText = "F040";
			e.alertCode = 30;
			// Every default entry in this set maps to alert code 30 with the store method.
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "F339";
			e.alertCode = 30;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "F33C";
			e.alertCode = 30;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "F46F";
			e.alertCode = 30;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "F349";
			e.alertCode = 30;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "F183";
			e.alertCode = 30;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			set.updateTimestamp();
			set.save(configHandler.getSystemConfig().getAlertFilterPath());
			alertHandler.alertFilterSets.add(set);
		} else {
			// An existing set is checked only for this one filter text; the other five defaults
			// are not re-added if missing.
			AlertFilterEntry e = set.getByFilter("F183");
			if (e == null) {
				e = new AlertFilterEntry();
				e.filterText = "F183";
				e.alertCode = 30;
				e.filterMethod = AlertFilterMethods.store.getValue();
				set.add(e);

				set.updateTimestamp();
				set.save(configHandler.getSystemConfig().getAlertFilterPath());
			}
		}

		set = alertHandler.alertFilterSets.get("RICOH");
		if (set == null) {
			set = new AlertFilterSet();
			set.manufacturer = "RICOH";
			alertHandler.alertFilterSets.add(set);

			AlertFilterEntry e = new AlertFilterEntry();
			// The first two defaults use the ignore method, the next two store, and the last two
			// notify, all mapping to alert code 1.
			e.filterText = "{10003}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.ignore.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{10033}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.ignore.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{40137}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{40100}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.alertCode = 1;
			e.filterText = "{40082}";
			e.filterMethod = AlertFilterMethods.notify.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.alertCode = 1;
			e.filterText = "{30400}";
			e.filterMethod = AlertFilterMethods.notify.getValue();
			set.add(e);

			set.updateTimestamp();
			set.save(configHandler.getSystemConfig().getAlertFilterPath());
			alertHandler.alertFilterSets.add(set);
		} else {
			// Whether {40137} is present alone decides the outcome: if it is missing, both {40137}
			// and {40100} are added together, and the set is saved once.
			AlertFilterEntry e = set.getByFilter("{40137}");
			if (e == null) {
				e = new AlertFilterEntry();
				e.filterText = "{40137}";
				e.alertCode = 1;
				e.filterMethod = AlertFilterMethods.store.getValue();
				set.add(e);

				e = new AlertFilterEntry();
				e.filterText = "{40100}";
				e.alertCode = 1;
				e.filterMethod = AlertFilterMethods.store.getValue();
				set.add(e);

				set.updateTimestamp();
				set.save(configHandler.getSystemConfig().getAlertFilterPath());
			}
		}

		// Same six defaults and the same completion rule as the block above, under its own
		// manufacturer key.
		set = alertHandler.alertFilterSets.get("NRG");
		if (set == null) {
			set = new AlertFilterSet();
			set.manufacturer = "NRG";
			alertHandler.alertFilterSets.add(set);

			AlertFilterEntry e = new AlertFilterEntry();
			e.filterText = "{10003}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.ignore.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{10033}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.ignore.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{40137}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{40100}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.alertCode = 1;
			e.filterText = "{40082}";
			e.filterMethod = AlertFilterMethods.notify.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.alertCode = 1;
			e.filterText = "{30400}";
			e.filterMethod = AlertFilterMethods.notify.getValue();
			set.add(e);

			set.updateTimestamp();
			set.save(configHandler.getSystemConfig().getAlertFilterPath());
			alertHandler.alertFilterSets.add(set);
		} else {
			AlertFilterEntry e = set.getByFilter("{40137}");
			if (e == null) {
				e = new AlertFilterEntry();
				e.filterText = "{40137}";
				e.alertCode = 1;
				e.filterMethod = AlertFilterMethods.store.getValue();
				set.add(e);

				e = new AlertFilterEntry();
				e.filterText = "{40100}";
				e.alertCode = 1;
				e.filterMethod = AlertFilterMethods.store.getValue();
				set.add(e);

				set.updateTimestamp();
				set.save(configHandler.getSystemConfig().getAlertFilterPath());
			}
		}

		// Same six defaults and the same completion rule again, under another manufacturer key.
		set = alertHandler.alertFilterSets.get("INFOTEC");
		if (set == null) {
			set = new AlertFilterSet();
			set.manufacturer = "INFOTEC";
			alertHandler.alertFilterSets.add(set);

			AlertFilterEntry e = new AlertFilterEntry();
			e.filterText = "{10003}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.ignore.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{10033}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.ignore.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{40137}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.filterText = "{40100}";
			e.alertCode = 1;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.alertCode = 1;
			e.filterText = "{40082}";
			e.filterMethod = AlertFilterMethods.notify.getValue();
			set.add(e);

			e = new AlertFilterEntry();
			e.alertCode = 1;
			e.filterText = "{30400}";
			e.filterMethod = AlertFilterMethods.notify.getValue();
			set.add(e);

			set.updateTimestamp();
			set.save(configHandler.getSystemConfig().getAlertFilterPath());
			alertHandler.alertFilterSets.add(set);
		} else {
			AlertFilterEntry e = set.getByFilter("{40137}");
			if (e == null) {
				e = new AlertFilterEntry();
				e.filterText = "{40137}";
				e.alertCode = 1;
				e.filterMethod = AlertFilterMethods.store.getValue();
				set.add(e);

				e = new AlertFilterEntry();
				e.filterText = "{40100}";
				e.alertCode = 1;
				e.filterMethod = AlertFilterMethods.store.getValue();
				set.add(e);

				set.updateTimestamp();
				set.save(configHandler.getSystemConfig().getAlertFilterPath());
			}
		}

		// A single default entry mapping to alert code 2 with the store method. There is no else
		// branch, so an existing set under this key is left unchanged.
		set = alertHandler.alertFilterSets.get("CANON");
		if (set == null) {
			set = new AlertFilterSet();
			set.manufacturer = "CANON";
			alertHandler.alertFilterSets.add(set);

			AlertFilterEntry e = new AlertFilterEntry();
			e.filterText = "";
			e.alertCode = 2;
			e.filterMethod = AlertFilterMethods.store.getValue();
			set.add(e);

			set.updateTimestamp();
			set.save(configHandler.getSystemConfig().getAlertFilterPath());
			alertHandler.alertFilterSets.add(set);
		}
	}
}
