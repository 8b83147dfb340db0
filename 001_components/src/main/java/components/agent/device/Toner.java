/*
 * Represents one supply slot (toner, ink, waste container, fuser, drum and the like) of a
 * NetworkDevice. It holds the slot's classification codes, status flags, estimates and its
 * histories of levels, changes, change requests and orders, and is mapped for XML, JSON and the
 * store. Polled TonerLevel readings are judged here: checkTonerLevelConsistence accepts or rejects
 * a reading, holding suspicious ones in lastIncLevelDecrease or lastIncLevelIncrease until later
 * readings settle them, and the low, empty and changed checks set their flags under the inherited
 * write lock, stamping recordTimestamp whenever a flag flips. Thresholds come from the parent
 * device or, failing that, from the agent's notification config, and every tuning value comes from
 * the agent's SNMP config looked up through AgentManager with agentId. Many methods cast parent to
 * NetworkDevice and so need it set first, either by the public constructor or by setParent.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.definition.DefinitionCache;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.SupplyEventLevels;
import components.agent.device.enums.TonerColors;
import components.agent.device.enums.TonerLevelTypes;
import components.agent.device.enums.TonerTypes;
import components.agent.device.enums.TonerUnitTypes;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.device.list.TonerChangeList;
import components.agent.device.list.TonerChangeRequestList;
import components.agent.device.list.TonerLevelList;
import components.agent.device.list.TonerOrderList;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.base.exceptions.LoggedException;
import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.mapper.StoreMapper;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the order of XML elements, and JAXB requires it to name every mapped property,
 * so adding, renaming or removing a public field or an XmlElement getter means editing this list
 * as well.
 */
@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlType(propOrder = {
        "agentId", "tonerId", "deviceId", "tonerIndex", "colorIndex", "tonerColor", "tonerType",
        "tonerFillingType", "tonerUnitType", "isColorant", "isTonerLevelLow", "isTonerOrdered",
        "isPackOrder", "isTonerChanged", "isTonerChangeRequested", "isTonerLevelEmpty",
        "isTonerLevelInvalid", "isChangeSupressed", "isOrderSupressed",
        "possibleChangeLifecount", "noChangeBy100", "noLevelByAlert",
        "tonerDescription", "partId", "estimatedDays", "estimatedHours", "pageCoverage", "estimatedDate",
        "tonerLevels", "tonerChanges", "tonerChangeRequests", "tonerOrders", "tonerThreshold", "tonerChangeThreshold",
        "recordTimestamp", "colorName", "fillingTypeName", "orderSend", "part",
        "tonerChangeDate", "tonerInsertDate", "tonerOrderDate", "typeName", "tonerSerialNo"
})
public class Toner extends BaseParentObject {
    // Passed to every AgentManager lookup in this class (config, store, device, event handlers),
    // so thresholds, persistence and part resolution all depend on it being set.
    public String agentId;
    // Counts decreases rejected in a row by checkTonerLevelConsistence. It is set back to 0 when a
    // reading passes through the accepting tail of that method, by rules 4 and 5, and by
    // resetLastIncLevels. It is not serialized.
    @XmlTransient
    @JsonIgnore
    public int inconsistensCount = 0;
    // When true, getPart returns null at once without looking up, creating or persisting a part.
    @XmlTransient
    @JsonIgnore
    public boolean nullPart = false;
    // Consulted by isWasteSupply, by getFillingType (waste types default to getsFilled), by
    // isDoSupplyEvents, and by checkTonerLevelConsistence, which never applies its plausibility
    // rules to waste types.
    @XmlTransient
    @JsonIgnore
    public static EnumSet<TonerTypes> wasteTonerSet = EnumSet.of(
            TonerTypes.wasteToner, TonerTypes.wasteInk, TonerTypes.wasteWax, TonerTypes.wasteWater
    );
    // Consulted by isColoredSupply and by getFillingType, which defaults these types to getsUsed,
    // and by isDoSupplyEvents for the colorants level.
    @XmlTransient
    @JsonIgnore
    public static EnumSet<TonerTypes> coloredTonerSet = EnumSet.of(
            TonerTypes.tonerCartridge, TonerTypes.toner, TonerTypes.inkCartridge, TonerTypes.ink,
            TonerTypes.inkRibbon, TonerTypes.ribbonWax, TonerTypes.solidWax
    );
    // Only isOtherColoredSupply reads this set. Because these types are in neither of the other
    // sets, getFillingType returns their raw tonerFillingType unchanged.
    @XmlTransient
    @JsonIgnore
    public static EnumSet<TonerTypes> coloredOtherSet = EnumSet.of(
            TonerTypes.developer, TonerTypes.opc
    );
    // When true, checkTonerLevelConsistence skips every rule and goes straight to clearing held
    // readings and accepting.
    @XmlTransient
    public boolean levelByAlert = false; //Aus Alert-Log gezogen?
    public String tonerId;
    public String deviceId;
    // Both indexes start at -99999. getSupplyKey falls back to tonerIndex when tonerDescription is
    // empty, so it then becomes part of the key.
    public int tonerIndex = -99999;
    public int colorIndex = -99999;
    // The four codes below are stored as ints and turned back into enums with get() each time a
    // name, display value or set membership is needed.
    public int tonerColor = TonerColors.unset.getValue();
    public int tonerType = TonerTypes.unset.getValue();
    public int tonerFillingType = FillingTypes.unset.getValue();
    public int tonerUnitType = TonerUnitTypes.unset.getValue();
    public boolean isColorant = false;
    public boolean isTonerLevelLow = false;
    public boolean isTonerOrdered = false;
    public boolean isPackOrder = false;
    public boolean isTonerChanged = false;
    public boolean isTonerChangeRequested = false;
    public boolean isTonerLevelEmpty = false;
    public boolean isTonerLevelInvalid = false;
    public boolean isChangeSupressed = false;
    public boolean isOrderSupressed = false;
    public long possibleChangeLifecount = 0;
    // Enables the hold in checkTonerLevelConsistence that keeps a used supply reading exactly 100
    // rejected until 1000 more lifecount has passed.
    public boolean noChangeBy100 = false;
    public boolean noLevelByAlert = false;
    public String tonerDescription;
    public String tonerSerialNo = "";
    public String partId;
    private SupplyPart part;
    // Both start at, and are reset by calculateEstimatedReach to, -99998. checkTonerDaysLow takes
    // its percentage fallback whenever estimatedDays still holds -99998.
    public int estimatedDays = -99998;
    public int estimatedHours = -99998;
    // Written by calcCurrentCoverage and calcChangeCoverage. It ends as an integer from 1 to 50,
    // or as -99999 when no figure was produced or the result fell outside that range.
    public int pageCoverage = -99999;
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp estimatedDate = null;

    // Built with this toner as owner. getMaxLevel on it supplies the current reading for the
    // unit-type text, the estimates, setActualLevel and the log lines of the consistency rules.
    @StoreMapper.ColumnIgnore
    public TonerLevelList tonerLevels = new TonerLevelList(this);
    // Set to the last accepted reading the first time an inconsistent one is held, and only while
    // still null. No method in this class sets it back to null.
    @StoreMapper.ColumnIgnore
    @XmlTransient
    public TonerLevel lastLevel = null;

    // The first reading of a run held back as too large a decrease. Later readings are compared
    // with its percent and lifecount. When the run is resolved it is marked incCleared, persisted
    // as an inc level and set to null.
    @StoreMapper.ColumnIgnore
    @XmlTransient
    public TonerLevel lastIncLevelDecrease = null;

    // Counterpart of lastIncLevelDecrease for readings held back as an implausible increase,
    // including the 100% hold of noChangeBy100.
    @StoreMapper.ColumnIgnore
    @XmlTransient
    public TonerLevel lastIncLevelIncrease = null;

    // Throughout this class, getMaxUnChanged on this list is treated as the current insert,
    // supplying dates, counters, offset and part data, and getMaxChanged as the most recent
    // completed change.
    @StoreMapper.ColumnIgnore
    public TonerChangeList tonerChanges = new TonerChangeList(this);

    // A separate change history read only by calculateEstimatedReach, which sorts it by id before
    // averaging over it.
    @StoreMapper.ColumnIgnore
    @XmlTransient
    public TonerChangeList tonerChangesCalcBase = new TonerChangeList(this);

    @StoreMapper.ColumnIgnore
    public TonerChangeRequestList tonerChangeRequests = new TonerChangeRequestList(this);

    @StoreMapper.ColumnIgnore
    public TonerOrderList tonerOrders = new TonerOrderList(this);

    // The checks in this class get their thresholds from the getTonerOrder… and
    // getTonerChangeThreshold… methods below, not from this field or tonerChangeThreshold.
    public int tonerThreshold = -99999;

    public int tonerChangeThreshold = -99999;

    // Moved to the current time by updateTimestamp whenever a flag or stored value changes.
    // needsSync compares it with the last sync time.
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public java.sql.Timestamp recordTimestamp;

    @XmlTransient
    public boolean forceChangeRequest = false;

    // Leaves agentId and parent unset. The owned lists still point at this object, and setParent
    // must run before any method that casts parent or looks up agent handlers.
    private Toner() {
    }

    // Lists were already created with this as owner by the field initializers, so only the parent
    // link and the agent id are set here.
    public Toner(NetworkDevice parent, String currentAgentId) {
        super(parent);
        agentId = currentAgentId;
    }

    // Unknown codes go through TonerTypes.get, so the result follows whatever that lookup returns
    // for them.
    @XmlTransient
    @JsonIgnore
    public boolean isWasteSupply() {
        return wasteTonerSet.contains(TonerTypes.get(tonerType));
    }

    @XmlTransient
    @JsonIgnore
    public boolean isColoredSupply() {
        return coloredTonerSet.contains(TonerTypes.get(tonerType));
    }

    @XmlTransient
    @JsonIgnore
    public boolean isFuserSupply() {
        if (TonerTypes.get(tonerType) == TonerTypes.fuser) return true;

        return false;
    }

    @XmlTransient
    @JsonIgnore
    public boolean isOtherColoredSupply() {
        return coloredOtherSet.contains(TonerTypes.get(tonerType));
    }

    // Jackson uses @JsonProperty methods without a get prefix as read-only properties named after
    // the method, so this and the other …Desc methods appear in JSON but not in XML.
    @JsonProperty
    public String tonerColorDesc() {
        return TonerColors.get(tonerColor).getWebColor();
    }

    @JsonProperty
    public String tonerColorName() {
        return TonerColors.get(tonerColor).getDisplayValue();
    }

    @XmlElement
    public String getColorName() {
        return TonerColors.get(tonerColor).getName();
    }

    @JsonProperty
    public String tonerTypeDesc() {
        return TonerTypes.get(tonerType).getDisplayValue();
    }

