/*
 * Rewrites an Eclipse Java project's raw classpath so that it ends with two jars from the
 * project's lib folder, followed by either three J2ME SDK jars or the default JRE container.
 * setJ2MEPath must run before setClasspathEntry for the SDK jars to be used; without it the JRE
 * container is added instead. setClasspathEntry keeps the other existing entries in their order,
 * drops earlier copies of what it adds, appends its own entries and writes the array back in one
 * call.
 */
package jp.co.tellatro.hypas.core.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class ClasspathEntryEditor {

	private final String libDirName = "lib";
	private final String jasperRuntimeJar = "jasper-runtime.jar";
	private final String paletteJar = "HyPASPalette.jar";
	private final String jreContainerId = "org.eclipse.jdt.launching.JRE_CONTAINER";
	private final String cdcJar = "cdc_1.1.jar";
	private final String fpJar = "fp_1.1.jar";
	private final String secopJar = "secop_1.0.jar";
	
	private IProject project = null;
	
	/**
	 * Joins the segments of the SDK jar paths built in setJ2MEPath; Eclipse Path also reads '/' as
	 * a segment separator.
	 */
	private String pathSeparator = "/";
	
	/**
	 * Name of the folder inside the SDK directory, used only in setJ2MEPath; libDirName is the
	 * project's own folder.
	 */
	private final String libDirNameCopy = "lib";
	
	public ClasspathEntryEditor(IProject project){
		this.project = project;
	}
	
	public void setClasspathEntry() throws JavaModelException {

		// Workspace path made from the project's full path, then lib, then the jar name, with no
		// source attachment and not exported.
		IClasspathEntry jasperRuntimeJarEntry = 
			JavaCore.newLibraryEntry(project.getFullPath().append(libDirName).append(jasperRuntimeJar), null, null, false);
		
		IClasspathEntry paletteJarEntry = 
			JavaCore.newLibraryEntry(project.getFullPath().append(libDirName).append(paletteJar), null, null, false);
		
		IClasspathEntry cdcJarEntry = null;
		IClasspathEntry fpJarEntry = null;
		IClasspathEntry secopJarEntry = null;
		// setJ2MEPath assigns all three paths together, so when these two are set the secop path
		// is set too.
		if(this.j2meCdcPath != null && this.j2meFpPath != null){
			cdcJarEntry = JavaCore.newLibraryEntry(new Path(j2meCdcPath), null, null, false);
			
			fpJarEntry = JavaCore.newLibraryEntry(new Path(j2meFpPath), null, null, false);

			secopJarEntry = JavaCore.newLibraryEntry(new Path(j2meSecopPath), null, null, false);
		}
		
		IJavaProject javaProject = JavaCore.create(project);

		IClasspathEntry[] curResult = javaProject.getRawClasspath();
		List newClasspath  = new ArrayList();
		IClasspathEntry curEntry = null;

		// Entries equal to the JRE container or to the two lib jar entries, and any path ending in
		// an SDK jar name, are dropped, so a repeat call or a new SDK path replaces them rather
		// than duplicating them.
		for(int i=0; i<curResult.length;i++){
			curEntry = curResult[i];
			if(!curEntry.equals(JavaCore.newContainerEntry(new Path(jreContainerId)))
					&& !curEntry.getPath().toString().endsWith(cdcJar)
					&& !curEntry.getPath().toString().endsWith(fpJar)
					&& !curEntry.getPath().toString().endsWith(secopJar)
					&& !curEntry.equals(jasperRuntimeJarEntry)
					&& !curEntry.equals(paletteJarEntry)
			  ){
				newClasspath.add(curEntry);
			}
		}
		newClasspath.add(jasperRuntimeJarEntry);
		newClasspath.add(paletteJarEntry);
		
		if(cdcJarEntry != null && fpJarEntry != null && secopJarEntry != null){
			newClasspath.add(cdcJarEntry);
			newClasspath.add(fpJarEntry);
			newClasspath.add(secopJarEntry);
		}else{
			//J2MEのライブラリが設定されていない場合はデフォルトのJREコンテナを設定
			newClasspath.add(JavaCore.newContainerEntry(new Path(jreContainerId)));			
		}

		// Replaces the whole raw classpath; a failure surfaces as the declared JavaModelException.
		javaProject.setRawClasspath(
				(IClasspathEntry[])
				newClasspath.toArray(
						new IClasspathEntry[
						                    newClasspath.size()]), 
						                    new NullProgressMonitor());
	}
			
	/**
	 * J2ME開発キットのパスを設定
	 */
	private String j2meCdcPath = null;
	/**
	 * Null until setJ2MEPath receives a non-empty path; setClasspathEntry reads null as no SDK.
	 */
	private String j2meFpPath = null;
	private String j2meSecopPath = null;
	/**
	 * A null or empty path leaves any earlier paths unchanged, e.g. "/sdk" gives
	 * "/sdk/lib/cdc_1.1.jar"; a relative path is made absolute, as a library entry needs.
	 */
	public void setJ2MEPath(String path) {
		if(path != null && path.length() > 0){
			path = new File(path).getAbsolutePath();
			j2meCdcPath = path + this.pathSeparator + libDirNameCopy + this.pathSeparator + cdcJar;
			j2meFpPath = path + this.pathSeparator + libDirNameCopy + this.pathSeparator + fpJar;
			j2meSecopPath = path + this.pathSeparator + libDirNameCopy + this.pathSeparator + secopJar;
		}
	}
	
}
