package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Listener class for the Text option button
 */
class TextOptionListener extends SelectionAdapter {
  final NCPropertiesWizardPage page;
  private final Button button;

  /**
   * Creates a listener
   * 
   * @param page The page instance associated with the listener
   * @param button The button associated with the listener
   */
  TextOptionListener(NCPropertiesWizardPage page, Button button) {
    super();
    this.page = page;
    this.button = button;
  }

  /**
   * Sets the text mode to target when selected
   * 
   */
  public void widgetSelected(SelectionEvent e) {
    // SWT also notifies the radio losing selection, so this guard makes only the newly selected
    // button act.
    if (button.getSelection()) {
      // mode 1: text
      page.settings.setMode(1);
      // Forces the fixed text format and locks the combo. The settings format is not updated here.
      page.formatCombo.setText(NCPropertiesWizardPage.textFormatValue);
      page.formatCombo.setEnabled(false);
    }
  }
}
