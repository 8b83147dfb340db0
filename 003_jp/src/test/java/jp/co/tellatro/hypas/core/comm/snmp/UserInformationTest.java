/*
 * Checks UserInformation's SNMPv3 request and MFP login check against a local Mfp device created
 * with one user name and password and started once for the class.
 */
package jp.co.tellatro.hypas.core.comm.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import device.Mfp;

/** The SNMPv3 user and MFP login against the device stand-in, which binds the fixed port 161 on 127.0.0.1. */
class UserInformationTest
{
	@TempDir
	static Path dir;

	private static Mfp mfp;

	@BeforeAll
	static void start() throws Exception
	{
		mfp = new Mfp("ABC0123456", "admin", "password");
		mfp.start(dir.resolve("mfp.jks").toString());
	}

	@AfterAll
	static void stop() throws Exception
	{
		mfp.stop();
	}

	@Test
	void mfpLoginIsAcceptedOnlyWhenItMatches() throws Exception
	{
		UserInformation ui = new UserInformation();
		ui.setUseridMfp("admin");
		ui.setPasswordMfp("password");
		// Only the MFP password differs between the two calls, so the change in isAuthState comes
		// from the MFP login alone.
		ui.getResponsePDU("admin", "password", "127.0.0.1", 2000, 0);
		assertTrue(ui.isAuthState());
		ui.setPasswordMfp("wrongpass");
		ui.getResponsePDU("admin", "password", "127.0.0.1", 2000, 0);
		assertFalse(ui.isAuthState());
	}

	@Test
	void unknownUserIsReportedAndWrongPasswordGetsNoResponse()
	{
		UserInformation ui = new UserInformation();
		ui.setUseridMfp("admin");
		ui.setPasswordMfp("password");
		// An unknown SNMPv3 user fails with a message holding the dotted identifier asserted here,
		// not the no-response message.
		assertEquals("1.3.6.1.6.3.15.1.1.3.0",
				assertThrows(Exception.class, () -> ui.getResponsePDU("bob", "password", "127.0.0.1", 2000, 0)).getMessage());
		// A wrong SNMPv3 password for the known user gets no reply, so the call fails with
		// SnmpRequest.NOT_RESPONSE.
		assertEquals(SnmpRequest.NOT_RESPONSE,
				assertThrows(Exception.class, () -> ui.getResponsePDU("admin", "wrong-pass", "127.0.0.1", 500, 0)).getMessage());
	}
}
