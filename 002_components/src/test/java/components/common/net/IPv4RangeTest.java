/*
 * Checks the start, end, membership and step-by-step walk of IPv4Range in its CIDR,
 * address-plus-mask and start-to-end forms.
 */
package components.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IPv4RangeTest {

	@Test
	void cidrRangeHoldsTheHostAddressesOnly() {
		IPv4Range range = new IPv4Range("10.1.2.9/29", false);
		assertEquals("10.1.2.9", range.getStartIp().getAddress());
		assertEquals("10.1.2.14", range.getEndIp().getAddress());
		assertTrue(range.contains("10.1.2.14"));
		assertFalse(range.contains("10.1.2.15"));

		IPv4Range masked = new IPv4Range("10.1.2.9", "255.255.255.248", true);
		assertEquals("10.1.2.8", masked.getStartIp().getAddress());
		assertEquals("10.1.2.15", masked.getEndIp().getAddress());
	}

	@Test
	void startEndRangeWalksEveryAddressAcrossOctets() {
		IPv4Range range = new IPv4Range("10.0.0.254", "10.0.1.1");
		// getNext carries from .255 into the next octet and returns null past the end; after three
		// of the four addresses, one remains.
		assertEquals("10.0.0.254", range.getNext().getAddress());
		assertEquals("10.0.0.255", range.getNext().getAddress());
		assertEquals("10.0.1.0", range.getNext().getAddress());
		assertEquals(1, range.getRemaining());
		assertEquals("10.0.1.1", range.getNext().getAddress());
		assertNull(range.getNext());
	}
}
