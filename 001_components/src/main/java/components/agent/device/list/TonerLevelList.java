/*
 * Stores the level readings of one Toner and decides whether a new SNMP reading is taken over.
 * addTonerLevel runs the device's empty and low supply alerts against the reading and compares it
 * with the newest stored level. It then refreshes that entry (1), waits out a possible toner
 * change (3), rejects the reading as inconsistent (2), or makes it the only entry (0); -1 means no
 * reading. Along the way it updates counters and flags on the parent Toner that Toner's own check
 * methods read. sync keeps the newer of the local and remote newest readings.
 */
package components.agent.device.list;

import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.Toner;
import components.agent.device.TonerLevel;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.ConfigManager;
import components.common.log.LogManager;
import components.snmp.SnmpRequest;

import java.sql.SQLException;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TonerLevelList extends BaseParentList<TonerLevel> {
	
	/**
	 * Print-count distance waited for after a suspected toner change: a reading at levelLifecount
	 * 1000 sets the mark to 1020, and readings below 1020 return 3.
	 */
	private final int changeWaitCount = 20;
	
	private TonerLevelList() {}
	
	public TonerLevelList(Toner toner) {
		super(toner);
	}
	
	public int addTonerLevel (TonerLevel level, SnmpRequest request) throws SQLException, InterruptedException {
		return addTonerLevel(level, false, request);
	}

	public int addTonerLevel (TonerLevel level, boolean forceAccept, SnmpRequest request) throws SQLException, InterruptedException {
		// A null reading returns -1 before any toner or alert state is touched.
		if (level == null) { return -1; }
		
		Toner toner = getToner();
		// Cleared on every call; while it is set, the forcing to full and the toner's low and
		// empty checks below are skipped.
		toner.levelByAlert = false;
		TonerLevel last = getMaxLevel();
		toner.lastLevel = last;

		NetworkDevice device = (NetworkDevice) toner.parent;
		DeviceAlertList empty = device.printDevice.alerts.getEmptyLevelAlerts();
		DeviceAlertList low = device.printDevice.alerts.getLowLevelAlerts();
		// Alerts from getCleared(true) run before those from getCleared(false), empty before low
		// in the first pair and low before empty in the second. An exception from one alert is
		// logged, and the remaining alerts and the reading still go on.
		for (DeviceAlert alert : empty.getCleared(true)) {
			try { alert.checkSupplyLevel(device, toner, level, last); }
			catch (Exception e) {  AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true); }
		}
		for (DeviceAlert alert : low.getCleared(true)) {
			try { alert.checkSupplyLevel(device, toner, level, last); }
			catch (Exception e) { AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true); }
		}
		for (DeviceAlert alert : low.getCleared(false)) {
			try { alert.checkSupplyLevel(device, toner, level, last); }
			catch (Exception e) { AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true); }
		}
		for (DeviceAlert alert : empty.getCleared(false)) {
			try { alert.checkSupplyLevel(device, toner, level, last); }
			catch (Exception e) { AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true); }
		}
		// The newest print counter's lifeCount is stamped on the reading, and the change wait
		// below measures against it; without a counter the reading keeps the value it came with.
		PrintCounter counter = device.printDevice.counters.getMaxCounter();
		if (counter != null) { level.levelLifecount = counter.lifeCount; }

		if (last != null) {
			if (!toner.levelByAlert && level.interpolated && level.isCompleteEmptyOrFull(toner) && last.isCompleteEmptyOrFull(toner)) {
				level.setFullLevel(toner);
				if (device != null) {
					LogHandler.getHandler(LogManager.logger).logSnmp.info("Forcing Supply full for interpolates empty SupplyLevel, device: "+device.ipAddress+"/"+device.model+" interpolated Supply: "+toner.tonerIndex+" - "+toner.tonerDescription);
				}
			}
			// Same percent as the stored reading: only the stored entry is refreshed, unless the
			// toner is marked invalid, in which case the new reading replaces the list content.
			if (last.equalsLevelPercent(level)) {
				// Keinerlei Unterschiede
				// Vorhandener var muss aktualisiert werden
				last.updateTimestamp();
				toner.resetLastIncLevels(level);
				if (toner.isTonerLevelInvalid) {
					toner.isTonerLevelInvalid = false;
					clear();
					add(level);
					toner.lastLevel = level;
				} else { 
					last.tonerLevelCheckDate = level.tonerLevelCheckDate;
				}
				if (!toner.levelByAlert) { toner.checkTonerLevelLow(level); toner.checkTonerLevelEmpty(level); };
				// EstDays nachziehen
				if (level.tonerLevel == -3) {
					try { toner.calculateEstimatedReach(); } catch (Exception e) { AgentErrorHandler.handleException(e, device); }
				}
				toner.calcCurrentCoverage(counter, level);
				return 1;
			} else if (last.interpolated && level.interpolated && last.tonerPercentLevel == level.tonerPercentLevel) {
				// Interpolated ist bei Prozentwert gleich
				// Level-Wert und interpolated-Daten muessen aktualisiert werden
				last.tonerLevelCheckDate = level.tonerLevelCheckDate;
				last.tonerLevel = level.tonerLevel;
				last.updateTimestamp();
				toner.resetLastIncLevels(level);
				toner.isTonerLevelInvalid = false;
				toner.calcCurrentCoverage(counter, level);
				return 1;
			} else if (!last.interpolated && level.interpolated) {
				// Traced from -99999: 3 becomes 2, then 1, then 0, each returning 1, and the
				// fourth such reading finds 0 and falls through to the checks below.
				if (toner.tonerChangeThreshold < 0) { toner.tonerChangeThreshold = 3; };
				if (toner.tonerChangeThreshold > 0) {
					// interpolated nach detailliertem ist schlechter Wert
					// also gleich wegschmeissen
					// exit 1 hier, da wie bei gleichem Wert
					// wahrscheinlich nur Levelwert am Drucker falsch gelesen
					// Bei Uebereinstimmung die naechsten 3 Messungen ignorieren
					toner.tonerChangeThreshold--;
					last.tonerLevelCheckDate = level.tonerLevelCheckDate;
					last.updateTimestamp();
					toner.isTonerLevelInvalid = false;
					toner.calcCurrentCoverage(counter, level);
					return 1;
				}
			} else { toner.tonerChangeThreshold = -99999; }
			if (ConfigManager.currentConfig.getSnmpConfig().isCheckLevelPlausi()) {
				// A suspected change that is neither forced nor interpolated is held back. The
				// first one records the mark and returns 3, and later ones return 3 until
				// levelLifecount reaches it. The mark goes back to 0 once a reading gets past this
				// block.
				if (toner.thisTonerChanged(level, last) && !forceAccept && !level.interpolated) {
					if (toner.possibleChangeLifecount == 0) {
						toner.possibleChangeLifecount = level.levelLifecount+changeWaitCount;
						// Auf Austausch nur testen, wenn noch kein Austausch gemessen wurde
						toner.isTonerChanged = false;
						return 3;
					}
					if (level.levelLifecount - toner.possibleChangeLifecount < 0){
						// Auf Austausch nur testen, wenn noch keine 20 neuen Counts gemessen wurden
						return 3;
					}
				}
				toner.possibleChangeLifecount = 0;
			}
			if (ConfigManager.currentConfig.getSnmpConfig().isCheckLevelPlausi()) {
				// Alle Level-Tests die zu einem Austausch fuehren koennten
				// nach den gleich oder interpolated Tests
				boolean consistent = toner.checkTonerLevelConsistence(device, level, last, forceAccept);
				// Runs only after the wait above, so a change that has waited long enough can
				// still be turned down here with 2.
				if (!consistent) { return 2; };
			}
			if (toner.tonerThreshold < 0) { toner.tonerThreshold = 0; } // sollte selten bis nie passieren
			// tonerThreshold counts how many readings reaching this point had a lower raw level
			// than the stored one.
			if (level.tonerLevel < last.tonerLevel) {
				toner.tonerThreshold++;
			}
		}
		// Also reached for the first reading of an empty list, where no comparison took place.
		if (!toner.levelByAlert) { toner.checkTonerLevelLow(level); toner.checkTonerLevelEmpty(level); };
		//Wert ist gueltig und muss gespeichert werden.
		toner.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		try {
			toner.calcCurrentCoverage(counter, level);
			// Gueltiger Wert gefunden, somit muss
			// mit lastIncLevels die bisherige Analyse
			// rueckgaengig gemacht
			// und mit alter Werte wieder aufgesetzt werden.
			toner.inconsistensCount = 0;
			// Wenn TonerLevelnicht invalid dann
			// alter Eintrag ist aktuell und braucht
			// nur den Zeitstempel
			if (last != null && !toner.isTonerLevelInvalid) {
				last.tonerLevelCheckDate = level.tonerLevelCheckDate;
				last.updateTimestamp();
			}
			toner.isTonerLevelInvalid = false;
			toner.lastIncLevelDecrease = null;
			toner.lastIncLevelIncrease = null;
			// Clears only the TonerChangeSupressed bit; all other warning bits stay.
			device.trackingWarningFlags = device.trackingWarningFlags & (~TrackingWarningFlags.TonerChangeSupressed.getValue());

			// Bei Uebereinstimmung letzte inc Levels zuruecksetzen
			// und nach evtl. Austausch suchen
			toner.checkTonerChanged(level, toner.lastLevel);
		} finally {
			toner.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
		}
		getWriteLock();
		try {
			// The list keeps only the accepted reading. If the reach calculation throws, the error
			// is handled and estimatedDays still takes the toner's current value.
			clear();
			add(level);
			try { toner.calculateEstimatedReach(); } catch (Exception e) { AgentErrorHandler.handleException(e, device); }
			level.estimatedDays = toner.estimatedDays;
		} finally {
			releaseWriteLock();
		}
		return 0;
	}

	private Toner getToner() {
		return (Toner)parent;
	}

	public TonerLevel getById(int tonerLevelId) throws InterruptedException {
		getReadLock();
		try {
			for (TonerLevel t : this)
			{
				if (t.tonerLevelId == tonerLevelId)
				{
					return t;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}


	/**
	 * The newest entry is found before the write lock is taken; an empty list is left unchanged.
	 */
	public void removeMaxLevel() throws InterruptedException {
		TonerLevel t = getMaxLevel();
		getWriteLock();
		try {
			if (t != null) {
				remove(t);
			}
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Same rule as TonerChangeRequestList.getMaxId, on tonerLevelId: 0 is always taken and resets
	 * the maximum, negatives are never picked, and an empty list gives null.
	 */
	public TonerLevel getMaxLevel() throws InterruptedException {
		getReadLock();
		try {
			TonerLevel s = null;
			int maxId = 0;
			for (TonerLevel p : this) {
				if (p.tonerLevelId>maxId || p.tonerLevelId==0) {
					maxId = p.tonerLevelId;
					s = p;
				}
			}
			if (s != null)
				return s;
			else
				return null;
		} finally {
			releaseReadLock();
		}
	}


	public void sync(TonerLevelList remote) throws InterruptedException {
		TonerLevel r = remote.getMaxLevel();
		TonerLevel l = getMaxLevel();
		// Without a remote reading nothing changes; otherwise the higher id is kept, with ties
		// going to the remote one.
		if (r == null) { return; }
		getWriteLock(LogManager.logger.getLogSync());
		try {
			clear();
			if (l != null) { if (r.tonerLevelId>=l.tonerLevelId) { add(r); } else { add(l); } } else { add(r); };
		} finally {
			releaseWriteLock(LogManager.logger.getLogSync());
		}
	}
}
