/*
 * Gives each thread its own enum and REST localizers. The first get on a thread loads a class
 * named after the JVM default locale's language and stores it in that thread's slot. Later calls
 * on the same thread reuse it until a setter replaces it.
 */
package components.common.locale;

import components.common.error.ErrorHandler;

import java.util.Locale;

public class ThreadLocalizer {
    /**
     * Each thread sees only the value it stored itself, so a set call affects the calling thread
     * alone.
     */
    private static ThreadLocal<EnumLocalizer> enumLocalizer = new ThreadLocal<>();
    private static ThreadLocal<RestLocalizer> restLocalizer = new ThreadLocal<>();
   
    
    synchronized public static EnumLocalizer getEnumLocalizer() {
        EnumLocalizer loc = enumLocalizer.get();
        if (loc == null) {
            String lang = Locale.getDefault().getLanguage();
            try {
                // The class name is built from the language code, for example "de" gives
                // components.common.locale.EnumLocalizer_DE.
                loc = (EnumLocalizer) Class.forName(ThreadLocalizer.class.getPackage().getName() + ".EnumLocalizer_" + lang.toUpperCase()).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
                // A language with no class, such as "fr" with no EnumLocalizer_FR, falls back to
                // English without reporting an error.
                loc = new EnumLocalizer_EN();
            }
            setEnumLocalizer(loc);
        }
        return loc;
    }
    
    synchronized public static void setEnumLocalizer(EnumLocalizer enumLocalizer) {
        ThreadLocalizer.enumLocalizer.set(enumLocalizer);
    }

    synchronized public static RestLocalizer getRestLocalizer() {
        RestLocalizer loc = restLocalizer.get();
        if (loc == null) {
            String lang = Locale.getDefault().getLanguage();
            try {
                loc = (RestLocalizer) Class.forName(ThreadLocalizer.class.getPackage().getName() + ".RestLocalizer_" + lang.toUpperCase()).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
                // Unlike the enum case, the failed lookup is passed to ErrorHandler before falling
                // back to English.
                ErrorHandler.handleException(ex);
                loc = new RestLocalizer_EN();
            }
            // The result is cached, so the reflective lookup runs at most once per thread unless
            // it is cleared with a null set.
            setRestLocalizer(loc);
        }
        return loc;
    }

    synchronized public static void setRestLocalizer(RestLocalizer restLocalizer) {
        ThreadLocalizer.restLocalizer.set(restLocalizer);
    }

    
}
