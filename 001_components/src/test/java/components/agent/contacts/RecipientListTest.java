/*
 * Tests of the contact lists: recipients, groups and client logins saved to one folder and loaded
 * back, matching a recipient against known ones by mail or name, and which group members a
 * notification type returns. The code under test logs through the static LogManager.logger, so a
 * log handler over a temporary folder is set once before any test runs.
 */
package components.agent.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import components.agent.configuration.SystemConfig;
import components.agent.handler.ContactHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.common.backend.login.UserLogin;
import components.common.contacts.ContactTypes;
import components.common.log.LogManager;
import components.common.notifications.NotificationTypes;

import java.lang.reflect.Constructor;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipientListTest {

	@TempDir
	static Path logDir;

	@BeforeAll
	static void logger() {
		LogManager.logger = new LogHandler(new SystemConfig(logDir.toString()));
	}

	/**
	 * setTypeDefaults runs before name and mail are set. The Supplier defaults are what turn on
	 * receiveSuppliesOrders, which is checked after the load.
	 */
	private static Recipient recipient(ContactTypes type, String name1, String mail) {
		Recipient r = new Recipient();
		r.setTypeDefaults(type);
		r.name1 = name1;
		r.mail = mail;
		return r;
	}

	/** The contacts of a config set (export with save, import with load). */
	@Test
	void configSetContactsSurviveSaveAndLoad(@TempDir Path dir) throws Exception {
		RecipientList recipients = new RecipientList();
		recipients.add(recipient(ContactTypes.Supplier, "Ann", "ann@example.org"));
		RecipientGroupList groups = new RecipientGroupList();
		RecipientGroup group = new RecipientGroup();
		group.groupId = "1";
		group.groupName = "Suppliers";
		groups.add(group);
		Client client = new Client();
		UserLogin login = new UserLogin();
		login.userLogin = "admin";
		client.logins.add(login);

		// An empty folder loads nothing and returns false, so the later true can only come from
		// the files saved below.
		assertFalse(new RecipientList().load(dir.toString()));
		// All three lists save into the same folder, and each one later reads back only its own
		// data from it.
		recipients.save(dir.toString());
		groups.save(dir.toString());
		client.save(dir.toString());

		RecipientList loadedRecipients = new RecipientList();
		assertTrue(loadedRecipients.load(dir.toString()));
		assertEquals(1, loadedRecipients.size());
		assertEquals("ann@example.org", loadedRecipients.get(0).mail);
		assertTrue(loadedRecipients.get(0).receiveSuppliesOrders);
		RecipientGroupList loadedGroups = new RecipientGroupList();
		assertTrue(loadedGroups.load(dir.toString()));
		assertEquals("Suppliers", loadedGroups.getById("1").groupName);
		Client loadedClient = new Client();
		assertTrue(loadedClient.load(dir.toString()));
		assertEquals("admin", loadedClient.logins.getByLogin("admin").userLogin);
	}

	/** Recipients named in an imported device list are matched against the known ones. */
	@Test
	void findEqualMatchesByMailOrWithoutMailByName() throws Exception {
		RecipientList recipients = new RecipientList();
		Recipient ann = recipient(ContactTypes.Supplier, "Ann", "Ann@Example.org");
		Recipient bob = recipient(ContactTypes.Manager, "Bob", "");
		recipients.add(ann);
		recipients.add(bob);
		// The mail differs from ann's only in case and the name differs entirely, yet ann is
		// found, so a set mail is matched without regard to case.
		assertSame(ann, recipients.findEqual(recipient(ContactTypes.Supplier, "Other", "ann@example.org")));
		// Same mail but a different contact type gives null, so the type has to match as well.
		assertNull(recipients.findEqual(recipient(ContactTypes.Manager, "Ann", "ann@example.org")));
		// bob has an empty mail, so the match falls back to the name, again ignoring case, even
		// though the probe carries a mail of its own.
		assertSame(bob, recipients.findEqual(recipient(ContactTypes.Manager, "bob", "bob@example.org")));
		assertNull(recipients.findEqual(recipient(ContactTypes.Manager, "Carl", "")));
	}

	/** Each notification type asks only for its own receive flag. */
	@Test
	void groupRecipientsOfANotificationTypeNeedOnlyItsFlag() throws Exception {
		// ContactHandler's no-argument constructor is not accessible here, so reflection opens and
		// calls it.
		Constructor<ContactHandler> handler = ContactHandler.class.getDeclaredConstructor();
		handler.setAccessible(true);
		ContactHandler contacts = handler.newInstance();
		AgentManager.initInstance(false);
		// The group's agentId, set below, names this agent, whose contact handler holds ann under
		// contactId "1".
		AgentManager.getInstance().addAgent("recipientGroups").contactHandler = contacts;
		Recipient ann = recipient(ContactTypes.Other, "Ann", "ann@example.org");
		ann.contactId = "1";
		// Only receiveTickets is on; the contingent and supplies-change flags are explicitly off.
		ann.receiveTickets = true;
		ann.receiveContingentNotifications = false;
		ann.receiveSuppliesChanges = false;
		contacts.getRecipients().add(ann);
		RecipientGroup group = new RecipientGroup();
		group.agentId = "recipientGroups";
		group.groupId = "1";
		group.addRecipient(ann);

		// With just receiveTickets set, both alert and service return ann, while contingent
		// returns an empty list.
		assertSame(ann, group.getRecipients(NotificationTypes.alert.getValue()).getById("1"));
		assertSame(ann, group.getRecipients(NotificationTypes.service.getValue()).getById("1"));
		assertEquals(0, group.getRecipients(NotificationTypes.contingent.getValue()).size());
	}
}
