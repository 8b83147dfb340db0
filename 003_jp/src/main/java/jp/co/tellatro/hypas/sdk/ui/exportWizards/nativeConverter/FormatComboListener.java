package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener class for the format combo selection
 */
class FormatComboListener extends SelectionAdapter {

  final NCPropertiesWizardPage page;

  /**
   * Creates a listener
   * 
   * @param page The page instance associated with the listener
   */
  FormatComboListener(NCPropertiesWizardPage page) {
    super();
    this.page = page;
  }
  
  /**
   * Stores the selected format in the settings
   * when selected
   * 
   */
  
  public void widgetSelected(SelectionEvent e) {
      page.settings.setFormat(page.formatCombo.getText());
    }

}
