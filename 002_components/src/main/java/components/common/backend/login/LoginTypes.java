/*
 * Enumerates the ways a user can log in; each type's int value is its declaration position, which
 * get maps back, and getDisplayValue asks the thread's enum localizer for its label.
 */
package components.common.backend.login;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.common.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum LoginTypes {
  password, emailPassword, smsPassword, qrCode;

  public int getValue() {
    return ordinal();
  }

  public String getName() {
    return name();
  }

  public String getDisplayValue() {
    return ThreadLocalizer.getEnumLocalizer().translate(this);
  }

  /**
   * Linear scan; any value outside 0 to 3 returns null.
   */
  public static LoginTypes get(int value) {
    for (LoginTypes type : LoginTypes.values()) {
      if (type.ordinal() == value)
        return type;
    }
    return null;
  }
}
