/*
 * A wizard Cancel button that asks the user to confirm in a dialog and, if confirmed, wakes
 * whatever waits on the frame's lock.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import jp.co.tellatro.packagingTool.UI.components.ConfirmDialog;
import jp.co.tellatro.packagingTool.util.ResourceUtil;

final class CancelButton extends JButton
{

    CancelButton(PackToolFrame packtoolframe, String s)
    {
        super(s);
        this.frame = packtoolframe;

addActionListener(new ActionListener()
{

    public final void actionPerformed(ActionEvent actionevent)
    {
        PackToolFrame f = frame;
            // Declining leaves everything as it is; confirming calls signalLock with packing still
            // false and config untouched, unlike the Finish path.
            if(ConfirmDialog.confirm
            (
               ResourceUtil.getString("ask_dialog_title_cancel"),
               ResourceUtil.getString("ask_dialog_msg_cancel"),
               f
            ))
               f.signalLock();
    }
}
);
    }

    final PackToolFrame frame;
    

}
