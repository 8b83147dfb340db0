/*
 * Stores up to fifty counter readings in the fixed fields tc1 to tc50, each starting at -99999,
 * which calculateCounterPair treats as no reading. buildCounterSum turns a start row and an end
 * row into per-slot differences, copy overwrites all fifty readings from another row, and the copy
 * constructor makes a new row with id 0 from a base. As in the sibling records, recordTimestamp
 * marks the last change and needsSync compares it with the last sync time.
 */
package components.agent.device;

import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class TCounterRow {

	public int counterId;

	/**
	 * Each field is a separate counter slot. buildCounterSum and copy each name all fifty slots
	 * explicitly, so adding a slot means extending both of them.
	 */
	public long tc1 = -99999, tc2 = -99999, tc3 = -99999, tc4 = -99999, tc5 = -99999,
		tc6 = -99999, tc7 = -99999, tc8 = -99999, tc9 = -99999, tc10 = -99999,
		tc11 = -99999, tc12 = -99999, tc13 = -99999, tc14 = -99999, tc15 = -99999,
		tc16 = -99999, tc17 = -99999, tc18 = -99999, tc19 = -99999, tc20 = -99999,
		tc21 = -99999, tc22 = -99999, tc23 = -99999, tc24 = -99999, tc25 = -99999,
		tc26 = -99999, tc27 = -99999, tc28 = -99999, tc29 = -99999, tc30 = -99999,
		tc31 = -99999, tc32 = -99999, tc33 = -99999, tc34 = -99999, tc35 = -99999,
		tc36 = -99999, tc37 = -99999, tc38 = -99999, tc39 = -99999, tc40 = -99999,
		tc41 = -99999, tc42 = -99999, tc43 = -99999, tc44 = -99999, tc45 = -99999,
		tc46 = -99999, tc47 = -99999, tc48 = -99999, tc49 = -99999, tc50 = -99999;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	/**
	 * Leaves recordTimestamp null, so updateMaxTimestamp must not be called until a timestamp is
	 * set; needsSync treats the null as needing sync.
	 */
	public TCounterRow() {

	}

	/**
	 * After BeanUtils copies from the base, counterId is reset to 0 and the timestamp set to now,
	 * so the new row differs from the base in id and date.
	 */
	public TCounterRow(TCounterRow base) throws IllegalAccessException, NoSuchFieldException {
		BeanUtils.copyObject(base, this, true);
		this.counterId = 0;
		this.updateTimestamp();
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp((new Date()).getTime());
	}

	/**
	 * Moves recordTimestamp forward only; an earlier or equal timestamp leaves it unchanged.
	 */
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}

	/**
	 * The row needs sync when forced, when either timestamp is missing, or when it changed after
	 * syncTimestamp.
	 */
	public boolean needsSync(
		boolean force, Timestamp syncTimestamp) {
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (recordTimestamp == null) return true;
		if (recordTimestamp.compareTo(syncTimestamp) > 0) return true;
		return false;
	}

	/**
	 * Returns how much one counter grew between two readings. A negative reading on either side
	 * yields -99999, and a decrease is clamped to 0. Examples: 1000 to 1250 gives 250, 1250 to
	 * 1000 gives 0, and -99999 to 500 gives -99999.
	 */
	private static long calculateCounterPair(long start, long end) {
		if (end < 0 || start < 0) return -99999L;
		long res = end - start;
		return res >= 0 ? res : 0;
	}

	/**
	 * Fills sum with the per-slot differences from start to end, creating a fresh row when sum is
	 * null. If start or end is null, the given or new sum comes back unchanged and is not
	 * restamped. The counterId of sum is never touched.
	 */
	public static TCounterRow buildCounterSum(TCounterRow start, TCounterRow end, TCounterRow sum) {
		if (sum == null) sum = new TCounterRow();
		if (end != null && start != null) {
			sum.tc1 = calculateCounterPair(start.tc1, end.tc1);
			sum.tc2 = calculateCounterPair(start.tc2, end.tc2);
			sum.tc3 = calculateCounterPair(start.tc3, end.tc3);
			sum.tc4 = calculateCounterPair(start.tc4, end.tc4);
			sum.tc5 = calculateCounterPair(start.tc5, end.tc5);
			sum.tc6 = calculateCounterPair(start.tc6, end.tc6);
			sum.tc7 = calculateCounterPair(start.tc7, end.tc7);
			sum.tc8 = calculateCounterPair(start.tc8, end.tc8);
			sum.tc9 = calculateCounterPair(start.tc9, end.tc9);
			sum.tc10 = calculateCounterPair(start.tc10, end.tc10);
			sum.tc11 = calculateCounterPair(start.tc11, end.tc11);
			sum.tc12 = calculateCounterPair(start.tc12, end.tc12);
			sum.tc13 = calculateCounterPair(start.tc13, end.tc13);
			sum.tc14 = calculateCounterPair(start.tc14, end.tc14);
			sum.tc15 = calculateCounterPair(start.tc15, end.tc15);
			sum.tc16 = calculateCounterPair(start.tc16, end.tc16);
			sum.tc17 = calculateCounterPair(start.tc17, end.tc17);
			sum.tc18 = calculateCounterPair(start.tc18, end.tc18);
			sum.tc19 = calculateCounterPair(start.tc19, end.tc19);
			sum.tc20 = calculateCounterPair(start.tc20, end.tc20);
			sum.tc21 = calculateCounterPair(start.tc21, end.tc21);
			sum.tc22 = calculateCounterPair(start.tc22, end.tc22);
			sum.tc23 = calculateCounterPair(start.tc23, end.tc23);
			sum.tc24 = calculateCounterPair(start.tc24, end.tc24);
			sum.tc25 = calculateCounterPair(start.tc25, end.tc25);
			sum.tc26 = calculateCounterPair(start.tc26, end.tc26);
			sum.tc27 = calculateCounterPair(start.tc27, end.tc27);
			sum.tc28 = calculateCounterPair(start.tc28, end.tc28);
			sum.tc29 = calculateCounterPair(start.tc29, end.tc29);
			sum.tc30 = calculateCounterPair(start.tc30, end.tc30);
			sum.tc31 = calculateCounterPair(start.tc31, end.tc31);
			sum.tc32 = calculateCounterPair(start.tc32, end.tc32);
			sum.tc33 = calculateCounterPair(start.tc33, end.tc33);
			sum.tc34 = calculateCounterPair(start.tc34, end.tc34);
			sum.tc35 = calculateCounterPair(start.tc35, end.tc35);
			sum.tc36 = calculateCounterPair(start.tc36, end.tc36);
			sum.tc37 = calculateCounterPair(start.tc37, end.tc37);
			sum.tc38 = calculateCounterPair(start.tc38, end.tc38);
			sum.tc39 = calculateCounterPair(start.tc39, end.tc39);
			sum.tc40 = calculateCounterPair(start.tc40, end.tc40);
			sum.tc41 = calculateCounterPair(start.tc41, end.tc41);
			sum.tc42 = calculateCounterPair(start.tc42, end.tc42);
			sum.tc43 = calculateCounterPair(start.tc43, end.tc43);
			sum.tc44 = calculateCounterPair(start.tc44, end.tc44);
			sum.tc45 = calculateCounterPair(start.tc45, end.tc45);
			sum.tc46 = calculateCounterPair(start.tc46, end.tc46);
			sum.tc47 = calculateCounterPair(start.tc47, end.tc47);
			sum.tc48 = calculateCounterPair(start.tc48, end.tc48);
			sum.tc49 = calculateCounterPair(start.tc49, end.tc49);
			sum.tc50 = calculateCounterPair(start.tc50, end.tc50);
			// Stamped only when differences were actually computed.
			sum.updateTimestamp();
		}
		return sum;
	}

	/**
	 * Copies the fifty readings only. counterId is kept, and recordTimestamp is set to now instead
	 * of being taken from the source.
	 */
	public void copy(TCounterRow counter) {
		this.tc1 = counter.tc1;
		this.tc2 = counter.tc2;
		this.tc3 = counter.tc3;
		this.tc4 = counter.tc4;
		this.tc5 = counter.tc5;
		this.tc6 = counter.tc6;
		this.tc7 = counter.tc7;
		this.tc8 = counter.tc8;
		this.tc9 = counter.tc9;
		this.tc10 = counter.tc10;
		this.tc11 = counter.tc11;
		this.tc12 = counter.tc12;
		this.tc13 = counter.tc13;
		this.tc14 = counter.tc14;
		this.tc15 = counter.tc15;
		this.tc16 = counter.tc16;
		this.tc17 = counter.tc17;
		this.tc18 = counter.tc18;
		this.tc19 = counter.tc19;
		this.tc20 = counter.tc20;
		this.tc21 = counter.tc21;
		this.tc22 = counter.tc22;
		this.tc23 = counter.tc23;
		this.tc24 = counter.tc24;
		this.tc25 = counter.tc25;
		this.tc26 = counter.tc26;
		this.tc27 = counter.tc27;
		this.tc28 = counter.tc28;
		this.tc29 = counter.tc29;
		this.tc30 = counter.tc30;
		this.tc31 = counter.tc31;
		this.tc32 = counter.tc32;
		this.tc33 = counter.tc33;
		this.tc34 = counter.tc34;
		this.tc35 = counter.tc35;
		this.tc36 = counter.tc36;
		this.tc37 = counter.tc37;
		this.tc38 = counter.tc38;
		this.tc39 = counter.tc39;
		this.tc40 = counter.tc40;
		this.tc41 = counter.tc41;
		this.tc42 = counter.tc42;
		this.tc43 = counter.tc43;
		this.tc44 = counter.tc44;
		this.tc45 = counter.tc45;
		this.tc46 = counter.tc46;
		this.tc47 = counter.tc47;
		this.tc48 = counter.tc48;
		this.tc49 = counter.tc49;
		this.tc50 = counter.tc50;
		updateTimestamp();
	}

}
