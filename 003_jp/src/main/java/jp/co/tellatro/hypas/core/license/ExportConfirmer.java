package jp.co.tellatro.hypas.core.license;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.tellatro.hypas.core.Activator;
import jp.co.tellatro.hypas.core.HyPASPreferenceInitializer;

import org.eclipse.core.runtime.preferences.ConfigurationScope;

/**
 * 試用期間の確認
 * The first start stores its date (HyPASPreferenceInitializer, run here too while none is stored);
 * use is allowed for TRIAL_DAYS days from that date. An unreadable date, or a clock set before it,
 * counts as invalid.
 */
public class ExportConfirmer {

	/** 試用期間（日数） */
	public static final int TRIAL_DAYS = 60;

	/** 試用情報が不正 */
	public static final int INVALID = Integer.MIN_VALUE;

	private static final String DATE_KEY = "jp.co.tellatro.hypas.core.data0"; //$NON-NLS-1$
	private static final String DATE_FORMAT = "yyyyMMdd"; //$NON-NLS-1$
	/**
	 * One day in milliseconds. The elapsed time is floored to whole days, so 59.9 days elapsed
	 * still counts as 59.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * 試用開始日として保存する今日の日付を返す
	 * @return 日付（yyyyMMdd）
	 */
	public String getInitialDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 試用期間内かどうか
	 * @return 期間内の場合true
	 */
	public boolean confirm() {
		int days = getRemainingDays();
		// Zero or less means the TRIAL_DAYS have run out; INVALID is tested on its own so that bad
		// data is never read as a day count.
		return days != INVALID && days > 0;
	}

	/**
	 * 試用期間の残り日数を返す
	 * @return 残り日数（0以下は期間切れ、INVALIDは試用情報が不正）
	 */
	public int getRemainingDays() {
		return getRemainingDays(getStoredDate(), new Date());
	}

	static int getRemainingDays(String initialDate, Date today) {
		// The string must have the pattern's 8 characters, because the parser on its own accepts
		// fewer digits in a field.
		if (initialDate == null || initialDate.length() != DATE_FORMAT.length()) {
			return INVALID;
		}
		Date start;
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			format.setLenient(false);
			start = format.parse(initialDate);
		} catch (ParseException e) {
			return INVALID;
		}
		long elapsed = today.getTime() - start.getTime();
		// A clock set before the start date counts as invalid rather than as extra days.
		if (elapsed < 0) {
			return INVALID;
		}
		// With 10.5 days elapsed, 60 - 10 = 50 days remain; with 60 or more days elapsed, 0 or
		// less.
		return TRIAL_DAYS - (int) (elapsed / DAY);
	}

	private String getStoredDate() {
		String date = ConfigurationScope.INSTANCE.getNode(Activator.SDK_PLUGIN_ID).get(DATE_KEY, ""); //$NON-NLS-1$
		if (date.length() == 0) {
			// While nothing is stored, the initializer runs and the key is read again. An empty
			// result still gives INVALID.
			new HyPASPreferenceInitializer().initializeDefaultPreferences();
			date = ConfigurationScope.INSTANCE.getNode(Activator.SDK_PLUGIN_ID).get(DATE_KEY, ""); //$NON-NLS-1$
		}
		return date;
	}
}
