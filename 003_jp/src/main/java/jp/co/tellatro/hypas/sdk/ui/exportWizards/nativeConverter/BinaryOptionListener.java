package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Listener class for the Binary option button
 */
class BinaryOptionListener extends SelectionAdapter {
  final NCPropertiesWizardPage page;
  private final Button button;

  /**
   * Creates a listener
   * 
   * @param page The page instance associated with the listener
   * @param button The button associated with the listener
   */
  BinaryOptionListener(NCPropertiesWizardPage page, Button button) {
    super();
    this.page = page;
    this.button = button;
  }

  /**
   * Sets the binary mode to target when selected
   * 
   */
  public void widgetSelected(SelectionEvent e) {
    // SWT sends selection events to the radio being deselected as well, so only the newly selected
    // button acts.
    if (button.getSelection()) {
      // mode 0: binary
      page.settings.setMode(0);
      // Turns the combo back on with the default entry. It does not store that format in the
      // settings.
      page.resetFormat();
    }
  }
}
