package components.base.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.AccessDeniedException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Static helpers for streaming, copying and deleting files. Stream arguments are never closed here
 * except where the method opened them itself.
 */
public class FileUtils
{

	/**
	 * Shared 256 KiB chunk size for the copy loops that take no buffer size of their own.
	 */
	private static int bufferSize = 256 * 1024;

	/**
	 * Read all data from <code>input</code> and return it as text
	 * 
	 * @param input
	 * @throws IOException
	 */
	public static String toString(InputStream input) throws IOException
	{
		BufferedInputStream bis = new BufferedInputStream(input);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Reads one byte at a time through the buffer until -1, so the whole stream is held in
		// memory before decoding.
		int result = bis.read();
		while (result != -1)
		{
			buf.write((byte) result);
			result = bis.read();
		}
		// Decodes with the platform default charset, so the same bytes can give different text on
		// different hosts.
		return buf.toString();
	}

	/**
	 * Read data from <code>inputName</code> and store it in <code>output</code>
	 * 
	 * @param inputName
	 * @param output
	 * @throws IOException
	 */
	public static void rewrite(String inputName, OutputStream output) throws IOException
	{
		// The stream opened here is closed only after a complete copy. If read or write throws, it
		// stays open.
		InputStream input = new FileInputStream(inputName);
		byte[] buffer = new byte[bufferSize];
		int bytesRead = 0;

		while ((bytesRead = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, bytesRead);
		}

		input.close();
	}

	/**
	 * Read data from <code>input</code> and write it to the <code>output</code>
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	public static void rewrite(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		int bytesRead = 0;

		while ((bytesRead = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, bytesRead);
		}

	}

	/**
	 * Read data from <code>input</code> and write it to the <code>output</code>
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	public static void rewrite(InputStream input, StringWriter output) throws IOException
	{
		InputStreamReader reader = new InputStreamReader(input, "UTF-8");
		char[] buffer = new char[bufferSize];
		int bytesRead = 0;

		while ((bytesRead = reader.read(buffer)) != -1)
		{
			// The reader keeps a multi-byte UTF-8 character split across two reads until it is
			// complete.
			output.write(buffer, 0, bytesRead);
		}

	}

	/**
	 * Read data from <code>input</code> and write it to the <code>output</code>
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	public static void rewrite(InputStream input, OutputStream output, int bufferSize) throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		int bytesRead = 0;

		while ((bytesRead = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, bytesRead);
		}

	}

	/**
	 * Read data from <code>input</code> and write it to the <code>output</code>
	 * 
	 * @param input
	 * @param output
	 * @throws Exception
	 */
	public static void rewrite(InputStream input, OutputStream output, int bufferSize, int limit) throws Exception
	{
		// Rough throttle: after at least limit bytes it pauses one second. With limit 1,048,576
		// and a 262,144-byte buffer, that is four full reads per pause, about 1 MiB/s. A limit of
		// 0 or less sleeps after every read.
		byte[] buffer = new byte[bufferSize];
		int bytesRead = 0;
		int speedWrite = 0;

		while ((bytesRead = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, bytesRead);
			speedWrite = speedWrite + bytesRead;
			if (speedWrite >= limit)
			{
				Thread.sleep(1000);
				speedWrite = 0;
			}
		}

	}

	/**
	 * Read data from <code>input</code> and store it in <code>outputName</code>
	 * 
	 * @param input
	 * @param outputName
	 * @throws IOException
	 */
	public static void rewrite(InputStream input, String outputName) throws IOException
	{
		// Creates or truncates the target file. Flush and close run only if every write succeeds.
		OutputStream output = new FileOutputStream(outputName);
		byte[] buffer = new byte[bufferSize];
		int bytesRead = 0;

		while ((bytesRead = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, bytesRead);
		}
		output.flush();
		output.close();

	}

	/**
	 * Returns the name of a physical resource
	 * 
	 * @param path
	 *            Path to the file
	 * @return Filename
	 */
	public static String getFileName(String path)
	{
		File f = new File(path);
		return f.getName();
	}

	/**
	 * Returns the file name without its last extension; a name without a dot comes back whole.
	 * "a.tar.gz" gives "a.tar", and ".bashrc" gives "".
	 */
	public static String getFileNameWithoutExtension(String path)
	{
		String ext = "";
		String file = getFileName(path);
		int i = file.lastIndexOf('.');
		if (i >= 0)
			ext = file.substring(0, i);
		else
			ext = file;
		return ext;
	}

