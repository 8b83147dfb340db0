/*
 * Checks ExportConfirmer.getRemainingDays for a start date string against a current date.
 */
package jp.co.tellatro.hypas.core.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ExportConfirmerTest
{
	private static Date day(String yyyyMMdd) throws Exception
	{
		return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
	}

	@Test
	void trialRunsOutAfterTrialDays() throws Exception
	{
		// The count falls by one per day from TRIAL_DAYS on the start day, so the day after the
		// one with 1 left gives 0.
		assertEquals(ExportConfirmer.TRIAL_DAYS, ExportConfirmer.getRemainingDays("20260101", day("20260101")));
		assertEquals(1, ExportConfirmer.getRemainingDays("20260101", day("20260301")));
		assertEquals(0, ExportConfirmer.getRemainingDays("20260101", day("20260302")));
	}

	@Test
	void missingBadOrFutureStartDateIsInvalid() throws Exception
	{
		// An empty string, a month of 13 and a start after the current date all give INVALID.
		assertEquals(ExportConfirmer.INVALID, ExportConfirmer.getRemainingDays("", day("20260101")));
		assertEquals(ExportConfirmer.INVALID, ExportConfirmer.getRemainingDays("20261345", day("20260101")));
		assertEquals(ExportConfirmer.INVALID, ExportConfirmer.getRemainingDays("20260102", day("20260101")));
	}
}
