/*
 * Gives access to the localized strings of the "resource.strings" bundle, loaded once when the
 * class is initialized, and splits list-valued entries into arrays. If loading fails, the bundle
 * stays null and every lookup returns its key instead.
 */
package jp.co.tellatro.packagingTool.util;

import java.util.ArrayList;
import java.util.ResourceBundle;

public final class ResourceUtil {
  private static ResourceBundle bundle = null;

  static {
    try {
      bundle = ResourceBundle.getBundle("resource.strings");
    } catch (Exception e) {
      System.out.println("Load Failed ( resource.strings)");
    }
  }

  private ResourceUtil() {
  }

  // Falls back to the key itself when the bundle or the entry is missing.
  public static String getString(String key) {
    try {
      if (bundle == null) {
        return key;
      }

      return bundle.getString(key);
    } catch (Exception e) {
      System.out.println("Failed to get ( " + key + ")");
      return key;
    }
  }

  public static String[] splitHashComma(String key) {
    String text = getString(key);
    return splitBy(text, "#,");
  }

  public static String[] splitComma(String key) {
    String text = getString(key);
    return splitBy(text, ",");
  }

  /**
   * The loop runs up to length inclusive, so the final segment is always added: "a,b," gives "a",
   * "b" and "", and an empty text gives one empty string.
   */
  private static String[] splitBy(String text, String separator) {
    ArrayList parts = new ArrayList();
    String current = new String();
    int length = text.length();
    int i = 0;

    while (i < length + 1) {
      if (i != length && !text.startsWith(separator, i)) {
        current = current + text.charAt(i);
        ++i;
      }
      else {
        parts.add(current);
        current = new String();
        i += separator.length();
      }
    }

    return (String[])parts.toArray(new String[0]);
  }

  /**
   * replaceAll treats value as a replacement string, so a '$' or '\' in it is interpreted rather
   * than copied. Only "{1}" is replaced.
   */
  public static String fillPlaceholder(String key, String value) {
    String text = getString(key);
    int index = 1;
    String placeholder = "\\{" + index + "\\}";
    return text.replaceAll(placeholder, value);
  }
}
