/*
 * Wraps a workspace project for two actions: build hands it to a ProjectBuilder, and exportBundle
 * asks an ExportConfirmer first and starts packaging only when confirmation succeeds.
 */
package jp.co.tellatro.hypas.core.resources;

import java.util.HashMap;

import jp.co.tellatro.hypas.core.license.ExportConfirmer;
import jp.co.tellatro.hypas.core.exports.packaging.PackagingLauncher;
import jp.co.tellatro.hypas.core.resources.builders.ProjectBuilder;

import org.eclipse.core.resources.IProject;

public class HyPASProject {

	private IProject project;
	
	public HyPASProject(IProject project)  {
		this.project = project;
	}
		
	public void build()  {
		ProjectBuilder builder = new ProjectBuilder();
		builder.buildProject(this.project);
	}

	public boolean exportBundle(String name, String archivePath, HashMap options) {
		ExportConfirmer confirmer = new ExportConfirmer();
		boolean confirmResult = confirmer.confirm();
		// Returns false without packaging when confirmation fails; otherwise the result is the
		// launcher's.
		if (!confirmResult) {
			return false;
		}
		PackagingLauncher launcher = new PackagingLauncher();
		return launcher.startPackaging(name, archivePath, options);
	}

}
