/*
 * Static file and stream helpers used around package output: copying streams, saving properties,
 * finding an unused file name, and walking or deleting directory trees. None of them keeps state
 * between calls.
 */
package jp.co.tellatro.packagingTool.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

public class FileUtil {
  private FileUtil() {
  }

  /**
   * Copies until end of stream. Both streams are closed only when close is true; otherwise they
   * stay open for the caller.
   */
  public static void transfer(InputStream in, OutputStream out, boolean close) throws IOException {
    byte[] buffer = new byte[1024];

    int read;
    while((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }

    if (close) {
      in.close();
      out.close();
    }

  }

  /**
   * A missing file is created together with its parent directories. Any failure is printed and
   * swallowed, and the stream is closed in finally.
   */
  public static void saveProperties(String path, Properties properties) {
    FileOutputStream out = null;

    try {
      File file;
      if (!(file = new File(path)).exists()) {
        file.getParentFile().mkdirs();
        file.createNewFile();
      }

      out = new FileOutputStream(file);
      properties.store(out, file.getName());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }
  }

  // Returns a file in dir that does not exist yet, appending "(2)", "(3)", ... to the name if needed.
  public static File uniqueFile(File dir, String name, String extension) throws FileNotFoundException {
    if (!dir.exists()) {
      dir.mkdirs();
    }

    if (!dir.exists()) {
      throw new FileNotFoundException(ResourceUtil.getString("errmsg_create_outdir"));
    } else {
      // Stripping a matching extension keeps "app.jar" with ".jar" from becoming "app.jar.jar".
      if (name.endsWith(extension)) {
        name = name.substring(0, name.length() - extension.length());
      }

      File file = new File(dir, name + extension);
      // counter is incremented before each use, so the first alternative name is "name(2)"
      // followed by the extension.
      int counter = 1;
      MessageFormat format = new MessageFormat("({0})");

      for(Object[] args = new Object[1]; file.exists(); file = new File(dir, name + format.format(args) + extension)) {
        ++counter;
        args[0] = counter;
      }

      return file;
    }
  }

  /**
   * Deletes children depth-first so each directory is empty when it is deleted. dir must be an
   * existing directory, since listFiles returns null otherwise.
   */
  public static void deleteRecursive(File dir) {
    File[] files = dir.listFiles();
    for(int i = 0; i < files.length; ++i) {
      if (files[i].isDirectory()) {
        deleteRecursive(files[i]);
      }
      else {
        files[i].delete();
      }
    }

    dir.delete();
  }

  /**
   * Recurses into subdirectories and adds only non-directory entries to the caller's list.
   */
  public static void collectFiles(File dir, List list) {
    File[] files = dir.listFiles();
    for(int i = 0; i < files.length; ++i) {
      if (files[i].isDirectory()) {
        collectFiles(files[i], list);
      }
      else {
        list.add(files[i]);
      }
    }
  }

  /**
   * Reads the whole stream into memory and closes the input; the returned buffer is left for the
   * caller to use.
   */
  public static ByteArrayOutputStream copyStream(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];

    int read;
    while((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }

    in.close();
    return out;
  }
}
