/*
 * A wizard Back button: clicking it finds the frame's current page in its ordered page list and
 * shows the page stored just before it.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class BackButton extends JButton
{

    BackButton(PackToolFrame packtoolframe, String s)
    {
        super(s);
        this.frame = packtoolframe;

this.addActionListener(new ActionListener()
{

    public final void actionPerformed(ActionEvent actionevent)
    {
        PackToolFrame f  = frame;
        // indexOf returns -1 when currentPage is not in pages, and then nothing is shown.
        int i = f.pages.indexOf(f.currentPage);
            if(i >= 0)
            {
                f.showPage((ToolPanel)f.pages.elementAt(i - 1));
            }
    }
}
);
    }

    final PackToolFrame frame;
    

}
