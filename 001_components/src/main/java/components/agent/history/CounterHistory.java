/*
 * Counter record for history reports that adds device descriptive fields, an end date and 30-day
 * averages to a print counter. buildCounterSum merges a start record and an end record into one,
 * then derives the end date and the averages from the counter and check dates.
 */
package components.agent.history;

import components.agent.device.PrintCounter;
import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class CounterHistory extends PrintCounter {
    
	public String name;
    public String hostName;
    public String ipAddress;

    public String manufacturer;
    public String model;
    public String location;

    public String group;
    
    public String serialNo;	
    public String serviceId;
    public String inventoryNo;
    public String costCentre;

    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp counterEndDate;

    public long totalMonoAvarage = -99999;
    public long totalColorAvarage = -99999;

    public long totalCounterMono = -99999;
    public long totalCounterColor = -99999;
    
    /**
     * Descriptive fields come from end only. The result of PrintCounter.buildCounterSum is cast
     * back, so that call must return a CounterHistory.
     */
    public static CounterHistory buildCounterSum(CounterHistory start, CounterHistory end) {
        CounterHistory sum = new CounterHistory();
        sum.deviceId = end.deviceId;
        sum.counterId = end.counterId;
        sum.ipAddress = end.ipAddress;
        sum.name = end.name;
        sum.hostName = end.hostName;
        sum.manufacturer = end.manufacturer;
        sum.model = end.model;
        sum.location = end.location;
        sum.group = end.group;
        sum.serialNo = end.serialNo;
        sum.serviceId = end.serviceId;
        sum.inventoryNo = end.inventoryNo;
        sum.costCentre = end.costCentre;
        sum = (CounterHistory) PrintCounter.buildCounterSum(start, end, sum);
        sum.counterEndDate = end.getCounterEndDate();
        sum.buildCounterAvarage();
        return sum;
    }

    /**
     * Scales the totals to a 30-day month over the days between counterDate and counterCheckDate.
     * Example: totalMono 1500 over 45 days gives 1500 / 45 * 30 = 1000. A span of zero or fewer
     * days counts as one day; without both dates, or for totals of zero or less, the averages stay
     * at -99999.
     */
    public void buildCounterAvarage() {
        double days = 1;
        if (counterDate != null && counterCheckDate != null) {
            days = daysDifference(counterCheckDate, counterDate);
            if (days <= 0) days = 1;
            if (totalMono > 0) totalMonoAvarage = (long) ((totalMono / days) * 30);
            if (totalColor > 0) totalColorAvarage = (long) ((totalColor / days) * 30);
        }
    }

    /**
     * Whole days from date2 to date1, truncated toward zero: 36 hours gives 1, and a date1 before
     * date2 gives a negative number.
     */
    protected int daysDifference(java.util.Date date1, java.util.Date date2) {
        final int MILLI_TO_DAY = 1000 * 60 * 60 * 24;
        return (int) ((date1.getTime() - date2.getTime()) / MILLI_TO_DAY);
    }
    
    /**
     * Uses the check date when both dates fall in the same calendar month of the same year.
     * When counterCheckDate is null, counterDate is used.
     */
    protected Timestamp getCounterEndDate() {
        // Without a counter date there is no end date, even when a check date is set.
        if (counterDate != null) {
            if (counterCheckDate != null && counterDate.getYear() == counterCheckDate.getYear()
                    && counterDate.getMonth() == counterCheckDate.getMonth()) {
                return counterCheckDate;
            }
            return counterDate;
        }
        return null;
    }
}
