package components.common;

import components.base.utils.StringUtils;

/**
 * Common backend globals
 */
public class Globals {
	/**
	 * -1 marks an unset id; idIsDefault compares ids against its text form "-1".
	 */
	public static final int unset = -1;
	public static final int unsetValue = -99999;
	public static final int unkownValue = -99998;
	public static final int systemDefault = -1;
	public static final int syncRecipientGroupId = -99;
	public static final int syncReceiveRecipientGroupId = -98;
	public static final String hashBase = "HUjkcvh1GXoq8a6B0ktHuuoE2NbsWCxz";
	public static final String id1 = "11111111111111111111111111111111";
	public static final String id2 = "22222222222222222222222222222222";
	public static final String id3 = "33333333333333333333333333333333";
	public static final String id4 = "44444444444444444444444444444444";
	public static boolean isCompacted = false;

	/**
	 * Check if a certain id is set or not
	 * @param id to check
	 * @return is default or not?
	 */
	public static boolean idIsDefault(String id) {
		if (StringUtils.isNullOrEmpty0(id)) {
			// Null or empty ids count as not default; only the exact text "-1", the value of
			// unset, does.
			return false;
		} else {
			if (id.equals(String.valueOf(unset))) return true;
		}
		return false;
	};
}
