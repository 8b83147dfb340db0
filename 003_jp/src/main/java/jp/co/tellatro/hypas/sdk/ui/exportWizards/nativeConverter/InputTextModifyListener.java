package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listener class for the input text field
 */
class InputTextModifyListener implements ModifyListener {

  final NCPropertiesWizardPage page;
  
  /**
   * Creates a listener
   * 
   * @param page The page instance associated with the listener
   */
  InputTextModifyListener(NCPropertiesWizardPage page) {
    super();
    this.page = page;
  }

  /**
   * Calls the {@link NCPropertiesWizardPage#validateInput()} method
   * when modified
   *
   */
  public void modifyText(ModifyEvent e) {
    page.validateInput();
  }
  
}
