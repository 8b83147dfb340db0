package components.agent.device.list;

import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.enums.CounterTypes;
import components.common.log.LogManager;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Counters of one device: the last read-out plus the start and sum records of the counter period,
 * the contingent period and the device life (TotalStart/TotalSum).
 */
@XmlRootElement
public class PrintCounterList extends BaseParentList<PrintCounter> {

	private PrintCounterList() {
	}

	public PrintCounterList(NetworkDevice device) {
		super(device);
	}

	public PrintCounter getMaxCounter() throws InterruptedException {
		return getMaxCounter(CounterTypes.ReadOut);
	}

	/**
	 * Highest counterId of the given type; a not yet stored counter (id 0) wins, as in
	 * TonerLevelList.getMaxLevel.
	 */
	public PrintCounter getMaxCounter(CounterTypes type) throws InterruptedException {
		getReadLock();
		try {
			PrintCounter s = null;
			int maxId = 0;
			for (PrintCounter p : this) {
				// Scans in list order. A counter with id 0 takes over from the entries before it,
				// but a later higher id still wins. Example: ids 5, 0, 7 give 7, while 5, 7, 0
				// give 0.
				if (p.counterType == type.getValue() && (p.counterId > maxId || p.counterId == 0 || s == null)) {
					maxId = p.counterId;
					s = p;
				}
			}
			return s;
		} finally {
			releaseReadLock();
		}
	}

	public PrintCounter getPeriodSum() throws InterruptedException {
		return getMaxCounter(CounterTypes.PeriodSum);
	}

	public PrintCounter getPeriodStart() throws InterruptedException {
		return getMaxCounter(CounterTypes.PeriodStart);
	}

	public PrintCounter getContingentSum() throws InterruptedException {
		return getMaxCounter(CounterTypes.ContingentSum);
	}

	public PrintCounter getContingentStart() throws InterruptedException {
		return getMaxCounter(CounterTypes.ContingentStart);
	}

	/**
	 * Takes a new read-out. A read-out without a total is dropped; one equal to the last read-out
	 * only moves the last one's check date; otherwise it replaces the last read-out and the sums
	 * are rebuilt from it.
	 */
	public void addMaxCounter(PrintCounter counter) throws InterruptedException {
		// A null counter or a total of zero or less is ignored before any lock is taken.
		if (counter == null || counter.total <= 0) return;
		// Read under its own read lock, which is released before the write lock below.
		PrintCounter last = getMaxCounter();
		getWriteLock();
		try {
			if (last != null && last.checkEqual(counter)) {
				last.counterCheckDate = counter.counterCheckDate;
				last.updateTimestamp();
				// The kept read-out, not the new one, is the base for the sums.
				counter = last;
			} else {
				if (last != null) remove(last);
				// Without a parent device, the counter keeps the deviceId it came with.
				if (parent != null) counter.deviceId = ((NetworkDevice) parent).deviceId;
				counter.counterType = CounterTypes.ReadOut.getValue();
				add(counter);
			}
		} finally {
			releaseWriteLock();
		}
		// Runs after the write lock is released, since calculateSum takes the locks itself.
		calculatePeriodSum(counter);
	}

	/**
	 * Rebuilds the period, contingent and total sums up to the given read-out; a missing start
	 * record is created from that read-out, so a new period starts at zero.
	 */
	public void calculatePeriodSum(PrintCounter last) throws InterruptedException {
		if (last == null) return;
		calculateSum(last, CounterTypes.PeriodStart, CounterTypes.PeriodSum);
		calculateSum(last, CounterTypes.ContingentStart, CounterTypes.ContingentSum);
		calculateSum(last, CounterTypes.TotalStart, CounterTypes.TotalSum);
	}

	private void calculateSum(PrintCounter last, CounterTypes startType, CounterTypes sumType) throws InterruptedException {
		PrintCounter start = getMaxCounter(startType);
		PrintCounter sum = getMaxCounter(sumType);
		getWriteLock();
		try {
			if (start == null) {
				// A new start is a copy of the read-out, so the first sum of a period starts at
				// zero.
				start = new PrintCounter(last, startType.getValue());
				add(start);
			}
			if (sum == null) {
				sum = new PrintCounter(last, sumType.getValue());
				add(sum);
			}
			PrintCounter.buildCounterSum(start, last, sum);
		} catch (IllegalAccessException | NoSuchFieldException e) {
			// Reflection failures of buildCounterSum are rethrown unchecked.
			throw new IllegalStateException(e);
		} finally {
			releaseWriteLock();
		}
	}

	public void addClearedCounter(PrintCounter counter) throws InterruptedException {
		getWriteLock();
		try {
			add(counter);
		} finally {
			releaseWriteLock();
		}
	}

	public PrintCounter getByYearMonth(int year, int month) {
		// No lock is taken. The first matching counter is returned.
		for (PrintCounter p : this) {
			if (p.counterYear == year && p.counterMonth == month) return p;
		}
		return null;
	}

	public PrintCounter getByDay(int day) {
		for (PrintCounter p : this) {
			if (p.counterDay == day) return p;
		}
		return null;
	}

	public PrintCounter getByHour(int hour) {
		for (PrintCounter p : this) {
			if (p.counterHour == hour) return p;
		}
		return null;
	}

	/**
	 * Keeps per counter type the record with the higher id, remote winning ties.
	 */
	public void sync(PrintCounterList remote) throws InterruptedException {
		// Iterates a copy of the remote list, so the remote list can change meanwhile without
		// breaking the loop.
		for (PrintCounter r : new ArrayList<PrintCounter>(remote)) {
			PrintCounter l = getMaxCounter(CounterTypes.get(r.counterType));
			// Already the same object, so nothing to swap.
			if (l == r) continue;
			getWriteLock(LogManager.logger.getLogSync());
			try {
				if (l == null) {
					add(r);
				} else if (r.counterId >= l.counterId) {
					remove(l);
					add(r);
				}
			} finally {
				releaseWriteLock(LogManager.logger.getLogSync());
			}
		}
	}
}
