/*
 * Button that, when clicked, stores 202 in its owning BaseDialog's result and then disposes that
 * dialog.
 */
package jp.co.tellatro.packagingTool.UI.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class CloseButton extends JButton
{
  final BaseDialog owner;

  CloseButton(final BaseDialog owner, String label)
  {
    super(label);
    this.owner = owner;
    this.addActionListener
    (
      new ActionListener()
      {
        private CloseButton button = CloseButton.this;

        public final void actionPerformed(ActionEvent e)
        {
          // Written before dispose, so the value is already in place once the window is gone.
          button.owner.result = 202;
          button.owner.dialog.dispose();
        }
      }
    );
  }
}
