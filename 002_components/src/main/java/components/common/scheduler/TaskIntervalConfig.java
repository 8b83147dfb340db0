/*
 * Holds the schedule for one task: a time unit and count, a minute within the hour, a first-run
 * date, and one flag for each weekday and each hour of the day. The scheduler uses it in two ways.
 * getNextExecutionTime works out the next start date from the current time and the task's planned
 * run. validateRun decides, when the timer fires, whether the task may really run now. Both read
 * the flags through runOnHour and runOnDay, and getNextRunday moves a date onto an allowed
 * weekday; setUnitDefaults rewrites the flags for the chosen unit, so the constructor calls it
 * after storing the unit.
 */
package components.common.scheduler;

import components.base.mapper.DateAdapter;
import components.base.utils.BeanUtils;
import components.base.utils.DateUtils;
import components.common.objectchanges.ObjectPropertyChange;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class TaskIntervalConfig  {

    /**
     * Stored as the int value of IntervalUnitEnum and turned back with IntervalUnitEnum.get
     * wherever a switch needs the unit; the default is Minute.
     */
    @ObjectPropertyChange
    public int intervalUnit = IntervalUnitEnum.Minute.getValue();

    /**
     * How many units getNextExecutionTime adds on each step forward, and for Month how many months
     * lie between planned runs; TaskScheduler.start skips tasks whose value is not positive.
     */
    @ObjectPropertyChange
    public int interval = 1;

    /**
     * Minute of the hour on which the non-Month units start; Month runs always start at minute 0.
     */
    @ObjectPropertyChange
    public int runMinute = 0;    // 0..59

    /**
     * For Month scheduling only its day of month is used, clamped to the length of the target
     * month; it defaults to today's date as given by DateUtils.getDateWithoutTime, and DateAdapter
     * converts it for XML.
     */
    @XmlJavaTypeAdapter(DateAdapter.class)
    @ObjectPropertyChange
    public Date firstRun = DateUtils.getDateWithoutTime(new Date());

    /**
     * Weekday flags, read by runOnDay with Calendar.DAY_OF_WEEK numbers, where 1 is Sunday and 7
     * is Saturday; only Monday to Friday start enabled.
     */
    @ObjectPropertyChange
    public boolean runSunday = false;

    @ObjectPropertyChange
    public boolean runSaturday = false;

    @ObjectPropertyChange
    public boolean runMonday = true;

    @ObjectPropertyChange
    public boolean runTuesday = true;

    @ObjectPropertyChange
    public boolean runWednesday = true;

    @ObjectPropertyChange
    public boolean runThursday = true;

    @ObjectPropertyChange
    public boolean runFriday = true;

    /**
     * One flag for each hour of the day, read by name through runOnHour, so the names must stay
     * run00 to run23 with two digits. All of them start off, so a config made with the no-argument
     * constructor has no allowed hour until one is set.
     */
    @ObjectPropertyChange
    public boolean run00 = false;

    @ObjectPropertyChange
    public boolean run01 = false;

    @ObjectPropertyChange
    public boolean run02 = false;

    @ObjectPropertyChange
    public boolean run03 = false;

    @ObjectPropertyChange
    public boolean run04 = false;

    @ObjectPropertyChange
    public boolean run05 = false;

    @ObjectPropertyChange
    public boolean run06 = false;

    @ObjectPropertyChange
    public boolean run07 = false;

    @ObjectPropertyChange
    public boolean run08 = false;

    @ObjectPropertyChange
    public boolean run09 = false;

    @ObjectPropertyChange
    public boolean run10 = false;

    @ObjectPropertyChange
    public boolean run11 = false;

    @ObjectPropertyChange
    public boolean run12 = false;

    @ObjectPropertyChange
    public boolean run13 = false;

    @ObjectPropertyChange
    public boolean run14 = false;

    @ObjectPropertyChange
    public boolean run15 = false;

    @ObjectPropertyChange
    public boolean run16 = false;

    @ObjectPropertyChange
    public boolean run17 = false;

    @ObjectPropertyChange
    public boolean run18 = false;

    @ObjectPropertyChange
    public boolean run19 = false;

    @ObjectPropertyChange
    public boolean run20 = false;

    @ObjectPropertyChange
    public boolean run21 = false;

    @ObjectPropertyChange
    public boolean run22 = false;

    @ObjectPropertyChange
    public boolean run23 = false;

    /**
     * Set by the constructor; it is not change-tracked and equals does not compare it.
     */
    public boolean atFixedRate = false;

    /**
     * When true and the task has never run, getNextExecutionTime returns one minute from now
     * instead of the computed slot.
     */
    public boolean runAtStart = false;

    /**
     * Stores the unit and count, then setUnitDefaults replaces the default day and hour flags with
     * the pattern for that unit.
     */
    public TaskIntervalConfig(IntervalUnitEnum intervalUnit, int interval, boolean atFixedRate) {
        this.atFixedRate = atFixedRate;
        this.intervalUnit = intervalUnit.getValue();
        this.interval = interval;
        setUnitDefaults();
    }

    /**
     * Keeps the field defaults as they are (weekdays on, all hours off); JAXB needs a no-argument
     * constructor to create instances from XML.
     */
    public TaskIntervalConfig() {
        super();
    }

    /**
     * Resets the flags to a starting pattern for the current unit. Minute and Hour run on weekdays
     * from 07 to 18, Day runs on weekdays at 09, and Week runs on Mondays at 09. Month runs at 09
     * with every weekday flag off, which runOnDay treats as every day allowed.
     */
    public void setUnitDefaults() {
        switch(IntervalUnitEnum.get(intervalUnit)) {
        case Minute:
            setWorkDays(true);
            setWorkHours(true);
            break;
        case Hour:
            setWorkDays(true);
            setWorkHours(true);
            break;
        case Day:
            setWorkDays(true);
            setHours(false);
            run09 = true;
            break;
        case Week:
            setDays(false);
            setHours(false);
            runMonday = true;
            run09 = true;
            break;
        case Month:
            setDays(false);
            setHours(false);
            run09 = true;
            // Month also moves firstRun to the first day of the current month at 09:00, so by
            // default monthly runs fall on day 1.
            Calendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            firstRun = cal.getTime();
            break;
        }
    }

    /**
     * Sets all seven weekday flags to the same value.
     */
    public void setDays(boolean value) {
        runSunday = value;
        runSaturday = value;
        runMonday = value;
        runTuesday = value;
        runWednesday = value;
        runThursday = value;
        runFriday = value;
    }

    /**
     * Sets Monday to Friday to value and clears Saturday and Sunday whatever value is.
     */
    public void setWorkDays(boolean value) {
        runSunday = false;
        runSaturday = false;
        runMonday = value;
        runTuesday = value;
        runWednesday = value;
        runThursday = value;
        runFriday = value;
    }

    public void setHours(boolean value) {
        run00 = value;
        run01 = value;
        run02 = value;
        run03 = value;
        run04 = value;
        run05 = value;
        run06 = value;
        run07 = value;
        run08 = value;
        run09 = value;
        run10 = value;
        run11 = value;
        run12 = value;
        run13 = value;
        run14 = value;
        run15 = value;
        run16 = value;
        run17 = value;
        run18 = value;
        run19 = value;
        run20 = value;
        run21 = value;
        run22 = value;
        run23 = value;
    }

    /**
     * Sets hours 07 to 18 to value and clears all the others, so setWorkHours(false) leaves no
     * hour enabled.
     */
    public void setWorkHours(boolean value) {
        run00 = false;
        run01 = false;
        run02 = false;
        run03 = false;
        run04 = false;
        run05 = false;
        run06 = false;
        run07 = value;
        run08 = value;
        run09 = value;
        run10 = value;
        run11 = value;
        run12 = value;
        run13 = value;
        run14 = value;
        run15 = value;
        run16 = value;
        run17 = value;
        run18 = value;
        run19 = false;
        run20 = false;
        run21 = false;
        run22 = false;
        run23 = false;
    }

    /**
     * Sets a single hour flag; an hour outside 0 to 23 matches no case and changes nothing.
     */
    public void setHour(int hour, boolean value) {
        switch(hour) {
        case 0: run00 = value; break;
        case 1: run01 = value; break;
        case 2: run02 = value; break;
        case 3: run03 = value; break;
        case 4: run04 = value; break;
        case 5: run05 = value; break;
        case 6: run06 = value; break;
        case 7: run07 = value; break;
        case 8: run08 = value; break;
        case 9: run09 = value; break;
        case 10:run10 = value; break;
        case 11:run11 = value; break;
        case 12:run12 = value; break;
        case 13:run13 = value; break;
        case 14:run14 = value; break;
        case 15:run15 = value; break;
        case 16:run16 = value; break;
        case 17:run17 = value; break;
        case 18:run18 = value; break;
        case 19:run19 = value; break;
        case 20:run20 = value; break;
        case 21:run21 = value; break;
        case 22:run22 = value; break;
        case 23:run23 = value; break;
        }
    }

    /**
     * Builds the field name from the hour padded to two digits, so 9 reads run09, and fetches that
     * field through BeanUtils. If the lookup throws either caught exception, the hour counts as
     * not allowed.
     */
    public boolean runOnHour(int hour) {
        DecimalFormat df2 = new DecimalFormat("00");
        String prop = "run" + df2.format(hour);
        try {
            return (Boolean) BeanUtils.getProperty(this, prop);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            return false;
        }
    }

    @XmlTransient
    public int getRunHour() {
        DecimalFormat df2 = new DecimalFormat("00");
        for (int i=0; i<=23; i++) {
            String prop = "run" + df2.format(i);
            try {
                if ((Boolean) BeanUtils.getProperty(this, prop))
                    return i;
            } catch (IllegalAccessException | NoSuchFieldException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value. In Month mode with no weekday flag set, every day is
     * allowed, which fits the Month defaults. Otherwise the matching flag decides, and any number
     * outside 1 to 7 gives false.
     */
    public boolean runOnDay(int day) {
        if (intervalUnit == IntervalUnitEnum.Month.getValue() && !runOnAnyDay())
            return true;
        else
            switch(day) {
            case 1: return runSunday;
            case 2: return runMonday;
            case 3: return runTuesday;
            case 4: return runWednesday;
            case 5: return runThursday;
            case 6: return runFriday;
            case 7: return runSaturday;
            default: return false;
            }
    }

    /**
     * True when at least one weekday flag is set.
     */
    public boolean runOnAnyDay() {
        if (!runSunday && !runMonday && !runTuesday && !runWednesday && !runThursday && !runFriday && !runSaturday)
            return false;
        return true;
    }

    /**
     * Decides, when the timer fires, whether the task really runs. A forced run passes with no
     * checks and clears the forced flag on both the task and its superTask, so the next firing is
     * checked as usual. Otherwise the current hour and weekday must both be allowed, and now must
     * not be before the task's nextRun. For example, with weekday and 07 to 18 flags, a firing on
     * Saturday at 10:00 gives false.
     */
    public boolean validateRun(Task task) {
        boolean result = true;
        if (task.isForcedExecute()) {
            task.setForcedExecute(false);
            task.superTask.setForcedExecute(false);
        } else {
            Calendar curRun = new GregorianCalendar();
            curRun.setTime(new Date());
            // Cutting to the minute makes a firing at 10:30:05 compare equal to a nextRun of
            // 10:30:00, so it passes.
            curRun.set(Calendar.SECOND, 0);
            curRun.set(Calendar.MILLISECOND, 0);
            result &= runOnHour(curRun.get(Calendar.HOUR_OF_DAY));
            result &= runOnDay(curRun.get(Calendar.DAY_OF_WEEK));
            if (curRun.getTime().compareTo(task.getNextRun()) < 0)
                result &= false;
            // Logged only when the task carries a logger.
            if (task.getLog() != null)
                task.getLog().fine(String.format("Check Task: %s. Task nextRun: %tc, lastRun: %tc, doRun: %b",
                    getClass().getSimpleName(), task.getNextRun(), task.getLastRun(), result));

        }
        return result;
    }

    /**
     * Alias for getNextExecutionTime.
     */
    public Date getStartAt(Task task) {
        return getNextExecutionTime(task);
    }

    /**
     * Computes the next start date. Two shortcuts return one minute from now: a runAtStart task
     * that has never run, and a stale task marked to execute on stale. Otherwise it builds a first
     * candidate for the unit and steps it forward by interval units until, once moved to an
     * allowed weekday, it lies after now and falls in an allowed hour; the result is then moved
     * onto an allowed weekday.
     */
    public Date getNextExecutionTime(Task task) {
        int runHour = -1;
        Calendar cur = new GregorianCalendar();
        cur.setTime(new Date());
        // Now, cut to the minute; every later comparison is made against this value.
        cur.set(Calendar.SECOND, 0);
        cur.set(Calendar.MILLISECOND, 0);

        if (runAtStart && task.getLastRun() == null) {
            cur.add(Calendar.MINUTE, 1);
            return cur.getTime();
        }

        if (task.isStaled() && task.isExecuteOnStale()) {
            cur.add(Calendar.MINUTE, 1);
            return cur.getTime();
        }

        Calendar cal = new GregorianCalendar();

        switch(IntervalUnitEnum.get(intervalUnit)) {
        case Month:
            // First planned run: firstRun's day of month in the current month, clamped to the
            // month's length, so a firstRun on the 31st gives the 28th in a 28-day February. The
            // day is set to 1 before the month and year change, so the lenient calendar cannot
            // roll a day 31 over into the next month.
            if (task.getPlannedRun() == null) {
                cal.setTime(firstRun);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, cur.get(Calendar.MONTH));
                cal.set(Calendar.YEAR, cur.get(Calendar.YEAR));
                cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            } else {
                // Later runs go interval months past the planned run and reuse firstRun's day.
                // From a plannedRun on January 31 with interval 1, setting day 1 first gives
                // February 1 rather than a roll-over into March, and the day then becomes min(31,
                // 28) = 28.
                Calendar first = new GregorianCalendar();
                first.setTime(firstRun);
                cal.setTime(task.getPlannedRun());
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, interval);
                cal.set(Calendar.DAY_OF_MONTH, Math.min(first.get(Calendar.DAY_OF_MONTH),
                    cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            // Month runs start on the hour, at the first enabled hour; if no hour is enabled, the
            // hour taken from the base date stays.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            for (int h=0; h<=23; h++)
                if (runOnHour(h)) {
                    runHour = h;
                    break;
                }
            if (runHour != -1)
                cal.set(Calendar.HOUR_OF_DAY, runHour);
            break;
        default:
            // Определим время запуска первой задачи
            if (task.getPlannedRun() == null) {
                cal.setTime(new Date());
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.set(Calendar.MINUTE, runMinute);    // время старта
            } else {
                cal.setTime(task.getPlannedRun());
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.set(Calendar.MINUTE, runMinute);    // время старта
            }
            // The hour search starts from the current hour even when the base is the planned run.
            // Hours from now up to 23 are tried first; if none is enabled, the base moves one day
            // ahead and the earlier hours are tried. With hours 07 to 18, runMinute 0 and now at
            // 20:15, no hour from 20 on matches, so the result is the next day at 07:00.
            int startHour = cur.get(Calendar.HOUR_OF_DAY);
            for (int h=startHour; h<=23; h++)
                if (runOnHour(h)) {
                    runHour = h;
                    break;
                }
            if (runHour == -1) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
                for (int h=0; h<startHour; h++)
                    if (runOnHour(h)) {
                        runHour = h;
                        break;
                    }
            }
            if (runHour != -1)
                cal.set(Calendar.HOUR_OF_DAY, runHour); // время старта
            break;
        }

        // Skipped when no hour is enabled, because runOnHour would never return true and the loop
        // could not end. Each pass adds interval units. For example, with the Minute unit,
        // interval 15, hours 07 to 18 and now Tuesday 10:20, the candidate 10:00 becomes 10:15 and
        // then 10:30, which is later than now and in an allowed hour.
        if (runHour != -1) {
            while(getNextRunday(cal).compareTo(cur) <= 0 || !runOnHour(cal.get(Calendar.HOUR_OF_DAY))) {
                switch(IntervalUnitEnum.get(intervalUnit)) {
                case Minute: cal.add(Calendar.MINUTE, interval); break;
                case Hour: cal.add(Calendar.HOUR_OF_DAY, interval); break;
                case Day: cal.add(Calendar.DAY_OF_YEAR, interval); break;
                case Week: cal.add(Calendar.WEEK_OF_YEAR, interval); break;
                case Month: cal.add(Calendar.MONTH, interval); break;
                }
            }
        }
        // The loop only tests the weekday-adjusted copy, so here the candidate itself is moved
        // onto an allowed weekday; this step also runs when no hour is enabled.
        cal = getNextRunday(cal);

        return cal.getTime();
    }

    // Сдвигает дату на ближайший разрешённый день недели; при сдвиге ставит первый разрешённый час
    private Calendar getNextRunday(Calendar start) {
        // Works on a copy, so the caller's calendar is left unchanged.
        Calendar cal = new GregorianCalendar();
        cal.setTime(start.getTime());
        int runHour = -1;
        int runDay = -1;
        int startDay = cal.get(Calendar.DAY_OF_WEEK);
        int startYearDay =  cal.get(Calendar.DAY_OF_YEAR);
        boolean findEarlyHour = false;
        // Walks from the start weekday up to Saturday, adding a day for each disallowed one, then
        // wraps round from Sunday. For a Saturday 14:00 start with only weekday flags, Saturday
        // and Sunday fail, so the date lands on Monday at the first enabled hour.
        for (int h=startDay; h<=7; h++)
            if (runOnDay(h)) {
                runDay = h;
                break;
            } else {
                cal.add(Calendar.DAY_OF_YEAR, 1);
                findEarlyHour = true;
            }
        if (runDay == -1) {
            for (int h=1; h<startDay; h++)
                if (runOnDay(h)) {
                    runDay = h;
                    break;
                } else {
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    findEarlyHour = true;
                }
        }
        // If no weekday is allowed at all, the date goes back to the start's day of year and the
        // hour is still replaced.
        if (runDay == -1) {
            cal.set(Calendar.DAY_OF_YEAR, startYearDay);
            findEarlyHour = true;
        }
        // A start day that is already allowed is returned with its time unchanged.
        if (!findEarlyHour)
            return cal;
        // Only the hour changes and the minutes are kept; nothing changes if no hour is enabled.
        for (int h=0; h<=23; h++)
            if (runOnHour(h)) {
                runHour = h;
                break;
            }
        if (runHour != -1)
            cal.set(Calendar.HOUR_OF_DAY, runHour);
        return cal;
    }

    /**
     * Period in milliseconds for TaskScheduler's fixed-rate scheduling. Minute gives one minute
     * (60000); Hour, Day, Week and Month all give one hour (3600000), not the length of a day,
     * week or month, and an unrecognised unit gives 0.
     */
    @XmlTransient
    public int getIntervalFactor() {
        int intervalFactor = 0;

        switch(IntervalUnitEnum.get(intervalUnit)) {
        case Minute:
            intervalFactor = 60*1000;
            break;
        case Hour:
        case Day:
        case Week:
        case Month:
            intervalFactor = 60*60*1000;
            break;
        }

        return intervalFactor;
    }

    /**
     * Compares the schedule fields: all hour and day flags, unit, interval, runMinute and
     * firstRun. atFixedRate and runAtStart are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        TaskIntervalConfig cfg = (TaskIntervalConfig)obj;
        result = result && (this.run00 == cfg.run00);
        result = result && (this.run01 == cfg.run01);
        result = result && (this.run02 == cfg.run02);
        result = result && (this.run03 == cfg.run03);
        result = result && (this.run04 == cfg.run04);
        result = result && (this.run05 == cfg.run05);
        result = result && (this.run06 == cfg.run06);
        result = result && (this.run07 == cfg.run07);
        result = result && (this.run08 == cfg.run08);
        result = result && (this.run09 == cfg.run09);
        result = result && (this.run10 == cfg.run10);
        result = result && (this.run11 == cfg.run11);
        result = result && (this.run12 == cfg.run12);
        result = result && (this.run13 == cfg.run13);
        result = result && (this.run14 == cfg.run14);
        result = result && (this.run15 == cfg.run15);
        result = result && (this.run16 == cfg.run16);
        result = result && (this.run17 == cfg.run17);
        result = result && (this.run18 == cfg.run18);
        result = result && (this.run19 == cfg.run19);
        result = result && (this.run20 == cfg.run20);
        result = result && (this.run21 == cfg.run21);
        result = result && (this.run22 == cfg.run22);
        result = result && (this.run23 == cfg.run23);
        result = result && (this.runSunday == cfg.runSunday);
        result = result && (this.runSaturday == cfg.runSaturday);
        result = result && (this.runMonday == cfg.runMonday);
        result = result && (this.runTuesday == cfg.runTuesday);
        result = result && (this.runWednesday == cfg.runWednesday);
        result = result && (this.runThursday == cfg.runThursday);
        result = result && (this.runFriday == cfg.runFriday);

        result = result && (this.intervalUnit == cfg.intervalUnit);
        result = result && (this.interval == cfg.interval);
        result = result && (this.runMinute == cfg.runMinute);
        result &= (this.firstRun.equals(cfg.firstRun));

        return result;
    }
}
