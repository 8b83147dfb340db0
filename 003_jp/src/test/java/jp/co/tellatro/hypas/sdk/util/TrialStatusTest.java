/*
 * Checks how getTrialState maps remaining days to states (30 is trial, WARNING_DAYS is warning, 0
 * is expired, ExportConfirmer.INVALID is invalid), and that the trial message asked for right
 * after getTrialState(30) contains 30.
 */
package jp.co.tellatro.hypas.sdk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.co.tellatro.hypas.core.license.ExportConfirmer;

import org.junit.jupiter.api.Test;

class TrialStatusTest
{
	@Test
	void statesFollowRemainingDays()
	{
		TrialStatus status = new TrialStatus();
		assertEquals(TrialStatus.STATE_TRIAL, status.getTrialState(30));
		assertTrue(status.getStatusMessage(TrialStatus.STATE_TRIAL).contains("30"));
		// WARNING_DAYS itself counts as warning rather than trial, which fixes where the boundary
		// lies.
		assertEquals(TrialStatus.STATE_WARNING, status.getTrialState(TrialStatus.WARNING_DAYS));
		assertEquals(TrialStatus.STATE_EXPIRED, status.getTrialState(0));
		assertEquals(TrialStatus.STATE_INVALID, status.getTrialState(ExportConfirmer.INVALID));
	}
}
