/*
 * File-chooser filter that lets through every directory and any file whose extension, the text
 * after the last dot, matches one in the given list, ignoring case.
 */
package jp.co.tellatro.packagingTool.UI.components;

import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

final class ExtensionFileFilter extends FileFilter
{
  private String description;
  private String[] extensions;

  public ExtensionFileFilter(String description, List filters)
  {
    this.description = description;
    extensions = (String[])filters.toArray(new String[0]);
  }

  public final boolean accept(File f)
  {
    if (f == null)
      return false;
    if (f.isDirectory())
      return true;
    String extension = null;
    String s = f.getName();
    int i = s.lastIndexOf('.');
    // Needs a dot that is neither the first nor the last character: ".profile" and "name." have no
    // extension and are rejected, while "a.ZIP" gives "zip".
    if (i > 0 && i < s.length() - 1)
      extension = s.substring(i + 1).toLowerCase(Locale.ENGLISH);
    if (extension != null)
    {
      for (int i1 = 0; i1 < extensions.length; i1++)
        if (extension.equalsIgnoreCase(extensions[i1]))
          return true;

      return false;
    } else
    {
      return false;
    }
  }

  public final String getDescription()
  {
    return description;
  }
}
