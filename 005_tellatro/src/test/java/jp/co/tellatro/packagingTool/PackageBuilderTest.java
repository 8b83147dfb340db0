/*
 * Packages an in-memory jar with one application into a temporary directory. It then reads the
 * package back with PkgInfoExtractor and DigestUtil to check the id, the version, the jar name and
 * bytes, and the SHA-1 hash. It also checks that a second package of the same name gets a numbered
 * name, and that an empty application list ends in IOException.
 */
package jp.co.tellatro.packagingTool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.tellatro.packagingTool.UI.DigestUtil;
import jp.co.tellatro.packagingTool.UI.PackToolConfig;
import jp.co.tellatro.packagingTool.UI.PkgInfoExtractor;
import jp.co.tellatro.packagingTool.util.FileUtil;

class PackageBuilderTest {

	@TempDir
	Path dir;

	/**
	 * These bytes are both the packaged jar and the expected content and digest after extraction.
	 */
	private final byte[] jar = "jar content".getBytes();

	/**
	 * Each call builds a fresh config with a new stream over the jar, so a second packaging run
	 * starts from unread bytes.
	 */
	private PackToolConfig config(Vector apps) {
		PackToolConfig config = new PackToolConfig();
		config.setJarStream(new ByteArrayInputStream(jar));
		config.setInstallFilePath("app.jar");
		HashMap params = new HashMap();
		params.put("topurl", "http://127.0.0.1/top");
		config.setInsFileData(params);
		// The output goes into the JUnit temporary directory, so the numbered-name check starts
		// from an empty folder.
		config.setOutputFileDir(dir.toString());
		config.setOutputFileName("demo.pkg");
		config.setAppVOList(apps);
		return config;
	}

	@Test
	void packagedJarAndHeaderReadBack() throws Exception {
		// The version "1.0_2" and the id "ABC123" are read back from the package below.
		KsfAppData app = new KsfAppData(new String[] { "Demo" }, new String[] { "Go" }, "1.0_2", "ABC123", "Vendor",
				"icon.png", "45", "3", 1, 0, null);
		app.setIcon(new byte[] { 1, 2, 3 });
		Vector apps = new Vector();
		apps.add(app);

		String pkg = new Executor().packaging(config(apps), null);

		// packaging returns the canonical path of the file it wrote.
		assertEquals(new File(dir.toFile(), "demo.pkg").getCanonicalPath(), pkg);
		assertEquals("ABC123", PkgInfoExtractor.readApplicationId(pkg));
		assertEquals("1.0_2", PkgInfoExtractor.readVersion(pkg));
		PkgInfoExtractor.JarInfo info = new PkgInfoExtractor().extractJar(pkg);
		// Only the file name is compared, since the stored path may carry directories.
		assertEquals("app.jar", new File(info.getPath()).getName());
		assertArrayEquals(jar, FileUtil.copyStream(info.getJarStream()).toByteArray());
		// the official-package gate compares this with the application code's self-test hash
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(jar), DigestUtil.getJarHash(pkg));
		// a second package of the same name gets a numbered name
		assertEquals("demo(2).pkg", new File(new Executor().packaging(config(apps), null)).getName());
	}

	@Test
	void noApplicationIsRefused() {
		assertThrows(IOException.class, () -> new Executor().packaging(config(new Vector()), null));
	}
}
