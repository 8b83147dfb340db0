/*
 * Drives FileChecker and AppDataChecker with a listener that records each reported message. A
 * success is expected to report null, which clears the message. Each failing input is tried alone,
 * so the expected text is the first failure the checker finds. Output path checks cover an empty
 * directory, a forbidden character, leading dots, a missing application code and a path over 259
 * characters. Application checks cover the version format, the trial count limit of 31 and the
 * region code, plus the dialog's label check, whose message comes back in an output array.
 */
package jp.co.tellatro.packagingTool.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jp.co.tellatro.packagingTool.KsfAppData;
import jp.co.tellatro.packagingTool.UI.MessageListener;

class CheckerTest {

	private final List<String> messages = new ArrayList<>();
	/**
	 * The listener appends every message, including null. last() therefore shows the most recent
	 * report, and null means the checker cleared it.
	 */
	private final MessageListener listener = messages::add;

	private String last() {
		// This throws on an empty list, so it is only used after a call that reports.
		return messages.get(messages.size() - 1);
	}

	@Test
	void outputPathChecksReportTheFirstFailure() {
		FileChecker checker = new FileChecker(listener);

		assertFalse(checker.validatePathWithAppCode("", "demo", "/a.acd", true));
		assertEquals("Output Directory is empty.", last());
		assertFalse(checker.validatePathWithAppCode("/tmp", "a<b:c", "/a.acd", true));
		// The name contains '<' before ':', yet the test expects ':' to be the character named.
		assertEquals("Package File Name \"a<b:c\" contains the character :, which is not allowed.", last());
		assertFalse(checker.validatePathWithAppCode("/tmp", ".demo", "/a.acd", true));
		assertEquals("Package File Name must not start or end with a dot.", last());
		assertFalse(checker.validatePathWithAppCode("/tmp", "demo", "", true));
		assertEquals("Select an application code.", last());
		assertTrue(checker.validatePathWithAppCode("/tmp", "demo", "/a.acd", true));
		// A passing check still reports, with null.
		assertNull(last());

		// without report only the path length is told
		messages.clear();
		// With reporting off, failures add no message.
		assertFalse(checker.validatePath("", "demo", false));
		assertTrue(messages.isEmpty());
		// The directory alone is 5 + 250 = 255 characters. The test expects the 259 limit to be
		// exceeded once the name "demo" is counted, and the message to have an empty slot after
		// "Path".
		assertFalse(checker.validatePath("/tmp/" + "x".repeat(250), "demo", false));
		assertEquals("Path  is greater than 259.", last());
	}

	@Test
	void applicationDataChecks() {
		AppDataChecker checker = new AppDataChecker(listener);
		KsfAppData app = new KsfAppData(new String[] { "Demo" }, new String[] { "Go" }, "1.0", "ABC123", "Vendor",
				"icon.png", "45", "3", 1, 0, null);
		// A valid baseline. Each case below breaks one field and restores it before the next.
		assertTrue(checker.validateAppData(app, true));
		assertNull(last());

		// "1..0" has an empty part between the dots.
		app.setAppVersion("1..0");
		assertFalse(checker.validateAppData(app, true));
		assertEquals("Application Version \"1..0\" has an invalid format.", last());
		app.setAppVersion("1.0");
		// 32 is one above the limit of 31.
		app.setTrialCountString("32");
		assertFalse(checker.validateAppData(app, true));
		assertEquals("Trial Count is greater than 31.", last());
		app.setTrialCountString("3");
		// A region code of "0" is reported as empty.
		app.setRegionCode("0");
		assertFalse(checker.validateAppData(app, true));
		assertEquals("Region Code is empty.", last());

		// the input dialog's check: labels may be empty, the button label has at most 21 characters
		String[] out = { "" };
		// An empty name and label both pass. The 22-character label fails by one, and the message
		// is written into out[0].
		assertTrue(checker.validateAppLabels("", "", out));
		assertFalse(checker.validateAppLabels("Demo", "x".repeat(22), out));
		assertEquals("Button Label is longer than 21 characters.", out[0]);
	}
}
