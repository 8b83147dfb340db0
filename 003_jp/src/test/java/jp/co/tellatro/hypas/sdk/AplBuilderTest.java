/*
 * Runs the builder's visit on fake Eclipse objects built with java.lang.reflect.Proxy over a JUnit
 * temporary folder. The project proxy hands out file proxies. Each file proxy reads its location
 * and existence from that folder, reports no earlier markers, runs workspace runnables at once,
 * and copies the attributes of every marker it creates into the shared markers list. The test
 * writes a web.xml, a properties file and a delete list, visits two of the files in turn, and
 * checks the single marker each visit leaves: its message, its line and, for the properties file,
 * its severity.
 */
package jp.co.tellatro.hypas.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.tellatro.hypas.core.resources.PropertiesChecker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The builder validates a project's files through ResourceValidator. The project, its files and the
 * workspace are proxies over a temporary folder; markers are kept as attribute maps.
 */
class AplBuilderTest
{
	@TempDir
	Path dir;

	/**
	 * Shared by every file proxy, so it must be cleared between visits to count each file's
	 * markers alone.
	 */
	final List<Map<String, Object>> markers = new ArrayList<>();

	private Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler)
	{
		// Builds a proxy for one interface, loaded through the test class's loader.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, handler);
	}

	private IProject project()
	{
		// Only getName, getLocation and getFile answer; every other call on the project returns
		// null.
		return (IProject) proxy(IProject.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getName": return "App";
			case "getLocation": return new org.eclipse.core.runtime.Path(dir.toString());
			// Each getFile call builds a new file proxy whose project and parent are this project
			// proxy p.
			case "getFile": return file(p, a[0].toString());
			default: return null;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private IFile file(Object project, String name)
	{
		// Any call on the workspace runs its first argument as an IWorkspaceRunnable right away
		// with a null monitor, so marker work wrapped in a workspace operation happens before
		// visit returns.
		IWorkspace workspace = (IWorkspace) proxy(IWorkspace.class, (p, m, a) -> {
			((IWorkspaceRunnable) a[0]).run(null);
			return null;
		});
		return (IFile) proxy(IFile.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getName": return name;
			case "getType": return IResource.FILE;
			case "getProject": case "getParent": return project;
			case "getLocation": return new org.eclipse.core.runtime.Path(dir.resolve(name).toString());
			// Existence is read from disk on each call.
			case "exists": return Files.exists(dir.resolve(name));
			case "findMarkers": return new IMarker[0];
			case "getWorkspace": return workspace;
			// Every call on the returned marker is taken to carry an attribute map as its first
			// argument, and a copy of that map is stored.
			case "createMarker": return proxy(IMarker.class, (mp, mm, ma) -> {
				markers.add(new HashMap<>((Map<String, Object>) ma[0]));
				return null;
			});
			default: return null;
			}
		});
	}

	@Test
	void badPropertyAndRepeatedDeletePathGetMarkersOnTheirLines() throws Exception
	{
		Files.createDirectories(dir.resolve("WEB-INF"));
		Files.writeString(dir.resolve("WEB-INF/web.xml"), "<web-app>\n\t<Context path=\"/App\"/>\n</web-app>\n");
		// Lines are 1 appcodefile, 2 devpkgfile, 3 toppagepath and 4 availableDays=abc, the only
		// value expected to be flagged.
		Files.writeString(dir.resolve("common.properties"),
			"appcodefile=\r\ndevpkgfile=\r\ntoppagepath=/top.jsp\r\navailableDays=abc\r\n");
		Files.writeString(dir.resolve("delete.lst"), "a/b.txt\r\nc.txt\r\na/b.txt\r\n");
		IProject project = project();
		AplBuilder builder = new AplBuilder();

		builder.visit(project.getFile("common.properties"));
		assertEquals(1, markers.size());
		assertEquals(new PropertiesChecker().getErrorMessage(PropertiesChecker.NOT_CORRECT_PACK_DAYS_INVALID_ERROR),
			markers.get(0).get(IMarker.MESSAGE));
		assertEquals(4, markers.get(0).get(IMarker.LINE_NUMBER));
		assertEquals(IMarker.SEVERITY_ERROR, markers.get(0).get(IMarker.SEVERITY));

		markers.clear();
		builder.visit(project.getFile("delete.lst"));
		assertEquals(1, markers.size());
		assertEquals(PropertiesChecker.OVERLAP_DELETE_PATH, markers.get(0).get(IMarker.MESSAGE));
		assertEquals(3, markers.get(0).get(IMarker.LINE_NUMBER));
	}
}
