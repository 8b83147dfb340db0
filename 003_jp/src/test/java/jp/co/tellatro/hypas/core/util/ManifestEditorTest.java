/*
 * Tests ManifestEditor on a META-INF/MANIFEST.MF under a temporary folder, reached through proxy
 * IProject and IFile objects built in the test. edit must set Bundle-Activator, add
 * org.osgi.framework to Import-Package and fill Bundle-ClassPath, and setAttributeValues must
 * rewrite one header while keeping the rest.
 */
package jp.co.tellatro.hypas.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManifestEditorTest
{
	@TempDir
	Path dir;

	/** A project whose files lie under the temporary folder. */
	private IProject project()
	{
		// getFile returns a file proxy for the given path; every other IProject method returns
		// null.
		return (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IProject.class },
			(p, m, a) -> m.getName().equals("getFile") ? file(a[0].toString()) : null);
	}

	private IFile file(String path)
	{
		// getLocation maps the project-relative path under the temporary folder as an Eclipse
		// Path; other IFile methods return null.
		return (IFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IFile.class },
			(p, m, a) -> m.getName().equals("getLocation")
				? new org.eclipse.core.runtime.Path(new File(dir.toFile(), path).getPath()) : null);
	}

	@Test
	void editSetsActivatorAndClassPathThenPackagingStripsJasper() throws Exception
	{
		Files.createDirectories(dir.resolve("META-INF"));
		Files.writeString(dir.resolve("META-INF/MANIFEST.MF"),
			"Manifest-Version: 1.0\nBundle-SymbolicName: app\nImport-Package: javax.servlet\n");
		ManifestEditor editor = new ManifestEditor(project());

		editor.edit("com.example.Act");
		Attributes main = new Manifest(Files.newInputStream(dir.resolve("META-INF/MANIFEST.MF"))).getMainAttributes();
		assertEquals("com.example.Act", main.getValue("Bundle-Activator"));
		// The framework package is appended after the existing import, comma-separated.
		assertEquals("javax.servlet,org.osgi.framework", main.getValue("Import-Package"));
		// edit adds the entries . and lib/jasper-runtime.jar although the manifest had no such
		// header.
		assertEquals(Arrays.asList(".", "lib/jasper-runtime.jar"), editor.getAttributeValues("Bundle-ClassPath"));

		// Writing . alone drops the jar entry, and the check below shows Bundle-SymbolicName
		// survives the rewrite.
		editor.setAttributeValues("Bundle-ClassPath", new String[] { "." });
		assertEquals(Arrays.asList("."), editor.getAttributeValues("Bundle-ClassPath"));
		assertEquals("app", new Manifest(Files.newInputStream(dir.resolve("META-INF/MANIFEST.MF")))
			.getMainAttributes().getValue("Bundle-SymbolicName"));
	}

	@Test
	void editKeepsAFrameworkImportWithAVersion() throws Exception
	{
		Files.createDirectories(dir.resolve("META-INF"));
		Files.writeString(dir.resolve("META-INF/MANIFEST.MF"),
			"Manifest-Version: 1.0\nImport-Package: org.osgi.framework;version=\"1.3.0\"\n");
		// An existing org.osgi.framework import with a version attribute is kept as it is, not
		// added again.
		new ManifestEditor(project()).edit("com.example.Act");
		assertEquals("org.osgi.framework;version=\"1.3.0\"", new Manifest(Files.newInputStream(
			dir.resolve("META-INF/MANIFEST.MF"))).getMainAttributes().getValue("Import-Package"));
	}
}
