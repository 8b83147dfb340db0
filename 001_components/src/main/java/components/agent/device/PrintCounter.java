/*
 * Holds one reading of a device's page counters as flat long fields, where -99999 marks a value
 * the device did not report, and the arithmetic methods check that marker field by field so unset
 * values are skipped instead of being added, divided or subtracted as numbers. Readings are merged
 * with updateUnsetValues and add, scaled with applyAvarageFaktor, rolled up into totals by
 * calculateTotals using formulas from a DeviceDefinition, and turned into usage between two
 * readings by buildCounterSum. The same object is mapped to XML and JSON through its annotations,
 * and may carry a TCounterRow whose timestamp is refreshed whenever recordTimestamp is.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.definition.DeviceDefinition;
import components.agent.device.enums.CounterTypes;
import components.agent.device.list.TCounterList;
import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.common.calculator.Calculator;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB maps the class as an XML root element, and Jackson ignores unknown JSON properties when
 * reading, so a payload carrying extra fields still deserializes into the known counters.
 */
@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintCounter
{

    /**
     * Leaves every counter at -99999 and every date null; recordTimestamp stays null until
     * updateTimestamp, setCleared or buildCounterSum sets it, so updateMaxTimestamp must not be
     * called on a fresh object before that.
     */
    public PrintCounter() {}
    
    /**
     * Releases the owned counter list and row before the object is collected, then passes on to
     * Object.finalize.
     */
    @Override
    protected void finalize() throws Throwable 
    {
        // tCounters is only ever assigned from outside this class, so it can still be null here
        // and is checked before clear is called.
        if (tCounters != null)
            tCounters.clear();
        tCounters = null;
        tCounter = null;
        super.finalize();
    }
    
    /**
     * Builds a new record of another counter type from base: all fields are copied first, then the
     * id, type, clearing state and both stamps are set, so these later assignments win over the
     * values taken from base. Reversing the order would bring back base's counterId and clearing
     * data. The checked exceptions come from the reflective copy and reach the caller unchanged.
     */
    public PrintCounter(PrintCounter base, int counterType) throws IllegalAccessException, NoSuchFieldException
    {
        // Reflective copy of base into this object, which is why the constructor declares
        // IllegalAccessException and NoSuchFieldException.
        BeanUtils.copyObject(base, this, true);
        // Id 0 keeps the new record from carrying base's id; copyTCounters later passes this value
        // to a new TCounterRow.
        this.counterId = 0;
        this.counterType = counterType;
        // Clearing state is not inherited: with cleared null and clearingId 0, isCleared reports
        // false for the new record.
        this.cleared = null;
        this.clearingId = 0;

        // Both stamps read the current clock; updateTimestamp also calls tCounter's
        // updateTimestamp if the copy left a row attached.
        updateCounterDate();
        updateTimestamp();
        
    }

    
    /**
     * Serialized to JSON as a computed property next to the fields: CounterTypes.get resolves the
     * int counterType and name() gives that constant's name.
     */
    @JsonProperty
    public String counterDesc() {
        return CounterTypes.get(counterType).name();
    }
    
    /**
     * Record id; reset to 0 by the copy constructor and handed to the new row in copyTCounters.
     * buildCounterSum leaves it at whatever the sum object already held.
     */
    public int counterId;
    
    /**
     * Device the reading belongs to, set through updateDeviceId; buildCounterSum does not fill it
     * in.
     */
    public String deviceId;
    
    /**
     * Type code, turned into a name by counterDesc and set explicitly by the copy constructor.
     */
    public int counterType;
    
    /**
     * -99999 is the shared not-reported marker for this and every long counter below. Each method
     * compares against this exact value, so a real reading must never equal it; buildCounterSum
     * instead treats any negative value as unset because it tests for zero or above.
     */
    public long lifeCount = -99999;
    
    /**
     * Derived in calculateTotals as totalColor plus totalMono; it is set back to -99999 only when
     * all six printer, copier and fax mono and colour inputs are unset.
     */
    public long total = -99999;

    /**
     * Result of the definition's colour formula in calculateTotals; when no colour input is set
     * the formula is skipped and this keeps its previous value.
     */
    public long totalColor = -99999;
    
    /**
     * The four colour-level totals (levels 1, 2, 3 and 0) are each the sum of the same level over
     * printer, copier and fax, rebuilt on every calculateTotals call.
     */
    public long totalColorLevel1 = -99999;
    
    public long totalColorLevel2 = -99999;
    
    public long totalColorLevel3 = -99999;
    
    public long totalColorLevel0 = -99999;
    
    /**
     * Result of the definition's mono formula; skipped and left unchanged when printerMono,
     * copierMono and faxMono are all unset.
     */
    public long totalMono = -99999;
    
    
    /**
     * Always overwritten by calculateTotals with printerColor plus printerMono, so a printer total
     * reported by the device does not survive that call.
     */
    public long printerTotal = -99999;
    
    /**
     * Raw colour count, fed into printerTotal and passed to the colour formula as the variable
     * printerColor (0 when unset).
     */
    public long printerColor = -99999;
    
    /**
     * hasColorLevelCounters looks only at this field and the copier and fax level-1 fields to
     * decide whether any level data exists.
     */
    public long printerColorLevel1 = -99999;
    
    public long printerColorLevel2 = -99999;
    
    public long printerColorLevel3 = -99999;
    
    public long printerColorLevel0 = -99999;
    
    /**
     * Raw mono count, fed into printerTotal and passed to the mono formula as the variable
     * printerMono (0 when unset).
     */
    public long printerMono = -99999;
   
    /**
     * Overwritten by calculateTotals with copierColor plus copierMono, like printerTotal.
     */
    public long copierTotal = -99999;

    /**
     * Passed to the colour formula as copierColor; copierMono below is passed to the mono formula
     * as copierMono.
     */
    public long copierColor = -99999;
    
    public long copierColorLevel1 = -99999;
    
    public long copierColorLevel2 = -99999;
    
    public long copierColorLevel3 = -99999;
    
    public long copierColorLevel0 = -99999;
    
    public long copierMono = -99999;
    
    /**
     * Fax mono and faxColor below feed faxTotal and the two formulas under the names faxMono and
     * faxColor.
     */
    public long faxMono = -99999;
    
    public long faxColor = -99999;
    
    public long faxColorLevel1 = -99999;
    
    public long faxColorLevel2 = -99999;
    
    public long faxColorLevel3 = -99999;
    
    public long faxColorLevel0 = -99999;
    
    /**
     * Overwritten by calculateTotals with faxColor plus faxMono whenever either is set.
     */
    public long faxTotal = -99999;
    
    /**
     * Overwritten by calculateTotals with the sum of the three scanner parts below, skipping unset
     * ones.
     */
    public long scannerTotal = -99999;
    
    /**
     * One of three scanner parts; checkEqual compares the parts, never scannerTotal.
     */
    public long scannerCopier = -99999;
    
    public long scannerFax = -99999;
    
    public long scannerOther = -99999;
    
    /**
     * Duplex and staple counts are merged, scaled, added and differenced like every other counter
     * but enter no total.
     */
    public long duplex = -99999;
    
    public long stapples = -99999;
   
    /**
     * Unlike the function totals, calculateTotals derives this only while it is still -99999, so a
     * page total reported by the device is kept.
     */
    public long pagesTotalA4 = -99999;
    
    /**
     * The A4 colour and mono counts are the inputs used when pagesTotalA4 has to be derived.
     */
    public long pagesColorA4 = -99999;
    
    /**
     * Page colour levels are carried through merge, scale, add, difference and
     * copyColorLevelCounters, but no total is ever built from them.
     */
    public long pagesColorA4Level1 = -99999;
    
    public long pagesColorA4Level2 = -99999;
    
    public long pagesColorA4Level3 = -99999;
    
    public long pagesColorA4Level0 = -99999;
    
    public long pagesMonoA4 = -99999;
    
    /**
     * A3 group, handled exactly like A4, including the derive-only-when-unset rule for its total.
     */
    public long pagesTotalA3 = -99999;
    
    public long pagesColorA3 = -99999;
    
    public long pagesColorA3Level1 = -99999;
    
    public long pagesColorA3Level2 = -99999;
    
    public long pagesColorA3Level3 = -99999;
    
    public long pagesColorA3Level0 = -99999;
    
    public long pagesMonoA3 = -99999;
    
    /**
     * A5 group, handled exactly like A4.
     */
    public long pagesTotalA5 = -99999;
    
    public long pagesColorA5 = -99999;
    
    public long pagesColorA5Level1 = -99999;
    
    public long pagesColorA5Level2 = -99999;
    
    public long pagesColorA5Level3 = -99999;
    
    public long pagesColorA5Level0 = -99999;
    
    public long pagesMonoA5 = -99999;
    
    /**
     * Group for all other paper sizes; same total rule as A4, and checkEqual compares none of its
     * fields.
     */
    public long pagesTotalOther = -99999;
    
    public long pagesColorOther = -99999;
    
    public long pagesColorOtherLevel1 = -99999;
    
    public long pagesColorOtherLevel2 = -99999;
    
    public long pagesColorOtherLevel3 = -99999;
    
    public long pagesColorOtherLevel0 = -99999;
    
    public long pagesMonoOther = -99999;
    
    /**
     * Time of the reading, converted for XML by TimestampAdapter; buildCounterSum copies it from
     * the start reading.
     */
    @XmlJavaTypeAdapter( TimestampAdapter.class )
    public Timestamp counterDate;
    
    /**
     * Set by updateCheckDate; buildCounterSum copies it from the end reading, so a sum spans
     * start.counterDate to end.counterCheckDate.
     */
    @XmlJavaTypeAdapter( TimestampAdapter.class )
    public Timestamp counterCheckDate;
    
      
    /**
     * Moment setCleared was called with a nonzero id, or null after setCleared(0) and in the copy
     * constructor.
     */
    @XmlJavaTypeAdapter( TimestampAdapter.class )
    public Timestamp cleared;
    
    /**
     * isCleared reads only this id, never the cleared timestamp.
     */
    public int clearingId;
    
    /**
     * Change stamp: updateTimestamp sets it to now, updateMaxTimestamp only ever moves it later.
     */
    @XmlJavaTypeAdapter( TimestampAdapter.class )
    public Timestamp recordTimestamp;
    
    /**
     * Calendar parts of the reading, printed by toString; none of the methods here derive them
     * from counterDate.
     */
    public int counterMonth;
    
    public int counterYear;
    
    public int counterDay;
    
    public int counterHour;
    
    
    /**
     * Kept out of JSON; emptied and released in finalize.
     */
    @JsonIgnore
    public TCounterList tCounters;
    
    /**
     * Kept out of JSON; updateTimestamp refreshes it together with recordTimestamp and
     * copyTCounters replaces it with a new row.
     */
    @JsonIgnore
    public TCounterRow tCounter;
    
    public void updateDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets recordTimestamp from the system clock in milliseconds, then forwards to tCounter's own
     * updateTimestamp when a row is attached, so the two stamps change together.
     */
    public void updateTimestamp() {
        recordTimestamp = new Timestamp(new java.util.Date().getTime());
        if (this.tCounter != null)
            this.tCounter.updateTimestamp();
    }
    
    /**
     * Raises recordTimestamp to maxTimestamp when it is earlier and never lowers it. Example: a
     * stamp of 1000 ms with max 1500 ms becomes 1500, while 1800 stays 1800. A null
     * recordTimestamp throws NullPointerException because before is called on it.
     */
    public void updateMaxTimestamp(Timestamp maxTimestamp) {
        if (this.recordTimestamp.before(maxTimestamp)) this.recordTimestamp = maxTimestamp;
    }
    
    /**
     * Stamps the reading time from the system clock; counterCheckDate below is stamped the same
     * way by updateCheckDate.
     */
    public void updateCounterDate() {
        this.counterDate = new Timestamp(new java.util.Date().getTime());
    }
    
    public void updateCheckDate() {
        this.counterCheckDate = new Timestamp(new java.util.Date().getTime());
    }
    
    /**
     * Fills each counter that is still -99999 here with the value from counters when that value is
     * set, leaves values already set untouched, and returns true if at least one field was filled.
     * Example: this.total -99999 and counters.total 800 give total 800 and true; this.total 500
     * stays 500. Ids, dates and tCounter are not touched, and a null argument throws
     * NullPointerException at the first field read.
     */
    public boolean updateUnsetValues(PrintCounter counters) {
        // Stays false when counters offers nothing new, for example when both objects have the
        // same fields set.
        boolean result = false;
        
        if (this.lifeCount == -99999 && counters.lifeCount != -99999) {
            this.lifeCount = counters.lifeCount;
            result = true;
        }
        
        if (this.total == -99999 && counters.total != -99999) {
            this.total = counters.total;
            result = true;
        }
        
        if (this.totalColor == -99999 && counters.totalColor != -99999) {
            this.totalColor = counters.totalColor;
            result = true;
        }
        
        if (this.totalColorLevel1 == -99999 && counters.totalColorLevel1 != -99999) {
            this.totalColorLevel1 = counters.totalColorLevel1;
            result = true;
        }
        
        if (this.totalColorLevel2 == -99999 && counters.totalColorLevel2 != -99999) {
            this.totalColorLevel2 = counters.totalColorLevel2;
            result = true;
        }
        
        if (this.totalColorLevel3 == -99999 && counters.totalColorLevel3 != -99999) {
            this.totalColorLevel3 = counters.totalColorLevel3;
            result = true;
        }
        
        if (this.totalColorLevel0 == -99999 && counters.totalColorLevel0 != -99999) {
            this.totalColorLevel0 = counters.totalColorLevel0;
            result = true;
        }
        
        if (this.totalMono == -99999 && counters.totalMono != -99999) {
            this.totalMono = counters.totalMono;
            result = true;
        }
        
        // Totals are filled as plain values here, not recomputed from their parts; the printer,
        // copier, fax, scanner, duplex, staple and paper-size groups below follow the same
        // fill-if-unset rule.
        if (this.printerTotal == -99999 && counters.printerTotal != -99999) {
            this.printerTotal = counters.printerTotal;
            result = true;
        }
        
        if (this.printerColor == -99999 && counters.printerColor != -99999) {
            this.printerColor = counters.printerColor;
            result = true;
        }
        
        if (this.printerColorLevel1 == -99999 && counters.printerColorLevel1 != -99999) {
            this.printerColorLevel1 = counters.printerColorLevel1;
            result = true;
        }
        
        if (this.printerColorLevel2 == -99999 && counters.printerColorLevel2 != -99999) {
            this.printerColorLevel2 = counters.printerColorLevel2;
            result = true;
        }
        
        if (this.printerColorLevel3 == -99999 && counters.printerColorLevel3 != -99999) {
            this.printerColorLevel3 = counters.printerColorLevel3;
            result = true;
        }
        
        if (this.printerColorLevel0 == -99999 && counters.printerColorLevel0 != -99999) {
            this.printerColorLevel0 = counters.printerColorLevel0;
            result = true;
        }
        
        if (this.printerMono == -99999 && counters.printerMono != -99999) {
            this.printerMono = counters.printerMono;
            result = true;
        }
        
        if (this.copierTotal == -99999 && counters.copierTotal != -99999) {
            this.copierTotal = counters.copierTotal;
            result = true;
        }
        
        if (this.copierColor == -99999 && counters.copierColor != -99999) {
            this.copierColor = counters.copierColor;
            result = true;
        }
        
        if (this.copierColorLevel1 == -99999 && counters.copierColorLevel1 != -99999) {
            this.copierColorLevel1 = counters.copierColorLevel1;
            result = true;
        }
        
        if (this.copierColorLevel2 == -99999 && counters.copierColorLevel2 != -99999) {
            this.copierColorLevel2 = counters.copierColorLevel2;
            result = true;
        }
        
        if (this.copierColorLevel3 == -99999 && counters.copierColorLevel3 != -99999) {
            this.copierColorLevel3 = counters.copierColorLevel3;
            result = true;
        }
        
        if (this.copierColorLevel0 == -99999 && counters.copierColorLevel0 != -99999) {
            this.copierColorLevel0 = counters.copierColorLevel0;
            result = true;
        }
        
        if (this.copierMono == -99999 && counters.copierMono != -99999) {
            this.copierMono = counters.copierMono;
            result = true;
        }
        
        if (this.faxTotal == -99999 && counters.faxTotal != -99999) {
            this.faxTotal = counters.faxTotal;
            result = true;
        }
        
        if (this.faxColor == -99999 && counters.faxColor != -99999) {
            this.faxColor = counters.faxColor;
            result = true;
        }
        
        if (this.faxColorLevel1 == -99999 && counters.faxColorLevel1 != -99999) {
            this.faxColorLevel1 = counters.faxColorLevel1;
            result = true;
        }
        
        if (this.faxColorLevel2 == -99999 && counters.faxColorLevel2 != -99999) {
            this.faxColorLevel2 = counters.faxColorLevel2;
            result = true;
        }
        
        if (this.faxColorLevel3 == -99999 && counters.faxColorLevel3 != -99999) {
            this.faxColorLevel3 = counters.faxColorLevel3;
            result = true;
        }
        
        if (this.faxColorLevel0 == -99999 && counters.faxColorLevel0 != -99999) {
            this.faxColorLevel0 = counters.faxColorLevel0;
            result = true;
        }
        
        if (this.faxMono == -99999 && counters.faxMono != -99999) {
            this.faxMono = counters.faxMono;
            result = true;
        }
        
        if (this.scannerTotal == -99999 && counters.scannerTotal != -99999) {
            this.scannerTotal = counters.scannerTotal;
            result = true;
        }
        
        if (this.scannerCopier == -99999 && counters.scannerCopier != -99999) {
            this.scannerCopier = counters.scannerCopier;
            result = true;
        }
        
        if (this.scannerFax == -99999 && counters.scannerFax != -99999) {
            this.scannerFax = counters.scannerFax;
            result = true;
        }
        
        if (this.scannerOther == -99999 && counters.scannerOther != -99999) {
            this.scannerOther = counters.scannerOther;
            result = true;
        }
        
        if (this.duplex == -99999 && counters.duplex != -99999) {
            this.duplex = counters.duplex;
            result = true;
        }
        
        if (this.stapples == -99999 && counters.stapples != -99999) {
            this.stapples = counters.stapples;
            result = true;
        }
        
        // A page total filled here counts as set, so a later calculateTotals keeps it instead of
        // deriving it from colour plus mono.
        if (this.pagesTotalA4 == -99999 && counters.pagesTotalA4 != -99999) {
            this.pagesTotalA4 = counters.pagesTotalA4;
            result = true;
        }
        
        if (this.pagesColorA4 == -99999 && counters.pagesColorA4 != -99999) {
            this.pagesColorA4 = counters.pagesColorA4;
            result = true;
        }
        
        if (this.pagesColorA4Level1 == -99999 && counters.pagesColorA4Level1 != -99999) {
            this.pagesColorA4Level1 = counters.pagesColorA4Level1;
            result = true;
        }
        
        if (this.pagesColorA4Level2 == -99999 && counters.pagesColorA4Level2 != -99999) {
            this.pagesColorA4Level2 = counters.pagesColorA4Level2;
            result = true;
        }
        
        if (this.pagesColorA4Level3 == -99999 && counters.pagesColorA4Level3 != -99999) {
            this.pagesColorA4Level3 = counters.pagesColorA4Level3;
            result = true;
        }
        
        if (this.pagesColorA4Level0 == -99999 && counters.pagesColorA4Level0 != -99999) {
            this.pagesColorA4Level0 = counters.pagesColorA4Level0;
            result = true;
        }
        
        if (this.pagesMonoA4 == -99999 && counters.pagesMonoA4 != -99999) {
            this.pagesMonoA4 = counters.pagesMonoA4;
            result = true;
        }
        
        if (this.pagesTotalA3 == -99999 && counters.pagesTotalA3 != -99999) {
            this.pagesTotalA3 = counters.pagesTotalA3;
            result = true;
        }
        
        if (this.pagesColorA3 == -99999 && counters.pagesColorA3 != -99999) {
            this.pagesColorA3 = counters.pagesColorA3;
            result = true;
        }
        
        if (this.pagesColorA3Level1 == -99999 && counters.pagesColorA3Level1 != -99999) {
            this.pagesColorA3Level1 = counters.pagesColorA3Level1;
            result = true;
        }
        
        if (this.pagesColorA3Level2 == -99999 && counters.pagesColorA3Level2 != -99999) {
            this.pagesColorA3Level2 = counters.pagesColorA3Level2;
            result = true;
        }
        
        if (this.pagesColorA3Level3 == -99999 && counters.pagesColorA3Level3 != -99999) {
            this.pagesColorA3Level3 = counters.pagesColorA3Level3;
            result = true;
        }
        
        if (this.pagesColorA3Level0 == -99999 && counters.pagesColorA3Level0 != -99999) {
            this.pagesColorA3Level0 = counters.pagesColorA3Level0;
            result = true;
        }
        
        if (this.pagesMonoA3 == -99999 && counters.pagesMonoA3 != -99999) {
            this.pagesMonoA3 = counters.pagesMonoA3;
            result = true;
        }
        
        if (this.pagesTotalA5 == -99999 && counters.pagesTotalA5 != -99999) {
            this.pagesTotalA5 = counters.pagesTotalA5;
            result = true;
        }
        
        if (this.pagesColorA5 == -99999 && counters.pagesColorA5 != -99999) {
            this.pagesColorA5 = counters.pagesColorA5;
            result = true;
        }
        
        if (this.pagesColorA5Level1 == -99999 && counters.pagesColorA5Level1 != -99999) {
            this.pagesColorA5Level1 = counters.pagesColorA5Level1;
            result = true;
        }
        
        if (this.pagesColorA5Level2 == -99999 && counters.pagesColorA5Level2 != -99999) {
            this.pagesColorA5Level2 = counters.pagesColorA5Level2;
            result = true;
        }
        
        if (this.pagesColorA5Level3 == -99999 && counters.pagesColorA5Level3 != -99999) {
            this.pagesColorA5Level3 = counters.pagesColorA5Level3;
            result = true;
        }
        
        if (this.pagesColorA5Level0 == -99999 && counters.pagesColorA5Level0 != -99999) {
            this.pagesColorA5Level0 = counters.pagesColorA5Level0;
            result = true;
        }
        
        if (this.pagesMonoA5 == -99999 && counters.pagesMonoA5 != -99999) {
            this.pagesMonoA5 = counters.pagesMonoA5;
            result = true;
        }
        
        if (this.pagesTotalOther == -99999 && counters.pagesTotalOther != -99999) {
            this.pagesTotalOther = counters.pagesTotalOther;
            result = true;
        }
        
        if (this.pagesColorOther == -99999 && counters.pagesColorOther != -99999) {
            this.pagesColorOther = counters.pagesColorOther;
            result = true;
        }
        
        if (this.pagesColorOtherLevel1 == -99999 && counters.pagesColorOtherLevel1 != -99999) {
            this.pagesColorOtherLevel1 = counters.pagesColorOtherLevel1;
            result = true;
        }
        
        if (this.pagesColorOtherLevel2 == -99999 && counters.pagesColorOtherLevel2 != -99999) {
            this.pagesColorOtherLevel2 = counters.pagesColorOtherLevel2;
            result = true;
        }
        
        if (this.pagesColorOtherLevel3 == -99999 && counters.pagesColorOtherLevel3 != -99999) {
            this.pagesColorOtherLevel3 = counters.pagesColorOtherLevel3;
            result = true;
        }
        
        if (this.pagesColorOtherLevel0 == -99999 && counters.pagesColorOtherLevel0 != -99999) {
            this.pagesColorOtherLevel0 = counters.pagesColorOtherLevel0;
            result = true;
        }
        
        if (this.pagesMonoOther == -99999 && counters.pagesMonoOther != -99999) {
            this.pagesMonoOther = counters.pagesMonoOther;
            result = true;
        }
        
        return result;
    }
    
    /**
     * Replaces every remaining -99999 with 0, so afterwards no field reads as unset and
     * updateUnsetValues, add and calculateTotals treat these zeros as real readings. Example:
     * printerMono -99999 becomes 0 and then counts toward printerTotal as 0.
     */
    public void zeroUnsetValues() {
       
        if (this.lifeCount == -99999) this.lifeCount = 0;
        
        if (this.total == -99999) this.total = 0;
        
        if (this.totalColor == -99999) this.totalColor = 0;
        
        if (this.totalColorLevel1 == -99999) this.totalColorLevel1 = 0;
        
        if (this.totalColorLevel2 == -99999) this.totalColorLevel2 = 0;
        
        if (this.totalColorLevel3 == -99999) this.totalColorLevel3 = 0;
        
        if (this.totalColorLevel0 == -99999) this.totalColorLevel0 = 0;
        
        if (this.totalMono == -99999) this.totalMono = 0;
        
        // Function totals are zeroed like raw counters, but calculateTotals still overwrites them
        // afterwards.
        if (this.printerTotal == -99999) this.printerTotal = 0;
        
        if (this.printerColor == -99999) this.printerColor = 0;
        
        if (this.printerColorLevel1 == -99999) this.printerColorLevel1 = 0;
        
        if (this.printerColorLevel2 == -99999) this.printerColorLevel2 = 0;
        
        if (this.printerColorLevel3 == -99999) this.printerColorLevel3 = 0;
        
        if (this.printerColorLevel0 == -99999) this.printerColorLevel0 = 0;
        
        if (this.printerMono == -99999) this.printerMono = 0;
        
        if (this.copierTotal == -99999) this.copierTotal = 0;
        
        if (this.copierColor == -99999) this.copierColor = 0;
        
        if (this.copierColorLevel1 == -99999) this.copierColorLevel1 = 0;
        
        if (this.copierColorLevel2 == -99999) this.copierColorLevel2 = 0;
        
        if (this.copierColorLevel3 == -99999) this.copierColorLevel3 = 0;
        
        if (this.copierColorLevel0 == -99999) this.copierColorLevel0 = 0;
        
        if (this.copierMono == -99999) this.copierMono = 0;
        
        if (this.faxTotal == -99999) this.faxTotal = 0;
        
        if (this.faxColor == -99999) this.faxColor = 0;
        
        if (this.faxColorLevel1 == -99999) this.faxColorLevel1 = 0;
        
        if (this.faxColorLevel2 == -99999) this.faxColorLevel2 = 0;
        
        if (this.faxColorLevel3 == -99999) this.faxColorLevel3 = 0;
        
        if (this.faxColorLevel0 == -99999) this.faxColorLevel0 = 0;
        
        if (this.faxMono == -99999) this.faxMono = 0;
        
        if (this.scannerTotal == -99999) this.scannerTotal = 0;
        
        if (this.scannerCopier == -99999) this.scannerCopier = 0;
        
        if (this.scannerFax == -99999) this.scannerFax = 0;
        
        if (this.scannerOther == -99999) this.scannerOther = 0;
        
        if (this.duplex == -99999) this.duplex = 0;
        
        if (this.stapples == -99999) this.stapples = 0;
        
        // A zeroed page total counts as set, so calculateTotals will no longer derive pagesTotalA4
        // from its colour and mono parts after this call.
        if (this.pagesTotalA4 == -99999) this.pagesTotalA4 = 0;
        
        if (this.pagesColorA4 == -99999) this.pagesColorA4 = 0;
        
        if (this.pagesColorA4Level1 == -99999) this.pagesColorA4Level1 = 0;
        
        if (this.pagesColorA4Level2 == -99999) this.pagesColorA4Level2 = 0;
        
        if (this.pagesColorA4Level3 == -99999) this.pagesColorA4Level3 = 0;
        
        if (this.pagesColorA4Level0 == -99999) this.pagesColorA4Level0 = 0;
        
        if (this.pagesMonoA4 == -99999) this.pagesMonoA4 = 0;
        
        if (this.pagesTotalA3 == -99999) this.pagesTotalA3 = 0;
        
        if (this.pagesColorA3 == -99999) this.pagesColorA3 = 0;
        
        if (this.pagesColorA3Level1 == -99999) this.pagesColorA3Level1 = 0;
        
        if (this.pagesColorA3Level2 == -99999) this.pagesColorA3Level2 = 0;
        
        if (this.pagesColorA3Level3 == -99999) this.pagesColorA3Level3 = 0;
        
        if (this.pagesColorA3Level0 == -99999) this.pagesColorA3Level0 = 0;
        
        if (this.pagesMonoA3 == -99999) this.pagesMonoA3 = 0;
        
        if (this.pagesTotalA5 == -99999) this.pagesTotalA5 = 0;
        
        if (this.pagesColorA5 == -99999) this.pagesColorA5 = 0;
        
        if (this.pagesColorA5Level1 == -99999) this.pagesColorA5Level1 = 0;
        
        if (this.pagesColorA5Level2 == -99999) this.pagesColorA5Level2 = 0;
        
        if (this.pagesColorA5Level3 == -99999) this.pagesColorA5Level3 = 0;
        
        if (this.pagesColorA5Level0 == -99999) this.pagesColorA5Level0 = 0;
        
        if (this.pagesMonoA5 == -99999) this.pagesMonoA5 = 0;
        
        if (this.pagesTotalOther == -99999) this.pagesTotalOther = 0;
        
        if (this.pagesColorOther == -99999) this.pagesColorOther = 0;
        
        if (this.pagesColorOtherLevel1 == -99999) this.pagesColorOtherLevel1 = 0;
        
        if (this.pagesColorOtherLevel2 == -99999) this.pagesColorOtherLevel2 = 0;
        
        if (this.pagesColorOtherLevel3 == -99999) this.pagesColorOtherLevel3 = 0;
        
        if (this.pagesColorOtherLevel0 == -99999) this.pagesColorOtherLevel0 = 0;
        
        if (this.pagesMonoOther == -99999) this.pagesMonoOther = 0;
        
    }
    
    /**
     * Divides every set counter by avarageFaktor using long integer division, which truncates
     * toward zero: 1005 divided by 4 gives 251 and 3 divided by 4 gives 0. Unset fields keep
     * -99999 so they stay recognisable, and dates and ids are not changed.
     */
    public void applyAvarageFaktor(int avarageFaktor) {
        // Guard before any division; long division by zero would throw ArithmeticException, so a
        // factor of 0 returns with every value left as it was.
        if (avarageFaktor == 0)
            return;
        
        // The marker test comes first because dividing -99999 would turn an unset field into an
        // ordinary negative number, e.g. -99999 / 3 = -33333.
        if (this.lifeCount != -99999) this.lifeCount = this.lifeCount / avarageFaktor;
        
        // Totals are divided on their own rather than rebuilt, so truncation can make them differ
        // from their divided parts: 5/2 + 5/2 = 4 while 10/2 = 5.
        if (this.total != -99999) this.total = this.total / avarageFaktor;
        
        if (this.totalColor != -99999) this.totalColor = this.totalColor / avarageFaktor;
        
        if (this.totalColorLevel1 != -99999) this.totalColorLevel1 = this.totalColorLevel1 / avarageFaktor;
        
        if (this.totalColorLevel2 != -99999) this.totalColorLevel2 = this.totalColorLevel2 / avarageFaktor;
        
        if (this.totalColorLevel3 != -99999) this.totalColorLevel3 = this.totalColorLevel3 / avarageFaktor;
        
        if (this.totalColorLevel0 != -99999) this.totalColorLevel0 = this.totalColorLevel0 / avarageFaktor;
        
        if (this.totalMono != -99999) this.totalMono = this.totalMono / avarageFaktor;
        
        if (this.printerTotal != -99999) this.printerTotal = this.printerTotal / avarageFaktor;
        
        if (this.printerColor != -99999) this.printerColor = this.printerColor / avarageFaktor;
        
        if (this.printerColorLevel1 != -99999) this.printerColorLevel1 = this.printerColorLevel1 / avarageFaktor;
        
        if (this.printerColorLevel2 != -99999) this.printerColorLevel2 = this.printerColorLevel2 / avarageFaktor;
        
        if (this.printerColorLevel3 != -99999) this.printerColorLevel3 = this.printerColorLevel3 / avarageFaktor;
        
        if (this.printerColorLevel0 != -99999) this.printerColorLevel0 = this.printerColorLevel0 / avarageFaktor;
        
        if (this.printerMono != -99999) this.printerMono = this.printerMono / avarageFaktor;
        
        if (this.copierTotal != -99999) this.copierTotal = this.copierTotal / avarageFaktor;
        
        if (this.copierColor != -99999) this.copierColor = this.copierColor / avarageFaktor;
        
        if (this.copierColorLevel1 != -99999) this.copierColorLevel1 = this.copierColorLevel1 / avarageFaktor;
        
        if (this.copierColorLevel2 != -99999) this.copierColorLevel2 = this.copierColorLevel2 / avarageFaktor;
        
        if (this.copierColorLevel3 != -99999) this.copierColorLevel3 = this.copierColorLevel3 / avarageFaktor;
        
        if (this.copierColorLevel0 != -99999) this.copierColorLevel0 = this.copierColorLevel0 / avarageFaktor;
        
        if (this.copierMono != -99999) this.copierMono = this.copierMono / avarageFaktor;
        
        if (this.faxTotal != -99999) this.faxTotal = this.faxTotal / avarageFaktor;
        
        if (this.faxColor != -99999) this.faxColor = this.faxColor / avarageFaktor;
        
        if (this.faxColorLevel1 != -99999) this.faxColorLevel1 = this.faxColorLevel1 / avarageFaktor;
        
        if (this.faxColorLevel2 != -99999) this.faxColorLevel2 = this.faxColorLevel2 / avarageFaktor;
        
        if (this.faxColorLevel3 != -99999) this.faxColorLevel3 = this.faxColorLevel3 / avarageFaktor;
        
        if (this.faxColorLevel0 != -99999) this.faxColorLevel0 = this.faxColorLevel0 / avarageFaktor;
        
        if (this.faxMono != -99999) this.faxMono = this.faxMono / avarageFaktor;
        
        if (this.scannerTotal != -99999) this.scannerTotal = this.scannerTotal / avarageFaktor;
        
        if (this.scannerCopier != -99999) this.scannerCopier = this.scannerCopier / avarageFaktor;
        
        if (this.scannerFax != -99999) this.scannerFax = this.scannerFax / avarageFaktor;
        
        if (this.scannerOther != -99999) this.scannerOther = this.scannerOther / avarageFaktor;
        
        if (this.duplex != -99999) this.duplex = this.duplex / avarageFaktor;
        
        if (this.stapples != -99999) this.stapples = this.stapples / avarageFaktor;
        
        if (this.pagesTotalA4 != -99999) this.pagesTotalA4 = this.pagesTotalA4 / avarageFaktor;
        
        if (this.pagesColorA4 != -99999) this.pagesColorA4 = this.pagesColorA4 / avarageFaktor;
        
        if (this.pagesColorA4Level1 != -99999) this.pagesColorA4Level1 = this.pagesColorA4Level1 / avarageFaktor;
        
        if (this.pagesColorA4Level2 != -99999) this.pagesColorA4Level2 = this.pagesColorA4Level2 / avarageFaktor;
        
        if (this.pagesColorA4Level3 != -99999) this.pagesColorA4Level3 = this.pagesColorA4Level3 / avarageFaktor;
        
        if (this.pagesColorA4Level0 != -99999) this.pagesColorA4Level0 = this.pagesColorA4Level0 / avarageFaktor;
        
        if (this.pagesMonoA4 != -99999) this.pagesMonoA4 = this.pagesMonoA4 / avarageFaktor;
        
        if (this.pagesTotalA3 != -99999) this.pagesTotalA3 = this.pagesTotalA3 / avarageFaktor;
        
        if (this.pagesColorA3 != -99999) this.pagesColorA3 = this.pagesColorA3 / avarageFaktor;
        
        if (this.pagesColorA3Level1 != -99999) this.pagesColorA3Level1 = this.pagesColorA3Level1 / avarageFaktor;
        
        if (this.pagesColorA3Level2 != -99999) this.pagesColorA3Level2 = this.pagesColorA3Level2 / avarageFaktor;
        
        if (this.pagesColorA3Level3 != -99999) this.pagesColorA3Level3 = this.pagesColorA3Level3 / avarageFaktor;
        
        if (this.pagesColorA3Level0 != -99999) this.pagesColorA3Level0 = this.pagesColorA3Level0 / avarageFaktor;
        
        if (this.pagesMonoA3 != -99999) this.pagesMonoA3 = this.pagesMonoA3 / avarageFaktor;
        
        if (this.pagesTotalA5 != -99999) this.pagesTotalA5 = this.pagesTotalA5 / avarageFaktor;
        
        if (this.pagesColorA5 != -99999) this.pagesColorA5 = this.pagesColorA5 / avarageFaktor;
        
        if (this.pagesColorA5Level1 != -99999) this.pagesColorA5Level1 = this.pagesColorA5Level1 / avarageFaktor;
        
        if (this.pagesColorA5Level2 != -99999) this.pagesColorA5Level2 = this.pagesColorA5Level2 / avarageFaktor;
        
        if (this.pagesColorA5Level3 != -99999) this.pagesColorA5Level3 = this.pagesColorA5Level3 / avarageFaktor;
        
        if (this.pagesColorA5Level0 != -99999) this.pagesColorA5Level0 = this.pagesColorA5Level0 / avarageFaktor;
        
        if (this.pagesMonoA5 != -99999) this.pagesMonoA5 = this.pagesMonoA5 / avarageFaktor;
        
        if (this.pagesTotalOther != -99999) this.pagesTotalOther = this.pagesTotalOther / avarageFaktor;
        
        if (this.pagesColorOther != -99999) this.pagesColorOther = this.pagesColorOther / avarageFaktor;
        
        if (this.pagesColorOtherLevel1 != -99999) this.pagesColorOtherLevel1 = this.pagesColorOtherLevel1 / avarageFaktor;
        
        if (this.pagesColorOtherLevel2 != -99999) this.pagesColorOtherLevel2 = this.pagesColorOtherLevel2 / avarageFaktor;
        
        if (this.pagesColorOtherLevel3 != -99999) this.pagesColorOtherLevel3 = this.pagesColorOtherLevel3 / avarageFaktor;
        
        if (this.pagesColorOtherLevel0 != -99999) this.pagesColorOtherLevel0 = this.pagesColorOtherLevel0 / avarageFaktor;
        
        if (this.pagesMonoOther != -99999) this.pagesMonoOther = this.pagesMonoOther / avarageFaktor;
    }
    
    /**
     * Accumulates counter into this object field by field: both set adds, only counter set copies
     * its value, only this set or neither set leaves this unchanged. Example: 100 plus 40 gives
     * 140, -99999 plus 40 gives 40, and 100 plus -99999 stays 100. Starting from a new
     * PrintCounter and adding readings one by one therefore yields their sum without the marker
     * ever being added; long addition wraps on overflow.
     */
    public void add(PrintCounter counter) {
        // The first branch needs both sides set; the else-if covers only the incoming side set,
        // and the remaining case needs no action.
        if (this.lifeCount != -99999 && counter.lifeCount != -99999)
            this.lifeCount += counter.lifeCount;
        else if (counter.lifeCount != -99999) this.lifeCount = counter.lifeCount;
        
        if (this.total != -99999 && counter.total != -99999)
            this.total += counter.total;
        else if (counter.total != -99999) this.total = counter.total;
        
        if (this.totalColor != -99999 && counter.totalColor != -99999)
            this.totalColor += counter.totalColor;
        else if (counter.totalColor != -99999) this.totalColor = counter.totalColor;
        
        if (this.totalColorLevel1 != -99999 && counter.totalColorLevel1 != -99999)
            this.totalColorLevel1 += counter.totalColorLevel1;
        else if (counter.totalColorLevel1 != -99999) this.totalColorLevel1 = counter.totalColorLevel1;
        
        if (this.totalColorLevel2 != -99999 && counter.totalColorLevel2 != -99999)
            this.totalColorLevel2 += counter.totalColorLevel2;
        else if (counter.totalColorLevel2 != -99999) this.totalColorLevel2 = counter.totalColorLevel2;
        
        if (this.totalColorLevel3 != -99999 && counter.totalColorLevel3 != -99999)
            this.totalColorLevel3 += counter.totalColorLevel3;
        else if (counter.totalColorLevel3 != -99999) this.totalColorLevel3 = counter.totalColorLevel3;
        
        if (this.totalColorLevel0 != -99999 && counter.totalColorLevel0 != -99999)
            this.totalColorLevel0 += counter.totalColorLevel0;
        else if (counter.totalColorLevel0 != -99999) this.totalColorLevel0 = counter.totalColorLevel0;
        
        if (this.totalMono != -99999 && counter.totalMono != -99999)
            this.totalMono += counter.totalMono;
        else if (counter.totalMono != -99999) this.totalMono = counter.totalMono;
        
        // Function totals are summed as stored rather than derived from the summed parts;
        // calculateTotals rebuilds them from the raw counters.
        if (this.printerTotal != -99999 && counter.printerTotal != -99999)
            this.printerTotal += counter.printerTotal;
        else if (counter.printerTotal != -99999) this.printerTotal = counter.printerTotal;
        
        if (this.printerColor != -99999 && counter.printerColor != -99999)
            this.printerColor += counter.printerColor;
        else if (counter.printerColor != -99999) this.printerColor = counter.printerColor;
        
        if (this.printerColorLevel1 != -99999 && counter.printerColorLevel1 != -99999)
            this.printerColorLevel1 += counter.printerColorLevel1;
        else if (counter.printerColorLevel1 != -99999) this.printerColorLevel1 = counter.printerColorLevel1;
        
        if (this.printerColorLevel2 != -99999 && counter.printerColorLevel2 != -99999)
            this.printerColorLevel2 += counter.printerColorLevel2;
        else if (counter.printerColorLevel2 != -99999) this.printerColorLevel2 = counter.printerColorLevel2;
        
        if (this.printerColorLevel3 != -99999 && counter.printerColorLevel3 != -99999)
            this.printerColorLevel3 += counter.printerColorLevel3;
        else if (counter.printerColorLevel3 != -99999) this.printerColorLevel3 = counter.printerColorLevel3;
        
        if (this.printerColorLevel0 != -99999 && counter.printerColorLevel0 != -99999)
            this.printerColorLevel0 += counter.printerColorLevel0;
        else if (counter.printerColorLevel0 != -99999) this.printerColorLevel0 = counter.printerColorLevel0;
        
        if (this.printerMono != -99999 && counter.printerMono != -99999)
            this.printerMono += counter.printerMono;
        else if (counter.printerMono != -99999) this.printerMono = counter.printerMono;
        
        if (this.copierTotal != -99999 && counter.copierTotal != -99999)
            this.copierTotal += counter.copierTotal;
        else if (counter.copierTotal != -99999) this.copierTotal = counter.copierTotal;
        
        if (this.copierColor != -99999 && counter.copierColor != -99999)
            this.copierColor += counter.copierColor;
        else if (counter.copierColor != -99999) this.copierColor = counter.copierColor;
        
        if (this.copierColorLevel1 != -99999 && counter.copierColorLevel1 != -99999)
            this.copierColorLevel1 += counter.copierColorLevel1;
        else if (counter.copierColorLevel1 != -99999) this.copierColorLevel1 = counter.copierColorLevel1;
        
        if (this.copierColorLevel2 != -99999 && counter.copierColorLevel2 != -99999)
            this.copierColorLevel2 += counter.copierColorLevel2;
        else if (counter.copierColorLevel2 != -99999) this.copierColorLevel2 = counter.copierColorLevel2;
        
        if (this.copierColorLevel3 != -99999 && counter.copierColorLevel3 != -99999)
            this.copierColorLevel3 += counter.copierColorLevel3;
        else if (counter.copierColorLevel3 != -99999) this.copierColorLevel3 = counter.copierColorLevel3;
        
        if (this.copierColorLevel0 != -99999 && counter.copierColorLevel0 != -99999)
            this.copierColorLevel0 += counter.copierColorLevel0;
        else if (counter.copierColorLevel0 != -99999) this.copierColorLevel0 = counter.copierColorLevel0;
        
        if (this.copierMono != -99999 && counter.copierMono != -99999)
            this.copierMono += counter.copierMono;
        else if (counter.copierMono != -99999) this.copierMono = counter.copierMono;
        
        if (this.faxTotal != -99999 && counter.faxTotal != -99999)
            this.faxTotal += counter.faxTotal;
        else if (counter.faxTotal != -99999) this.faxTotal = counter.faxTotal;
        
        if (this.faxColor != -99999 && counter.faxColor != -99999)
            this.faxColor += counter.faxColor;
        else if (counter.faxColor != -99999) this.faxColor = counter.faxColor;
        
        if (this.faxColorLevel1 != -99999 && counter.faxColorLevel1 != -99999)
            this.faxColorLevel1 += counter.faxColorLevel1;
        else if (counter.faxColorLevel1 != -99999) this.faxColorLevel1 = counter.faxColorLevel1;
        
        if (this.faxColorLevel2 != -99999 && counter.faxColorLevel2 != -99999)
            this.faxColorLevel2 += counter.faxColorLevel2;
        else if (counter.faxColorLevel2 != -99999) this.faxColorLevel2 = counter.faxColorLevel2;
        
        if (this.faxColorLevel3 != -99999 && counter.faxColorLevel3 != -99999)
            this.faxColorLevel3 += counter.faxColorLevel3;
        else if (counter.faxColorLevel3 != -99999) this.faxColorLevel3 = counter.faxColorLevel3;
        
        if (this.faxColorLevel0 != -99999 && counter.faxColorLevel0 != -99999)
            this.faxColorLevel0 += counter.faxColorLevel0;
        else if (counter.faxColorLevel0 != -99999) this.faxColorLevel0 = counter.faxColorLevel0;
        
        if (this.faxMono != -99999 && counter.faxMono != -99999)
            this.faxMono += counter.faxMono;
        else if (counter.faxMono != -99999) this.faxMono = counter.faxMono;
        
        if (this.scannerTotal != -99999 && counter.scannerTotal != -99999)
            this.scannerTotal += counter.scannerTotal;
        else if (counter.scannerTotal != -99999) this.scannerTotal = counter.scannerTotal;
        
        if (this.scannerCopier != -99999 && counter.scannerCopier != -99999)
            this.scannerCopier += counter.scannerCopier;
        else if (counter.scannerCopier != -99999) this.scannerCopier = counter.scannerCopier;
        
        if (this.scannerFax != -99999 && counter.scannerFax != -99999)
            this.scannerFax += counter.scannerFax;
        else if (counter.scannerFax != -99999) this.scannerFax = counter.scannerFax;
        
        if (this.scannerOther != -99999 && counter.scannerOther != -99999)
            this.scannerOther += counter.scannerOther;
        else if (counter.scannerOther != -99999) this.scannerOther = counter.scannerOther;
        
        if (this.duplex != -99999 && counter.duplex != -99999)
            this.duplex += counter.duplex;
        else if (counter.duplex != -99999) this.duplex = counter.duplex;
        
        if (this.stapples != -99999 && counter.stapples != -99999)
            this.stapples += counter.stapples;
        else if (counter.stapples != -99999) this.stapples = counter.stapples;
        
        // Page totals are summed as stored, and because calculateTotals only derives page totals
        // that are unset, these sums are kept by it.
        if (this.pagesTotalA4 != -99999 && counter.pagesTotalA4 != -99999)
            this.pagesTotalA4 += counter.pagesTotalA4;
        else if (counter.pagesTotalA4 != -99999) this.pagesTotalA4 = counter.pagesTotalA4;
        
        if (this.pagesColorA4 != -99999 && counter.pagesColorA4 != -99999)
            this.pagesColorA4 += counter.pagesColorA4;
        else if (counter.pagesColorA4 != -99999) this.pagesColorA4 = counter.pagesColorA4;
        
        if (this.pagesColorA4Level1 != -99999 && counter.pagesColorA4Level1 != -99999)
            this.pagesColorA4Level1 += counter.pagesColorA4Level1;
        else if (counter.pagesColorA4Level1 != -99999) this.pagesColorA4Level1 = counter.pagesColorA4Level1;
        
        if (this.pagesColorA4Level2 != -99999 && counter.pagesColorA4Level2 != -99999)
            this.pagesColorA4Level2 += counter.pagesColorA4Level2;
        else if (counter.pagesColorA4Level2 != -99999) this.pagesColorA4Level2 = counter.pagesColorA4Level2;
        
        if (this.pagesColorA4Level3 != -99999 && counter.pagesColorA4Level3 != -99999)
            this.pagesColorA4Level3 += counter.pagesColorA4Level3;
        else if (counter.pagesColorA4Level3 != -99999) this.pagesColorA4Level3 = counter.pagesColorA4Level3;
        
        if (this.pagesColorA4Level0 != -99999 && counter.pagesColorA4Level0 != -99999)
            this.pagesColorA4Level0 += counter.pagesColorA4Level0;
        else if (counter.pagesColorA4Level0 != -99999) this.pagesColorA4Level0 = counter.pagesColorA4Level0;
        
        if (this.pagesMonoA4 != -99999 && counter.pagesMonoA4 != -99999)
            this.pagesMonoA4 += counter.pagesMonoA4;
        else if (counter.pagesMonoA4 != -99999) this.pagesMonoA4 = counter.pagesMonoA4;
        
        if (this.pagesTotalA3 != -99999 && counter.pagesTotalA3 != -99999)
            this.pagesTotalA3 += counter.pagesTotalA3;
        else if (counter.pagesTotalA3 != -99999) this.pagesTotalA3 = counter.pagesTotalA3;
        
        if (this.pagesColorA3 != -99999 && counter.pagesColorA3 != -99999)
            this.pagesColorA3 += counter.pagesColorA3;
        else if (counter.pagesColorA3 != -99999) this.pagesColorA3 = counter.pagesColorA3;
        
        if (this.pagesColorA3Level1 != -99999 && counter.pagesColorA3Level1 != -99999)
            this.pagesColorA3Level1 += counter.pagesColorA3Level1;
        else if (counter.pagesColorA3Level1 != -99999) this.pagesColorA3Level1 = counter.pagesColorA3Level1;
        
        if (this.pagesColorA3Level2 != -99999 && counter.pagesColorA3Level2 != -99999)
            this.pagesColorA3Level2 += counter.pagesColorA3Level2;
        else if (counter.pagesColorA3Level2 != -99999) this.pagesColorA3Level2 = counter.pagesColorA3Level2;
        
        if (this.pagesColorA3Level3 != -99999 && counter.pagesColorA3Level3 != -99999)
            this.pagesColorA3Level3 += counter.pagesColorA3Level3;
        else if (counter.pagesColorA3Level3 != -99999) this.pagesColorA3Level3 = counter.pagesColorA3Level3;
        
        if (this.pagesColorA3Level0 != -99999 && counter.pagesColorA3Level0 != -99999)
            this.pagesColorA3Level0 += counter.pagesColorA3Level0;
        else if (counter.pagesColorA3Level0 != -99999) this.pagesColorA3Level0 = counter.pagesColorA3Level0;
        
        if (this.pagesMonoA3 != -99999 && counter.pagesMonoA3 != -99999)
            this.pagesMonoA3 += counter.pagesMonoA3;
        else if (counter.pagesMonoA3 != -99999) this.pagesMonoA3 = counter.pagesMonoA3;
        
        if (this.pagesTotalA5 != -99999 && counter.pagesTotalA5 != -99999)
            this.pagesTotalA5 += counter.pagesTotalA5;
        else if (counter.pagesTotalA5 != -99999) this.pagesTotalA5 = counter.pagesTotalA5;
        
        if (this.pagesColorA5 != -99999 && counter.pagesColorA5 != -99999)
            this.pagesColorA5 += counter.pagesColorA5;
        else if (counter.pagesColorA5 != -99999) this.pagesColorA5 = counter.pagesColorA5;
        
        if (this.pagesColorA5Level1 != -99999 && counter.pagesColorA5Level1 != -99999)
            this.pagesColorA5Level1 += counter.pagesColorA5Level1;
        else if (counter.pagesColorA5Level1 != -99999) this.pagesColorA5Level1 = counter.pagesColorA5Level1;
        
        if (this.pagesColorA5Level2 != -99999 && counter.pagesColorA5Level2 != -99999)
            this.pagesColorA5Level2 += counter.pagesColorA5Level2;
        else if (counter.pagesColorA5Level2 != -99999) this.pagesColorA5Level2 = counter.pagesColorA5Level2;
        
        if (this.pagesColorA5Level3 != -99999 && counter.pagesColorA5Level3 != -99999)
            this.pagesColorA5Level3 += counter.pagesColorA5Level3;
        else if (counter.pagesColorA5Level3 != -99999) this.pagesColorA5Level3 = counter.pagesColorA5Level3;
        
        if (this.pagesColorA5Level0 != -99999 && counter.pagesColorA5Level0 != -99999)
            this.pagesColorA5Level0 += counter.pagesColorA5Level0;
        else if (counter.pagesColorA5Level0 != -99999) this.pagesColorA5Level0 = counter.pagesColorA5Level0;
        
        if (this.pagesMonoA5 != -99999 && counter.pagesMonoA5 != -99999)
            this.pagesMonoA5 += counter.pagesMonoA5;
        else if (counter.pagesMonoA5 != -99999) this.pagesMonoA5 = counter.pagesMonoA5;
        
        if (this.pagesTotalOther != -99999 && counter.pagesTotalOther != -99999)
            this.pagesTotalOther += counter.pagesTotalOther;
        else if (counter.pagesTotalOther != -99999) this.pagesTotalOther = counter.pagesTotalOther;
        
        if (this.pagesColorOther != -99999 && counter.pagesColorOther != -99999)
            this.pagesColorOther += counter.pagesColorOther;
        else if (counter.pagesColorOther != -99999) this.pagesColorOther = counter.pagesColorOther;
        
        if (this.pagesColorOtherLevel1 != -99999 && counter.pagesColorOtherLevel1 != -99999)
            this.pagesColorOtherLevel1 += counter.pagesColorOtherLevel1;
        else if (counter.pagesColorOtherLevel1 != -99999) this.pagesColorOtherLevel1 = counter.pagesColorOtherLevel1;
        
        if (this.pagesColorOtherLevel2 != -99999 && counter.pagesColorOtherLevel2 != -99999)
            this.pagesColorOtherLevel2 += counter.pagesColorOtherLevel2;
        else if (counter.pagesColorOtherLevel2 != -99999) this.pagesColorOtherLevel2 = counter.pagesColorOtherLevel2;
        
        if (this.pagesColorOtherLevel3 != -99999 && counter.pagesColorOtherLevel3 != -99999)
            this.pagesColorOtherLevel3 += counter.pagesColorOtherLevel3;
        else if (counter.pagesColorOtherLevel3 != -99999) this.pagesColorOtherLevel3 = counter.pagesColorOtherLevel3;
        
        if (this.pagesColorOtherLevel0 != -99999 && counter.pagesColorOtherLevel0 != -99999)
            this.pagesColorOtherLevel0 += counter.pagesColorOtherLevel0;
        else if (counter.pagesColorOtherLevel0 != -99999) this.pagesColorOtherLevel0 = counter.pagesColorOtherLevel0;
        
        if (this.pagesMonoOther != -99999 && counter.pagesMonoOther != -99999)
            this.pagesMonoOther += counter.pagesMonoOther;
        else if (counter.pagesMonoOther != -99999) this.pagesMonoOther = counter.pagesMonoOther;
    }
    
    /**
     * Rebuilds derived totals from the raw counters in a fixed order: function totals, page totals
     * per paper size when unset, colour-level totals across functions, then totalMono and
     * totalColor through the definition's formulas, and last total from those two. Each sum skips
     * unset inputs and becomes -99999 only when all its inputs are unset. total must come last
     * because it reads the two totals computed just before it; definition must be non-null
     * whenever any mono or colour input is set.
     */
    public void calculateTotals(DeviceDefinition definition) {
        
        // Starts at 0 so the adds below build the sum, and the marker is restored when both inputs
        // are unset. Example: printerColor -99999 and printerMono 40 give 40; 60 and 40 give 100;
        // both unset give -99999.
        printerTotal = 0;
        if (printerColor == -99999 && printerMono == -99999)
            printerTotal = -99999;
        else {
            if (printerColor != -99999) printerTotal += printerColor;
            if (printerMono != -99999) printerTotal += printerMono;
        }
        
        copierTotal = 0;
        if (copierColor == -99999 && copierMono == -99999)
            copierTotal = -99999;
        else {
            if (copierColor != -99999) copierTotal += copierColor;
            if (copierMono != -99999) copierTotal += copierMono;
        }
        
        faxTotal = 0;
        if (faxColor == -99999 && faxMono == -99999)
            faxTotal = -99999;
        else {
            if (faxColor != -99999) faxTotal += faxColor;
            if (faxMono != -99999) faxTotal += faxMono;
        }
        
        // Same rule with three inputs: scannerCopier 10, scannerFax -99999 and scannerOther 5 give
        // 15.
        scannerTotal = 0;
        if (scannerCopier == -99999 && scannerFax == -99999 && scannerOther == -99999)
            scannerTotal = -99999;
        else {
            if (scannerCopier != -99999) scannerTotal += scannerCopier;
            if (scannerFax != -99999) scannerTotal += scannerFax;
            if (scannerOther != -99999) scannerTotal += scannerOther;
        }
        
        // Only derived when unset, so a device-reported A3 total is kept even if it differs from
        // colour plus mono.
        if (pagesTotalA3 == -99999) {
            pagesTotalA3 = 0;
            if (pagesColorA3 == -99999 && pagesMonoA3 == -99999)
                pagesTotalA3 = -99999;
            else {
                if (pagesColorA3 != -99999) pagesTotalA3 += pagesColorA3;
                if (pagesMonoA3 != -99999) pagesTotalA3 += pagesMonoA3;
            }
        }
        
        if (pagesTotalA4 == -99999) {
            pagesTotalA4 = 0;
            if (pagesColorA4 == -99999 && pagesMonoA4 == -99999)
                pagesTotalA4 = -99999;
            else {
                if (pagesColorA4 != -99999) pagesTotalA4 += pagesColorA4;
                if (pagesMonoA4 != -99999) pagesTotalA4 += pagesMonoA4;
            }
        }
        
        if (pagesTotalA5 == -99999) {
            pagesTotalA5 = 0;
            if (pagesColorA5 == -99999 && pagesMonoA5 == -99999)
                pagesTotalA5 = -99999;
            else {
                if (pagesColorA5 != -99999) pagesTotalA5 += pagesColorA5;
                if (pagesMonoA5 != -99999) pagesTotalA5 += pagesMonoA5;
            }
        }
        
        if (pagesTotalOther == -99999) {
            pagesTotalOther = 0;
            if (pagesColorOther == -99999 && pagesMonoOther == -99999)
                pagesTotalOther = -99999;
            else {
                if (pagesColorOther != -99999) pagesTotalOther += pagesColorOther;
                if (pagesMonoOther != -99999) pagesTotalOther += pagesMonoOther;
            }
        }
        
        // Level totals add the same level over printer, copier and fax; level 0 is handled exactly
        // like levels 1 to 3.
        totalColorLevel1 = 0;
        if (printerColorLevel1 == -99999 && copierColorLevel1 == -99999 && faxColorLevel1 == -99999)
            totalColorLevel1 = -99999;
        else {
            if (printerColorLevel1 != -99999) totalColorLevel1 += printerColorLevel1;
            if (copierColorLevel1 != -99999) totalColorLevel1 += copierColorLevel1;
            if (faxColorLevel1 != -99999) totalColorLevel1 += faxColorLevel1;
        }
        
        totalColorLevel2 = 0;
        if (printerColorLevel2 == -99999 && copierColorLevel2 == -99999 && faxColorLevel2 == -99999)
            totalColorLevel2 = -99999;
        else {
            if (printerColorLevel2 != -99999) totalColorLevel2 += printerColorLevel2;
            if (copierColorLevel2 != -99999) totalColorLevel2 += copierColorLevel2;
            if (faxColorLevel2 != -99999) totalColorLevel2 += faxColorLevel2;
        }
        
        totalColorLevel3 = 0;
        if (printerColorLevel3 == -99999 && copierColorLevel3 == -99999 && faxColorLevel3 == -99999)
            totalColorLevel3 = -99999;
        else {
            if (printerColorLevel3 != -99999) totalColorLevel3 += printerColorLevel3;
            if (copierColorLevel3 != -99999) totalColorLevel3 += copierColorLevel3;
            if (faxColorLevel3 != -99999) totalColorLevel3 += faxColorLevel3;
        }
        
        totalColorLevel0 = 0;
        if (printerColorLevel0 == -99999 && copierColorLevel0 == -99999 && faxColorLevel0 == -99999)
            totalColorLevel0 = -99999;
        else {
            if (printerColorLevel0 != -99999) totalColorLevel0 += printerColorLevel0;
            if (copierColorLevel0 != -99999) totalColorLevel0 += copierColorLevel0;
            if (faxColorLevel0 != -99999) totalColorLevel0 += faxColorLevel0;
        }
        
        
        
        // Unset inputs are handed to the formulas as 0 so no formula ever sees -99999; the six
        // variables are added once and used by both formulas.
        Calculator calculator = new Calculator();
        calculator.addVariable("printerMono", printerMono != -99999 ? printerMono : 0);
        calculator.addVariable("copierMono", copierMono != -99999 ? copierMono : 0);
        calculator.addVariable("faxMono", faxMono != -99999 ? faxMono : 0);
        calculator.addVariable("printerColor", printerColor != -99999 ? printerColor : 0);
        calculator.addVariable("copierColor", copierColor != -99999 ? copierColor : 0);
        calculator.addVariable("faxColor", faxColor != -99999 ? faxColor : 0);
        
        // The mono formula runs only if at least one mono input is set; otherwise totalMono keeps
        // its previous value.
        if (printerMono != -99999 || copierMono != -99999 || faxMono != -99999) {
            calculator.parse(definition.totalCalculationMono);
            totalMono = calculator.calculateLong();
        }
        
        // Same condition for colour: with no colour input set, totalColor is left as it was.
        if (printerColor != -99999 || copierColor != -99999 || faxColor != -99999) {
            calculator.parse(definition.totalCalculationColor);
            totalColor = calculator.calculateLong();
        }
        
        // total is totalColor plus totalMono, skipping either one when unset; example 300 and 700
        // give 1000. The all-unset test uses the six raw inputs, not the two totals.
        total = 0;
        if (printerMono == -99999 && copierMono == -99999 && faxMono == -99999 && printerColor == -99999 && copierColor == -99999 && faxColor == -99999)
            total = -99999;
        else {
            if (totalColor != -99999) total += totalColor;
            if (totalMono != -99999) total += totalMono;
        }
    }
    
    /**
     * A record counts as cleared only when clearingId is positive. XmlTransient keeps JAXB from
     * mapping this is-getter as a property named cleared, which would clash with the cleared
     * field.
     */
    @XmlTransient
    public boolean isCleared() {
        if (this.clearingId > 0) return true;
        return false;
    }
    
    /**
     * Short form that always writes the difference into a new PrintCounter.
     */
    public static PrintCounter buildCounterSum(PrintCounter start, PrintCounter end) {
        return buildCounterSum(start, end, null);
    }
    
    /**
     * Turns two readings into usage between them: each counter of sum becomes end minus start
     * through calculateCounterPair. If start or end is null nothing is computed and sum is
     * returned as given. A passed-in sum is reused: its counters, both dates and recordTimestamp
     * are overwritten, while its id, device, type and clearing data keep their old values.
     */
    public static PrintCounter buildCounterSum(PrintCounter start, PrintCounter end, PrintCounter sum) {
        // A new sum starts with every counter unset, so it stays all -99999 when start or end is
        // null.
        if (sum == null) sum = new PrintCounter();
        if (end != null && start != null) {
            // Example: start.lifeCount 1200 and end.lifeCount 1500 give 300; end 1100 gives 0
            // instead of -100; start -99999 gives -99999.
            sum.lifeCount = calculateCounterPair(start.lifeCount, end.lifeCount);
            
            // Totals are differenced directly rather than rebuilt from the differenced parts.
            sum.total = calculateCounterPair(start.total, end.total);
            sum.totalMono = calculateCounterPair(start.totalMono, end.totalMono);
            sum.totalColor = calculateCounterPair(start.totalColor, end.totalColor);
            sum.totalColorLevel1 = calculateCounterPair(start.totalColorLevel1, end.totalColorLevel1);
            sum.totalColorLevel2 = calculateCounterPair(start.totalColorLevel2, end.totalColorLevel2);
            sum.totalColorLevel3 = calculateCounterPair(start.totalColorLevel3, end.totalColorLevel3);
            sum.totalColorLevel0 = calculateCounterPair(start.totalColorLevel0, end.totalColorLevel0);
            
            sum.printerTotal = calculateCounterPair(start.printerTotal, end.printerTotal);
            sum.printerMono = calculateCounterPair(start.printerMono, end.printerMono);
            sum.printerColor = calculateCounterPair(start.printerColor, end.printerColor);
            sum.printerColorLevel1 = calculateCounterPair(start.printerColorLevel1, end.printerColorLevel1);
            sum.printerColorLevel2 = calculateCounterPair(start.printerColorLevel2, end.printerColorLevel2);
            sum.printerColorLevel3 = calculateCounterPair(start.printerColorLevel3, end.printerColorLevel3);
            sum.printerColorLevel0 = calculateCounterPair(start.printerColorLevel0, end.printerColorLevel0);
            
            sum.copierTotal = calculateCounterPair(start.copierTotal, end.copierTotal);
            sum.copierMono = calculateCounterPair(start.copierMono, end.copierMono);
            sum.copierColor = calculateCounterPair(start.copierColor, end.copierColor);
            sum.copierColorLevel1 = calculateCounterPair(start.copierColorLevel1, end.copierColorLevel1);
            sum.copierColorLevel2 = calculateCounterPair(start.copierColorLevel2, end.copierColorLevel2);
            sum.copierColorLevel3 = calculateCounterPair(start.copierColorLevel3, end.copierColorLevel3);
            sum.copierColorLevel0 = calculateCounterPair(start.copierColorLevel0, end.copierColorLevel0);
            
            sum.faxTotal = calculateCounterPair(start.faxTotal, end.faxTotal);
            sum.faxMono = calculateCounterPair(start.faxMono, end.faxMono);
            sum.faxColor = calculateCounterPair(start.faxColor, end.faxColor);
            sum.faxColorLevel1 = calculateCounterPair(start.faxColorLevel1, end.faxColorLevel1);
            sum.faxColorLevel2 = calculateCounterPair(start.faxColorLevel2, end.faxColorLevel2);
            sum.faxColorLevel3 = calculateCounterPair(start.faxColorLevel3, end.faxColorLevel3);
            sum.faxColorLevel0 = calculateCounterPair(start.faxColorLevel0, end.faxColorLevel0);
            
            sum.scannerTotal = calculateCounterPair(start.scannerTotal, end.scannerTotal);
            sum.scannerCopier = calculateCounterPair(start.scannerCopier, end.scannerCopier);
            sum.scannerFax = calculateCounterPair(start.scannerFax, end.scannerFax);
            sum.scannerOther = calculateCounterPair(start.scannerOther, end.scannerOther);
            
            sum.duplex = calculateCounterPair(start.duplex, end.duplex);
            sum.stapples = calculateCounterPair(start.stapples, end.stapples);
            
            sum.pagesTotalA4 = calculateCounterPair(start.pagesTotalA4, end.pagesTotalA4);
            sum.pagesColorA4 = calculateCounterPair(start.pagesColorA4, end.pagesColorA4);
            sum.pagesMonoA4 = calculateCounterPair(start.pagesMonoA4, end.pagesMonoA4);
            sum.pagesColorA4Level1 = calculateCounterPair(start.pagesColorA4Level1, end.pagesColorA4Level1);
            sum.pagesColorA4Level2 = calculateCounterPair(start.pagesColorA4Level2, end.pagesColorA4Level2);
            sum.pagesColorA4Level3 = calculateCounterPair(start.pagesColorA4Level3, end.pagesColorA4Level3);
            sum.pagesColorA4Level0 = calculateCounterPair(start.pagesColorA4Level0, end.pagesColorA4Level0);
            
            sum.pagesTotalA3 = calculateCounterPair(start.pagesTotalA3, end.pagesTotalA3);
            sum.pagesColorA3 = calculateCounterPair(start.pagesColorA3, end.pagesColorA3);
            sum.pagesMonoA3 = calculateCounterPair(start.pagesMonoA3, end.pagesMonoA3);
            sum.pagesColorA3Level1 = calculateCounterPair(start.pagesColorA3Level1, end.pagesColorA3Level1);
            sum.pagesColorA3Level2 = calculateCounterPair(start.pagesColorA3Level2, end.pagesColorA3Level2);
            sum.pagesColorA3Level3 = calculateCounterPair(start.pagesColorA3Level3, end.pagesColorA3Level3);
            sum.pagesColorA3Level0 = calculateCounterPair(start.pagesColorA3Level0, end.pagesColorA3Level0);
            
            sum.pagesTotalA5 = calculateCounterPair(start.pagesTotalA5, end.pagesTotalA5);
            sum.pagesColorA5 = calculateCounterPair(start.pagesColorA5, end.pagesColorA5);
            sum.pagesMonoA5 = calculateCounterPair(start.pagesMonoA5, end.pagesMonoA5);
            sum.pagesColorA5Level1 = calculateCounterPair(start.pagesColorA5Level1, end.pagesColorA5Level1);
            sum.pagesColorA5Level2 = calculateCounterPair(start.pagesColorA5Level2, end.pagesColorA5Level2);
            sum.pagesColorA5Level3 = calculateCounterPair(start.pagesColorA5Level3, end.pagesColorA5Level3);
            sum.pagesColorA5Level0 = calculateCounterPair(start.pagesColorA5Level0, end.pagesColorA5Level0);
            
            sum.pagesTotalOther = calculateCounterPair(start.pagesTotalOther, end.pagesTotalOther);
            sum.pagesColorOther = calculateCounterPair(start.pagesColorOther, end.pagesColorOther);
            sum.pagesMonoOther = calculateCounterPair(start.pagesMonoOther, end.pagesMonoOther);
            sum.pagesColorOtherLevel1 = calculateCounterPair(start.pagesColorOtherLevel1, end.pagesColorOtherLevel1);
            sum.pagesColorOtherLevel2 = calculateCounterPair(start.pagesColorOtherLevel2, end.pagesColorOtherLevel2);
            sum.pagesColorOtherLevel3 = calculateCounterPair(start.pagesColorOtherLevel3, end.pagesColorOtherLevel3);
            sum.pagesColorOtherLevel0 = calculateCounterPair(start.pagesColorOtherLevel0, end.pagesColorOtherLevel0);
            
            // The sum spans from the start reading's counterDate to the end reading's
            // counterCheckDate.
            sum.counterDate = start.counterDate;
            sum.counterCheckDate = end.counterCheckDate;
            // Stamps recordTimestamp now, and the row too if sum already carries a tCounter.
            sum.updateTimestamp();
        }
        return sum;   
    }
    
    /**
     * Reports level data as present when any of printerColorLevel1, copierColorLevel1 or
     * faxColorLevel1 is set; levels 2, 3 and 0, the total levels and the page levels are not
     * looked at.
     */
    public boolean hasColorLevelCounters() {
        if (printerColorLevel1 == -99999 && copierColorLevel1 == -99999 && faxColorLevel1 == -99999)
            return false;
        return true;      
    }
    
    /**
     * Overwrites every colour-level field with counter's value as it is, including -99999, so a
     * set level here can be replaced by an unset one; all other counters, dates and ids stay
     * unchanged. A null argument throws NullPointerException.
     */
    public void copyColorLevelCounters(PrintCounter counter) {
        this.totalColorLevel1 = counter.totalColorLevel1;
        this.totalColorLevel2 = counter.totalColorLevel2;
        this.totalColorLevel3 = counter.totalColorLevel3;
        this.totalColorLevel0 = counter.totalColorLevel0;
        
        this.printerColorLevel1 = counter.printerColorLevel1;
        this.printerColorLevel2 = counter.printerColorLevel2;
        this.printerColorLevel3 = counter.printerColorLevel3;
        this.printerColorLevel0 = counter.printerColorLevel0;
       
        this.copierColorLevel1 = counter.copierColorLevel1;
        this.copierColorLevel2 = counter.copierColorLevel2;
        this.copierColorLevel3 = counter.copierColorLevel3;
        this.copierColorLevel0 = counter.copierColorLevel0;
        
        this.faxColorLevel1 = counter.faxColorLevel1;
        this.faxColorLevel2 = counter.faxColorLevel2;
        this.faxColorLevel3 = counter.faxColorLevel3;
        this.faxColorLevel0 = counter.faxColorLevel0;
        
        this.pagesColorA4Level1 = counter.pagesColorA4Level1;
        this.pagesColorA4Level2 = counter.pagesColorA4Level2;
        this.pagesColorA4Level3 = counter.pagesColorA4Level3;
        this.pagesColorA4Level0 = counter.pagesColorA4Level0;
       
        this.pagesColorA3Level1 = counter.pagesColorA3Level1;
        this.pagesColorA3Level2 = counter.pagesColorA3Level2;
        this.pagesColorA3Level3 = counter.pagesColorA3Level3;
        this.pagesColorA3Level0 = counter.pagesColorA3Level0;
        
        this.pagesColorA5Level1 = counter.pagesColorA5Level1;
        this.pagesColorA5Level2 = counter.pagesColorA5Level2;
        this.pagesColorA5Level3 = counter.pagesColorA5Level3;
        this.pagesColorA5Level0 = counter.pagesColorA5Level0;
        
        this.pagesColorOtherLevel1 = counter.pagesColorOtherLevel1;
        this.pagesColorOtherLevel2 = counter.pagesColorOtherLevel2;
        this.pagesColorOtherLevel3 = counter.pagesColorOtherLevel3;
        this.pagesColorOtherLevel0 = counter.pagesColorOtherLevel0;
    }
    
    /**
     * Replaces tCounter with a new TCounterRow carrying this record's counterId, then lets
     * TCounterRow.copy take over the data of counter's row; a null counter throws
     * NullPointerException.
     */
    public void copyTCounters(PrintCounter counter) {
        this.tCounter = new TCounterRow();
        this.tCounter.counterId = this.counterId;
        this.tCounter.copy(counter.tCounter);
    }
    
    /**
     * Difference of two readings of one counter. Both must be zero or above, otherwise the result
     * is -99999, which covers the marker and any other negative value. A drop from start to end
     * gives 0, not negative usage. Example: (500, 650) gives 150, (650, 500) gives 0, and (-99999,
     * 650) gives -99999.
     */
    private static long calculateCounterPair(long start, long end) {
        if (end >= 0 && start >= 0) {
            final long res = end - start;
            return res >= 0 ? res : 0;
        }
        else return -99999;
    }
    
    /**
     * Returns true only if every compared counter matches exactly, treating -99999 like any
     * number. Compared are lifeCount, the printer, copier and fax colour, level and mono fields,
     * the three scanner parts, the A4, A3 and A5 colour, level and mono fields, duplex and
     * stapples; stored totals, the Other page group, ids and dates are ignored. The argument is
     * cast unchecked, so a non-PrintCounter throws ClassCastException and null throws
     * NullPointerException.
     */
    public boolean checkEqual(Object obj)
    {
        // &= evaluates every comparison with no early exit and keeps false once any field differs.
        boolean result = true;
        PrintCounter c = ((PrintCounter)obj);
        result &= this.lifeCount == c.lifeCount;
        result &= this.printerColor == c.printerColor;
        result &= this.printerColorLevel1 == c.printerColorLevel1;
        result &= this.printerColorLevel2 == c.printerColorLevel2;
        result &= this.printerColorLevel3 == c.printerColorLevel3;
        result &= this.printerColorLevel0 == c.printerColorLevel0;
        result &= this.printerMono == c.printerMono;
        result &= this.copierColor == c.copierColor;
        result &= this.copierColorLevel1 == c.copierColorLevel1;
        result &= this.copierColorLevel2 == c.copierColorLevel2;
        result &= this.copierColorLevel3 == c.copierColorLevel3;
        result &= this.copierColorLevel0 == c.copierColorLevel0;
        result &= this.copierMono == c.copierMono;
        result &= this.faxMono == c.faxMono;
        result &= this.faxColor == c.faxColor;
        result &= this.faxColorLevel1 == c.faxColorLevel1;
        result &= this.faxColorLevel2 == c.faxColorLevel2;
        result &= this.faxColorLevel3 == c.faxColorLevel3;
        result &= this.faxColorLevel0 == c.faxColorLevel0;
        result &= this.scannerCopier == c.scannerCopier;
        result &= this.scannerFax == c.scannerFax;
        result &= this.scannerOther == c.scannerOther;
        result &= this.pagesMonoA4 == c.pagesMonoA4;
        result &= this.pagesColorA4 == c.pagesColorA4;
        result &= this.pagesColorA4Level1 == c.pagesColorA4Level1;
        result &= this.pagesColorA4Level2 == c.pagesColorA4Level2;
        result &= this.pagesColorA4Level3 == c.pagesColorA4Level3;
        result &= this.pagesColorA4Level0 == c.pagesColorA4Level0;
        result &= this.pagesMonoA3 == c.pagesMonoA3;
        result &= this.pagesColorA3 == c.pagesColorA3;
        result &= this.pagesColorA3Level1 == c.pagesColorA3Level1;
        result &= this.pagesColorA3Level2 == c.pagesColorA3Level2;
        result &= this.pagesColorA3Level3 == c.pagesColorA3Level3;
        result &= this.pagesColorA3Level0 == c.pagesColorA3Level0;
        result &= this.pagesMonoA5 == c.pagesMonoA5;
        result &= this.pagesColorA5 == c.pagesColorA5;
        result &= this.pagesColorA5Level1 == c.pagesColorA5Level1;
        result &= this.pagesColorA5Level2 == c.pagesColorA5Level2;
        result &= this.pagesColorA5Level3 == c.pagesColorA5Level3;
        result &= this.pagesColorA5Level0 == c.pagesColorA5Level0;
        result &= this.duplex == c.duplex;
        result &= this.stapples == c.stapples;
        return result;
    }
    
	/**
	 * Records a clearing: id 0 sets cleared back to null, any other id stamps it with the current
	 * time. A negative id is stamped too, yet isCleared then reports false since it tests for a
	 * positive id. recordTimestamp, and tCounter when attached, is refreshed in every case.
	 */
	public void setCleared(int clearingId)
	{
		this.clearingId = clearingId;

		if (clearingId == 0)
			this.cleared = null;
		else
		{
			this.cleared = new Timestamp(new java.util.Date().getTime());
		}

		this.updateTimestamp();
    }
    
    /**
     * Lists the ids, main totals, per-function counters, per-size colour, mono and total counts,
     * the dates and the calendar parts; colour-level fields and tCounter data are left out.
     */
    @Override
    public String toString() {
        return "PrintCounter [counterId=" + counterId
            + ", deviceId=" + deviceId
            + ", counterType=" + counterType
            + ", lifeCount=" + lifeCount
            + ", total=" + total
            + ", totalColor=" + totalColor
            + ", totalMono=" + totalMono
            + ", printerTotal=" + printerTotal
            + ", counterDate=" + counterDate
            + ", counterCheckDate=" + counterCheckDate
            + ", printerColor=" + printerColor
            + ", printerMono=" + printerMono
            + ", copierTotal=" + copierTotal
            + ", copierColor=" + copierColor
            + ", copierMono=" + copierMono
            + ", faxMono=" + faxMono
            + ", faxColor=" + faxColor
            + ", faxTotal=" + faxTotal
            + ", scannerTotal=" + scannerTotal
            + ", scannerCopier=" + scannerCopier
            + ", scannerFax=" + scannerFax
            + ", scannerOther=" + scannerOther
            + ", duplex=" + duplex
            + ", stapples=" + stapples
            + ", pagesTotalA4=" + pagesTotalA4
            + ", pagesColorA4=" + pagesColorA4
            + ", pagesMonoA4=" + pagesMonoA4
            + ", pagesTotalA3=" + pagesTotalA3
            + ", pagesColorA3=" + pagesColorA3
            + ", pagesMonoA3=" + pagesMonoA3
            + ", pagesTotalA5=" + pagesTotalA5
            + ", pagesColorA5=" + pagesColorA5
            + ", pagesMonoA5=" + pagesMonoA5
            + ", pagesTotalOther=" + pagesTotalOther
            + ", pagesColorOther=" + pagesColorOther
            + ", pagesMonoOther=" + pagesMonoOther
            + ", cleared=" + cleared
            + ", clearingId=" + clearingId
            + ", recordTimestamp=" + recordTimestamp
            + ", counterMonth=" + counterMonth
            + ", counterYear=" + counterYear
            + ", counterDay=" + counterDay
            + ", counterHour=" + counterHour
            + "]";
    }
    
    /**
     * Reflective copy from this object onto target through BeanUtils.copyKnownProperties;
     * reflection failures reach the caller as the two declared checked exceptions.
     */
    public void copyTo(Object target) throws IllegalAccessException,
            NoSuchFieldException
    {
        BeanUtils.copyKnownProperties(this, target, true);
    }
}
