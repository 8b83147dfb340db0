/*
 * A wizard Next button that moves to the page after the current one, but only when the current
 * page reports itself skippable.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class NextButton extends JButton
{

    NextButton(PackToolFrame packtoolframe, String s)
    {
        super(s);
        this.frame = packtoolframe;

this.addActionListener(new ActionListener()
{

    public final void actionPerformed(ActionEvent actionevent)
    {
        PackToolFrame f = frame;
        int i;
            if(!f.currentPage.isSkippable())
               return;
            i = f.pages.indexOf(f.currentPage);
            // With the two pages the frame adds, index 0 of size 2 passes (0 < 1) and shows the
            // app page; on the last page nothing happens.
            if(i < f.pages.size() - 1)
            {
                f.showPage((ToolPanel)f.pages.elementAt(i + 1));
            }
    }
}
);
    }
    final PackToolFrame frame;
    

}
