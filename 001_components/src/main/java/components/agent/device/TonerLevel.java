/*
 * Holds one supply-level reading for a device and turns raw device values into a percentage,
 * carried through JAXB and the store mapper. calcTonerLevel reads tonerLevel and tonerMaxLevel,
 * which must be set before the call. It maps negative codes through getFixedLevel and scales by
 * the unit type. It may then replace the reading with one interpolated from print counters since
 * the last supply insertion, and finally inverts the percent for supplies that get filled.
 * setLevelByPercent and setFullLevel write the level directly, and three comparison methods each
 * check a different subset of the level fields.
 */
package components.agent.device;

import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.TonerLevelTypes;
import components.agent.device.enums.TonerUnitTypes;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@XmlType(propOrder = { "tonerId", "tonerLevelId", "deviceId", "tonerLevelType", "tonerMaxLevel", "tonerLevel",
        "tonerPercentLevel", "levelLifecount", "interpolated", "incCleared", "incClearedManual", "changeSuppressed",
        "orderSuppressed", "changeInitiated", "orderInitiated", "tonerLevelDate", "tonerLevelCheckDate",
        "recordTimestamp", "estimatedDays" })
public class TonerLevel extends ReadWriteLockObject {

    // Not listed in propOrder; calcTonerLevel uses it as the key for the per-agent configuration
    // and store handler, so objects built with the private constructor leave it null.
    private String agentId;

    public String tonerId;

    public int tonerLevelId;

    public String deviceId;

    public int tonerLevelType = TonerLevelTypes.normal.getValue();

    // -99999 is the start value of the three level fields and levelLifecount; when tonerLevel
    // still holds it, calcTonerLevel yields -99999 as the percent too.
    public int tonerMaxLevel = -99999;

    public int tonerLevel = -99999;

    public int tonerPercentLevel = -99999;

    public long levelLifecount = -99999;

    public boolean interpolated = false;

    public boolean incCleared = false;

    public boolean incClearedManual = false;

    public boolean changeSuppressed = false;

    public boolean orderSuppressed = false;

    public boolean changeInitiated = false;

    public boolean orderInitiated = false;

    public int estimatedDays = -99998;

    // Set to the current time by updateLevelDate, as tonerLevelCheckDate is by updateCheckDate;
    // the adapter converts the values for XML.
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp tonerLevelDate;

    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp tonerLevelCheckDate;

    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp recordTimestamp;

    // JAXB needs a no-arg constructor; objects made this way have a null agentId.
    private TonerLevel() {
    }

    public TonerLevel(String agentId) {
        this.agentId = agentId;
    }

    public void updateDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void updateTonerId(String tonerId) {
        this.tonerId = tonerId;
    }

    // Stamps the record with the current wall-clock time in milliseconds; setLevelByPercent and
    // setFullLevel call it after changing the level.
    public void updateTimestamp() {
        this.recordTimestamp = new Timestamp((new Date().getTime()));
    }

    // Only moves recordTimestamp forward: a later timestamp replaces it, an earlier or equal one
    // is ignored. recordTimestamp must already be set, for example by updateTimestamp, because
    // before is called on it.
    public void updateMaxTimestamp(Timestamp timestamp) {
        if (this.recordTimestamp.before(timestamp)) {
            this.recordTimestamp = timestamp;
        }
    }

    public void updateLevelDate() {
        this.tonerLevelDate = new Timestamp((new Date().getTime()));
    }

    public void updateCheckDate() {
        this.tonerLevelCheckDate = new Timestamp((new Date().getTime()));
    }

