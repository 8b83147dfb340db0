/*
 * Path entry row with a text field in the centre and a browse button on the right that opens a
 * file chooser and writes the chosen absolute path into the field. Every edit to the field, or
 * Enter in it, calls onPathChanged, an empty hook for subclasses. The chooser is built on the
 * first browse from the current path and the mode, multi-select and filter settings, then reused,
 * so changes to those fields afterwards have no effect. getPath falls back to a hidden initial
 * path while the field is empty.
 */
package jp.co.tellatro.packagingTool.UI.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.co.tellatro.packagingTool.util.ResourceUtil;

public class SelectablePanel extends JPanel
{
  JFileChooser chooser = null;
  public JTextField pathField;
  JButton browseButton;
  boolean directoriesOnly;
  boolean multiSelect;
  String[] filters = null;
  private String initialPath = null;

  public SelectablePanel(String initialDirectory, boolean directoriesOnly, String[] filters, boolean multiSelect, boolean showInitialPath, final String dialogTitle)
  {
    super(new BorderLayout());
    this.directoriesOnly = directoriesOnly;
    this.multiSelect = multiSelect;
    this.filters = filters;
    // Null becomes empty, so neither the field nor the fallback path holds null.
    if (initialDirectory == null) initialDirectory = "";
    if (showInitialPath)
      pathField = new JTextField(initialDirectory);
    else
    {
      // The initial path is only used as a fallback while the field is empty
      pathField = new JTextField();
      initialPath = initialDirectory;
    }
    pathField.setBackground(Color.WHITE);
    pathField.setName("filebutton_text_field");
    pathField.addActionListener
    (
      new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          onPathChanged();
        }
      }
    );
    // setPath also fires this listener, possibly once for the removal and once for the insertion,
    // so onPathChanged runs after browsing too.
    pathField.getDocument().addDocumentListener
    (
      new DocumentListener()
      {
        public final void changedUpdate(DocumentEvent e)
        {
        }
        public final void insertUpdate(DocumentEvent e)
        {
          onPathChanged();
        }
        public final void removeUpdate(DocumentEvent e)
        {
          onPathChanged();
        }
      }
    );
    browseButton = new JButton(ResourceUtil.getString("jb_browser"));
    browseButton.addActionListener
    (
      new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          if (chooser == null)
          {
            // When the field is empty this may be the hidden initial path, so the chooser opens
            // there.
            File current = pathAsFile();
            chooser = new JFileChooser(current);
            chooser.setFileSelectionMode(SelectablePanel.this.directoriesOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setMultiSelectionEnabled(SelectablePanel.this.multiSelect);
            if (SelectablePanel.this.filters != null && SelectablePanel.this.filters.length > 0)
            {
              List descriptions;
              descriptions = new Vector();
              for (int i = 0; i < SelectablePanel.this.filters.length; ++i)
              {
                descriptions.add(SelectablePanel.this.filters[i]);
              }
              // All entries form a single filter described by the first entry: with
              // {"ZIP","zip","jar"} the description is "ZIP" and both .zip and .jar files are
              // shown.
              ExtensionFileFilter filter = new ExtensionFileFilter(SelectablePanel.this.filters[0], descriptions);
              chooser.setFileFilter(filter);
            }
            chooser.setDialogTitle(dialogTitle);
          }
          if (chooser.showOpenDialog(browseButton) == JFileChooser.APPROVE_OPTION) 
          {
            // Only the one selected file is taken, even when multi-select is on.
            String selectedFile=chooser.getSelectedFile().getAbsolutePath();
            String selectedPath=chooser.getCurrentDirectory().getPath();
            setPath(selectedFile);
          }
        }
      }
    );
    add(browseButton, BorderLayout.EAST);
    add(pathField, BorderLayout.CENTER);
  }

  public void onPathChanged()
  {
  }

  public final void setPath(String path)
  {
    pathField.setText(path);
  }

  public final String getPath()
  {
    String s = pathField.getText();
    // && binds tighter than ||, so a null text returns initialPath, and empty text returns it only
    // when one was kept; with showInitialPath true an empty field yields "".
    if (s == null || s.equals("") && initialPath != null)
      return initialPath;
    else
      return s;
  }

  public final File pathAsFile()
  {
    return new File(getPath());
  }

  public final void setBrowseMnemonic(int mnemonic)
  {
    // -1 means no mnemonic and leaves the button unchanged.
    if (mnemonic != -1)
      browseButton.setMnemonic(mnemonic);
  }

  public final void lockPathField(boolean lockManual)
  {
    pathField.setEditable(false);
  }

  public final void setBrowseEnabled(boolean b)
  {
    browseButton.setEnabled(b);
  }
}
