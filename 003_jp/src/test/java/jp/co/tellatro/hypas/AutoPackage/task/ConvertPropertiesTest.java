/*
 * Runs the Ant ConvertProperties task on a properties file in a temporary folder, checking
 * conversion to backslash-u escapes and back, and that a bad conversion type fails before the file
 * changes.
 */
package jp.co.tellatro.hypas.AutoPackage.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertPropertiesTest
{
	@TempDir
	Path dir;

	/**
	 * Each call builds a fresh task on a new Ant project based at the temporary folder, so
	 * in.properties resolves inside it.
	 */
	private ConvertProperties task(String type)
	{
		Project project = new Project();
		project.setBaseDir(dir.toFile());
		ConvertProperties task = new ConvertProperties();
		task.setProject(project);
		task.setTargetPath("in.properties");
		task.setConversionType(type);
		task.setTargetEncoding("UTF-8");
		return task;
	}

	@Test
	void nativeToAsciiAndBack() throws Exception
	{
		File in = dir.resolve("in.properties").toFile();
		Files.write(in.toPath(), "title=\u65e5\u672c\n".getBytes(StandardCharsets.UTF_8));
		task("ASCII").execute();
		String ascii = Files.readString(in.toPath(), StandardCharsets.UTF_8);
		// ASCII output starts with a U+FEFF byte order mark, writes non-ASCII characters as
		// lowercase backslash-u escapes, ends lines in CRLF and leaves a .bak copy.
		assertEquals("\uFEFFtitle=\\u65e5\\u672c\r\n", ascii);
		assertTrue(new File(in.getPath() + ".bak").exists());

		task("NATIVE").execute();
		assertTrue(Files.readString(in.toPath(), StandardCharsets.UTF_8).contains("title=\u65e5\u672c"));
	}

	@Test
	void nativeKeepsOtherEscapes() throws Exception
	{
		Files.writeString(dir.resolve("in.properties"), "dir=C:\\\\data\\u65e5\n");
		task("NATIVE").execute();
		// NATIVE turns only the backslash-u escape into its character, keeps the doubled backslash
		// and rewrites the line ending as CRLF.
		assertEquals("dir=C:\\\\data\u65e5\r\n", Files.readString(dir.resolve("in.properties")));
	}

	@Test
	void badConversionTypeStopsBeforeTouchingFiles() throws Exception
	{
		Files.writeString(dir.resolve("in.properties"), "a=b\n");
		assertThrows(BuildException.class, () -> task("EBCDIC").execute());
		assertEquals("a=b\n", Files.readString(dir.resolve("in.properties")));
	}
}