    // Computes tonerPercentLevel and may rewrite tonerLevel, tonerMaxLevel and interpolated; a
    // NumberFormatException from getFixedLevel propagates when a definition string is not numeric.
    public void calcTonerLevel(DeviceDefinition def, Toner toner) throws Exception {

        boolean forceInterpolate = false;
        TonerUnitTypes tu = TonerUnitTypes.get(toner.tonerUnitType);

        // Reset so a previous calculation's flag does not survive; only the two interpolation
        // blocks set it back to true.
        interpolated = false;

        SupplyPart tonerPart = toner.getPart();
        if (tonerPart != null) {
            // forceInterpolate lets the counter-based block run even when the device reported a
            // real level.
            forceInterpolate = tonerPart.forceInterpolate;
        }

        switch (tu) {
        case other:
        case percent:
            // Values from -100 to -2 are treated as codes rather than amounts; getFixedLevel swaps
            // in a configured percent for -2, -3, -4, -5 and -100.
            if (tonerLevel >= -100 && tonerLevel <= -2) {
                this.tonerPercentLevel = getFixedLevel(def, toner, this.tonerLevel);
            } else if (tonerLevel == -99999) {
                this.tonerPercentLevel = -99999;
            } else if (this.tonerMaxLevel > 100) {
                this.tonerPercentLevel = (int) ((double) 100 / (double) this.tonerMaxLevel * (double) this.tonerLevel);
            } else
                this.tonerPercentLevel = tonerLevel;
            break;
        case sheets:
        case tenthsOfGrams:
        case hours:
        case impressions:
        default:
            if (tonerLevel >= -100 && tonerLevel <= -2) {
                this.tonerPercentLevel = getFixedLevel(def, toner, this.tonerLevel);
            } else if (tonerLevel == -99999) {
                this.tonerPercentLevel = -99999;
            } else if (this.tonerMaxLevel > 0) {
                this.tonerPercentLevel = (int) ((double) 100 / (double) this.tonerMaxLevel * (double) this.tonerLevel);
            } else if ((this.tonerMaxLevel != -2 && this.tonerMaxLevel != -99999) || this.tonerLevel > 100) {
                this.tonerPercentLevel = -99999;
            } else {
                this.tonerPercentLevel = tonerLevel;
            }
            break;
        // Unknown or unset unit types yield no percent.
        case unknown:
        case unknownTonerUnitType:
        case unset:
            this.tonerPercentLevel = -99999;
        }

        // Sheets or impressions with a maximum code of -2 or -3 and a non-negative level take the
        // part's page reach as the level, so the percent comes out at or just under 100 after
        // truncation.
        if ((tu == TonerUnitTypes.impressions || tu == TonerUnitTypes.sheets)
                && (tonerMaxLevel == -2 || tonerMaxLevel == -3) && tonerLevel >= 0 && tonerPart != null
                && tonerPart.allowInterpolate && tonerPart.supplyPagesReach > 0) {

            this.tonerLevel = tonerPart.supplyPagesReach;
            this.tonerPercentLevel = (int) ((double) 100 / (double) tonerPart.supplyPagesReach
                    * (double) this.tonerLevel);
            interpolated = true;
        }

        // && binds tighter than ||, so the grouped test is (level -3 with the agent's
        // interpolateLevelMinus3 setting, or level -2, or forceInterpolate), and the part must
        // also allow interpolation with a positive page reach. Once the block above has set the
        // level to the page reach, only forceInterpolate can trigger this.
        if ((this.tonerLevel == -3
                && AgentManager.getInstance().getConfigHandler(agentId).getSnmpConfig().isInterpolateLevelMinus3()
                || this.tonerLevel == -2 || forceInterpolate) && tonerPart != null && tonerPart.allowInterpolate
                && tonerPart.supplyPagesReach > 0) {
            PrintCounter insertCounter = null;
            PrintCounter lastCounter = null;

            // The change returned by getMaxUnChanged supplies the counter id recorded at
            // insertion; the end point is the device's latest counter.
            TonerChange insert = toner.tonerChanges.getMaxUnChanged();

            if (insert != null) {
                insertCounter = AgentManager.getInstance().getStoreHandler(agentId)
                        .getPrintCounter(insert.insertCounterId, false, false);
                lastCounter = ((NetworkDevice) toner.parent).printDevice.counters.getMaxCounter();
            } else if (StringUtils.isNullOrEmpty0(toner.tonerId)) {
                insert = new TonerChange();
                insertCounter = ((NetworkDevice) toner.parent).printDevice.counters.getMaxCounter();
                lastCounter = ((NetworkDevice) toner.parent).printDevice.counters.getMaxCounter();
            }

            // If either counter is missing, nothing is interpolated and the values from the switch
            // stand.
            if (insertCounter != null && lastCounter != null) {

                long startCounter = 0;
                long endCounter = 0;

                // Colorant supplies count color pages for color toner and total pages otherwise;
                // whenever one of the two needed counters holds -99999, lifeCount is used instead.
                // insertOffset shifts the start point in every branch.
                if (toner.isColorant) {
                    if (toner.isColor()) {

                        if (insertCounter.totalColor != -99999 && lastCounter.totalColor != -99999) {
                            startCounter = insertCounter.totalColor + insert.insertOffset;
                            endCounter = lastCounter.totalColor;
                        } else {
                            startCounter = insertCounter.lifeCount + insert.insertOffset;
                            endCounter = lastCounter.lifeCount;
                        }
                    } else {

                        if (insertCounter.total != -99999 && lastCounter.total != -99999) {
                            startCounter = insertCounter.total + insert.insertOffset;
                            endCounter = lastCounter.total;
                        } else {
                            startCounter = insertCounter.lifeCount + insert.insertOffset;
                            endCounter = lastCounter.lifeCount;
                        }
                    }
                } else {
                    if (toner.isWasteSupply()) {
                        // Example: insertion at mono 1000, color 200, offset 0 and latest mono
                        // 1500, color 300 give start 1200 and end 1500 + 200 + 100 * 4 = 2100, so
                        // 900 units are consumed.
                        if (insertCounter.totalColor != -99999 && lastCounter.totalColor != -99999
                                && insertCounter.totalMono != -99999 && lastCounter.totalMono != -99999) {
                            // color pages printed since insertion count fourfold for waste
                            startCounter = insertCounter.totalMono + insertCounter.totalColor + insert.insertOffset;
                            endCounter = lastCounter.totalMono + insertCounter.totalColor
                                    + (lastCounter.totalColor - insertCounter.totalColor) * 4;
                        } else {
                            startCounter = insertCounter.lifeCount + insert.insertOffset;
                            endCounter = lastCounter.lifeCount;
                        }
                    } else {
                        startCounter = insertCounter.lifeCount + insert.insertOffset;
                        endCounter = lastCounter.lifeCount;
                    }
                }

                // Consumption is subtracted from the page reach and clamped at zero, e.g. reach
                // 5000 and 1200 pages give level 3800 and percent 76; the long difference is cast
                // to int before subtracting.
                this.tonerMaxLevel = tonerPart.supplyPagesReach;
                this.tonerLevel = this.tonerMaxLevel - (int) (endCounter - startCounter);
                if (this.tonerLevel < 0) {
                    this.tonerLevel = 0;
                }
                this.tonerPercentLevel = (int) ((double) 100 / (double) this.tonerMaxLevel * (double) this.tonerLevel);

                interpolated = true;
            }
        }

        // Supplies that get filled report the complement, e.g. 30 becomes 70, while -99999 is left
        // untouched; this runs after every branch, including fixed and interpolated values.
        if (toner.tonerFillingType == FillingTypes.getsFilled.getValue() && this.tonerPercentLevel != -99999) {
            this.tonerPercentLevel = 100 - this.tonerPercentLevel;
        }
    }

