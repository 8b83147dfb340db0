/*
 * Holds the field checks shared by the checkers, each returning a small integer code, and turns a
 * code into a localized message. Message templates and the forbidden-character table are loaded
 * once in the static block. The checks are static except the forbidden-character check, which
 * records the character it found in an instance field. formatMessage reads that field for code 3,
 * so both calls must use the same instance, in that order.
 */
package jp.co.tellatro.packagingTool.check;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import jp.co.tellatro.packagingTool.util.ResourceUtil;

/*
 * Result codes of the checks: 0 ok, 1 empty, 2 leading/trailing space,
 * 3 forbidden character, 4 too long, 5 pattern mismatch, 6 bad extension,
 * 7 leading/trailing dot, 9 number too large.
 */
public final class InputValidator {
  private static String emptyMsg;
  private static String blankMsg;
  private static String outOfLengthMsg;
  private static String invalidRegexMsg;
  private static String invalidExtMsg;
  private static String invalidCharMsg;
  private static String dotMsg;
  private static String outOfMaxMsg;
  private static char[] forbiddenChars;
  /**
   * An index into forbiddenChars, not into the checked text; -1 means nothing was found.
   */
  private int foundCharIndex = -1;

  protected static int checkEmpty(String text) {
    return text != null && !text.equals("") ? 0 : 1;
  }

  /**
   * Only the ASCII space is tested, not tabs or other whitespace, and the text must not be null.
   */
  protected static int checkNoEdgeSpaces(String text) {
    return !text.startsWith(" ") && !text.endsWith(" ") ? 0 : 2;
  }

  protected static int checkNoEdgeDots(String text) {
    return !text.startsWith(".") && !text.endsWith(".") ? 0 : 7;
  }

  /**
   * Only one line break is discounted however many there are: "ab\ncd" counts as 4, and "a\nb\nc"
   * also counts as 4.
   */
  protected static int checkMaxLength(String text, int maxLength) {
    int length = text.length();
    // one line break is not counted
    if (text.contains("\n")) {
      --length;
    }

    return length > maxLength ? 4 : 0;
  }

  /**
   * Text that Long.parseLong rejects, including digit strings beyond the long range, also yields 9
   * rather than a separate code.
   */
  protected static int checkMaxNumber(String text, long max) {
    try {
      long value;
      return (value = Long.parseLong(text)) <= max ? 0 : 9;
    } catch (NumberFormatException e) {
      e.getMessage();
      return 9;
    }
  }

  // Remembers the index of the last forbidden character found, for the error message.
  protected final int checkForbiddenChars(String text) {
    this.foundCharIndex = -1;

    // The inner loop does not stop at a match, so a later character overwrites an earlier one: in
    // "a:b*", ':' sets index 8 and then '*' sets index 0.
    for (int i = 0; i < text.length(); ++i) {
      char ch = text.charAt(i);

      for (int j = 0; j < forbiddenChars.length; ++j) {
        if (ch == forbiddenChars[j]) {
          this.foundCharIndex = j;
        }
      }
    }

    return this.foundCharIndex == -1 ? 0 : 3;
  }

  public static boolean matchesRegex(String regex, String text) {
    // Pattern.matches requires the whole text to match, not just a part of it.
    return Pattern.matches(regex, text);
  }

  /**
   * value and limit are used only by codes whose templates take them. A code with no branch here,
   * such as 0, leaves format null, and format.format then throws NullPointerException.
   */
  protected final String formatMessage(int code, String label, String value, long limit) {
    MessageFormat format = null;
    Object[] args = null;
    if (code == 1) {
      format = new MessageFormat(emptyMsg);
      (args = new Object[1])[0] = label;
    } else if (code == 2) {
      format = new MessageFormat(blankMsg);
      (args = new Object[1])[0] = label;
    } else if (code == 4) {
      format = new MessageFormat(outOfLengthMsg);
      (args = new Object[2])[0] = label;
      args[1] = String.valueOf(limit);
    } else if (code == 5) {
      format = new MessageFormat(invalidRegexMsg);
      (args = new Object[2])[0] = label;
      args[1] = value;
    } else if (code == 6) {
      format = new MessageFormat(invalidExtMsg);
      (args = new Object[1])[0] = value;
    } else if (code == 3) {
      format = new MessageFormat(invalidCharMsg);
      (args = new Object[3])[0] = label;
      args[1] = value;
      // Reads the index left by the last checkForbiddenChars call on this instance.
      args[2] = forbiddenChars[this.foundCharIndex] + "";
    } else if (code == 7) {
      format = new MessageFormat(dotMsg);
      (args = new Object[1])[0] = label;
    } else if (code == 9) {
      format = new MessageFormat(outOfMaxMsg);
      (args = new Object[2])[0] = label;
      args[1] = String.valueOf(limit);
    }

    return format.format(args);
  }

  /**
   * Adds the two lengths without counting a separator; null input or a total above 255 yields 9.
   * Example: a 200-character directory and a 56-character name total 256, so the method returns 9.
   */
  public static int checkPathLength(String directory, String fileName) {
    int result = 9;
    if (directory != null && fileName != null) {
      int length;
      if ((length = directory.length() + fileName.length()) <= 255) {
        result = 0;
      }
    }

    return result;
  }

  static {
    ResourceUtil.getString("defcheck_invald_msg");
    emptyMsg = ResourceUtil.getString("defcheck_empty_msg");
    blankMsg = ResourceUtil.getString("defcheck_blank_msg");
    outOfLengthMsg = ResourceUtil.getString("defcheck_outoflan_msg");
    invalidRegexMsg = ResourceUtil.getString("defcheck_invalregex_msg");
    invalidExtMsg = ResourceUtil.getString("defcheck_invalext_msg");
    invalidCharMsg = ResourceUtil.getString("defcheck_invalchar_msg");
    dotMsg = ResourceUtil.getString("defcheck_dot_msg");
    ResourceUtil.getString("defcheck_outofmin_msg");
    outOfMaxMsg = ResourceUtil.getString("defcheck_outofmax_msg");
    // The order of this table fixes the indices stored in foundCharIndex and shown in the code 3
    // message.
    forbiddenChars = new char[]{'*', '\\', '|', '"', '>', '<', '/', '?', ':'};
  }
}
