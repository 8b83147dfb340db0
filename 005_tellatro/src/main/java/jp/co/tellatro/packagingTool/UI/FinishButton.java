/*
 * A wizard Finish button that copies the output page and app list settings into the frame's
 * config, disables every navigation button, marks the frame as packing and wakes waiters on its
 * lock.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class FinishButton extends JButton
{

    FinishButton(PackToolFrame packtoolframe, String s)
    {
        super(s);
        this.frame = packtoolframe;

addActionListener(new ActionListener()
{

    public final void actionPerformed(ActionEvent actionevent)
    {
        PackToolFrame f = frame;
            f.appPage.applyChanges();
          // The output directory is trimmed before it is stored; the pack name and app list are
          // stored as returned.
          f.config.setOutputFileDir(f.outputPage.getOutputDir().trim());
          f.config.setOutputFileName(f.outputPage.getPackName());
          f.config.setAppVOList(f.appPage.getAppVOList());
          f.cancelButton.setEnabled(false);
          f.backButton.setEnabled(false);
          f.nextButton.setEnabled(false);
          f.finishButton.setEnabled(false);
          // packing is set before signalLock, so a thread woken from lock sees it as true; it also
          // makes the window close handler ignore close requests.
          f.packing = true;
          f.signalLock();
    }
}
);
    }

    final PackToolFrame frame;
    

}