    // Stores the level as the percent share of tonerMaxLevel, e.g. max 2000 and 25 give 500. The
    // percent is kept as given for getsUsed and as its complement for any other filling type, then
    // the record timestamp is refreshed.
    public void setLevelByPercent(int percent, Toner toner) {
        if (toner.tonerFillingType == FillingTypes.getsUsed.getValue()) {

            this.tonerLevel = (int) ((double) tonerMaxLevel / (double) 100 * percent);
            this.tonerPercentLevel = percent;
        } else {
            this.tonerLevel = (int) ((double) tonerMaxLevel / (double) 100 * percent);
            this.tonerPercentLevel = 100 - percent;
        }
        updateTimestamp();
    }

    // Fills to tonerMaxLevel; the percent is 100 for getsUsed and 0 for any other filling type,
    // matching the complement rule of calcTonerLevel.
    public void setFullLevel(Toner toner) {
        this.tonerLevel = this.tonerMaxLevel;

        if (toner.tonerFillingType == FillingTypes.getsUsed.getValue()) {
            this.tonerPercentLevel = 100;
        } else {
            this.tonerPercentLevel = 0;
        }

        updateTimestamp();
    }

    // True at 0 percent for getsUsed supplies and at 100 percent for all others; under the
    // complement applied by calcTonerLevel, both stand for a raw percent of 0.
    public boolean isCompleteEmptyOrFull(Toner toner) {
        if (toner.tonerFillingType == FillingTypes.getsUsed.getValue()) {
            if (this.tonerPercentLevel == 0) {
                return true;
            } else
                return false;
        } else if (this.tonerPercentLevel == 100) {
            return true;
        } else
            return false;

    }

