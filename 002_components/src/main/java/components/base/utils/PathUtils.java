package components.base.utils;

import java.io.File;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Static helpers for directories and path names.
 */
public class PathUtils {

	/**
	 * Creates the directory with its missing parents.
	 * 
	 * @return true if the directory exists afterwards
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// isDirectory comes first so an existing directory counts as success. mkdirs alone would
		// return false for it.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Deletes a file or directory; a directory with content only when recursive.
	 */
	public static boolean delete(String path, boolean recursive) {
		return delete(path, recursive, false);
	}

	/**
	 * @param contentOnly keep the directory itself, delete what it holds
	 */
	public static boolean delete(String path, boolean recursive, boolean contentOnly) {
		File file = new File(path);
		// A missing path gives false, the same as a failed delete.
		if (!file.exists())
			return false;
		boolean result = true;
		// Without recursive or contentOnly, a non-empty directory only reaches file.delete below,
		// which returns false.
		if (file.isDirectory() && (recursive || contentOnly)) {
			File[] files = file.listFiles();
			if (files != null) {
				// Children are passed contentOnly false, so each is removed itself. With recursive
				// false, a non-empty subdirectory stays and the result turns false.
				for (File f : files)
					result &= delete(f.getPath(), recursive, false);
			}
		}
		if (!contentOnly)
			result &= file.delete();
		return result;
	}

	/**
	 * @param replace delete an existing target first
	 */
	public static boolean rename(String source, String target, boolean replace) throws Exception {
		if (!new File(source).exists())
			return false;
		if (replace)
			delete(target, true);
		else if (new File(target).exists())
			return false;
		try {
			Files.move(Paths.get(source), Paths.get(target), StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException e) {
			// Without ATOMIC_MOVE, a move across file stores may be done as copy and delete.
			Files.move(Paths.get(source), Paths.get(target));
		}
		return true;
	}

	/**
	 * Extension without the dot, "" if there is none.
	 */
	public static String getFileExtension(String fileName) {
		String name = new File(fileName).getName();
		int pos = name.lastIndexOf('.');
		return pos < 0 ? "" : name.substring(pos + 1);
	}

	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}

	/**
	 * File name without directory and extension.
	 */
	public static String getFileWithoutExtension(String fileName) {
		String name = new File(fileName).getName();
		int pos = name.lastIndexOf('.');
		return pos < 0 ? name : name.substring(0, pos);
	}

	public static String getFileWithoutExtension(File file) {
		return getFileWithoutExtension(file.getName());
	}

	/**
	 * The directory part of a path: everything before the last separator.
	 */
	public static String getPath(String path) {
		// Both separators are checked so either path style works on any host. For example, "a/b\c"
		// gives "a/b".
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return pos < 0 ? "" : path.substring(0, pos);
	}

	/**
	 * path relative to base, with / as separator.
	 */
	public static String getRelativePath(String base, String path) {
		Path b = Paths.get(base).toAbsolutePath().normalize();
		Path p = Paths.get(path).toAbsolutePath().normalize();
		// For example, base "/a/b" and path "/a/c/d" give "../c/d". relativize throws
		// IllegalArgumentException when the two have different roots.
		return b.relativize(p).toString().replace('\\', '/');
	}
}
