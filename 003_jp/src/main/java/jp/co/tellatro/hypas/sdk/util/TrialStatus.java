package jp.co.tellatro.hypas.sdk.util;

import jp.co.tellatro.hypas.core.license.ExportConfirmer;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * 本製品の動作権（試用期間）の状態
 * States: 2 = trial ends within WARNING_DAYS, 3 = trial ended, 4 = trial data invalid,
 * 5 = trial running. Only states 2 and 5 allow use.
 */
public class TrialStatus {

	/** 期限が近いと警告する日数 */
	public static final int WARNING_DAYS = 14;

	public static final int STATE_WARNING = 2;
	public static final int STATE_EXPIRED = 3;
	public static final int STATE_INVALID = 4;
	public static final int STATE_TRIAL = 5;

	private int remainingDays;

	/**
	 * 使用できるかどうか
	 * @return 使用できる場合true
	 */
	public boolean confirm() {
		int state = getTrialState();
		return state == STATE_WARNING || state == STATE_TRIAL;
	}

	/**
	 * 試用の状態を返す
	 * @return 状態
	 */
	public int getTrialState() {
		return getTrialState(new ExportConfirmer().getRemainingDays());
	}

	int getTrialState(int days) {
		// Kept for getStatusMessage, so getTrialState must run before it to show the right day
		// count.
		remainingDays = days;
		// INVALID is checked first, before the day ranges it could otherwise fall into.
		if (days == ExportConfirmer.INVALID) {
			return STATE_INVALID;
		}
		if (days <= 0) {
			return STATE_EXPIRED;
		}
		// Example: 14 days gives the warning state, 15 the trial state, and 0 or fewer expired.
		if (days <= WARNING_DAYS) {
			return STATE_WARNING;
		}
		return STATE_TRIAL;
	}

	/**
	 * 状態の説明を返す
	 * @param state 状態
	 * @return 説明（表示するものがない場合はnull）
	 */
	public String getStatusMessage(int state) {
		switch (state) {
		case STATE_WARNING:
			return NLS.bind(Messages.TrialUtil_0, Integer.valueOf(remainingDays));
		case STATE_EXPIRED:
			return Messages.TrialUtil_1;
		case STATE_INVALID:
			return Messages.TrialUtil_2;
		case STATE_TRIAL:
			return NLS.bind(Messages.TrialUtil_3, Integer.valueOf(remainingDays));
		default:
			return null;
		}
	}
}