    @XmlElement
    public String getTypeName() {
        return TonerTypes.get(tonerType).getName();
    }

    @JsonProperty
    public String tonerFillingTypeDesc() {
        return FillingTypes.get(tonerFillingType).getDisplayValue();
    }

    @XmlElement
    public String getFillingTypeName() {
        return FillingTypes.get(tonerFillingType).getName();
    }

    // When the newest level was interpolated, the unit text reports the interpolated unit whatever
    // tonerUnitType says.
    @JsonProperty
    public String tonerUnitTypeDesc() throws InterruptedException {
        if (tonerLevels.getMaxLevel() != null && tonerLevels.getMaxLevel().interpolated)
            return TonerUnitTypes.interpolated.getDisplayValue();
        else
            return TonerUnitTypes.get(tonerUnitType).getDisplayValue();
    }

    // Needs both isColorant and a color code from 2 to 98. Code 1 is handled by isMono, and codes
    // 0 and 99 and above count as neither.
    @XmlTransient
    public boolean isColor() {
        if (isColorant && tonerColor > 1 && tonerColor < 99)
            return true;

        return false;
    }

    @XmlTransient
    public boolean isMono() {
        if (isColorant && tonerColor == 1)
            return true;

        return false;
    }

    // Reports packageSend of the order with the highest id, and false when there are no orders.
    @XmlElement(name = "isOrderSend")
    public boolean isOrderSend() throws InterruptedException {
        TonerOrder order = tonerOrders.getMaxId();
        if (order != null)
            return order.packageSend;
        else
            return false;
    }

    // Taken from the latest completed change. It is null until one exists.
    @JsonProperty
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp getTonerChangeDate() throws InterruptedException {
        TonerChange change = tonerChanges.getMaxChanged();
        if (change != null)
            return change.tonerchangeDate;
        else
            return null;
    }

    // Taken from the current insert, the latest change record not yet completed.
    @JsonProperty
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp getTonerInsertDate() throws InterruptedException {
        TonerChange change = tonerChanges.getMaxUnChanged();
        if (change != null)
            return change.tonerInsertDate;
        else
            return null;
    }

    // Null whenever isTonerOrdered is false, even if orders exist. Otherwise it returns the date
    // of the order with the highest id.
    @JsonProperty
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp getTonerOrderDate() throws InterruptedException {
        if (!isTonerOrdered)
            return null;

        TonerOrder order = tonerOrders.getMaxId();
        if (order != null)
            return order.tonerOrderDate;
        else
            return null;
    }

    // Resolves the part lazily and caches it in part. Later calls skip the lookup but still run
    // the pages-reach backfill at the end.
    @JsonProperty
    public SupplyPart getPart() throws Exception {
        if (nullPart) return null;

        if (part == null) {
            // A known partId is resolved by id. Otherwise the part is matched from the toner and
            // its device.
            if (!StringUtils.isNullOrEmpty0(partId))
                part = AgentManager.getInstance().getDeviceHandler(agentId).getSupplyParts().getById(partId);
            else
                part = AgentManager.getInstance().getDeviceHandler(agentId).getSupplyParts().getByToner((NetworkDevice) parent, this);

            // Creates and persists a part from this toner when no existing one matched.
            if (part == null) {
                part = AgentManager.getInstance().getDeviceHandler(agentId).getSupplyParts().addByToner((NetworkDevice) parent, this);
                if (part != null)
                    AgentManager.getInstance().getStoreHandler(agentId).persistSupplyPart(part);
            }
            // Adopts the resolved part's id when this toner had none, and persists the toner only
            // if it already has a tonerId.
            if (StringUtils.isNullOrEmpty0(partId) && part != null) {
                partId = part.partId;
                updateTimestamp();
                if (!(StringUtils.isNullOrEmpty0(tonerId))) {
                    AgentManager.getInstance().getStoreHandler(agentId).persistToner((NetworkDevice) parent, this);
                }
            }
        }

        // Backfills a part with no pages reach from the newest level's maximum, but only when the
        // unit is sheets or impressions and that maximum is above 100. For example, a maximum of
        // 6000 sheets sets supplyPagesReach to 6000 and persists the part.
        if (part != null && part.supplyPagesReach == 0) {
            TonerLevel level = tonerLevels.getMaxLevel();
            if (level != null) {
                TonerUnitTypes unit = TonerUnitTypes.get(tonerUnitType);
                if (unit != TonerUnitTypes.unknownTonerUnitType && level.tonerMaxLevel > 100 && (unit == TonerUnitTypes.sheets || unit == TonerUnitTypes.impressions)) {
                    part.supplyPagesReach = level.tonerMaxLevel;
                    AgentManager.getInstance().getStoreHandler(agentId).persistSupplyPart(part);
                }
            }
        }

        return part;
    }

