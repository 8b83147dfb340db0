/*
 * Validates an application's package data and turns the first failing check into a user message.
 * Private helpers chain InputValidator result codes and return the first non-zero code. The public
 * methods run these checks field by field in a fixed order and stop at the first failure.
 * validateAppLabels hands its message back through the caller's array, while validateAppData sends
 * it to the optional MessageListener. Field labels for the messages come from one comma-separated
 * resource string, indexed by position.
 */
package jp.co.tellatro.packagingTool.check;

import jp.co.tellatro.packagingTool.KsfAppData;
import jp.co.tellatro.packagingTool.UI.MessageListener;
import jp.co.tellatro.packagingTool.util.ResourceUtil;

public final class AppDataChecker {
  /**
   * Positions in this array are fixed by the indices used below (0, 1, 2, 4, 6, 7 and 12), so the
   * resource string must keep that order and hold at least 13 entries.
   */
  private static final String[] fieldLabels = ResourceUtil.splitComma("headerinputpage_gl_title_applabel_arr12");
  
  private InputValidator validator = null;
  private MessageListener listener = null;

  public AppDataChecker() {
    this(null);
  }

  public AppDataChecker(MessageListener listener) {
    this.validator = new InputValidator();
    this.listener = listener;
  }

  /**
   * The empty check runs first, so an empty string yields code 1 and is never tested for spaces or
   * length; a value that passes every check yields 0.
   */
  private int checkFieldValue(String value, int maxLength) {
    int result;
    if ((result = InputValidator.checkEmpty(value)) != 0) {
      return result;
    } else if ((result = InputValidator.checkNoEdgeSpaces(value)) != 0) {
      return result;
    } else {
      return (result = InputValidator.checkMaxLength(value, maxLength)) != 0 ? result : 0;
    }
  }

  /**
   * Same chain as checkFieldValue but without the empty check, so an empty string passes with 0.
   */
  private int checkNonBlankWithin(String value, int maxLength) {
    int result;
    if ((result = InputValidator.checkNoEdgeSpaces(value)) != 0) {
      return result;
    } else {
      return (result = InputValidator.checkMaxLength(value, maxLength)) != 0 ? result : 0;
    }
  }

  /**
   * Only messageOut[0] is written, and only on failure, so the caller must supply an array of at
   * least one element. The app name is limited to 42 characters and the button label to 21.
   */
  public final boolean validateAppLabels(String appName, String buttonLabel, String[] messageOut) {
    int result;
    if ((result = this.checkNonBlankWithin(appName, 42)) != 0) {
      messageOut[0] = this.validator.formatMessage(result, fieldLabels[0], appName, 42L);
      return false;
    } else if ((result = this.checkNonBlankWithin(buttonLabel, 21)) != 0) {
      messageOut[0] = this.validator.formatMessage(result, fieldLabels[1], appName, 21L);
      return false;
    } else {
      return true;
    }
  }

  /**
   * Example: "12a" passes the empty and space checks, fails the digit scan and returns 5; "32"
   * with max 31 passes the scan, and checkMaxNumber returns 9.
   */
  private int checkNumeric(String value, long max) {
    int result;
    if ((result = InputValidator.checkEmpty(value)) != 0) {
      return result;
    } else if ((result = InputValidator.checkNoEdgeSpaces(value)) != 0) {
      return result;
    } else {
      boolean isNumeric;
      boolean allDigits;
      if (value != null && !value.trim().equals("")) {
        // The scan works on the bytes of the platform's default charset, so only the ASCII digits
        // 0 to 9 count; a sign, a decimal point or any non-ASCII character makes the value
        // non-numeric.
        byte[] bytes = value.getBytes();
        allDigits = true;

        for(int i = 0; i < bytes.length && allDigits; ++i) {
          if (bytes[i] < 48 || bytes[i] > 57) {
            allDigits = false;
          }
        }

        isNumeric = allDigits;
      } else {
        isNumeric = false;
      }

      if (!isNumeric) {
        return 5;
      } else {
        return (result = InputValidator.checkMaxNumber(value, max)) != 0 ? result : 0;
      }
    }
  }

  /**
   * Checks run in this order and stop at the first failure: app name, button label, version,
   * vendor, available days, trial count, region. When report is true and a listener is set, a
   * failure sends its formatted message and success sends null.
   */
  public final boolean validateAppData(KsfAppData appData, boolean report) {
    int result;
    if ((result = this.checkFieldValue(appData.getAppNames()[0], 42)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, fieldLabels[0], appData.getAppNames()[0], 42L));
      }

      return false;
    } else if ((result = this.checkFieldValue(appData.getButtonLabels()[0], 21)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, fieldLabels[1], appData.getButtonLabels()[0], 21L));
      }

      return false;
      // version: alphanumeric parts separated by '.' or '_', at most 16 characters
    } else if ((result = (InputValidator.checkEmpty(appData.appVersion) != 0 ? InputValidator.checkEmpty(appData.appVersion) : ((result = InputValidator.checkNoEdgeSpaces(appData.appVersion)) != 0 ? result : ((result = !InputValidator.matchesRegex("^[a-zA-Z0-9]+((\\.|_)[a-zA-Z0-9][a-zA-Z0-9]*)*$", appData.appVersion) ? 5 : 0) != 0 ? result : (result = InputValidator.checkMaxLength(appData.appVersion, 16)) != 0 ? result : 0)))) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, fieldLabels[2], appData.appVersion, 16L));
      }

      return false;
    } else if ((result = this.checkFieldValue(appData.appVendor, 42)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, fieldLabels[4], appData.appVendor, 42L));
      }

      return false;
    } else if ((result = this.checkNumeric(appData.availableDaysString, 4294967295L)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, fieldLabels[6], appData.availableDaysString, 4294967295L));
      }

      return false;
    } else if ((result = this.checkNumeric(appData.trialCountString, 31L)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, fieldLabels[7], appData.trialCountString, 31L));
      }

      return false;
    } else if ("0".equals(appData.regionCode)) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(1, fieldLabels[12], null, 0L));
      }

      return false;
    } else {
      if (report && this.listener != null) {
        // The null message tells the listener that every check passed.
        this.listener.accept(null);
      }

      return true;
    }
  }
}