    // Resolves a code from -100 to -2 to a percent from the device definition: colored supplies
    // read the tonerLevelMinus fields, waste supplies the wasteLevelMinus fields, and all others
    // the otherLevelMinus fields. An empty entry falls back to the global SNMP config in
    // ConfigManager.currentConfig rather than the agent's own. Codes without a case return
    // unchanged, e.g. -50 stays -50.
    private int getFixedLevel(DeviceDefinition def, Toner toner, int level) {

        int res = 0;
        // The colored test comes first, so a supply that is also waste reads the toner entries.
        if (toner.isColoredSupply()) {
            switch (level) {
            case -2:
                if (!StringUtils.isNullOrEmpty(def.tonerLevelMinus2)) {
                    res = Integer.parseInt(def.tonerLevelMinus2);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus2();
                break;
            case -3:
                if (!StringUtils.isNullOrEmpty(def.tonerLevelMinus3)) {
                    res = Integer.parseInt(def.tonerLevelMinus3);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus3();
                break;

            case -4:
                if (!StringUtils.isNullOrEmpty(def.tonerLevelMinus4)) {
                    res = Integer.parseInt(def.tonerLevelMinus4);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus4();
                break;

            case -5:
                if (!StringUtils.isNullOrEmpty(def.tonerLevelMinus5)) {
                    res = Integer.parseInt(def.tonerLevelMinus5);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus5();
                break;

            case -100:
                if (!StringUtils.isNullOrEmpty(def.tonerLevelMinus100)) {
                    res = Integer.parseInt(def.tonerLevelMinus100);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus100();
                break;

            default:
                res = level;
            }

        } else if (toner.isWasteSupply()) {
            switch (level) {
            case -2:
                if (!StringUtils.isNullOrEmpty(def.wasteLevelMinus2)) {
                    res = Integer.parseInt(def.wasteLevelMinus2);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus2();
                break;
            case -3:
                if (!StringUtils.isNullOrEmpty(def.wasteLevelMinus3)) {
                    res = Integer.parseInt(def.wasteLevelMinus3);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus3();
                break;

            case -4:
                if (!StringUtils.isNullOrEmpty(def.wasteLevelMinus4)) {
                    res = Integer.parseInt(def.wasteLevelMinus4);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus4();

                break;

            case -5:
                if (!StringUtils.isNullOrEmpty(def.wasteLevelMinus5)) {
                    res = Integer.parseInt(def.wasteLevelMinus5);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus5();

                break;

            case -100:
                if (!StringUtils.isNullOrEmpty(def.wasteLevelMinus100)) {
                    res = Integer.parseInt(def.wasteLevelMinus100);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus100();
                break;

            default:
                res = level;
            }

        } else {
            switch (level) {

            case -2:
                if (!StringUtils.isNullOrEmpty(def.otherLevelMinus2)) {
                    res = Integer.parseInt(def.otherLevelMinus2);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus2();
                break;
            case -3:
                if (!StringUtils.isNullOrEmpty(def.otherLevelMinus3)) {
                    res = Integer.parseInt(def.otherLevelMinus3);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus3();
                break;

            case -4:
                if (!StringUtils.isNullOrEmpty(def.otherLevelMinus4)) {
                    res = Integer.parseInt(def.otherLevelMinus4);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus4();
                break;

            case -5:
                if (!StringUtils.isNullOrEmpty(def.otherLevelMinus5)) {
                    res = Integer.parseInt(def.otherLevelMinus5);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus5();
                break;

            case -100:
                if (!StringUtils.isNullOrEmpty(def.otherLevelMinus100)) {
                    res = Integer.parseInt(def.otherLevelMinus100);
                } else
                    res = ConfigManager.currentConfig.getSnmpConfig().getLevelMinus100();
                break;

            default:
                res = level;
            }
        }

        return res;
    }

    // Compares only the lifecount and the three level values, leaving ids, flags and dates out;
    // obj must be a TonerLevel for the cast to succeed.
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        TonerLevel lev = (TonerLevel) obj;

        result &= this.levelLifecount == lev.levelLifecount;
        result &= this.tonerLevel == lev.tonerLevel;
        result &= this.tonerMaxLevel == lev.tonerMaxLevel;
        result &= this.tonerPercentLevel == lev.tonerPercentLevel;

        return result;
    }

    // Like equals but ignores levelLifecount, so readings taken at different counters with the
    // same level match.
    public boolean equalsLevel(TonerLevel level) {
        boolean result = true;
        TonerLevel lev = level;

        result &= this.tonerLevel == lev.tonerLevel;
        result &= this.tonerMaxLevel == lev.tonerMaxLevel;
        result &= this.tonerPercentLevel == lev.tonerPercentLevel;

        return result;
    }

    // Checks maximum, percent and the interpolated flag only, so a differing raw level still
    // matches.
    public boolean equalsLevelPercent(TonerLevel level) {
        boolean result = true;
        TonerLevel lev = level;

        result &= this.tonerMaxLevel == lev.tonerMaxLevel;
        result &= this.tonerPercentLevel == lev.tonerPercentLevel;
        result &= this.interpolated == lev.interpolated;

        return result;
    }

    // Copies this object's properties onto target through BeanUtils.copyKnownProperties; the
    // reflective exceptions pass to the caller.
    public void copyTo(Object target) throws IllegalAccessException, NoSuchFieldException {
        BeanUtils.copyKnownProperties(this, target, true);
    }

    @Override
    public String toString() {
        return "TonerLevel [agentId=" + agentId + ", tonerId=" + tonerId + ", tonerLevelId=" + tonerLevelId
                + ", deviceId=" + deviceId + ", tonerLevelType=" + tonerLevelType + ", tonerMaxLevel=" + tonerMaxLevel
                + ", tonerLevel=" + tonerLevel + ", tonerPercentLevel=" + tonerPercentLevel + ", levelLifecount="
                + levelLifecount + ", interpolated=" + interpolated + ", incCleared=" + incCleared
                + ", incClearedManual=" + incClearedManual + ", changeSuppressed=" + changeSuppressed
                + ", orderSuppressed=" + orderSuppressed + ", changeInitiated=" + changeInitiated + ", orderInitiated="
                + orderInitiated + ", estimatedDays=" + estimatedDays + ", tonerLevelDate=" + tonerLevelDate
                + ", tonerLevelCheckDate=" + tonerLevelCheckDate + ", recordTimestamp=" + recordTimestamp + "]";
    }

}