    // Copies pages reach, coverage, description and part number from part into the current insert
    // and returns whether any differed. It persists only when saveIfNec is true. A null insert or
    // part returns false.
    public boolean updateInsertPart(SupplyPart part, boolean saveIfNec) {
        boolean saveInsert = false;
        try {
            TonerChange insert = tonerChanges.getMaxUnChanged();
            if (insert != null && part != null) {
                if (insert.supplyPagesReach != part.supplyPagesReach) {
                    insert.supplyPagesReach = part.supplyPagesReach;
                    saveInsert = true;
                }
                if (insert.supplyPagesCoverage != part.supplyPagesCoverage) {
                    insert.supplyPagesCoverage = part.supplyPagesCoverage;
                    saveInsert = true;
                }
                // Requires non-null description and part number on the insert. Any exception ends
                // in the catch blocks, and the flag gathered so far is returned.
                if (!insert.supplyPartDescription.equalsIgnoreCase(part.supplyPartDescription)) {
                    insert.supplyPartDescription = part.supplyPartDescription;
                    saveInsert = true;
                }
                if (!insert.supplyPartNo.equalsIgnoreCase(part.supplyPartNo)) {
                    insert.supplyPartNo = part.supplyPartNo;
                    saveInsert = true;
                }
                if (saveInsert && saveIfNec) {
                    insert.updateTimestamp();
                    AgentManager.getInstance().getStoreHandler(agentId).persistTonerChange((NetworkDevice) parent, insert);
                }
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
        }

        return saveInsert;
    }

    // Concatenates lower-cased manufacturer and model, the type and color codes, and the
    // lower-cased description, or tonerIndex when the description is empty. For example,
    // manufacturer "Acme", model "M1", type 3, color 2, no description and index 4 give
    // "acmem1324". There are no separators, so different inputs can yield the same key.
    @JsonIgnore
    public String getSupplyKey() {
        NetworkDevice device = (NetworkDevice) parent;
        String manufacturer = device.manufacturer.toLowerCase();
        String model = device.model.toLowerCase();
        String description = "";
        if (StringUtils.isNullOrEmpty(tonerDescription))
            description = String.format("%d", tonerIndex);
        else
            description = tonerDescription.toLowerCase();

        return new StringBuilder(manufacturer).append(model).append(tonerType).append(tonerColor).append(description).toString();
    }

    // Replaces the cached part. getPart only looks a part up while this is null.
    public void setPart(SupplyPart part) {
        this.part = part;
    }

    // Propagates the new id to every level, change and order record. Change requests are not
    // touched.
    public void updateDeviceId(String deviceId) {
        this.deviceId = deviceId;

        for (TonerLevel t : tonerLevels)
            t.updateDeviceId(deviceId);
        for (TonerChange t : tonerChanges)
            t.updateDeviceId(deviceId);
        for (TonerOrder t : tonerOrders)
            t.updateDeviceId(deviceId);
    }

    // Same propagation as updateDeviceId, for the toner id.
    public void updateTonerId(String tonerId) {
        this.tonerId = tonerId;

        for (TonerLevel t : tonerLevels)
            t.updateTonerId(tonerId);
        for (TonerChange t : tonerChanges)
            t.updateTonerId(tonerId);
        for (TonerOrder t : tonerOrders)
            t.updateTonerId(tonerId);
    }

    public void updateTimestamp() {
        recordTimestamp = new Timestamp((new Date()).getTime());
    }

    // Moves recordTimestamp forward only, so an older timestamp never replaces a newer one.
    public void updateMaxTimestamp(Timestamp timestamp) {
        if (recordTimestamp.before(timestamp))
            recordTimestamp = timestamp;
    }

    // Re-points all four owned lists at this toner after the base class stores the parent.
    @Override
    public void setParent(Object parent) {
        super.setParent(parent);
        tonerLevels.setParent(this);
        tonerOrders.setParent(this);
        tonerChanges.setParent(this);
        tonerChangeRequests.setParent(this);
    }

    // A null level counts as valid. Only readings with tonerLevel -99999, -2 or -1 are rejected,
    // and -3 passes.
    public boolean checkTonerLevelValid(TonerLevel level) {
        boolean valid = true;

        if (level != null) {
            if (level.tonerLevel == -99999)
                valid = false;
            if (level.tonerLevel == -2) //Unknown
                valid = false;
            //ToDo: What to do with -3? (It seems to be healthy so far)
            if (level.tonerLevel == -1) //Maybe
                valid = false;
        }

        return valid;
    }

    // Decides whether the estimate in days confirms a low percentage. Mode 1 and mode 2 only
    // select which log line is written when the days veto a low result, and mode 0 logs nothing.
    private boolean checkTonerDaysLow(TonerLevel level, int days, int mode) {
        boolean daysLow = false;

        // With days of 0 or less, the days check is off and the result is always true.
        if (days > 0) {
            // With an estimate present, the supply is low unless more days remain than the
            // threshold and the percent level is above the configured minimum. For example, an
            // estimate of 30 days against a 14-day threshold at 40% (with a minimum of 20) gives
            // false.
            if (estimatedDays != -99998) {
                if (estimatedDays > days && level.tonerPercentLevel > AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getMinEstimatedDaysLevel()) {
                    NetworkDevice device = (NetworkDevice) this.parent;
                    if (mode == 2)
                        LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("!!! Estimated Days: ").append(estimatedDays).append(" is > ThresholdDays: ")
                                .append(days).append(" Supply Packorder skipped for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ")
                                .append(this.tonerIndex).append(" - ").append(this.tonerDescription).toString());
                    else if (mode == 1)
                        LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("!!! Estimated Days: ").append(estimatedDays).append(" is > ThresholdDays: ")
                                .append(days).append(" Supply low skipped for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ")
                                .append(this.tonerIndex).append(" - ").append(this.tonerDescription).toString());
                } else
                    daysLow = true;
            } else {
                // Without an estimate, a filled supply counts as low at 90% or more and a used one
                // at 10% or less. Any other filling type returns false.
                if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                    if (level.tonerPercentLevel >= 90) {
                        daysLow = true;
                        NetworkDevice device = (NetworkDevice) this.parent;
                        if (mode == 1)
                            LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("!!! min. Estimated Days is set but cannot be calculated. Forcing Supply to low because remaining capactity <= 10% for device: ")
                                    .append(device.ipAddress).append("/").append(device.model).append(" Supply: ")
                                    .append(this.tonerIndex).append(" - ").append(this.tonerDescription).toString());
                    }
                } else if (getFillingType() == FillingTypes.getsUsed.getValue()) {
                    if (level.tonerPercentLevel <= 10) {
                        daysLow = true;
                        NetworkDevice device = (NetworkDevice) this.parent;
                        if (mode == 1)
                            LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("!!! min. Estimated Days is set but cannot be calculated. Forcing Supply to low because remaining capactity <= 10% for device: ")
                                    .append(device.ipAddress).append("/").append(device.model).append(" Supply: ")
                                    .append(this.tonerIndex).append(" - ").append(this.tonerDescription).toString());
                    }
                }
            }
        } else
            daysLow = true;

        return daysLow;
    }

    // Replaces an unset or unrecognized filling type with getsUsed for colored types and
    // getsFilled for waste types. Any other type keeps its stored value, which then matches
    // neither branch in the level checks.
    private int getFillingType() {
        if (tonerFillingType != FillingTypes.getsFilled.getValue() && tonerFillingType != FillingTypes.getsUsed.getValue()) {
            if (isColoredSupply())
                return FillingTypes.getsUsed.getValue();
            else if (isWasteSupply())
                return FillingTypes.getsFilled.getValue();
        }

        return tonerFillingType;
    }

    // Sets isTonerLevelLow, which needs both the percentage test against the order threshold and
    // the days test. A used supply is low at or below the threshold and a filled one at or above
    // it. A null level leaves the flag alone but still runs the not-low branch below.
    public boolean checkTonerLevelLow(TonerLevel level) throws InterruptedException {
        boolean percentLow = false;
        boolean daysLow = false;
        boolean low = false;

        //ToDo: Maybe we need to validate this
        if (level != null) {
            if (level.tonerPercentLevel != -99999) {
                if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                    if (level.tonerPercentLevel >= getTonerOrderThresholdValue())
                        percentLow = true;
                } else {
                    if (getFillingType() == FillingTypes.getsUsed.getValue()) {
                        if (level.tonerPercentLevel <= getTonerOrderThresholdValue())
                            percentLow = true;
                    }
                }
            }

            // The days check runs only after the percentage test has passed, so its skip messages
            // are logged only in that case.
            if (percentLow)
                daysLow = checkTonerDaysLow(level, getTonerOrderThresholdDays(), 1);

            low = (daysLow & percentLow);
            // The flag is changed under the inherited write lock, and recordTimestamp moves only
            // when the value actually flips, so needsSync reacts only to real changes.
            try {
                getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                if (this.isTonerLevelLow != low)
                    updateTimestamp();
                this.isTonerLevelLow = low;
            } finally {
                releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
            }
        }

        if (low) {
            NetworkDevice device = (NetworkDevice) this.parent;
            if (device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null)
                LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Low SupplyLevel (").append(level.tonerPercentLevel).append("/").append(getTonerOrderThresholdValue()).append(") detected for device: ").append(device.ipAddress).append("/").append(device.model)
                        .append(" Supply: ").append(this.tonerIndex).append(" - ").append(this.tonerDescription).toString());
        } else {
            //ToDo: Find a way to increase the order quota automatically
            this.isOrderSupressed = false;
            // Any result that is not low, including a null level, lifts the order suppression on
            // the toner and clears the TonerOrderSupressed bit in the device's warning flags.
            NetworkDevice device = (NetworkDevice) this.parent;
            device.trackingWarningFlags &= ~TrackingWarningFlags.TonerOrderSupressed.getValue();
        }

        return low;
    }

    //ToDo: This method should only be used for a very late evaluation after all logs are in place (To get the real developement after the new toner arrived)
    public boolean checkTonerPackLevelLow(TonerLevel level) {
        // Tests the pack-order window between the order threshold and the pack threshold without
        // changing any field. For example, a used supply with order threshold 10 and pack
        // threshold 25 is in the window at 20 but not at 8. A filled supply with thresholds 90 and
        // 75 is in it at 80.
        boolean percentLow = false;
        boolean daysLow = false;
        boolean low = false;

        if (level != null) {
            if (level.tonerPercentLevel != -99999) {
                if (getFillingType() == FillingTypes.getsFilled.getValue() && level.tonerPercentLevel < getTonerOrderThresholdValue()) {
                    if (level.tonerPercentLevel >= getTonerOrderPackThresholdValue())
                        percentLow = true;
                } else {
                    if (getFillingType() == FillingTypes.getsUsed.getValue()
                            && (level.tonerPercentLevel <= getTonerOrderPackThresholdValue() && level.tonerPercentLevel > getTonerOrderThresholdValue()))
                        percentLow = true;
                }
            }

            if (percentLow)
                daysLow = checkTonerDaysLow(level, getTonerOrderPackThresholdDays(), 2);

            low = (daysLow & percentLow);
        }

        return low;
    }

    // Same percentage test as checkTonerLevelLow, but it writes no flag and logs nothing.
    // thisTonerChanged uses it to judge a reading without touching state.
    public boolean thisTonerLevelLow(TonerLevel level) {
        boolean percentLow = false;
        boolean daysLow = false;
        boolean low = false;

        //ToDo: Maybe we need to validate this
        if (level != null) {
            if (level.tonerPercentLevel != -99999) {
                if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                    if (level.tonerPercentLevel >= getTonerOrderThresholdValue())
                        percentLow = true;
                } else {
                    if (getFillingType() == FillingTypes.getsUsed.getValue()) {
                        if (level.tonerPercentLevel <= getTonerOrderThresholdValue())
                            percentLow = true;
                    }
                }
            }

            // Unlike checkTonerLevelLow, the days check runs whatever the percentage result,
            // though only the combination of both counts.
            daysLow = checkTonerDaysLow(level, getTonerOrderThresholdDays(), 0);

            low = (daysLow & percentLow);
        }

        return low;
    }

    // Sets isTonerLevelEmpty against the change threshold, in the same direction as the low check.
    // A reading of -99999 forces the flag to false, and a null level leaves it untouched.
    public boolean checkTonerLevelEmpty(TonerLevel level) throws InterruptedException {
        boolean empty = false;
        NetworkDevice device = (NetworkDevice) this.parent;

        //ToDo: Maybe we need to validate this
        if (level != null) {
            if (level.tonerPercentLevel != -99999) {
                if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                    if (level.tonerPercentLevel >= getTonerChangeThresholdValue())
                        empty = true;
                } else {
                    if (getFillingType() == FillingTypes.getsUsed.getValue()) {
                        if (level.tonerPercentLevel <= getTonerChangeThresholdValue())
                            empty = true;
                    }
                }

                try {
                    getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                    if (this.isTonerLevelEmpty != empty)
                        updateTimestamp();
                    this.isTonerLevelEmpty = empty;
                } finally {
                    releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                }
            } else {
                // The -99999 case still writes the flag so that an earlier true value is reset to
                // false.
                try {
                    getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                    if (this.isTonerLevelEmpty != empty)
                        updateTimestamp();
                    this.isTonerLevelEmpty = empty;
                } finally {
                    releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                }
            }
        }

        if (empty && device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null) {
            LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Empty SupplyLevel (").append(level.tonerPercentLevel).append("/").append(getTonerChangeThresholdValue()).append(")  detected for device: ").append(device.ipAddress).append("/").append(device.model)
                    .append(" Supply: ").append(this.tonerIndex).append(" - ").append(this.tonerDescription).toString());
        }

        return empty;
    }

    // Returns false to reject level as implausible and true to accept it. Rejections hold the
    // reading in lastIncLevelDecrease or lastIncLevelIncrease and set isTonerLevelInvalid.
    // Acceptance goes through the tail, which clears and persists any held reading. The rules
    // apply only when both readings exist, neither is interpolated, the supply is not waste,
    // nothing is forced and levelByAlert is false. Any other call goes straight to the tail.
    public boolean checkTonerLevelConsistence(NetworkDevice device, TonerLevel level, TonerLevel last, boolean forceAccept) throws InterruptedException {
        if (level != null && last != null && !forceAccept && !isWasteSupply() && !forceAccept && !level.interpolated
                && !last.interpolated && !levelByAlert) {
            // All tuning values are read from the agent's SNMP config on each call, so
            // configuration changes take effect at the next reading.
            int supplyChangeIncrease = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeIncrease();
            int supplyChangeCeiling = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeCeiling();
            int maxDecrease = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyMaxDecrease();
            int maxDecreasePages = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyMaxDecreasePages();
            int maxIncrease = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyMaxIncrease();

            // A configured value of 0 means the minimum change level is derived. For example, a
            // ceiling of 90 and an increase of 50 give 40.
            int minChangeLevel = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeMinLevel();
            if (minChangeLevel == 0)
                minChangeLevel = supplyChangeCeiling - supplyChangeIncrease;

            // With neither a maximum decrease nor a maximum increase configured, every reading in
            // this branch falls through to the accepting tail.
            if (maxDecrease > 0 || maxIncrease > 0) {
                int maxInconsistens = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyMaxInconsistensCount();
                int currentDecrease = 0;
                int currentIncrease = 0;
                boolean maxDecreaseFlag = false;
                boolean maxIncreaseFlag = false;

                // Deltas are computed only when both percentages are not -99999. Otherwise both
                // flags stay false and only the later page-based and -3 rules can reject.
                if (last.tonerPercentLevel != -99999 && level.tonerPercentLevel != -99999) {
                    // A filled supply grows as it is used, so here a rising percent counts as the
                    // decrease and a falling one as the increase. An increase of
                    // supplyChangeIncrease or more is left to change detection.
                    if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                        currentDecrease = level.tonerPercentLevel - last.tonerPercentLevel;
                        if (maxDecrease > 0)
                            maxDecreaseFlag = (currentDecrease > maxDecrease);
                        currentIncrease = last.tonerPercentLevel - level.tonerPercentLevel;
                        if (maxIncrease > 0)
                            maxIncreaseFlag = (currentIncrease > maxIncrease) && (currentIncrease < supplyChangeIncrease);
                    } else {
                        // For a used supply, a drop is the decrease and a rise is the increase.
                        currentDecrease = last.tonerPercentLevel - level.tonerPercentLevel;
                        if (maxDecrease > 0)
                            maxDecreaseFlag = (currentDecrease > maxDecrease);
                        currentIncrease = level.tonerPercentLevel - last.tonerPercentLevel;
                        //So this is a (false) Increase > maxIncrease when the Supply has changed
                        //It is an increase >= SupplyIncrease when the Supply level was > Minlevel (Supply is not Empty)
                        //Or when we set a new Supply. Maybe a false increase more than half when the Supply is available
                        //ToDo: Make Log entries when we acknowledge an Increase
                        if (maxIncrease > 0) {
                            // With maxIncrease 10, supplyChangeIncrease 50, ceiling 90 and
                            // minChangeLevel 40: a rise from 30 to 45 is flagged (15 is above 10
                            // and below 50), a rise from 60 to 100 is flagged (40), and a rise
                            // from 20 to 95 is not flagged, so it is left to change detection.
                            maxIncreaseFlag =
                                    ((currentIncrease > maxIncrease && currentIncrease < supplyChangeIncrease)
                                            || ((currentIncrease >= supplyChangeIncrease) && last.tonerPercentLevel > minChangeLevel)
                                            || ((currentIncrease >= supplyChangeIncrease) && level.tonerPercentLevel < supplyChangeCeiling));
                        }
                        if (!maxIncreaseFlag) {
                            // With noChangeBy100 set, a jump to exactly 100 that looks like a
                            // change is held as an increase until the lifecount has moved more
                            // than 1000 past the held reading. For example, held at 50,000, a
                            // reading at 50,800 is rejected and one at 51,200 continues.
                            if (level.tonerPercentLevel == 100) {
                                if (this.noChangeBy100) {
                                    if (thisTonerChanged(level, last)) {
                                        isTonerLevelInvalid = true;
                                        //ToDo: Clean up some values in the Toner
                                        if (lastLevel == null)
                                            lastLevel = last;
                                        if (lastIncLevelIncrease == null) {
                                            lastIncLevelIncrease = level;
                                            lastIncLevelIncrease.levelLifecount = level.levelLifecount;
                                            //ToDo: ADD Logger
                                        }
                                        lastIncLevelIncrease.tonerLevelType = TonerLevelTypes.incIncreaseLevel.getValue();
                                        //Wir warten bis die Toleranz bei 100% erreicht ist, bevor wir einen Toner anmahnen
                                        if (level.levelLifecount - lastIncLevelIncrease.levelLifecount <= 1000)
                                            return false;
                                    }
                                }
                            }
                        }
                    }
                }

                // Pages printed between the two readings, or -1 when either lifecount is -99999 or
                // the new one is not positive.
                long clicks = -1;
                if (last.levelLifecount != -99999 && level.levelLifecount != -99999 && level.levelLifecount > 0)
                    clicks = level.levelLifecount - last.levelLifecount;

                // Pages printed since the order with the highest id, with the same -1 convention.
                long orderClicks = -1;
                TonerOrder order = this.tonerOrders.getMaxId();
                if (order != null)
                    if (order.deviceLifecount != -99999 && level.levelLifecount != -99999 && level.levelLifecount > 0)
                        orderClicks = level.levelLifecount - order.deviceLifecount;

                // When either reading has tonerLevel -3, both jump flags are cleared, so only the
                // fresh-toner rule below can still reject.
                if (last.tonerLevel == -3 || level.tonerLevel == -3) {
                    //Level -3 ist nur aus Statistik. Wenn wir das haben, einfach immer schlucken
                    maxDecreaseFlag = false;
                    maxIncreaseFlag = false;
                }

                //Für Supplies mit Level -3 versuchen wir einen realen Wert über die Statistik zu finden
                if (level.tonerLevel >= 0 && level.tonerLevel <= 2 && last.tonerLevel == -3 && orderClicks > -1
                        && AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isCalcDecreasePages()
                        && orderClicks < AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getLevelMinus3MinPages()) {
                    //Wir haben einen frischen Toner, aber die Anzahl der Seiten seit der letzten Bestellung ist kleiner als in der Konfiguration festgelegt, also ist der Level wahrscheinlich immer noch O. K.
                    isTonerLevelInvalid = true;

                    // Fresh-toner rule: a reading of 0 to 2 after a -3 reading, with fewer pages
                    // since the last order than the configured minimum, is rejected and held as a
                    // decrease. No event is raised.
                    if (lastLevel == null)
                        lastLevel = last;
                    if (lastIncLevelDecrease == null) {
                        lastIncLevelDecrease = level;
                        lastIncLevelDecrease.levelLifecount = level.levelLifecount;
                    }
                    lastIncLevelDecrease.tonerLevelType = TonerLevelTypes.incDecreaseLevel.getValue();

                    return false;
                }

                // Flagged increase. Rule 1 accepts a reading that has fallen back below the held
                // increase when auto-reset is on. Otherwise the reading is rejected and held.
                if (maxIncreaseFlag) {
                    if (lastIncLevelIncrease != null && AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isAutoResetIncLevels()) {
                        if (level.tonerPercentLevel < lastIncLevelIncrease.tonerPercentLevel) {
                            LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 1",
                                    ((NetworkDevice) this.parent).name,
                                    ((NetworkDevice) this.parent).ipAddress,
                                    ((NetworkDevice) this.parent).manufacturer,
                                    ((NetworkDevice) this.parent).model,
                                    this.tonerIndex,
                                    this.tonerDescription,
                                    this.tonerLevels.getMaxLevel().tonerPercentLevel,
                                    this.lastIncLevelIncrease.tonerPercentLevel,
                                    level.tonerPercentLevel));
                            this.lastIncLevelIncrease.incCleared = true;
                            this.lastIncLevelIncrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                            this.lastIncLevelIncrease.updateTimestamp();
                            try {
                                AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelIncrease);
                            } catch (Exception e) {
                                AgentErrorHandler.handleException(e, device);
                            }
                            lastIncLevelIncrease = null;
                            return true;
                        }
                    }

                    isTonerLevelInvalid = true;

                    if (lastLevel == null)
                        lastLevel = last;
                    // Only the first reading of a run raises the inconsistent-level-up event and
                    // stamps last with the check time. Later readings in the run only refresh the
                    // type, check date and timestamp of the held reading.
                    if (lastIncLevelIncrease == null) {
                        lastIncLevelIncrease = level;
                        lastIncLevelIncrease.levelLifecount = level.levelLifecount;
                        last.tonerLevelCheckDate = level.tonerLevelDate;
                        last.updateTimestamp();
                        try {
                            AgentManager.getInstance().getEventHandler(agentId).addInconsistentLevelUp(device, this, last, null, level.tonerPercentLevel, last.tonerPercentLevel, clicks);
                        } catch (Exception e) {
                            AgentErrorHandler.handleException(e, device);
                        }
                    }
                    lastIncLevelIncrease.tonerLevelType = TonerLevelTypes.incIncreaseLevel.getValue();
                    lastIncLevelIncrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                    lastIncLevelIncrease.updateTimestamp();

                    return false;
                }

                // Flagged decrease. With usable page counts and page calculation on, the decrease
                // is judged against pages printed. Otherwise it is judged by counting repeated
                // rejections.
                if (maxDecreaseFlag) {
                    //Wir haben eine vernünftige Anzahl von Seiten seit der Level-Abfrage
                    if (clicks > -1 && AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isCalcDecreasePages()) {
                        //Die Anzahl der Seiten ist nur dann vernünftig, wenn sie auch zur Decrease passt: Wenn die MaxDecrease 90 % und die max Pages 9000 ist, erwarten wir bei 90 % Decrease mindestens 9000 Seiten
                        int minDecreasePages = (maxDecreasePages / maxDecrease) * currentDecrease;
                        // The minimum number of pages scales with the decrease, using integer
                        // division. With maxDecreasePages 9000 and maxDecrease 20, a drop of 30
                        // points needs (9000/20)*30 = 13500 pages. Enough pages fall through to
                        // acceptance, and fewer are tested by the rules below.
                        if (clicks < minDecreasePages) {
                            // With auto-reset on and a decrease already held: rule 2 accepts a
                            // reading below the held one, rule 8 replaces the held reading with a
                            // higher new one, and equal readings try rule 3.
                            if (lastIncLevelDecrease != null && AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isAutoResetIncLevels()) {
                                if (level.tonerPercentLevel < lastIncLevelDecrease.tonerPercentLevel) {
                                    LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 2",
                                            ((NetworkDevice) this.parent).name,
                                            ((NetworkDevice) this.parent).ipAddress,
                                            ((NetworkDevice) this.parent).manufacturer,
                                            ((NetworkDevice) this.parent).model,
                                            this.tonerIndex,
                                            this.tonerDescription,
                                            this.tonerLevels.getMaxLevel().tonerPercentLevel,
                                            this.lastIncLevelDecrease.tonerPercentLevel,
                                            level.tonerPercentLevel));
                                    this.lastIncLevelDecrease.incCleared = true;
                                    this.lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                                    this.lastIncLevelDecrease.updateTimestamp();
                                    try {
                                        AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelDecrease);
                                    } catch (Exception e) {
                                        AgentErrorHandler.handleException(e, device);
                                    }
                                    lastIncLevelDecrease = null;
                                    return true;
                                } else if (level.tonerPercentLevel > lastIncLevelDecrease.tonerPercentLevel) {
                                    // Rule 8: the held reading becomes this newer, higher one. It
                                    // is persisted right away and the reading is still rejected.
                                    long incLevelLifeCount = lastIncLevelDecrease.levelLifecount;
                                    LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Reset inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewIncLevel: %d. Rule: 8",
                                            ((NetworkDevice) this.parent).name,
                                            ((NetworkDevice) this.parent).ipAddress,
                                            ((NetworkDevice) this.parent).manufacturer,
                                            ((NetworkDevice) this.parent).model,
                                            this.tonerIndex,
                                            this.tonerDescription,
                                            this.tonerLevels.getMaxLevel().tonerPercentLevel,
                                            this.lastIncLevelDecrease.tonerPercentLevel,
                                            level.tonerPercentLevel));

                                    lastIncLevelDecrease = level;
                                    lastIncLevelDecrease.levelLifecount = incLevelLifeCount;
                                    lastIncLevelDecrease.levelLifecount = level.levelLifecount;
                                    this.lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                                    lastIncLevelDecrease.tonerLevelType = TonerLevelTypes.incDecreaseLevel.getValue();
                                    this.lastIncLevelDecrease.updateTimestamp();
                                    try {
                                        AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelDecrease);
                                    } catch (Exception e) {
                                        AgentErrorHandler.handleException(e, device);
                                    }
                                    return false;
                                } else {
                                    //Adding this for a common case that the first increase inconsistence is qualified.
                                    //Sequence:
                                    //- Supply until order level in the device
                                    //- Device run some pages without level check (Wake up to slow for polling)
                                    //- Level check shows level minus some % more than last level saved
                                    //- Later levels are fine
                                    //- Device level comes down to our last level
                                    //- We get an inconsistence on the first level down. Level lower than the lowest level demanding an order
                                    //We try to make a wide assumption that the level is ok in this case and this we reset the inc level and trust the device
                                    if (last.tonerPercentLevel > getTonerOrderThresholdValue() && level.tonerPercentLevel <= getTonerOrderThresholdValue()
                                            && level.tonerPercentLevel != -99999 && last.tonerPercentLevel != -99999) {
                                        // Rule 3 applies when the level has just crossed the order
                                        // threshold downward. The expected page span is half of
                                        // the last completed change's page range, or the
                                        // configured -3 minimum when that is unknown. For example,
                                        // insert at 10,000 and change at 16,000 give 3000.
                                        long changeClicks = -1;
                                        TonerChange change = this.tonerChanges.getMaxChanged();
                                        if (change != null)
                                            if (change.changeLifecount != -99999 && change.insertLifecount != -99999)
                                                changeClicks = (change.changeLifecount - change.insertLifecount) / 2;
                                        if (changeClicks < 0)
                                            changeClicks = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getLevelMinus3MinPages();
                                        // The reading is trusted only when no order pages are
                                        // known or more pages than that span have passed since the
                                        // last order. A held decrease is then cleared once the
                                        // lifecount is at least 100 past it.
                                        if (orderClicks == -1 || orderClicks > changeClicks) {
                                            if (lastIncLevelDecrease != null) {
                                                long levelDistance = level.levelLifecount - lastIncLevelDecrease.levelLifecount;
                                                if (levelDistance >= 100) {
                                                    LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 3",
                                                            ((NetworkDevice) this.parent).name,
                                                            ((NetworkDevice) this.parent).ipAddress,
                                                            ((NetworkDevice) this.parent).manufacturer,
                                                            ((NetworkDevice) this.parent).model,
                                                            this.tonerIndex,
                                                            this.tonerDescription,
                                                            this.tonerLevels.getMaxLevel().tonerPercentLevel,
                                                            this.lastIncLevelDecrease.tonerPercentLevel,
                                                            level.tonerPercentLevel));
                                                    this.lastIncLevelDecrease.incCleared = true;
                                                    this.lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                                                    this.lastIncLevelDecrease.updateTimestamp();
                                                    try {
                                                        AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelDecrease);
                                                    } catch (Exception e) {
                                                        AgentErrorHandler.handleException(e, device);
                                                    }
                                                    lastIncLevelDecrease = null;
                                                    return true;
                                                }
                                            } else {
                                                // Without a held decrease, rule 3 only counts the
                                                // occurrence.
                                                inconsistensCount++;

                                                if (inconsistensCount > 2) {
                                                    LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 3",
                                                            ((NetworkDevice) this.parent).name,
                                                            ((NetworkDevice) this.parent).ipAddress,
                                                            ((NetworkDevice) this.parent).manufacturer,
                                                            ((NetworkDevice) this.parent).model,
                                                            this.tonerIndex,
                                                            this.tonerDescription,
                                                            this.tonerLevels.getMaxLevel().tonerPercentLevel,
                                                            this.lastIncLevelDecrease.tonerPercentLevel,
                                                            level.tonerPercentLevel));
                                                    this.lastIncLevelDecrease.incCleared = true;
                                                    this.lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                                                    this.lastIncLevelDecrease.updateTimestamp();
                                                    try {
                                                        AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelDecrease);
                                                    } catch (Exception e) {
                                                        AgentErrorHandler.handleException(e, device);
                                                    }
                                                    lastIncLevelDecrease = null;
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Too few pages for the decrease and no rule cleared it: the reading
                            // is held and rejected. Only the first of a run raises the
                            // inconsistent-level-down event.
                            isTonerLevelInvalid = true;
                            if (lastLevel == null)
                                lastLevel = last;
                            if (lastIncLevelDecrease == null) {
                                lastIncLevelDecrease = level;
                                lastIncLevelDecrease.levelLifecount = level.levelLifecount;
                                last.tonerLevelCheckDate = level.tonerLevelDate;
                                last.updateTimestamp();
                                try {
                                    AgentManager.getInstance().getEventHandler(agentId).addInconsistentLevelDown(device, this, last, null, level.tonerPercentLevel, last.tonerPercentLevel, clicks);
                                } catch (Exception e) {
                                    AgentErrorHandler.handleException(e, device);
                                }
                            }
                            lastIncLevelDecrease.tonerLevelType = TonerLevelTypes.incDecreaseLevel.getValue();
                            lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                            lastIncLevelDecrease.updateTimestamp();

                            return false;
                        }
                    } else {
                        // Rule 4: without page data, a reading below the held decrease clears the
                        // run when auto-reset is on, resets the counter and accepts.
                        if (lastIncLevelDecrease != null && AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isAutoResetIncLevels()) {
                            if (level.tonerPercentLevel < lastIncLevelDecrease.tonerPercentLevel) {
                                LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 4",
                                        ((NetworkDevice) this.parent).name,
                                        ((NetworkDevice) this.parent).ipAddress,
                                        ((NetworkDevice) this.parent).manufacturer,
                                        ((NetworkDevice) this.parent).model,
                                        this.tonerIndex,
                                        this.tonerDescription,
                                        this.tonerLevels.getMaxLevel().tonerPercentLevel,
                                        this.lastIncLevelDecrease.tonerPercentLevel,
                                        level.tonerPercentLevel));
                                this.lastIncLevelDecrease.incCleared = true;
                                this.lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                                this.lastIncLevelDecrease.updateTimestamp();
                                try {
                                    AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelDecrease);
                                } catch (Exception e) {
                                    AgentErrorHandler.handleException(e, device);
                                }
                                lastIncLevelDecrease = null;
                                inconsistensCount = 0;
                                return true;
                            }
                        }

                        // Each further unexplained decrease increments the counter. With a maximum
                        // of 3, the first three are held and rejected, and the fourth reaches rule
                        // 5. A maximum of 0 or less never rejects by count.
                        inconsistensCount++;

                        if ((inconsistensCount <= maxInconsistens && maxInconsistens > 0)) {
                            isTonerLevelInvalid = true;

                            if (lastLevel == null)
                                lastLevel = last;
                            if (lastIncLevelDecrease == null) {
                                lastIncLevelDecrease = level;
                                lastIncLevelDecrease.levelLifecount = level.levelLifecount;
                                last.tonerLevelCheckDate = level.tonerLevelDate;
                                last.updateTimestamp();
                                try {
                                    AgentManager.getInstance().getEventHandler(agentId).addInconsistentLevelDown(device, this, last, null, level.tonerPercentLevel, last.tonerPercentLevel, clicks);
                                } catch (Exception e) {
                                    AgentErrorHandler.handleException(e, device);
                                }
                            }
                            lastIncLevelDecrease.tonerLevelType = TonerLevelTypes.incDecreaseLevel.getValue();
                            lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                            lastIncLevelDecrease.updateTimestamp();

                            return false;
                        } else {
                            // Rule 5: once the count is exhausted, a held decrease is cleared and
                            // the reading accepted. Without one, the reading falls through to the
                            // tail.
                            if (lastIncLevelDecrease != null) {
                                LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 5",
                                        ((NetworkDevice) this.parent).name,
                                        ((NetworkDevice) this.parent).ipAddress,
                                        ((NetworkDevice) this.parent).manufacturer,
                                        ((NetworkDevice) this.parent).model,
                                        this.tonerIndex,
                                        this.tonerDescription,
                                        this.tonerLevels.getMaxLevel().tonerPercentLevel,
                                        this.lastIncLevelDecrease.tonerPercentLevel,
                                        level.tonerPercentLevel));
                                this.lastIncLevelDecrease.incCleared = true;
                                this.lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
                                this.lastIncLevelDecrease.updateTimestamp();
                                try {
                                    AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelDecrease);
                                } catch (Exception e) {
                                    AgentErrorHandler.handleException(e, device);
                                }
                                lastIncLevelDecrease = null;
                                inconsistensCount = 0;
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Accepting tail, reached by every path that does not return earlier. Each held reading is
        // logged, marked cleared, persisted and dropped.
        if (this.lastIncLevelDecrease != null) {
            if (forceAccept)
                LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Manually accepted inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d",
                        ((NetworkDevice) this.parent).name,
                        ((NetworkDevice) this.parent).ipAddress,
                        ((NetworkDevice) this.parent).manufacturer,
                        ((NetworkDevice) this.parent).model,
                        this.tonerIndex,
                        this.tonerDescription,
                        this.tonerLevels.getMaxLevel().tonerPercentLevel,
                        this.lastIncLevelDecrease.tonerPercentLevel,
                        level.tonerPercentLevel));
            else
                LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 6",
                        ((NetworkDevice) this.parent).name,
                        ((NetworkDevice) this.parent).ipAddress,
                        ((NetworkDevice) this.parent).manufacturer,
                        ((NetworkDevice) this.parent).model,
                        this.tonerIndex,
                        this.tonerDescription,
                        this.tonerLevels.getMaxLevel().tonerPercentLevel,
                        this.lastIncLevelDecrease.tonerPercentLevel,
                        level.tonerPercentLevel));
            this.lastIncLevelDecrease.incCleared = true;
            // Records whether the clearing was forced by the caller, so stored inc levels can tell
            // manual acceptance from rule-based acceptance.
            this.lastIncLevelDecrease.incClearedManual = forceAccept;
            this.lastIncLevelDecrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
            this.lastIncLevelDecrease.updateTimestamp();
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelDecrease);
            } catch (Exception e) {
                AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, (NetworkDevice) this.parent, true);
            }
            lastIncLevelDecrease = null;
        }

        if (this.lastIncLevelIncrease != null) {
            if (forceAccept)
                LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Manually accepted inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d",
                        ((NetworkDevice) this.parent).name,
                        ((NetworkDevice) this.parent).ipAddress,
                        ((NetworkDevice) this.parent).manufacturer,
                        ((NetworkDevice) this.parent).model,
                        this.tonerIndex,
                        this.tonerDescription,
                        this.tonerLevels.getMaxLevel().tonerPercentLevel,
                        this.lastIncLevelIncrease.tonerPercentLevel,
                        level.tonerPercentLevel));
            else
                LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 7",
                        ((NetworkDevice) this.parent).name,
                        ((NetworkDevice) this.parent).ipAddress,
                        ((NetworkDevice) this.parent).manufacturer,
                        ((NetworkDevice) this.parent).model,
                        this.tonerIndex,
                        this.tonerDescription,
                        this.tonerLevels.getMaxLevel().tonerPercentLevel,
                        this.lastIncLevelIncrease.tonerPercentLevel,
                        level.tonerPercentLevel));
            this.lastIncLevelIncrease.incCleared = true;
            this.lastIncLevelIncrease.incClearedManual = forceAccept;
            this.lastIncLevelIncrease.tonerLevelCheckDate = level.tonerLevelCheckDate;
            this.lastIncLevelIncrease.updateTimestamp();
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelIncrease);
            } catch (Exception e) {
                AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, (NetworkDevice) this.parent, true);
            }
            lastIncLevelIncrease = null;
        }

        // Acceptance always ends a run of rejections, so the next inconsistency starts counting
        // from 1.
        inconsistensCount = 0;

        return true;
    }

    // Clears both held readings unconditionally, logged as rule 0. It uses the held reading's own
    // updateCheckDate instead of the new reading's check date. level is used only for the log
    // line.
    public void resetLastIncLevels(TonerLevel level) throws InterruptedException {
        if (this.lastIncLevelDecrease != null) {
            LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 0",
                    ((NetworkDevice) this.parent).name,
                    ((NetworkDevice) this.parent).ipAddress,
                    ((NetworkDevice) this.parent).manufacturer,
                    ((NetworkDevice) this.parent).model,
                    this.tonerIndex,
                    this.tonerDescription,
                    this.tonerLevels.getMaxLevel().tonerPercentLevel,
                    this.lastIncLevelDecrease.tonerPercentLevel,
                    level.tonerPercentLevel));
            this.lastIncLevelDecrease.incCleared = true;
            this.lastIncLevelDecrease.updateCheckDate();
            this.lastIncLevelDecrease.updateTimestamp();
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelDecrease);
            } catch (Exception e) {
                AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, (NetworkDevice) this.parent, true);
            }
            lastIncLevelDecrease = null;
        }

        if (this.lastIncLevelIncrease != null) {
            LogHandler.getHandler(LogManager.logger).logSnmp.warning(String.format("Cleared inconsistent Supply Level for Device: %s/%s - %s/%s and Supply %d - %s. LastLevel: %d -> IncLevel: %d -> NewLevel: %d. Rule: 0",
                    ((NetworkDevice) this.parent).name,
                    ((NetworkDevice) this.parent).ipAddress,
                    ((NetworkDevice) this.parent).manufacturer,
                    ((NetworkDevice) this.parent).model,
                    this.tonerIndex,
                    this.tonerDescription,
                    this.tonerLevels.getMaxLevel().tonerPercentLevel,
                    this.lastIncLevelIncrease.tonerPercentLevel,
                    level.tonerPercentLevel));
            this.lastIncLevelIncrease.incCleared = true;
            this.lastIncLevelIncrease.updateCheckDate();
            this.lastIncLevelIncrease.updateTimestamp();
            try {
                AgentManager.getInstance().getStoreHandler(agentId).persistTonerIncLevel((NetworkDevice) this.parent, this, this.lastIncLevelIncrease);
            } catch (Exception e) {
                AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, (NetworkDevice) this.parent, true);
            }
            lastIncLevelIncrease = null;
        }

        inconsistensCount = 0;
    }

    //Wir brauchen ne feste Toner Lebenszeit für die Toleranz für change und Insert Counter, um zu entscheiden, ob wirklich echte Aktivität an den Level gekoppelt ist oder nur Schwankung
    public boolean checkTonerChanged(TonerLevel level, TonerLevel oldLevel) throws SQLException, InterruptedException {
        //ToDo: Check in Log (of this us in the sotore?) if there is any activity on the printer. Otherwise a group decrease of several levels may mean that just a level verification is missing!
        if (oldLevel == null)
            return false;

        // Sets isTonerChanged when the reading looks like a new supply. Nothing happens while
        // isTonerLevelLow is true, so the flag keeps its value and false is returned.
        boolean changed = false;
        int ceiling = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeCeiling();
        // Waste supplies mirror the ceiling. For example, a ceiling of 90 means a filled supply
        // counts as changed only at 10% or below.
        int wasteceiling = 100 - ceiling;
        int increase = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeIncrease();

        int minChangeLevel = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeMinLevel();
        if (minChangeLevel == 0)
            minChangeLevel = ceiling - increase;

        //ToDo: Change both situations to sequences, also we need to check for changes of the lifecount. Store the lifecount status and lifecount time. Validate it in both situations
        if (level != null) {
            if (!isTonerLevelLow) {
                if (level.tonerPercentLevel != -99999
                        && oldLevel.tonerPercentLevel != -99999) {
                    // Filled: a fall of at least the increase down to the mirrored ceiling. For
                    // example, with increase 50, going from 80 to 5 counts.
                    if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                        if ((level.tonerPercentLevel < oldLevel.tonerPercentLevel)
                                && ((oldLevel.tonerPercentLevel - level.tonerPercentLevel >= increase) && level.tonerPercentLevel <= wasteceiling))
                            changed = true;
                    } else {
                        // Used: a rise of at least the increase, ending at or above the ceiling,
                        // from a level at or below minChangeLevel. For example, with 50/90/40,
                        // going from 5 to 95 counts and going from 45 to 95 does not.
                        if (getFillingType() == FillingTypes.getsUsed.getValue()) {
                            if ((level.tonerPercentLevel > oldLevel.tonerPercentLevel)
                                    && ((level.tonerPercentLevel - oldLevel.tonerPercentLevel >= increase) && level.tonerPercentLevel >= ceiling)
                                    && oldLevel.tonerPercentLevel <= minChangeLevel)
                                changed = true;
                        }
                    }

                    // When change detection was suppressed and an order is open, reaching the
                    // ceiling is enough on its own.
                    if (this.isChangeSupressed && level.tonerPercentLevel >= ceiling && this.isTonerOrdered)
                        changed = true;

                    try {
                        getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                        if (this.isTonerChanged != changed)
                            updateTimestamp();
                        this.isTonerChanged = changed;
                    } finally {
                        releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                    }
                } else {
                    //If we get into a situation where the staus of a WasteSupply has changed
                    //But we are in a situation when the Supply is low and already ordered. We might be bale to mark that Supply as changed controlled by the last change of the lifecount

                    //ToDo: Is it a problem that the last change was a controlled change?
                    //Here maybe we need some other signifier for a manually changed Supply. When this happens with unused Supplys we cannot trust the signal
                    //The value of the Supply has been lost, but maybe we can restore it somehow

                    if ((level.tonerPercentLevel != -99999 && isTonerOrdered)) {
                        // Reached when one of the two percentages is -99999. With an open order
                        // and a valid new reading, only the new level is tested against the
                        // ceiling or the mirrored ceiling.
                        if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                            if (level.tonerPercentLevel <= wasteceiling)
                                changed = true;
                        } else {
                            if (getFillingType() == FillingTypes.getsUsed.getValue()) {
                                if ((level.tonerPercentLevel >= ceiling))
                                    changed = true;
                            }
                        }

                        try {
                            getWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                            if (this.isTonerChanged != changed)
                                updateTimestamp();
                            this.isTonerChanged = changed;
                        } finally {
                            releaseWriteLock(LogHandler.getHandler(LogManager.logger).logSnmp);
                        }
                    }
                }
            }
        }

        return changed;
    }

    // Side-effect-free variant of checkTonerChanged, used by the noChangeBy100 hold. It judges
    // lowness from this reading through thisTonerLevelLow instead of the stored flag, writes no
    // flag, and has no suppressed-change rule.
    public boolean thisTonerChanged(TonerLevel level, TonerLevel oldLevel) {
        //ToDo: Check in Log (of this us in the sotore?) if there is any activity on the printer. Otherwise a group decrease of several levels may mean that just a level verification is missing!
        if (oldLevel == null)
            return false;

        boolean changed = false;
        int ceiling = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeCeiling();
        int wasteceiling = 100 - ceiling;
        int increase = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeIncrease();

        int minChangeLevel = AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().getSupplyChangeMinLevel();
        if (minChangeLevel == 0)
            minChangeLevel = ceiling - increase;

        //ToDo: Change both situations to sequences, also we need to check for changes of the lifecount. Store the lifecount status and lifecount time. Validate it in both situations
        if (level != null) {
            if (!thisTonerLevelLow(level)) {
                if (level.tonerPercentLevel != -99999
                        && oldLevel.tonerPercentLevel != -99999) {
                    if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                        if ((level.tonerPercentLevel < oldLevel.tonerPercentLevel)
                                && ((oldLevel.tonerPercentLevel - level.tonerPercentLevel >= increase) && level.tonerPercentLevel <= wasteceiling))
                            changed = true;
                    } else {
                        if (getFillingType() == FillingTypes.getsUsed.getValue()) {
                            if ((level.tonerPercentLevel > oldLevel.tonerPercentLevel)
                                    && ((level.tonerPercentLevel - oldLevel.tonerPercentLevel >= increase) && level.tonerPercentLevel >= ceiling)
                                    && oldLevel.tonerPercentLevel <= minChangeLevel)
                                changed = true;
                        }
                    }
                } else {
                    //If we get into a situation where the staus of a WasteSupply has changed
                    //But we are in a situation when the Supply is low and already ordered. We might be bale to mark that Supply as changed controlled by the last change of the lifecount

                    //ToDo: Is it a problem that the last change was a controlled change?
                    //Here maybe we need some other signifier for a manually changed Supply. When this happens with unused Supplys we cannot trust the signal
                    //The value of the Supply has been lost, but maybe we can restore it somehow

                    if ((level.tonerPercentLevel != -99999 && this.isTonerOrdered)) {
                        if (getFillingType() == FillingTypes.getsFilled.getValue()) {
                            if (level.tonerPercentLevel <= wasteceiling)
                                changed = true;
                        } else {
                            if (getFillingType() == FillingTypes.getsUsed.getValue()) {
                                if ((level.tonerPercentLevel >= ceiling))
                                    changed = true;
                            }
                        }
                    }
                }
            }
        }

        return changed;
    }

    // False only if some order of this run exists and is not marked sent. An empty list or an
    // unmatched run id gives true.
    public boolean checkOrderSend(String orderRunId) {
        for (TonerOrder order : this.tonerOrders) {
            if (!(StringUtils.isNullOrEmpty(order.orderRunId)) && order.orderRunId.equals(orderRunId)) {
                if (!order.tonerOrderSend)
                    return false;
            }
        }

        return true;
    }

    // True only when no order carries a run id at all.
    public boolean checkOrderRun() {
        for (TonerOrder order : this.tonerOrders) {
            if (!StringUtils.isNullOrEmpty(order.orderRunId))
                return false;
        }

        return true;
    }

    // Same matching as checkOrderSend, applied to the notified flag.
    public boolean checkOrderNotified(String orderRunId) {
        for (TonerOrder order : this.tonerOrders) {
            if (!StringUtils.isNullOrEmpty(order.orderRunId) && order.orderRunId.equals(orderRunId)) {
                if (!order.tonerOrderNotified)
                    return false;
            }
        }

        return true;
    }

    // Marks and persists every not-yet-handled order of the run one by one. A persistence
    // exception stops the loop, leaving later orders unchanged.
    public void setOrderHandled(String orderRunId) throws Exception {
        for (TonerOrder order : this.tonerOrders) {
            if (!(StringUtils.isNullOrEmpty(order.orderRunId)) && order.orderRunId.equals(orderRunId) && !order.orderHandled) {
                order.orderHandled = true;
                order.updateTimestamp();
                AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder(order, false);
            }
        }
    }

    // Only completed changes, those with a change date, must be sent. Open inserts are ignored.
    public boolean checkChangeSend() {
        for (TonerChange change : this.tonerChanges) {
            if (change.tonerchangeDate != null && !change.tonerChangeSend)
                return false;
        }

        return true;
    }

    // False as soon as any change request is unsent. An empty list gives true.
    public boolean checkChangeRequestSend() {
        for (TonerChangeRequest request : this.tonerChangeRequests) {
            if (!request.tonerRequestSend)
                return false;
        }

        return true;
    }

    /*
    *   Retreive order threshold value
    */

    @XmlTransient
    public int getTonerOrderThresholdValue() {
        // The device's own threshold set wins. Without one, the config's entry under key "-1" is
        // used, and in either case the set picks the value for this particular toner.
        TonerThresholdValue val = ((NetworkDevice) this.parent).getTonerOrderThresholdValue();
        if (val == null)
            val = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getTonerThresholdValue("-1");
        return val.getThresholdForToner(this);
    }

    @XmlTransient
    public int getTonerOrderThresholdDays() {
        // Same lookup as the value getter, returning the days threshold that checkTonerDaysLow
        // compares with estimatedDays.
        TonerThresholdValue val = ((NetworkDevice) this.parent).getTonerOrderThresholdValue();
        if (val == null)
            val = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getTonerThresholdValue("-1");
        return val.getThresholdDaysForToner(this);
    }

    @XmlTransient
    public int getTonerOrderPackThresholdValue() {
        // Pack thresholds come from the device's pack set or the config entry "-3". The days
        // variant below follows the same route.
        TonerThresholdValue val = ((NetworkDevice) this.parent).getTonerOrderPackThresholdValue();
        if (val == null)
            val = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getTonerThresholdValue("-3");
        return val.getThresholdForToner(this);
    }

    @XmlTransient
    public int getTonerOrderPackThresholdDays() {
        TonerThresholdValue val = ((NetworkDevice) this.parent).getTonerOrderPackThresholdValue();
        if (val == null)
            val = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getTonerThresholdValue("-3");
        return val.getThresholdDaysForToner(this);
    }

    /*
    *   Retreive change threshold value
    */

    @XmlTransient
    public int getTonerChangeThresholdValue() {
        // Change thresholds, used by checkTonerLevelEmpty, come from the device or the config
        // entry "-2".
        TonerThresholdValue val = ((NetworkDevice) this.parent).getTonerChangeThresholdValue();
        if (val == null)
            val = AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getTonerThresholdValue("-2");
        return val.getThresholdForToner(this);
    }

    // Sets the current insert's offset so an interpolated level reads as newLevel. The level (or
    // the newest one when null) must be interpolated, otherwise a LoggedException is thrown.
    // Nothing changes without an insert, a part that allows interpolation with positive pages
    // reach, or both counters.
    public void setActualLevel(int newLevel, boolean recalc, TonerLevel level, boolean zeroOffset) throws Exception {
        if (level == null)
            level = tonerLevels.getMaxLevel();

        if (!level.interpolated)
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().notInterpolated);

        TonerChange insert = tonerChanges.getMaxUnChanged();
        if (insert != null) {
            SupplyPart tonerPart = getPart();
            if (tonerPart != null && tonerPart.allowInterpolate && tonerPart.supplyPagesReach > 0) {
                PrintCounter insertCounter = null;
                PrintCounter lastCounter = null;

                insertCounter = AgentManager.getInstance().getStoreHandler(agentId).getPrintCounter(insert.insertCounterId, false, false);
                lastCounter = ((NetworkDevice) this.parent).printDevice.counters.getMaxCounter();

                if (insertCounter != null && lastCounter != null) {
                    long startCounter = 0;
                    long endCounter = 0;
                    // Color toners count color pages and other colorants count mono pages.
                    // Non-colorant supplies use the device lifecount.
                    if (isColorant) {
                        if (isColor()) {
                            startCounter = insertCounter.totalColor;
                            endCounter = lastCounter.totalColor;
                        } else {
                            startCounter = insertCounter.totalMono;
                            endCounter = lastCounter.totalMono;
                        }
                    } else {
                        startCounter = insertCounter.lifeCount;
                        endCounter = lastCounter.lifeCount;
                    }

                    int curLevel;
                    if (zeroOffset)
                        insert.insertOffset = 0;
                    else {
                        // For example, a reach of 5000 with counters 1000 to 4000 gives 2000 pages
                        // left, and newLevel 2500 sets the offset to 500. If the counters ran to
                        // 7000 instead, -1000 gives an offset of 1000 + 2500. zeroOffset skips
                        // this and stores 0.
                        curLevel = tonerPart.supplyPagesReach - (int) (endCounter - startCounter);
                        if (curLevel < 0)
                            insert.insertOffset = Math.abs(curLevel) + newLevel;
                        else
                            insert.insertOffset = newLevel - curLevel;
                    }

                    insert.updateTimestamp();
                    AgentManager.getInstance().getStoreHandler(agentId).persistTonerChange((NetworkDevice) this.parent, insert);

                    // With recalc, the level is recalculated against the device definition and all
                    // levels of the device are persisted.
                    if (recalc) {
                        level.tonerLevel = -2;
                        level.calcTonerLevel(DefinitionCache.getInstance(agentId).getDeviceDefinition((NetworkDevice) this.parent), this);
                        level.updateTimestamp();
                        AgentManager.getInstance().getStoreHandler(agentId).persistTonerLevels((NetworkDevice) this.parent);
                    }
                }
            }
        }
    }

    // Requires isTonerOrdered, otherwise a LoggedException is thrown. The order with the highest
    // id, if any, is marked canceled and handled and persisted, and the order set is reloaded
    // before the toner's own flags are cleared and persisted.
    public void clearLastOrder() throws Exception {
        if (!isTonerOrdered)
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().notOrdered);

        TonerOrder order = tonerOrders.getMaxId();
        if (order != null) {
            order.orderCanceled = true;
            order.orderCanceledDate = new Timestamp((new Date()).getTime());
            order.orderHandled = true;
            order.updateTimestamp();
            AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder((NetworkDevice) this.parent, order);
            AgentManager.getInstance().getStoreHandler(agentId).loadTonerOrderSet((NetworkDevice) this.parent, this);
        }

        isTonerOrdered = false;
        isPackOrder = false;
        updateTimestamp();
        AgentManager.getInstance().getStoreHandler(agentId).persistToner((NetworkDevice) this.parent, this);
    }

    // Undoes the most recent completed change. The current insert is deleted, the completed
    // record's change data is reset so it becomes the open record again, and the linked order
    // loses its change link. Without a completed change, a LoggedException is thrown after the
    // toner has already been persisted.
    public void clearLastChange() throws Exception {
        AgentManager.getInstance().getStoreHandler(agentId).persistToner((NetworkDevice) this.parent, this);

        TonerChange insert = tonerChanges.getMaxUnChanged();
        TonerChange changed = tonerChanges.getMaxChanged();

        if (changed != null) {
            updateTimestamp();
            AgentManager.getInstance().getStoreHandler(agentId).deleteTonerChange(insert);
            changed.changeColorCount = -99999;
            changed.changeMonoCount = -99999;
            changed.changeTotalCount = -99999;
            changed.changeLifecount = -99999;
            changed.changeCounterId = 0;
            changed.changeLevelId = 0;
            changed.tonerChangeSend = false;
            changed.tonerChangeSendDate = null;
            changed.changeLevel = 0;
            changed.manualChange = false;
            changed.tonerchangeDate = null;
            changed.updateTimestamp();
            AgentManager.getInstance().getStoreHandler(agentId).persistTonerChange((NetworkDevice) this.parent, changed);

            TonerOrder order = AgentManager.getInstance().getStoreHandler(agentId).getTonerOrder(changed.tonerOrderId);
            if (order != null) {
                order.tonerChanged = false;
                order.tonerChangeId = 0;
                order.tonerChangedDate = null;
                order.updateTimestamp();
                AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder((NetworkDevice) this.parent, order);
            }

            // The in-memory list is emptied and reloaded from the store, so the deleted insert and
            // reset record are read back as stored.
            tonerChanges.clear();
            AgentManager.getInstance().getStoreHandler(agentId).loadTonerChangeSet((NetworkDevice) this.parent);
        } else
            throw new LoggedException(ThreadLocalizer.getRestLocalizer().notChanged);
    }

    // Sync is needed when forced, when either timestamp is missing, or when the record changed
    // strictly after the last sync. Equal timestamps give false.
    public boolean needsSync(boolean force, Timestamp syncTimestamp) {
        if (force) return true;

        if (syncTimestamp == null) return true;

        if (recordTimestamp == null) return true;

        if (recordTimestamp.compareTo(syncTimestamp) > 0) return true;

        return false;
    }

    // Recomputes estimatedDays, estimatedHours and estimatedDate from change history. All three
    // are reset first, so any early return leaves -99998, -99998 and null.
    public void calculateEstimatedReach() throws Exception {
        TonerChange insert = this.tonerChanges.getMaxUnChanged();
        TonerLevel curLevel = this.tonerLevels.getMaxLevel();
        PrintCounter curCounter = ((NetworkDevice) this.parent).printDevice.counters.getMaxCounter();

        this.estimatedHours = -99998;
        this.estimatedDays = -99998;
        this.estimatedDate = null;

        if (curLevel == null) return;

        // Levels of 1 or below, including the negative markers except -3, count as already
        // exhausted: zero days remain and the estimate date is now. Level -3 is left to the
        // statistics branch below.
        if (curLevel.tonerLevel <= 1 && curLevel.tonerLevel != -3) {
            this.estimatedDays = 0;
            this.estimatedDate = new Timestamp((new Date()).getTime());
            return;
        }

        // The calculation base is sorted by id before averaging. In the percent branch the first
        // usable open record and the today check depend on this order.
        this.tonerChangesCalcBase.sortById();

        // Statistics branch: it averages the page range of completed changes and the time per
        // page, then subtracts pages printed since the current insert.
        if (curLevel.tonerLevel == -3) {
            int fact = 0;
            double timePP = 0;
            long pRangeSum = 0;

            for (TonerChange change : this.tonerChangesCalcBase) {
                long pRange = 0;
                // Only completed changes pass here, so each time span runs from the insert date to
                // the change date. diff / pRange is integer division, truncating to whole
                // milliseconds per page.
                if (change.changeLevelId == 0) continue;

                if (change.changeLifecount != -99999 && change.insertLifecount != -99999) {
                    pRange = Math.abs(change.changeLifecount - change.insertLifecount);
                }

                if (pRange > 0) {
                    pRangeSum += pRange;
                    Calendar start = Calendar.getInstance();
                    start.setTime(change.tonerInsertDate);

                    Calendar end = Calendar.getInstance();
                    if (change.changeLevelId == 0)
                        end.setTime(curLevel.tonerLevelCheckDate);
                    else
                        end.setTime(change.tonerchangeDate);

                    long diff = Math.abs(end.getTimeInMillis() - start.getTimeInMillis());
                    timePP += diff / pRange;
                    fact++;
                }
            }

            if (fact > 0) {
                // Without a current unchanged insert there is no start count, so no estimate.
                if (curCounter == null || insert == null) return;

                // Both averages are per completed change. For example, ranges of 4000 and 6000
                // pages average to 5000, and with 1000 pages printed since the insert, 4000
                // remain.
                pRangeSum = pRangeSum / fact;
                timePP = timePP / fact;
                long pagesRemaining = pRangeSum - Math.abs(curCounter.lifeCount - insert.insertLifecount);
                if (pagesRemaining < 0)
                    pagesRemaining = 0;

                // Only 90% of the projected time is used. For example, 30,000 ms per page over
                // 4000 pages is 120,000,000 ms, and 90% of that is 108,000,000 ms, which is 30
                // hours and 1 day after TimeUnit truncation.
                this.estimatedDays = (int) TimeUnit.DAYS.convert((long) (timePP * pagesRemaining / 100 * 90), TimeUnit.MILLISECONDS);
                this.estimatedHours = (int) TimeUnit.HOURS.convert((long) (timePP * pagesRemaining / 100 * 90), TimeUnit.MILLISECONDS);
            }
        } else {
            // Percent branch: it measures milliseconds per percentage point from the open insert
            // to the current reading, falling back to completed changes when that yields nothing.
            int fact = 0;
            double timePP = 0;

            for (TonerChange change : this.tonerChangesCalcBase) {
                int pRange = 0;
                if (change.changeLevelId != 0) continue;

                String d1 = new SimpleDateFormat("yyyy-MM-dd").format(change.tonerInsertDate);
                String d2 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                // An insert made today (compared as yyyy-MM-dd in the default time zone) ends the
                // loop, so later records are not considered in this pass.
                if (d1.equals(d2))
                    break;

                // These formulas compare the raw tonerFillingType with getsFilled, not
                // getFillingType, so an unset filling type is treated like a used supply even for
                // waste types.
                if (tonerFillingType == FillingTypes.getsFilled.getValue()) {
                    if (change.changeLevelId == 0) {
                        pRange = curLevel.tonerPercentLevel - change.insertLevel;
                    } else {
                        pRange = change.changeLevel - change.insertLevel;
                    }
                } else {
                    if (change.changeLevelId == 0) {
                        pRange = change.insertLevel - curLevel.tonerPercentLevel;
                    } else {
                        pRange = change.insertLevel - change.changeLevel;
                    }
                }

                if (pRange > 0) {
                    Calendar start = Calendar.getInstance();
                    start.setTime(change.tonerInsertDate);

                    Calendar end = Calendar.getInstance();
                    if (change.changeLevelId == 0)
                        end.setTime(curLevel.tonerLevelCheckDate);
                    else
                        end.setTime(change.tonerchangeDate);

                    long diff = Math.abs(end.getTimeInMillis() - start.getTimeInMillis());
                    timePP += diff / pRange;
                    fact++;
                }
            }

            // When the open insert gave no usable span, completed changes are used instead, each
            // from insert level to change level over insert date to change date.
            if (fact == 0) {
                for (TonerChange change : this.tonerChangesCalcBase) {
                    int pRange = 0;
                    if (change.changeLevelId == 0) continue;

                    if (tonerFillingType == FillingTypes.getsFilled.getValue()) {
                        if (change.changeLevelId == 0) {
                            pRange = curLevel.tonerPercentLevel - change.insertLevel;
                        } else {
                            pRange = change.changeLevel - change.insertLevel;
                        }
                    } else {
                        if (change.changeLevelId == 0) {
                            pRange = change.insertLevel - curLevel.tonerPercentLevel;
                        } else {
                            pRange = change.insertLevel - change.changeLevel;
                        }
                    }

                    if (pRange > 0) {
                        Calendar start = Calendar.getInstance();
                        start.setTime(change.tonerInsertDate);

                        Calendar end = Calendar.getInstance();
                        if (change.changeLevelId == 0)
                            end.setTime(curLevel.tonerLevelCheckDate);
                        else
                            end.setTime(change.tonerchangeDate);

                        long diff = Math.abs(end.getTimeInMillis() - start.getTimeInMillis());
                        timePP += diff / pRange;
                        fact++;
                    }
                }
            }

            if (fact > 0) {
                timePP = timePP / fact;

                if (tonerFillingType == FillingTypes.getsFilled.getValue()) {
                    this.estimatedDays = (int) TimeUnit.DAYS.convert((long) (timePP * (100 - curLevel.tonerPercentLevel) / 100 * 90), TimeUnit.MILLISECONDS);
                    this.estimatedHours = (int) TimeUnit.HOURS.convert((long) (timePP * (100 - curLevel.tonerPercentLevel) / 100 * 90), TimeUnit.MILLISECONDS);
                } else {
                    // For example, a used supply that went from 100 to 70 over 30 days costs one
                    // day per point, and at 70% the estimate is 70 × 0.9 = 63 days, or 1512 hours.
                    // A filled supply uses the room left, 100 minus the level.
                    this.estimatedDays = (int) TimeUnit.DAYS.convert((long) (timePP * curLevel.tonerPercentLevel / 100 * 90), TimeUnit.MILLISECONDS);
                    this.estimatedHours = (int) TimeUnit.HOURS.convert((long) (timePP * curLevel.tonerPercentLevel / 100 * 90), TimeUnit.MILLISECONDS);
                }
            }
        }

        // The date is set only when an estimate was made, since the reset value -99998 is
        // negative. It counts from the reading's check time, not from now.
        if (this.estimatedHours >= 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(curLevel.tonerLevelCheckDate);
            cal.add(Calendar.HOUR, this.estimatedHours);
            this.estimatedDate = new Timestamp(cal.getTime().getTime());
        }
    }

    // Estimates page coverage from the current insert. The expected pages for the level used so
    // far are set against the pages actually printed, and the part's coverage is scaled
    // accordingly. Non-colorants and missing part, counter or level data leave pageCoverage at
    // -99999.
    public void calcCurrentCoverage(PrintCounter counter, TonerLevel level) throws InterruptedException {
        this.pageCoverage = -99999;

        if (!isColorant) return;

        SupplyPart part = null;
        // Any failure while resolving the part is swallowed and treated as having no part.
        try {
            part = getPart();
        } catch (Exception e) {
        }

        if (part == null || counter == null || level == null || part.supplyPagesReach <= 0 || part.supplyPagesCoverage <= 0) return;

        TonerChange insert = this.tonerChanges.getMaxUnChanged();
        if (insert != null && counter != null) {
            double pages = 0;
            // For example, a reach of 10000 and a fall from 100 to 60 give 4000 expected pages.
            // With a part coverage of 5 and 2000 pages printed, the coverage is ceil(5 / 2000 ×
            // 4000) = 10.
            double maxPages = part.supplyPagesReach / 100.0 * (insert.insertLevel - level.tonerPercentLevel);

            // Color toners prefer the color counter difference and fall back to lifecount. Others
            // prefer the total counter and fall back to lifecount. A counter of -99999 on either
            // side forces the fallback.
            if (isColor() && counter.totalColor != -99999 && insert.insertColorCount != -99999)
                pages = counter.totalColor - insert.insertColorCount;
            else if (isColor())
                pages = counter.lifeCount - insert.insertLifecount;
            else if (counter.total != -99999 && insert.insertTotalCount != -99999)
                pages = counter.total - insert.insertTotalCount;
            else
                pages = counter.lifeCount - insert.insertLifecount;

            if (pages > 0)
                this.pageCoverage = (int) Math.ceil((part.supplyPagesCoverage / pages * maxPages));
            else
                this.pageCoverage = -99999;

            // Results of 0 or less and results above 50 are discarded as -99999.
            if (this.pageCoverage <= 0)
                this.pageCoverage = -99999;
            if (this.pageCoverage > 50)
                this.pageCoverage = -99999;
        }
    }

    // Same calculation for a completed change, using the change's own reach, coverage and
    // insert-to-change level span. The result is written to change.pageCoverage, while this
    // toner's pageCoverage is only reset to -99999.
    public void calcChangeCoverage(TonerChange change, PrintCounter counter) {
        this.pageCoverage = -99999;

        if (!isColorant) return;

        if (counter == null || change.supplyPagesReach <= 0 || change.supplyPagesCoverage <= 0) return;

        double pages = 0;
        double maxPages = change.supplyPagesReach / 100.0 * (change.insertLevel - change.changeLevel);

        if (isColor() && counter.totalColor != -99999 && change.insertColorCount != -99999)
            pages = counter.totalColor - change.insertColorCount;
        else if (isColor())
            pages = counter.lifeCount - change.insertLifecount;
        else if (counter.total != -99999 && change.insertTotalCount != -99999)
            pages = counter.total - change.insertTotalCount;
        else
            pages = counter.lifeCount - change.insertLifecount;

        if (pages > 0)
            change.pageCoverage = (int) Math.ceil((change.supplyPagesCoverage / pages * maxPages));
        else
            change.pageCoverage = -99999;

        if (change.pageCoverage <= 0)
            change.pageCoverage = -99999;
        if (change.pageCoverage > 50)
            change.pageCoverage = -99999;
    }

    // Copies this toner's properties onto target through BeanUtils.copyKnownProperties, with the
    // boolean flag passed as true.
    public void copyTo(Object target) throws IllegalAccessException, NoSuchFieldException {
        BeanUtils.copyKnownProperties(this, target, true);
    }

    // Maps the configured event level to supply types: none gives nothing, colorants gives colored
    // types only, colorantsOther gives everything except waste, and colorantsOtherWaste gives
    // every type.
    public boolean isDoSupplyEvents(SupplyEventLevels level) {
        switch (level) {
            case none:
                return false;
            case colorants:
                return coloredTonerSet.contains(TonerTypes.get(tonerType));
            case colorantsOther:
                return !wasteTonerSet.contains(TonerTypes.get(tonerType));
            case colorantsOtherWaste:
                return true;
            default:
                return false;
        }
    }
}
