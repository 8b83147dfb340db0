/*
 * Checks PropertiesChecker's version, file name, available-days and trial-count rules; 0 means
 * valid and each failing case returns its own error constant.
 */
package jp.co.tellatro.hypas.core.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PropertiesCheckerTest
{
	private final PropertiesChecker checker = new PropertiesChecker();

	@Test
	void packageVersionRules()
	{
		assertEquals(0, checker.versionCheck("1.0.2"));
		assertEquals(PropertiesChecker.NOT_CORRECT_PACK_VERSION_DOT_ERROR, checker.versionCheck("1..2"));
		assertEquals(PropertiesChecker.NOT_CORRECT_PACK_VERSION_UNDERSCORE_ERROR, checker.versionCheck("1.0_"));
		assertEquals(PropertiesChecker.NOT_CORRECT_PACK_VERSION_INVALID_ERROR, checker.versionCheck("1.a"));
	}

	@Test
	void fileNameAndTrialLimits()
	{
		assertEquals(0, checker.fileNameCheck("app.pkg"));
		assertEquals(PropertiesChecker.NOT_CORRECT_PACK_FILENAME_INVALID_ERROR, checker.fileNameCheck("a:b.pkg"));
		// The days limit is 4294967295, which is 2^32 - 1; one more fails with the size error.
		assertEquals(0, checker.availableDaysCheck("4294967295"));
		assertEquals(PropertiesChecker.NOT_CORRECT_PACK_DAYS_SIZE_ERROR, checker.availableDaysCheck("4294967296"));
		// Trial counts stop at 31; 32 is too large.
		assertEquals(0, checker.trialCountCheck("31"));
		assertEquals(PropertiesChecker.NOT_CORRECT_PACK_COUNT_SIZE_ERROR, checker.trialCountCheck("32"));
	}
}
