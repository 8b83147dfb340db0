package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener class for the input file selection button
 */
class InputFileButtonListener extends SelectionAdapter {

  final NCPropertiesWizardPage page;

  /**
   * Creates a listener
   * 
   * @param page The page instance associated with the listener
   */
  InputFileButtonListener(NCPropertiesWizardPage page) {
    super();
    this.page = page;
  }

  /**
   * Calls the {@link NCPropertiesWizardPage#browseFile()} method
   * when selected
   * 
   */
  public void widgetSelected(SelectionEvent e) {
    page.browseFile();
  }

}
