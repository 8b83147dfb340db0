/*
 * Models one printer alert owned by a NetworkDevice parent and links it to that device's supplies,
 * trays and covers through alertGroup and alertGroupIndex. The lookups getSupply, getInput,
 * getOutput and getCover read the parent's printDevice lists, and getSupply may rewrite
 * alertGroupIndex when the alert description points at another supply. checkSupplyLevel then uses
 * the alert code to override or clamp a toner's level and its low and empty flags while holding
 * that toner's write lock. Filter and handling entries taken from the parent decide how the alert
 * is handled and whether a ticket is due, and recordTimestamp tracks when the record last changed.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.alerts.AlertFilterEntry;
import components.agent.device.alerts.AlertFilterSet;
import components.agent.device.alerts.AlertHandlingEntry;
import components.agent.device.alerts.AlertHandlingMethods;
import components.agent.device.alerts.AlertHandlingSet;
import components.agent.device.enums.AlertCodes;
import components.agent.device.enums.AlertGroups;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.device.enums.AlertTrainingLevels;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.TonerColors;
import components.agent.device.enums.TonerTypes;
import components.agent.device.list.TonerList;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.ConfigManager;
import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class DeviceAlert extends BaseParentObject {

	/**
	 * Codes that mean a supply is nearly used up or a receptacle is nearly full; checkSupplyLevel
	 * treats these as "low" and sets only isTonerLevelLow.
	 */
	@XmlTransient
	@JsonIgnore
	public static EnumSet<AlertCodes> lowSuppliesSet = EnumSet.of(AlertCodes.markerDeveloperAlmostEmpty,
			AlertCodes.markerInkAlmostEmpty, AlertCodes.markerOpcLifeAlmostOver, AlertCodes.markerPrintRibbonAlmostEmpty,
			AlertCodes.markerTonerAlmostEmpty, AlertCodes.markerWasteInkReceptacleAlmostFull,
			AlertCodes.markerWasteTonerReceptacleAlmostFull, AlertCodes.subunitAlmostEmpty,
			AlertCodes.subunitAlmostFull);

	/**
	 * Counterpart of lowSuppliesSet for exhausted or full supplies; checkSupplyLevel treats these
	 * as "empty" and sets both isTonerLevelLow and isTonerLevelEmpty.
	 */
	@XmlTransient
	@JsonIgnore
	public static EnumSet<AlertCodes> emptySuppliesSet = EnumSet.of(AlertCodes.markerDeveloperEmpty,
			AlertCodes.markerInkEmpty, AlertCodes.markerOpcLifeOver, AlertCodes.markerPrintRibbonEmpty,
			AlertCodes.markerTonerEmpty, AlertCodes.markerWasteInkReceptacleFull,
			AlertCodes.markerWasteTonerReceptacleFull, AlertCodes.subunitEmpty, AlertCodes.subunitFull);

	@XmlTransient
	@JsonIgnore
	// marker supplies / toner
	public static EnumSet<AlertCodes> lowTonerSet = EnumSet.of(AlertCodes.markerInkAlmostEmpty,
			AlertCodes.markerPrintRibbonAlmostEmpty, AlertCodes.markerTonerAlmostEmpty);

	@XmlTransient
	@JsonIgnore
	// marker supplies / toner
	public static EnumSet<AlertCodes> lowWasteSet = EnumSet.of(AlertCodes.markerWasteInkReceptacleAlmostFull,
			AlertCodes.markerWasteTonerReceptacleAlmostFull);

	@XmlTransient
	@JsonIgnore
	// marker supplies / toner
	public static EnumSet<AlertCodes> wasteSet = EnumSet.of(AlertCodes.markerWasteInkReceptacleAlmostFull,
			AlertCodes.markerWasteTonerReceptacleAlmostFull, AlertCodes.markerWasteInkReceptacleFull,
			AlertCodes.markerWasteTonerReceptacleFull);

	@XmlTransient
	@JsonIgnore
	// marker supplies / toner
	public static EnumSet<AlertCodes> lowOtherSet = EnumSet.of(AlertCodes.markerDeveloperAlmostEmpty,
			AlertCodes.markerOpcLifeAlmostOver);

	/**
	 * Toner-like codes that getSupply maps to the first colored toner when a single-colorant
	 * device's alert has no resolvable index.
	 */
	@XmlTransient
	@JsonIgnore
	public static EnumSet<AlertCodes> emptyTonerSet = EnumSet.of(AlertCodes.markerInkEmpty,
			AlertCodes.markerPrintRibbonEmpty, AlertCodes.markerTonerEmpty);

	/**
	 * Full-receptacle codes; like lowWasteSet, they resolve to the first waste supply in getSupply
	 * and allow the waste fallback in checkSupplyLevel.
	 */
	@XmlTransient
	@JsonIgnore
	public static EnumSet<AlertCodes> emptyWasteSet = EnumSet.of(AlertCodes.markerWasteInkReceptacleFull,
			AlertCodes.markerWasteTonerReceptacleFull);

	@XmlTransient
	@JsonIgnore
	public static EnumSet<AlertCodes> emptyOtherSet = EnumSet.of(AlertCodes.markerDeveloperEmpty,
			AlertCodes.markerOpcLifeOver);

	/**
	 * alertGroup and alertGroupIndex together select the subunit, e.g. an input group with index 2
	 * means inputTrays.getByIndex(2).
	 */
	public int alertId;
	public String deviceId;
	public String ticketId;
	public int alertIndex;
	public int alertCode = AlertCodes.unset.getValue();
	public int alertGroupIndex;
	/**
	 * Set by fixGroupIndex once getSupply has replaced the device-reported index with the index of
	 * the supply it resolved.
	 */
	public boolean alertGroupIndexFixed = false;
	/**
	 * Stays -99999 until fixGroupIndex stores here the index it replaced.
	 */
	public int alertGroupIndexOrig = -99999;
	public String alertDescription;
	/**
	 * Both uptime values are multiplied by 10 in calculateAlertTime to give milliseconds, so they
	 * are read as hundredths of a second.
	 */
	public long sysUpTime;
	public long alertTime;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp alertRealTime;
	public boolean alertReported = false;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp alertReportedTime;
	public boolean alertCleared = false;
	public int alertClearedCount = 0;

	public boolean alertByTrap = false;
	/**
	 * Set by checkSupplyLevel when a supply alert matches no supply; checkAlertSend and
	 * checkTicketCreated only demand reporting or a ticket when this is true.
	 */
	public boolean notifyAlert = false;

	public long alertLifecount = -99999;
	public long clearLifecount = -99999;

	public int alertLevel = AlertServerityLevels.unset.getValue();
	public int alertTrainingLevel = AlertTrainingLevels.unset.getValue();
	public int alertGroup = AlertGroups.unset.getValue();
	public int alertLocation;
	public int trapType;
	public int privateTrapType;
	public String displayText;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp alertClearedTime;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	/**
	 * Exposed as a computed JSON property; an unknown level code gives an empty string rather than
	 * null.
	 */
	@JsonProperty
	public String alertLevelDesc() {
		AlertServerityLevels level = AlertServerityLevels.get(alertLevel);
		return level == null ? "" : level.getDisplayValue();
	}

	@JsonProperty
	public String alertTrainingLevelDesc() {
		AlertTrainingLevels trainingLevel = AlertTrainingLevels.get(alertTrainingLevel);
		return trainingLevel == null ? "" : trainingLevel.getDisplayValue();
	}

	@JsonProperty
	public String alertGroupDesc() {
		AlertGroups group = AlertGroups.get(alertGroup);
		return group == null ? "" : group.getDisplayValue();
	}

	/**
	 * Prefers the localized text of the parent's handling entry for this code; if that is missing
	 * or empty, the enum display value is used, but only when the device sent no description of
	 * its own. With an unknown code and no description the raw alertDescription, possibly null, is
	 * returned.
	 */
	@JsonProperty
	public String alertCodeDesc() {
		String res = "";
		NetworkDevice device = (NetworkDevice) parent;
		if (device != null) {
			AlertHandlingSet alertSet = device.getAlertSet();
			if (alertSet != null) {
				AlertHandlingEntry alertEntry = alertSet.getByAlertCode(this.alertCode);
				if (alertEntry != null) {
					res = alertEntry.alertLocale();
				}
				if (!StringUtils.isNullOrEmpty(res)) {
					return res;
				}
			}

		}

		AlertCodes code = AlertCodes.get(alertCode);
		if (code != null && StringUtils.isNullOrEmpty(alertDescription)) {
			return code.getDisplayValue();
		}

		return alertDescription;
	};

	/**
	 * A filter entry matched for this alert wins over the per-code handling entry; with no parent,
	 * or neither entry found, the alert is simply stored.
	 */
	public int getHandlingMethod() {
		NetworkDevice device = (NetworkDevice) parent;
		if (device != null) {

			AlertFilterEntry filterEntry = getFilterEntry();
			if (filterEntry != null) {
				return filterEntry.filterMethod;
			} else {

				AlertHandlingEntry alertEntry = getHandlingEntry();
				if (alertEntry != null) {
					return alertEntry.alertHandlingMethod;
				}

			}

		}

		return AlertHandlingMethods.store.getValue();
	}

	@JsonIgnore
	public AlertHandlingEntry getHandlingEntry() {
		NetworkDevice device = (NetworkDevice) parent;
		if (device != null) {
			AlertHandlingSet alertSet = device.getAlertSet();
			if (alertSet != null) {
				return alertSet.getByAlertCode(this.alertCode);
			}
		}
		return null;
	}

	@JsonIgnore
	public AlertFilterEntry getFilterEntry() {
		NetworkDevice device = (NetworkDevice) parent;
		if (device != null) {
			AlertFilterSet filterSet = device.getAlertFilterSet();
			if (filterSet != null) {
				// The filter set matches on the whole alert plus the device model, not only on the
				// alert code.
				return filterSet.getByAlert(this, device.model);
			}
		}
		return null;
	}

	/**
	 * Alerts that need no notification count as already sent, so only notifyAlert alerts wait for
	 * alertReported.
	 */
	public boolean checkAlertSend() {
		if (!notifyAlert) {
			return true;
		}

		return alertReported;
	}

	/**
	 * Same rule as checkAlertSend: a ticket counts as created when none is needed or ticketId is
	 * non-empty.
	 */
	public boolean checkTicketCreated() {
		if (!notifyAlert) {
			return true;
		}

		return !StringUtils.isNullOrEmpty(ticketId);
	}

	/**
	 * Without a handling entry the alert always notifies. Otherwise the entry must ask for tickets
	 * and this alert's severity and training level must pass moreRelevant against the entry's
	 * ticket levels. A non-zero ticketDelay is in hours after alertRealTime: with an alert at
	 * 10:00 and a delay of 2, the result turns true at 12:00.
	 */
	public boolean checkNotify(AlertHandlingEntry handlingEntry) {
		if (handlingEntry != null) {
			if (!handlingEntry.createTicket) {
				return false;
			}

			if (!AlertServerityLevels.moreRelevant(this.alertLevel, handlingEntry.ticketServerityLevel)) {
				return false;
			}

			if (!AlertTrainingLevels.moreRelevant(this.alertTrainingLevel, handlingEntry.ticketTrainingLevel)) {
				return false;
			}

			if (handlingEntry.ticketDelay == 0) {
				return true;
			}

			Calendar alertcal = Calendar.getInstance();
			Calendar curcal = Calendar.getInstance();

			curcal.setTime(new Date());
			alertcal.setTime(this.alertRealTime);

			alertcal.add(Calendar.HOUR, handlingEntry.ticketDelay);
			if (alertcal.compareTo(curcal) <= 0) {
				return true;
			}

			return false;

		}

		return true;
	}

	public DeviceAlert(NetworkDevice parent) {
		super(parent);
	}

	/**
	 * Builds the translated group name plus a bracketed detail, e.g. the translated input group
	 * followed by " (" trayName ")", falling back to trayDesc when the name is empty; groups
	 * without a resolvable subunit return the name alone.
	 */
	public String getSubUnitDesc() throws InterruptedException {
		String unit = "";

		AlertGroups group = AlertGroups.get(alertGroup);
		unit = ThreadLocalizer.getEnumLocalizer().translate(group);

		switch (group) {
		case cover:
			if (this.getCover() != null) {
				unit += " (" + this.getCover().coverDescription + ")";
			}
			break;

		case input:
			InputTray input = this.getInput();
			if (input != null) {
				if (!StringUtils.isNullOrEmpty(input.trayName)) {
					unit += " (" + input.trayName + ")";
				} else {
					if (!StringUtils.isNullOrEmpty(input.trayDesc)) {
						unit += " (" + input.trayDesc + ")";
					}
				}
			}
			break;

		case output:
			OutputTray output = this.getOutput();
			if (output != null) {
				if (!StringUtils.isNullOrEmpty(output.trayName)) {
					unit += " (" + output.trayName + ")";
				} else {
					if (!StringUtils.isNullOrEmpty(output.trayDesc)) {
						unit += " (" + output.trayDesc + ")";
					}
				}
			}
			break;

		case markerSupplies:
		case markerColorant:
			if (this.getSupply() != null) {
				unit += " (" + this.getSupply().tonerDescription + ")";
			}
			break;
		default:
			break;

		}

		return unit;

	}

	/**
	 * Applies this alert to one toner reading. Nothing happens for toners marked noLevelByAlert or
	 * when the alert's supply is a different toner. With a level, the code either writes a
	 * synthetic percentage or recomputes flags after a clear; with no level, only the low and
	 * empty flags are flipped. An unmatched supply alert on an active device instead sets
	 * notifyAlert.
	 */
	public void checkSupplyLevel(NetworkDevice device, Toner toner, TonerLevel level, TonerLevel lastLevel)
			throws InterruptedException {

		if (toner.noLevelByAlert) {
			return;
		}

		AlertCodes alCode = AlertCodes.get(this.alertCode);
		Toner supply = this.getSupply();
		// A waste alert whose index resolves to no supply still applies to the given toner when
		// that toner is a waste supply.
		if (supply == null && (lowWasteSet.contains(alCode) || emptyWasteSet.contains(alCode)) && toner.isWasteSupply()) {
			supply = toner;
		}
		if (supply != null) {

			// Only the toner this alert points to is touched; every other toner passed in is left
			// alone.
			if (supply.tonerIndex == toner.tonerIndex) {
				try {

					supply.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

					// Flags are saved before any change so the record is only re-stamped below
					// when low or empty actually changed.
					boolean low = supply.isTonerLevelLow;
					boolean empty = supply.isTonerLevelEmpty;

					// Because && binds tighter than ||, an invalid level enters this branch even
					// when interpolated; a valid level enters only when its raw value is -3, the
					// config flag is set, and it was not interpolated.
					if (level != null) {
						if (!supply.checkTonerLevelValid(level) || (level.tonerLevel == -3
								&& ConfigManager.currentConfig.getSnmpConfig().isAlertOrderLevelMinus3())
								&& !level.interpolated) {
							// drucker gibt keine werte zurück oder nichts
							// bestellt oder alertorderlevel = -3 und nicht
							// interpoliert

							if (alertCleared) {

								// write thread release einbauen
								supply.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

								// The lock is released around these checks and taken again
								// afterwards so the single release in the finally block stays
								// balanced.
								supply.checkTonerLevelEmpty(level);
								supply.checkTonerLevelLow(level);

								supply.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
								supply.levelByAlert = true;
							} else {
								if (lowSuppliesSet.contains(alCode)) {

									// Writes a synthetic percentage from the configured low
									// threshold, mirrored for supplies that fill up. Example:
									// threshold 10 gives 10 for a used-up supply, but a last
									// reading of 7 is kept since it is already below 10; a filling
									// supply gets 90 unless its last reading is above 90.
									int newLevel = ConfigManager.currentConfig.getSnmpConfig().getLevelAlertLow();
									if (toner.tonerFillingType == FillingTypes.getsFilled.getValue()) {
										newLevel = 100 - newLevel;
									}

									if (lastLevel != null) {
										if (toner.tonerFillingType == FillingTypes.getsUsed.getValue()) {
											if (lastLevel.tonerPercentLevel < ConfigManager.currentConfig
													.getSnmpConfig().getLevelAlertLow()) {
												newLevel = lastLevel.tonerPercentLevel;
											}
										} else {
											if (lastLevel.tonerPercentLevel > 100 - ConfigManager.currentConfig
													.getSnmpConfig().getLevelAlertLow()) {
												newLevel = lastLevel.tonerPercentLevel;
											}
										}
									}

									level.tonerPercentLevel = newLevel;
									supply.isTonerLevelLow = true;
									supply.levelByAlert = true;
								}

								if (emptySuppliesSet.contains(alCode)) {

									// Same scheme as the low case but with the configured empty
									// threshold, and both flags are set because an empty supply is
									// also low.
									int newLevel = ConfigManager.currentConfig.getSnmpConfig().getLevelAlertEmpty();
									if (toner.tonerFillingType == FillingTypes.getsFilled.getValue()) {
										newLevel = 100 - newLevel;
									}

									if (lastLevel != null) {
										if (toner.tonerFillingType == FillingTypes.getsUsed.getValue()) {
											if (lastLevel.tonerPercentLevel < ConfigManager.currentConfig
													.getSnmpConfig().getLevelAlertEmpty()) {
												newLevel = lastLevel.tonerPercentLevel;
											}
										} else {
											if (lastLevel.tonerPercentLevel > 100 - ConfigManager.currentConfig
													.getSnmpConfig().getLevelAlertEmpty()) {
												newLevel = lastLevel.tonerPercentLevel;
											}
										}
									}

									level.tonerPercentLevel = newLevel;
									supply.isTonerLevelLow = true;
									supply.isTonerLevelEmpty = true;
									supply.levelByAlert = true;
								}
							}

						} else {
							if (level.interpolated) {
								// A cleared empty alert on an interpolated level is taken as a
								// supply change: the level is reset to full and pushed as the
								// actual level before the flags are recomputed.
								if (alertCleared) {
									// write thread release einbauen
									supply.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);							
									
									if (emptySuppliesSet.contains(alCode)){
										level.setFullLevel(supply);
										try {
											supply.setActualLevel(level.tonerLevel, false, level, false);
										} catch (Exception e) {
											AgentErrorHandler.handleException(e, device);
										}
										supply.levelByAlert = true;	
										
										if (device != null) {
											LogHandler.getHandler(LogManager.logger).logSnmp.info(
													"Alert based Supply Changedetected for device: " + device.ipAddress + "/"
															+ device.model + " interpolated Supply: " + supply.tonerDescription);
										}										
										

									}
									
									supply.checkTonerLevelEmpty(level);
									supply.checkTonerLevelLow(level);

									supply.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
								} else {
									if (lowSuppliesSet.contains(alCode)) {
										// For interpolated levels the configured percentage is
										// converted into a level for this supply and stored as the
										// actual level, rather than only overwriting
										// tonerPercentLevel.
										level.setLevelByPercent(
												ConfigManager.currentConfig.getSnmpConfig().getLevelAlertLow(),
												supply);
										try {
											supply.setActualLevel(level.tonerLevel, false, level, false);
										} catch (Exception e) {
											AgentErrorHandler.handleException(e, device);
										}
										supply.isTonerLevelLow = true;
										supply.levelByAlert = true;
									}

									if (emptySuppliesSet.contains(alCode)) {
										level.setLevelByPercent(
												ConfigManager.currentConfig.getSnmpConfig().getLevelAlertEmpty(),
												supply);
										try {
											supply.setActualLevel(level.tonerLevel, false, level, false);
										} catch (Exception e) {
											AgentErrorHandler.handleException(e, device);
										}
										supply.isTonerLevelLow = true;
										supply.isTonerLevelEmpty = true;
										supply.levelByAlert = true;
									}
								}
							} else {
								// A valid measured level with a cleared alert: flags are
								// recomputed from the measurement and the supply is marked as set
								// by alert.
								if (alertCleared) {
									// write thread release einbauen
									supply.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
									
									supply.checkTonerLevelEmpty(level);
									supply.checkTonerLevelLow(level);

									supply.getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);

									supply.levelByAlert = true;
								} else {
									if (lowSuppliesSet.contains(alCode)) {
										// The measured value is only overridden when it disagrees
										// with the alert. Example for a used-up supply with order
										// threshold 15: a reading of 40 becomes 15, or 12 if the
										// last reading was 12; a reading of 10 already agrees and
										// is left alone.
										int newLevel = toner.getTonerOrderThresholdValue();
										if (toner.tonerFillingType == FillingTypes.getsUsed.getValue()) {
											if (level.tonerPercentLevel > toner.getTonerOrderThresholdValue()) {

												if (lastLevel != null && lastLevel.tonerPercentLevel < toner
														.getTonerOrderThresholdValue()) {
													newLevel = lastLevel.tonerPercentLevel;
												}

												level.tonerPercentLevel = newLevel;
												supply.isTonerLevelLow = true;
												supply.levelByAlert = true;
											}
										} else

										{
											// Mirror for supplies that fill up: a reading below
											// the threshold contradicts the alert and is raised to
											// the threshold or to a last reading above it.
											if (level.tonerPercentLevel < toner.getTonerOrderThresholdValue()) {
												if (lastLevel != null && lastLevel.tonerPercentLevel > toner
														.getTonerOrderThresholdValue()) {
													newLevel = lastLevel.tonerPercentLevel;
												}

												level.tonerPercentLevel = newLevel;
												supply.isTonerLevelLow = true;
												supply.levelByAlert = true;
											}
										}
									}

									if (emptySuppliesSet.contains(alCode)) {
										// Same clamping as the low case but against the change
										// threshold, setting both flags.
										int newLevel = toner.getTonerChangeThresholdValue();
										if (toner.tonerFillingType == FillingTypes.getsUsed.getValue()) {
											if (level.tonerPercentLevel > toner.getTonerChangeThresholdValue()) {

												if (lastLevel != null && lastLevel.tonerPercentLevel < toner
														.getTonerChangeThresholdValue()) {
													newLevel = lastLevel.tonerPercentLevel;
												}

												level.tonerPercentLevel = newLevel;
												supply.isTonerLevelLow = true;
												supply.isTonerLevelEmpty = true;
												supply.levelByAlert = true;
											}
										} else

										{
											if (level.tonerPercentLevel < toner.getTonerChangeThresholdValue()) {

												if (lastLevel != null && lastLevel.tonerPercentLevel > toner
														.getTonerChangeThresholdValue()) {
													newLevel = lastLevel.tonerPercentLevel;
												}

												level.tonerPercentLevel = newLevel;
												supply.isTonerLevelLow = true;
												supply.isTonerLevelEmpty = true;
												supply.levelByAlert = true;
											}
										}
									}
								}
							}
						}
					} else {
						// Without a level reading only the flags follow the alert: a clear resets
						// them, an active alert sets them; clearing an empty alert also clears
						// low.
						if (alertCleared) {
							if (lowSuppliesSet.contains(alCode)) {
								supply.isTonerLevelLow = false;
							}

							if (emptySuppliesSet.contains(alCode)) {
								supply.isTonerLevelEmpty = false;
								supply.isTonerLevelLow = false;
							}

						} else {
							if (lowSuppliesSet.contains(alCode)) {
								supply.isTonerLevelLow = true;
							}

							if (emptySuppliesSet.contains(alCode)) {
								supply.isTonerLevelEmpty = true;
								supply.isTonerLevelLow = true;
							}
						}
					}

					// Re-stamps the supply only on a real flag change, so repeated identical
					// alerts do not mark it as modified.
					if (low != supply.isTonerLevelLow || empty != supply.isTonerLevelEmpty) {
						supply.updateTimestamp();
					}

				} finally {
					supply.releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
				}
			}

		} else {

			// No supply matched, so a low or empty alert on a supply group of an active device is
			// flagged for notification and the record is re-stamped.
			if ((this.alertGroup == AlertGroups.markerSupplies.getValue()
					|| this.alertGroup == AlertGroups.markerColorant.getValue()) && !device.inactive) {

				if (lowSuppliesSet.contains(alCode) || emptySuppliesSet.contains(alCode)) {

					this.notifyAlert = true;
					this.updateTimestamp();
				}

			}

		}

	}

	/**
	 * Keeps the previous index in alertGroupIndexOrig; a second call overwrites it, so only the
	 * last replaced index is kept.
	 */
	public void fixGroupIndex(int newIndex) {
		alertGroupIndexOrig = alertGroupIndex;
		alertGroupIndex = newIndex;
		alertGroupIndexFixed = true;
	}

	@XmlTransient
	public Toner getSupply() throws InterruptedException {
		Toner supply = null;

		NetworkDevice device = (NetworkDevice) parent;
		if (device == null) {
			return null;
		}

		if (device.printDevice == null) {
			return null;
		}

		AlertCodes alCode = AlertCodes.get(this.alertCode);

		TonerList supplies;

		if (alertGroup == AlertGroups.markerSupplies.getValue()) {
			if (this.alertGroupIndex > -1) {
				supply = device.printDevice.toners.getByIndex(alertGroupIndex);

				// cross-check the supply against the description text
				if (!StringUtils.isNullOrEmpty(alertDescription)) {
					// For index 1, and for the two manufacturers named below at any index, the
					// color in the description overrides the index. A description containing "
					// imaging" or " opc" searches for the opc type; otherwise any colored toner of
					// that color is taken.
					if (supply != null && alertGroupIndex == 1) {
						TonerColors tc = TonerColors
								.getFromText(TonerColors.translateColorString(alertDescription.toLowerCase()));
						if (tc != TonerColors.unknownColor) {
							Toner supply2 = null;
							int type = -1;
							if (alertDescription.toLowerCase().contains(" imaging")) {
								type = TonerTypes.opc.getValue();
							}
							if (alertDescription.toLowerCase().contains(" opc")) {
								type = TonerTypes.opc.getValue();
							}

							if (type > -1) {
								supply2 = device.printDevice.toners.getByColorAndType(tc.getValue(), type);
							} else {
								supply2 = device.printDevice.toners.getByColorAndType(tc.getValue(),
										Toner.coloredTonerSet);
							}

							// Only a different supply of the matched color replaces the indexed
							// one, so a description that agrees with the index leaves
							// alertGroupIndex untouched.
							if (supply2 != null && supply2.tonerIndex != alertGroupIndex) {
								supply = supply2;
								this.fixGroupIndex(supply.tonerIndex);
							}
						}
					} else if (supply != null
							&& (device.manufacturer.equalsIgnoreCase("canon")
									|| device.manufacturer.equalsIgnoreCase("brother"))) {
						// canon / brother: simple description check
						TonerColors tc = TonerColors
								.getFromText(TonerColors.translateColorString(alertDescription.toLowerCase()));
						if (tc != TonerColors.unknownColor) {
							Toner supply2 = null;
							int type = -1;
							if (alertDescription.toLowerCase().contains(" imaging")) {
								type = TonerTypes.opc.getValue();
							}
							if (alertDescription.toLowerCase().contains(" opc")) {
								type = TonerTypes.opc.getValue();
							}

							if (type > -1) {
								supply2 = device.printDevice.toners.getByColorAndType(tc.getValue(), type);
							} else {
								supply2 = device.printDevice.toners.getByColorAndType(tc.getValue(),
										Toner.coloredTonerSet);
							}

							if (supply2 != null && supply2.tonerIndex != alertGroupIndex) {
								supply = supply2;
								this.fixGroupIndex(supply.tonerIndex);
							}

						}
					}

				}

			}else if (this.alertLevel != AlertServerityLevels.other.getValue() && this.alertLevel != AlertServerityLevels.unset.getValue()&& this.alertLevel != AlertServerityLevels.unknownServerityLevel.getValue()
					&& this.alertTrainingLevel != AlertTrainingLevels.noInterventionRequired.getValue())
			{
					
					
						// No usable index: only alerts with a real severity that need some
						// intervention are resolved, and only through the color found in the
						// description.
						if (!StringUtils.isNullOrEmpty(alertDescription)) {
							
							TonerColors tc = TonerColors
									.getFromText(TonerColors.translateColorString(alertDescription.toLowerCase()));
							
							if (tc != TonerColors.unknownColor) {
								
								int type = -1;
								if (alertDescription.toLowerCase().contains(" imaging")) {
									type = TonerTypes.opc.getValue();
								}
								
								if (alertDescription.toLowerCase().contains(" opc")) {
									type = TonerTypes.opc.getValue();
								}
								
								if (type > -1) {
									supply = device.printDevice.toners.getByColorAndType(tc.getValue(), type);
								}else{
									supply = device.printDevice.toners.getByColorAndType(tc.getValue(), Toner.coloredTonerSet);		
								}
								
								if (supply != null) {
									this.fixGroupIndex(supply.tonerIndex);
								};		
								
							}

							
					
						}
					
			} 
											
		}
		

		if (alertGroup == AlertGroups.markerSupplies.getValue()) {
			if (this.alertLevel != AlertServerityLevels.other.getValue() && this.alertLevel != AlertServerityLevels.unset.getValue()&& this.alertLevel != AlertServerityLevels.unknownServerityLevel.getValue()
				&& this.alertTrainingLevel != AlertTrainingLevels.noInterventionRequired.getValue()) {

				// With exactly one process or spot color, e.g. one process and zero spot colors,
				// any toner low or empty alert can only refer to the first colored toner.
				if (supply == null &&
					device.printDevice.numberOfProcessColors + device.printDevice.numberOfSpotColors == 1)
				{
					if (lowTonerSet.contains(alCode)) {
						supplies = device.printDevice.toners.getByTypeSet(Toner.coloredTonerSet);
						if (supplies.size() > 0) {
							supply = supplies.get(0);
						}
	
					} else if (emptyTonerSet.contains(alCode)) {
						supplies = device.printDevice.toners.getByTypeSet(Toner.coloredTonerSet);
						if (supplies.size() > 0) {
							supply = supplies.get(0);
						}
	
					}
					
					if (supply != null) {
						this.fixGroupIndex(supply.tonerIndex);
					}

				}							
				
				// Waste codes resolve to the first waste supply when nothing matched yet.
				if (supply == null) {

					if (lowWasteSet.contains(alCode)) {

						supplies = device.printDevice.toners.getByTypeSet(Toner.wasteTonerSet);
						if (supplies.size() > 0) {
							supply = supplies.get(0);
						}

					} else if (emptyWasteSet.contains(alCode)) {
						supplies = device.printDevice.toners.getByTypeSet(Toner.wasteTonerSet);
						if (supplies.size() > 0) {
							supply = supplies.get(0);
						}

					}
					
					if (supply != null) {
						this.fixGroupIndex(supply.tonerIndex);
					}
					
				} 

			}	
			
			// Rejects a match whose toner type the alert code does not allow, e.g. a toner code
			// matched to a waste supply; alertGroupIndex may already have been changed by
			// fixGroupIndex at this point.
			if (supply != null){
				if (!AlertCodes.isAllowedType(alCode,TonerTypes.get(supply.tonerType))){
					supply = null;
				}
			}			
		}

		return supply;
	}

	@XmlTransient
	public InputTray getInput() throws InterruptedException {
		NetworkDevice device = (NetworkDevice) parent;
		if (device == null) {
			return null;
		}

		if (device.printDevice == null) {
			return null;
		}

		if (alertGroup == AlertGroups.input.getValue()) {
			return device.printDevice.inputTrays.getByIndex(alertGroupIndex);
		}

		return null;
	}

	@XmlTransient
	public OutputTray getOutput() throws InterruptedException {
		NetworkDevice device = (NetworkDevice) parent;
		if (device == null) {
			return null;
		}

		if (device.printDevice == null) {
			return null;
		}

		if (alertGroup == AlertGroups.output.getValue()) {
			return device.printDevice.outputTrays.getByIndex(alertGroupIndex);
		}

		return null;
	}

	@XmlTransient
	public Cover getCover() throws InterruptedException {
		NetworkDevice device = (NetworkDevice) parent;
		if (device == null) {
			return null;
		}

		if (device.printDevice == null) {
			return null;
		}

		if (alertGroup == AlertGroups.cover.getValue()) {
			return device.printDevice.covers.getByIndex(alertGroupIndex);
		}

		return null;
	}

	/**
	 * Needed by mappers such as JAXB that instantiate through a no-argument constructor; ordinary
	 * code supplies the parent.
	 */
	private DeviceAlert() {
		super();
	}

	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Converts device uptimes to wall time: now minus current uptime plus the uptime at alert, in
	 * milliseconds. Example: now 1,000,000 ms, sysUpTime 50,000 and alertTime 20,000 give
	 * 1,000,000 - 500,000 + 200,000 = 700,000 ms. A result in the future is capped to now, and
	 * missing values also give now.
	 */
	public void calculateAlertTime() {
		if (sysUpTime > 0 && alertTime > 0) {
			long alertTime = new Date().getTime() - sysUpTime * 10 + this.alertTime * 10;
			alertRealTime = new Timestamp(alertTime);
			if (alertRealTime.after(new Date())) {
				alertRealTime = new Timestamp(new Date().getTime());
			}
		} else {
			alertRealTime = new Timestamp(new Date().getTime());
		}
	}

	public void updateTimestamp() {
		recordTimestamp = new Timestamp(new Date().getTime());
	}

	/**
	 * Keeps the later of the current and given timestamps; null input is ignored.
	 */
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (timestamp == null) {
			return;
		}
		if (recordTimestamp == null) {
			recordTimestamp = timestamp;
		} else if (recordTimestamp.before(timestamp)) {
			recordTimestamp = timestamp;
		}

	}

	/**
	 * Records both the reporting time and the change time, so the record's timestamp moves
	 * whenever it is reported.
	 */
	public void setReported() {
		alertReportedTime = new Timestamp(new Date().getTime());
		alertReported = true;

		updateTimestamp();
	}

	@Override
	public boolean equals(Object obj) {
		DeviceAlert alert = (DeviceAlert) obj;
		boolean result = true;

		result &= alert.alertCode == this.alertCode;
		result &= alert.alertGroup == this.alertGroup;
		result &= alert.alertGroupIndex == this.alertGroupIndex;
		result &= alert.alertLevel == this.alertLevel;

		return result;
	}

	@Override
	public String toString() {
		return "DeviceAlert [alertIndex=" + alertIndex + ", alertCode=" + alertCode + ", alertGroupIndex="
				+ alertGroupIndex + ", alertDescription=" + alertDescription + ", alertTime=" + alertTime
				+ ", alertRealTime=" + alertRealTime + ", alertLevel=" + alertLevel + ", alertTrainingLevel="
				+ alertTrainingLevel + ", alertGroup=" + alertGroup + ", alertLocation=" + alertLocation + ", trapType="
				+ trapType + ", privateTrapType=" + privateTrapType + "]";
	}

	/**
	 * The whole field copy is delegated to BeanUtils.copyObject with its flag set to true.
	 */
	public void copyTo(Object target) throws IllegalAccessException, NoSuchFieldException {
		BeanUtils.copyObject(this, target, true);
	}

}
