/*
 * Keeps one enum localizer, one REST localizer and one language code per thread. Each is created
 * lazily from the JVM default locale's language the first time that thread asks for it, and the
 * setters let a thread replace its own value.
 */
package components.agent.locale;

import components.agent.error.AgentErrorHandler;

import java.util.Locale;

public class ThreadLocalizer {

  private static ThreadLocal<EnumLocalizer> enumLocalizer = new ThreadLocal<EnumLocalizer>();
  private static ThreadLocal<RestLocalizer> restLocalizer = new ThreadLocal<RestLocalizer>();
  private static ThreadLocal<String> localeString = new ThreadLocal<String>();

  public static synchronized EnumLocalizer getEnumLocalizer() {
    EnumLocalizer loc = enumLocalizer.get();
    if (loc == null) {
      // The default locale is read only on a thread's first call, so later changes to it do not
      // affect a value that is already cached.
      String lang = Locale.getDefault().getLanguage();
      try {
        // The class name is built from the language code, so "de" loads
        // components.agent.locale.EnumLocalizer_DE; the class needs an accessible no-arg
        // constructor.
        loc = (EnumLocalizer) Class.forName(ThreadLocalizer.class.getPackage().getName() + ".EnumLocalizer_" + lang.toUpperCase()).newInstance();
      } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
        AgentErrorHandler.handleException(e);
        // Any caught failure, such as no class existing for the language, is reported and English
        // is used instead.
        loc =  new EnumLocalizer_EN();
      }
      setEnumLocalizer(loc);
    }
    return loc;
  }

  public static synchronized void setEnumLocalizer(EnumLocalizer enumLocalizer) {
    ThreadLocalizer.enumLocalizer.set(enumLocalizer);
  }

  public static synchronized RestLocalizer getRestLocalizer() {
    RestLocalizer loc = restLocalizer.get();
    if (loc == null) {
      String lang = Locale.getDefault().getLanguage();
      try {
        // Uses the same lookup pattern as above, with the RestLocalizer_ prefix.
        loc = (RestLocalizer) Class.forName(ThreadLocalizer.class.getPackage().getName() + ".RestLocalizer_" + lang.toUpperCase()).newInstance();
      } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
        AgentErrorHandler.handleException(e);
        loc = new RestLocalizer_EN();
      }
      setRestLocalizer(loc);
    }
    return loc;
  }

  public static synchronized void setRestLocalizer(RestLocalizer restLocalizer) {
    ThreadLocalizer.restLocalizer.set(restLocalizer);
  }

  public static synchronized String getLocaleString() {
    String loc = localeString.get();
    if (loc == null) {
      loc = Locale.getDefault().getLanguage();
      setLocaleString(loc);
    }
    return loc;
  }

  public static synchronized void setLocaleString(String locale) {
    ThreadLocalizer.localeString.set(locale);
  }
}
