/*
 * Checks that every public field of three Messages bundles holds loaded text. It also checks that
 * the activation and launch-type labels, lowercased as the editor saves them, are accepted by
 * PropertiesChecker.
 */
package jp.co.tellatro.hypas.sdk.util.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;

import jp.co.tellatro.hypas.core.resources.PropertiesChecker;

import org.junit.jupiter.api.Test;

class MessagesTest
{
	@Test
	void everyFieldHasItsKey() throws Exception
	{
		Class<?>[] bundles = { Messages.class, jp.co.tellatro.hypas.core.util.messages.Messages.class,
				jp.co.tellatro.hypas.AutoPackage.messages.Messages.class };
		for (Class<?> bundle : bundles) {
			for (Field field : bundle.getFields()) {
				// Static fields are read with a null instance; a null text or NLS missing-message
				// text fails and names the bundle and field.
				String text = (String) field.get(null);
				assertFalse(text == null || text.startsWith("NLS missing message"), bundle.getName() + "." + field.getName());
			}
		}
	}

	/** AppAttributesForm saves the chosen activation and launch-type labels in lower case into common.properties. */
	@Test
	void editorChoicesAreValuesThePropertiesCheckAccepts()
	{
		PropertiesChecker checker = new PropertiesChecker();
		// A result of 0 means the check accepts the value.
		assertEquals(0, checker.activationRequiredCheck(Messages.AppAttributesSection_17.toLowerCase()));
		assertEquals(0, checker.activationRequiredCheck(Messages.AppAttributesSection_18.toLowerCase()));
		assertEquals(0, checker.launchTypeCheck(Messages.AppAttributesSection_19.toLowerCase()));
		assertEquals(0, checker.launchTypeCheck(Messages.AppAttributesSection_20.toLowerCase()));
	}
}
