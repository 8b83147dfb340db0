/*
 * Fills the agent and common ThreadLocalizer classes with four localizers, one per kind. Each is
 * the class whose name is the base class name plus "_" and the browser's uppercased language, or
 * English when that lookup fails.
 */
package components.agent.backend;

import components.agent.locale.EnumLocalizer;
import components.agent.locale.EnumLocalizer_EN;
import components.agent.locale.RestLocalizer;
import components.agent.locale.RestLocalizer_EN;
import components.agent.locale.ThreadLocalizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Sets the localizers of the request thread (agent and common ones) to the language the browser
 * asks for; languages without localizer classes get English.
 */
public class AgentLocalization {

	public static void setupLocale(HttpServletRequest req) {
		// Uppercased to match the class suffix: a browser language "de" looks up RestLocalizer_DE.
		// The locale string set next keeps the lowercase code.
		String lang = req.getLocale().getLanguage().toUpperCase();
		ThreadLocalizer.setLocaleString(req.getLocale().getLanguage());
		ThreadLocalizer.setRestLocalizer((RestLocalizer) newLocalizer(RestLocalizer.class, lang, new RestLocalizer_EN()));
		ThreadLocalizer.setEnumLocalizer((EnumLocalizer) newLocalizer(EnumLocalizer.class, lang, new EnumLocalizer_EN()));
		components.common.locale.ThreadLocalizer.setRestLocalizer((components.common.locale.RestLocalizer) newLocalizer(
				components.common.locale.RestLocalizer.class, lang, new components.common.locale.RestLocalizer_EN()));
		components.common.locale.ThreadLocalizer.setEnumLocalizer((components.common.locale.EnumLocalizer) newLocalizer(
				components.common.locale.EnumLocalizer.class, lang, new components.common.locale.EnumLocalizer_EN()));
	}

	private static Object newLocalizer(Class<?> base, String lang, Object fallback) {
		try {
			// Any failure, such as a missing class or a missing no-arg constructor, returns the
			// fallback. A class found under the name must still be of the base type, or the cast
			// in setupLocale throws.
			return Class.forName(base.getName() + "_" + lang).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return fallback;
		}
	}
}
