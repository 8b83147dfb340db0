/*
 * Validates an output directory and a package file name before a file is written, and can also
 * require an app code. Each public method runs its checks in a fixed order and stops at the first
 * failure. It formats the failing InputValidator code into a message for the optional
 * MessageListener. It keeps its own InputValidator instance because the forbidden-character check
 * stores state that the later message formatting reads.
 */
package jp.co.tellatro.packagingTool.check;

import jp.co.tellatro.packagingTool.UI.MessageListener;
import jp.co.tellatro.packagingTool.util.ResourceUtil;

public final class FileChecker {
  /**
   * Loaded once, in the static block at the end of the class.
   */
  private static final String selectAppCodeMsg;
  private InputValidator validator = new InputValidator();
  private MessageListener listener = null;

  public FileChecker() {
    this(null);
  }

  public FileChecker(MessageListener listener) {
    this.listener = listener;
  }

  /**
   * The order decides which code is reported: ".a " starts with a dot, so it returns 7 before the
   * space check runs. Length is tested last, against 255 characters.
   */
  private int checkFileName(String fileName) {
    int result;
    if ((result = InputValidator.checkEmpty(fileName)) != 0) {
      return result;
    } else if ((result = InputValidator.checkNoEdgeDots(fileName)) != 0) {
      return result;
    } else if ((result = InputValidator.checkNoEdgeSpaces(fileName)) != 0) {
      return result;
    } else if ((result = this.validator.checkForbiddenChars(fileName)) != 0) {
      return result;
    } else {
      return (result = InputValidator.checkMaxLength(fileName, 255)) != 0 ? result : 0;
    }
  }

  /**
   * The combined-length check runs first, and its message is sent whenever a listener is set, even
   * when report is false. The other failures, and the null on success, are sent only when report
   * is true.
   */
  public final boolean validatePath(String outputDir, String fileName, boolean report) {
    int result;
    if ((result = InputValidator.checkPathLength(outputDir, fileName)) != 0) {
      if (this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, "Path " , fileName, 259L));
      }
      return false;
    } else if ((result = InputValidator.checkEmpty(outputDir)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, "Output Directory", null, 0L));
      }

      return false;
    } else if ((result = this.checkFileName(fileName)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, "Package File Name", fileName, 255L));
      }

      return false;
    } else {
      if (report && this.listener != null) {
        this.listener.accept(null);
      }

      return true;
    }
  }

  /**
   * Same sequence as validatePath, plus a final check that appCode is non-empty. That failure
   * sends a fixed message instead of a formatted one.
   */
  public final boolean validatePathWithAppCode(String outputDir, String fileName, String appCode, boolean report) {
    int result;
    if ((result = InputValidator.checkPathLength(outputDir, fileName)) != 0) {
      if (this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, "Path " , fileName, 259L));
      }
      return false;
    } else if ((result = InputValidator.checkEmpty(outputDir)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, "Output Directory", null, 0L));
      }

      return false;
    } else if ((result = this.checkFileName(fileName)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(this.validator.formatMessage(result, "Package File Name", fileName, 255L));
      }

      return false;
    } else if ((result = InputValidator.checkEmpty(appCode)) != 0) {
      if (report && this.listener != null) {
        this.listener.accept(selectAppCodeMsg);
      }

      return false;
    } else {
      if (report && this.listener != null) {
        this.listener.accept(null);
      }

      return true;
    }
  }

  static {
    ResourceUtil.getString("filechecker_sel_insfile_msg");
    selectAppCodeMsg = ResourceUtil.getString("filechecker_sel_appcode_msg");
  }
}
