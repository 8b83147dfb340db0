/*
 * Static helpers that show modal option-pane dialogs centred on an owner frame: a one-button
 * message or error, and a yes/no question that returns whether the first option was picked. Both
 * build their pane through createOptionPane, whose listener disposes the dialog once a value is
 * chosen. Because the dialog is modal, setVisible blocks until then, so the chosen value can be
 * read afterwards. Button labels come from resource keys.
 */
package jp.co.tellatro.packagingTool.UI.components;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import jp.co.tellatro.packagingTool.util.ResourceUtil;
import jp.co.tellatro.packagingTool.util.SwingUtil;

public class ConfirmDialog
{
  public long timestamp;
  public long deadline;
  
    
  private ConfirmDialog()
  {
  }

  public static void showError(String errorText, Frame owner)
  {
    showMessage(errorText, ResourceUtil.getString("dialogset_title_error"), JOptionPane.ERROR_MESSAGE, owner);
  }

  public static void showMessage(final String text, String caption, final int messageType, Frame dialogOwner)
  {
    JDialog dialog = new JDialog(dialogOwner, caption, true);
    
    String[] optionString= ResourceUtil.splitComma("dialogset_defaultdia_arr1");
    final JOptionPane pane = createOptionPane(text, JOptionPane.DEFAULT_OPTION, messageType, optionString, dialog);

    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setContentPane(pane);
    dialog.pack();
    SwingUtil.centerOnParent(dialog);
    dialog.setVisible(true);
  }

  public static boolean confirm(final String caption, final String text, Frame dialogOwner)
  {
    JDialog dialog = new JDialog(dialogOwner, caption, true);
  
    String[] optionTexts = ResourceUtil.splitHashComma("dialogset_askwin_arr2");
    final JOptionPane pane = createOptionPane(text, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, optionTexts, dialog);

    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setContentPane(pane);
    dialog.pack();
    SwingUtil.centerOnParent(dialog);
    dialog.setVisible(true);

    // Compares against the first label, so closing the window without choosing leaves a value that
    // does not match and counts as no.
    return optionTexts[0].equals(pane.getValue());
  }

  private static JOptionPane createOptionPane(final String text, final int optionType, final int messageType, String[] optionTexts, final JDialog dialog)
  {
    // The first label is also the initial selection; an empty label array throws
    // ArrayIndexOutOfBoundsException here.
    final JOptionPane pane = new JOptionPane(text, messageType, optionType, null, optionTexts, optionTexts[0]);
    
    pane.addPropertyChangeListener
    (
      new PropertyChangeListener()
      {
        public final void propertyChange(PropertyChangeEvent e)
        {
          String prop = e.getPropertyName();
      
          // Only a VALUE_PROPERTY change from this pane while the dialog is showing closes it;
          // other property events are ignored.
          if (dialog.isVisible() && e.getSource() == pane && prop.equals(JOptionPane.VALUE_PROPERTY))
          {
            dialog.dispose();
          }
        }
      }
    );
    
    return pane;
  }
  public ConfirmDialog(long timeStamp)
  {
	  this.timestamp =timeStamp;
  }
}