	/**
	 * A directory is copied recursively, and a file is copied with REPLACE_EXISTING. A null date
	 * means every file is copied.
	 */
	public static void copy(File sourceLocation, File targetLocation, boolean keepTimestamp) throws IOException
	{
		if (sourceLocation.isDirectory())
			copyDirectory(sourceLocation, targetLocation, null, keepTimestamp);
		else
			nioCopyFile(sourceLocation, targetLocation, null, keepTimestamp);
	}

	public static void copy(String sourceLocation, String targetLocation, boolean keepTimestamp) throws IOException
	{
		copy(new File(sourceLocation), new File(targetLocation), keepTimestamp);
	}

	public static void copyNew(File sourceLocation, File targetLocation, Date newerThan, boolean keepTimestamp) throws IOException
	{
		if (sourceLocation.isDirectory())
			copyDirectory(sourceLocation, targetLocation, newerThan, keepTimestamp);
		else
			nioCopyFile(sourceLocation, targetLocation, newerThan, keepTimestamp);
	}

	public static void copyNew(String sourceLocation, String targetLocation, Date newerThan, boolean keepTimestamp) throws IOException
	{
		copyNew(new File(sourceLocation), new File(targetLocation), newerThan, keepTimestamp);
	}

	/**
	 * Whether to copy is decided for the whole subtree at once. If any file below is newer, every
	 * entry is visited, and each file is then filtered again by its own date.
	 */
	private static void copyDirectory(File source, File target, Date newerThan, boolean keepTimestamp) throws IOException
	{
		boolean copy = true;

		// Copy only new files
		if (newerThan != null)
			copy = hasNewerFile(source, newerThan);

		if (copy)
		{
			// mkdir creates only the last path element, so the parent of target must already
			// exist.
			if (!target.exists())
				target.mkdir();

			// list() returns null for an unreadable directory, which makes this loop throw
			// NullPointerException.
			for (String f : source.list())
				copyNew(new File(source, f), new File(target, f), newerThan, keepTimestamp);
		}
	}

	private static boolean hasNewerFile(File source, Date newerThan)
	{
		boolean hasNewer = false;

		for (String f : source.list())
		{
			File file = new File(source, f);
			if (file.isDirectory())
				hasNewer |= hasNewerFile(file, newerThan);
			else
			{
				Date fileDate = new Date(file.lastModified());
				// Strictly newer only. A file whose timestamp equals newerThan is skipped.
				if (fileDate.compareTo(newerThan) > 0)
					hasNewer |= true;
			}
		}

		return hasNewer;
	}

	private static void nioCopyFile(File source, File target, Date newerThan, boolean keepTimestamp) throws IOException
	{
		boolean copy = true;

		// Copy only new files
		if (newerThan != null)
		{
			copy = false;

			Date fileDate = new Date(source.lastModified());
			if (fileDate.compareTo(newerThan) > 0)
				copy = true;
		}

		if (copy)
		{
			CopyOption[] options = null;

			if (keepTimestamp)
				options = new CopyOption[] { StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES };
			else
				options = new CopyOption[] { StandardCopyOption.REPLACE_EXISTING };

			// Up to three attempts. Only AccessDeniedException is retried, with no delay, and the
			// last one is rethrown. Every other IOException fails at once.
			int retryCount = 3;
			while (retryCount > 0)
			{
				try
				{
					Files.copy(source.toPath(), target.toPath(), options);
					retryCount = 0;
				} catch (AccessDeniedException e)
				{
					retryCount--;
					if (retryCount == 0)
						throw e;
				}
			}
		}
	}

	public static boolean delete(String filename) throws IOException
	{
		return (new File(filename)).delete();
	}

	public static boolean delete(File file) throws IOException
	{
		return file.delete();
	}

	public static boolean exists(String filename) throws IOException
	{
		return (new File(filename)).exists();
	}

	/**
	 * Gives "<random UUID>.<extension>". Surrounding whitespace is trimmed from the extension, and
	 * a null extension throws.
	 */
	public static String getUniqueName(String extension)
	{
		return MessageFormat.format("{0}.{1}", UUID.randomUUID(), extension.trim());
	}

}
