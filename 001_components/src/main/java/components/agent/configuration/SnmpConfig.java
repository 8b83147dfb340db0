/*
 * Holds the SNMP scan, trap receiver, local agent and supply-level tuning values, each field
 * marked @ObjectPropertyChange and read through synchronized accessors, together with a list of
 * SnmpSetting entries. The constructor seeds that list with one default entry whose id is "-1",
 * which getDefaultSetting later looks up. buildChangesList compares this instance with an original
 * copy in three passes: top-level fields, then each setting matched by id, then a delete entry for
 * every original setting whose id is gone here. syncPropertyChanges merges two edited copies by
 * first applying each side's deletions to the other, then merging top-level fields, then adding or
 * merging settings.
 */
package components.agent.configuration;

import components.agent.locale.ThreadLocalizer;
import components.base.branding.Branding;
import components.base.utils.StringUtils;
import components.common.configuration.ConfigBase;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SnmpConfig extends ConfigBase
{
	protected int currentVersion() { return 0; }	
	
	/**
	 * Both thread counts default to 254 and are plain values here; nothing in this class checks
	 * them against a range.
	 */
	@ObjectPropertyChange
	private int numberOfSnmpThreads = 254;
	@ObjectPropertyChange
	private int numberOfLocalAgentThreads = 254;	
	/**
	 * 162 is the standard SNMP trap port and "public" the usual default community; the receiver
	 * itself starts disabled.
	 */
	@ObjectPropertyChange
	private int trapReceiverPort = 162;
	@ObjectPropertyChange
	private String trapCommunity = "public";
	@ObjectPropertyChange
	private boolean trapReceiverEnabled = false;	
	@ObjectPropertyChange
	private boolean allowDataOverwrite = false;
	@ObjectPropertyChange
	private boolean allowDataUpdate = false;
	@ObjectPropertyChange
	private boolean validateMacOnTrack = true;
	@ObjectPropertyChange
	private boolean allowHostnameSet = false;
	@ObjectPropertyChange
	private boolean allowModelUpdateOnScan = true;
	@ObjectPropertyChange
	private boolean disableNameResulution = false;
	@ObjectPropertyChange
	private boolean localAgentEnabled = true;	
	@ObjectPropertyChange
	private int localAgentPort = 9418;	
	@ObjectPropertyChange
	private int localAgentTimeout = 3500;	
	
	@ObjectPropertyChange
	private boolean alertOrderLevelMinus3 = true;
	
	/**
	 * Wenn ein Level auf -3 gesetzt ist, dann kann eine Änderung in den letzten Aufträgen ermittelt werden.
	 * Wenn das Level aber nicht auf -3 gesetzt ist, wird mit den letzten gedruckten Seiten für diesen
	 * Berechnungszeitraum das nächste notwendige Supply Ereignis ermittelt.
	 */
	@ObjectPropertyChange
	private int levelMinus3MinPages = 900;
	
	/**
	 * Schaltet die Supplyqualität auf Tage-genau um. Prüft ob das nächste Zählerereignis innerhalb von X Tagen ist. 
	 */
	@ObjectPropertyChange
	private int minEstimatedDaysLevel = 5;
	
	/**
	 * Mit false wird das Decrease von Zählerdelta in Level -3 immer auf 1 ausgewiesen. 
	 * Mit Default true wirds genau gerechnet
	 * Per Default aktiv
	 */
	@ObjectPropertyChange
	private boolean calcDecreasePages = true;
	
	@ObjectPropertyChange
	private int supplyChangeCeiling = 70;
	@ObjectPropertyChange
	private int supplyChangeIncrease = 50;
	@ObjectPropertyChange
	private int supplyChangeMinLevel = 30;	
	/**
	 * The annotation applies to the field below the following comment line, so
	 * keepSupplyAlertRounds is tracked like the others.
	 */
	@ObjectPropertyChange
	//rounds a supply alert is kept before it is reset
	private int keepSupplyAlertRounds = 2;	
	@ObjectPropertyChange
	//rounds a waste supply alert is kept before it is reset
	private int keepWasteAlertRounds = 5;	
	
	@ObjectPropertyChange
	private int levelMinus2 = -99999;
	@ObjectPropertyChange
	private int levelMinus3 = 90;
	@ObjectPropertyChange
	private int levelAlertLow = 5;
	@ObjectPropertyChange
	private int levelAlertEmpty = 0;
	@ObjectPropertyChange
	private int levelMinus4 = 10;
	@ObjectPropertyChange
	private int levelMinus5 = 3;
	@ObjectPropertyChange
	private int levelMinus100 = 5;
	@ObjectPropertyChange
	private int supplyMaxIncrease = 10;	
	@ObjectPropertyChange
	private int supplyMaxDecrease = 10;	
	/**
	 * Maximale Anzahl verwendeter Seiten bei der genauen Zeitermittlung
	 */
	@ObjectPropertyChange
	private int supplyMaxDecreasePages = 100;	
	@ObjectPropertyChange
	private int supplyMaxInconsistensCount = 5;

	@ObjectPropertyChange
	private int calcNLastChanges = 2;
	
	@ObjectPropertyChange
	private boolean checkChangePlausi = true;
	@ObjectPropertyChange
	private boolean checkOrderPlausi = true;
	@ObjectPropertyChange
	private boolean checkLevelPlausi = true;
	
	@ObjectPropertyChange
	private boolean interpolateLevelMinus3 = false;
	

	@ObjectPropertyChange
	private boolean autoResetIncLevels = true;
	
	@ObjectPropertyChange
	private boolean skipUnmanagedDuringScan = false;

	@ObjectPropertyChange
	private boolean useICMPPing = false;

	@ObjectPropertyChange
	private boolean enableKyoLocalAgent = false;
	
	/**
	 * Every field accessor locks this instance, so single reads and writes from different threads
	 * are ordered. A caller that reads several values in a row gets no consistent snapshot unless
	 * it holds the lock itself.
	 */
	public synchronized boolean isUseICMPPing() {
		return useICMPPing;
	}

	public synchronized void setUseICMPPing(boolean useICMPPing) {
		this.useICMPPing = useICMPPing;
	}

	public synchronized int getLevelMinus3MinPages() {
		return levelMinus3MinPages;
	}

	public synchronized void setLevelMinus3MinPages(int levelMinus3MinPages) {
		this.levelMinus3MinPages = levelMinus3MinPages;
	}
	
	public synchronized int getCalcNLastChanges() {
		return calcNLastChanges;
	}

	public synchronized void setCalcNLastChanges(int calcNLastChanges) {
		this.calcNLastChanges = calcNLastChanges;
	}

	public synchronized boolean isCalcDecreasePages() {
		return calcDecreasePages;
	}

	public synchronized void setCalcDecreasePages(boolean calcDecreasePages) {
		this.calcDecreasePages = calcDecreasePages;
	}
	
	public synchronized int getTrapReceiverPort() {
		return trapReceiverPort;
	}

	public synchronized boolean isDisableNameResulution() {
		return disableNameResulution;
	}

	public synchronized void setDisableNameResulution(boolean disableNameResulution) {
		this.disableNameResulution = disableNameResulution;
	}

	public synchronized void setTrapReceiverPort(int port) {
		this.trapReceiverPort = port;
	}

	public synchronized String getTrapCommunity() {
		return trapCommunity;
	}

	public synchronized void setTrapCommunity(String trapCommunity) {
		this.trapCommunity = trapCommunity;
	}

	public synchronized boolean isTrapReceiverEnabled() {
		return trapReceiverEnabled;
	}

	public synchronized void setTrapReceiverEnabled(boolean trapReceiverEnable) {
		this.trapReceiverEnabled = trapReceiverEnable;
	}

	public synchronized int getNumberOfSnmpThreads() {
		return numberOfSnmpThreads;
	}

	public synchronized void setNumberOfSnmpThreads(int numberOfSnmpThreads) {
		this.numberOfSnmpThreads = numberOfSnmpThreads;
	}

	public synchronized int getNumberOfLocalAgentThreads() {
		return numberOfLocalAgentThreads;
	}

	public synchronized void setNumberOfLocalAgentThreads(int numberOfLocalAgentThreads) {
		this.numberOfLocalAgentThreads = numberOfLocalAgentThreads;
	}

	public synchronized boolean isAllowDataOverwrite() {
		return allowDataOverwrite;
	}

	public synchronized void setAllowDataOverwrite(boolean allowDataOverwrite) {
		this.allowDataOverwrite = allowDataOverwrite;
	}

	public synchronized boolean isAllowDataUpdate() {
		return allowDataUpdate;
	}

	public synchronized void setAllowDataUpdate(boolean allowDataUpdate) {
		this.allowDataUpdate = allowDataUpdate;
	}

	public synchronized int getLevelMinus2() {
		return levelMinus2;
	}

	public synchronized void setLevelMinus2(int levelMinus2) {
		this.levelMinus2 = levelMinus2;
	}

	public synchronized int getLevelMinus3() {
		return levelMinus3;
	}

	public synchronized void setLevelMinus3(int levelMinus3) {
		this.levelMinus3 = levelMinus3;
	}

	public synchronized int getLevelMinus100() {
		return levelMinus100;
	}

	public synchronized void setLevelMinus100(int levelMinus100) {
		this.levelMinus100 = levelMinus100;
	}

	public synchronized boolean isInterpolateLevelMinus3() {
		return interpolateLevelMinus3;
	}

	public synchronized void setInterpolateLevelMinus3(boolean interpolateLevelMinus3) {
		this.interpolateLevelMinus3 = interpolateLevelMinus3;
	}
	
	public synchronized int getLevelMinus4() {
		return levelMinus4;
	}

	public synchronized void setLevelMinus4(int levelMinus4) {
		this.levelMinus4 = levelMinus4;
	}

	public synchronized int getLevelMinus5() {
		return levelMinus5;
	}

	public synchronized void setLevelMinus5(int levelMinus5) {
		this.levelMinus5 = levelMinus5;
	}

	public synchronized boolean isAllowModelUpdateOnScan() {
		return allowModelUpdateOnScan;
	}

	public synchronized void setAllowModelUpdateOnScan(boolean allowModelUpdateOnScan) {
		this.allowModelUpdateOnScan = allowModelUpdateOnScan;
	}

	public synchronized int getSupplyChangeCeiling() {
		return supplyChangeCeiling;
	}

	public synchronized void setSupplyChangeCeiling(int supplyChangeCeiling) {
		this.supplyChangeCeiling = supplyChangeCeiling;
	}

	public synchronized int getSupplyChangeIncrease() {
		return supplyChangeIncrease;
	}

	public synchronized void setSupplyChangeIncrease(int supplyChangeIncrease) {
		this.supplyChangeIncrease = supplyChangeIncrease;
	}

	public synchronized int getSupplyMaxDecrease() {
		return supplyMaxDecrease;
	}

	public synchronized void setSupplyMaxDecrease(int supplyMaxDecrease) {
		this.supplyMaxDecrease = supplyMaxDecrease;
	}

	public synchronized int getSupplyChangeMinLevel() {
		return supplyChangeMinLevel;
	}

	public synchronized void setSupplyChangeMinLevel(int supplyChangeMinLevel) {
		this.supplyChangeMinLevel = supplyChangeMinLevel;
	}

	public synchronized int getSupplyMaxInconsistensCount() {
		return supplyMaxInconsistensCount;
	}

	public synchronized void setSupplyMaxInconsistensCount(int supplyMaxInconsistensCount) {
		this.supplyMaxInconsistensCount = supplyMaxInconsistensCount;
	}

	public synchronized int getSupplyMaxDecreasePages() {
		return supplyMaxDecreasePages;
	}

	public synchronized void setSupplyMaxDecreasePages(int supplyMaxDecreasePages) {
		this.supplyMaxDecreasePages = supplyMaxDecreasePages;
	}

	public synchronized int getSupplyMaxIncrease() {
		return supplyMaxIncrease;
	}

	public synchronized void setSupplyMaxIncrease(int supplyMaxIncrease) {
		this.supplyMaxIncrease = supplyMaxIncrease;
	}

	public synchronized boolean isAlertOrderLevelMinus3() {
		return alertOrderLevelMinus3;
	}

	public synchronized void setAlertOrderLevelMinus3(boolean alertOrderLevelMinus3) {
		this.alertOrderLevelMinus3 = alertOrderLevelMinus3;
	}
	
	public synchronized int getLevelAlertLow() {
		return levelAlertLow;
	}

	public synchronized void setLevelAlertLow(int levelAlertLow) {
		this.levelAlertLow = levelAlertLow;
	}
	
	public synchronized int getLevelAlertEmpty() {
		return levelAlertEmpty;
	}

	public synchronized void setLevelAlertEmpty(int levelAlertEmpty) {
		this.levelAlertEmpty = levelAlertEmpty;
	}
	
	public synchronized boolean isCheckLevelPlausi() {
		return checkLevelPlausi;
	}

	public synchronized void setCheckLevelPlausi(boolean checkLevelPlausi) {
		this.checkLevelPlausi = checkLevelPlausi;
	}
	
	public synchronized boolean isCheckOrderPlausi() {
		return checkOrderPlausi;
	}

	public synchronized void setCheckOrderPlausi(boolean checkOrderPlausi) {
		this.checkOrderPlausi = checkOrderPlausi;
	}
	
	public synchronized boolean isCheckChangePlausi() {
		return checkChangePlausi;
	}

	public synchronized void setCheckChangePlausi(boolean checkChangePlausi) {
		this.checkChangePlausi = checkChangePlausi;
	}

	public synchronized boolean isAutoResetIncLevels() {
		return autoResetIncLevels;
	}

	public synchronized void setAutoResetIncLevels(boolean autoResetIncLevels) {
		this.autoResetIncLevels = autoResetIncLevels;
	}

	public synchronized boolean isAllowHostnameSet() {
		return allowHostnameSet;
	}

	public synchronized void setAllowHostnameSet(boolean allowHostnameSet) {
		this.allowHostnameSet = allowHostnameSet;
	}

	public synchronized boolean isValidateMacOnTrack() {
		return validateMacOnTrack;
	}

	public synchronized void setValidateMacOnTrack(boolean validateMacOnTrack) {
		this.validateMacOnTrack = validateMacOnTrack;
	}

	public synchronized boolean isSkipUnmanagedDuringScan() {
		return skipUnmanagedDuringScan;
	}

	public synchronized void setSkipUnmanagedDuringScan(boolean skipUnmanagedDuringScan) {
		this.skipUnmanagedDuringScan = skipUnmanagedDuringScan;
	}
	
	public synchronized boolean isEnableKyoLocalAgent(){
		return enableKyoLocalAgent;
	}
	
	public synchronized void setEnableKyoLocalAgent(boolean enableKyoLocalAgent){
		this.enableKyoLocalAgent = enableKyoLocalAgent;
	}

	public synchronized int getMinEstimatedDaysLevel() {
		return minEstimatedDaysLevel;
	}

	public synchronized void setMinEstimatedDaysLevel(int minEstimatedDaysLevel) {
		this.minEstimatedDaysLevel = minEstimatedDaysLevel;
	}

	public synchronized int getKeepSupplyAlertRounds() {
		return keepSupplyAlertRounds;
	}

	public synchronized void setKeepSupplyAlertRounds(int keepSupplyAlertRounds) {
		this.keepSupplyAlertRounds = keepSupplyAlertRounds;
	}

	public synchronized int getKeepWasteAlertRounds() {
		return keepWasteAlertRounds;
	}

	public synchronized void setKeepWasteAlertRounds(int keepWasteAlertRounds) {
		this.keepWasteAlertRounds = keepWasteAlertRounds;
	}

	/**
	 * A public field, so it is reached directly from outside as well as through getSetting, add
	 * and the change methods below. Right after construction it holds exactly one entry, the
	 * default one.
	 */
	public List<SnmpSetting> snmpSettings = new ArrayList<SnmpSetting>();	
	
	/**
	 * The default name joins Branding.agentShortName and the translation of "Default" from the
	 * localizer of the constructing thread, so the stored name depends on the locale active on
	 * that thread when the object is created.
	 */
	public SnmpConfig() {
		SnmpSetting ce = new SnmpSetting();
		ce.setConfigName(Branding.agentShortName + " " 
		+ ThreadLocalizer.getRestLocalizer().translateDefaults("Default"));
		// The fixed id "-1" is what getDefaultSetting searches for. If the entry is removed or its
		// id changed, that method returns null.
		ce.setSnmpConfigId("-1"); // Default id
		snmpSettings.add(ce);
	}
	
	/**
	 * Linear search that returns the first entry with id "-1". Every entry must have a non-null
	 * id, since equals is called on each id in turn.
	 */
	public SnmpSetting getDefaultSetting() {
		for (SnmpSetting ce : snmpSettings) {
			if (ce.getSnmpConfigId().equals("-1")) return ce;
		}
		return null;
	}
	
	/**
	 * Returns the first entry whose id equals the argument, or null when none matches, which
	 * includes a null argument. If two entries share an id, only the first one can be found.
	 */
	public SnmpSetting getSetting(String id) {
		for (SnmpSetting ce : snmpSettings) {
			if (ce.getSnmpConfigId().equals(id)) return ce;
		}
		return null;
	}	
	
	/**
	 * An entry whose id StringUtils.isNullOrEmpty0 reports as missing gets a fresh one from
	 * getNewConfigId. An existing id is kept without any duplicate check, so adding an entry with
	 * an id already in the list creates a second entry that getSetting never returns.
	 */
	public void add(SnmpSetting ce) {
		if (StringUtils.isNullOrEmpty0(ce.getSnmpConfigId())) 
			ce.setSnmpConfigId(getNewConfigId());
		snmpSettings.add(ce);
	}
	
	/**
	 * Ids come from StringUtils.getUUDIString. The default entry is the only one that uses a fixed
	 * id.
	 */
	public String getNewConfigId() {
		return StringUtils.getUUDIString();
	}

	public synchronized int getLocalAgentPort() {
		return localAgentPort;
	}

	public synchronized void setLocalAgentPort(int localAgentPort) {
		this.localAgentPort = localAgentPort;
	}

	public synchronized int getLocalAgentTimeout() {
		return localAgentTimeout;
	}

	public synchronized void setLocalAgentTimeout(int localAgentTimeout) {
		this.localAgentTimeout = localAgentTimeout;
	}

	public synchronized boolean isLocalAgentEnabled() {
		return localAgentEnabled;
	}

	public synchronized void setLocalAgentEnabled(boolean localAgentEnabled) {
		this.localAgentEnabled = localAgentEnabled;
	}	
	
	/**
	 * Starts the list with the top-level field changes between origConfig and this. The same list
	 * object is then passed as the first argument to the per-setting calls, so their changes are
	 * appended to it.
	 */
	public ObjectChangesList buildChangesList(SnmpConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException
	{
		ObjectChangesList changes = ObjectChangesList.buildChangesList(null, origConfig, this, userId);
		
		for (SnmpSetting se: snmpSettings) {
			// Settings without an id are skipped, and so are settings that have no counterpart in
			// origConfig. A setting added since the original therefore leaves no entry in the
			// list.
			if (!StringUtils.isNullOrEmpty0(se.getSnmpConfigId())) {
				SnmpSetting old = origConfig.getSetting(se.getSnmpConfigId());
				if (old != null)
					ObjectChangesList.buildChangesList(changes, null, old, se, null);
			}
		}
		// Example: the original holds ids "-1" and A, this holds "-1" and B. Then "-1" is compared
		// field by field, B adds nothing, and A gets one "delete" entry of type "SnmpSetting".
		for (SnmpSetting se: origConfig.snmpSettings) {
			if (getSetting(se.getSnmpConfigId()) == null) {
				// Records the removed setting's id. syncPropertyChanges later reads that id back
				// from objectId2 when it applies deletions.
				ObjectChange objectChange = new ObjectChange(null, se.getSnmpConfigId(), "SnmpSetting", "delete", null, null);
				changes.add(objectChange);
			}
		}
		return changes;
	}

	/**
	 * Mutates both this and origConfig and returns this. origChangeList describes edits that
	 * belong to origConfig, changedChangeList those that belong to this.
	 */
	public SnmpConfig syncPropertyChanges(SnmpConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) 
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException
	{
		// Settings deleted on the original side are removed from this first, so the add loop
		// further down does not put them back into origConfig. A failure on one item is swallowed
		// and the loop goes on with the next.
		for (ObjectChange item: origChangeList.getDeletions(null, "SnmpSetting")) {
			try {
				SnmpSetting snmpSetting = getSetting(item.objectId2);
				if (snmpSetting != null) snmpSettings.remove(snmpSetting);
			}
			catch (Exception e) {}
		}
		// The mirror step: settings deleted on the changed side are removed from origConfig, so
		// they are not merged in again below.
		for (ObjectChange item: changedChangeList.getDeletions(null, "SnmpSetting")) {
			try {
				SnmpSetting snmpSetting = origConfig.getSetting(item.objectId2);
				if (snmpSetting != null) origConfig.snmpSettings.remove(snmpSetting);
			}
			catch (Exception e) {}
		}
		// Merges only the top-level fields, using for each side the changes that getMaxChanges
		// selects for "SnmpConfig".
		ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "SnmpConfig"), this, changedChangeList.getMaxChanges(null, "SnmpConfig"));

		// Runs after both deletion passes, so it only sees settings that survived on both sides.
		for (SnmpSetting se: snmpSettings) {
			SnmpSetting snmpSetting = origConfig.getSetting(se.getSnmpConfigId());
			if (snmpSetting == null)
			{
				// A setting that exists only here is added to origConfig through add, which keeps
				// its id. The same instance is then held by both lists, so a later edit through
				// one config shows in the other.
				origConfig.add(se);
			}
			else
			{
				// Settings present on both sides are merged field by field. The change sets passed
				// here are selected by the class name "SnmpSetting" and are the same for every
				// pair.
				ObjectChangesList.syncPropertyChanges(snmpSetting, origChangeList.getMaxChanges(null, "SnmpSetting"), 
						se, changedChangeList.getMaxChanges(null, "SnmpSetting"));
			}
		}
		
		return this;
	}
}
