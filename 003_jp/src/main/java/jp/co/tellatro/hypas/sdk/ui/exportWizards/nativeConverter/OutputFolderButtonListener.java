package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener class for the output folder selection button
 */
class OutputFolderButtonListener extends SelectionAdapter {

  final NCPropertiesWizardPage page;

  /**
   * Creates a listener
   * 
   * @param page The page instance associated with the listener
   */
  OutputFolderButtonListener(NCPropertiesWizardPage page) {
    super();
    this.page = page;
  }

  /**
   * Calls the {@link NCPropertiesWizardPage#browseFolder()} method
   * when selected
   * 
   */
  public void widgetSelected(SelectionEvent e) {
    page.browseFolder();
  }
}
