/*
 * Sets a project's default text encoding through its project-scoped resource preferences, and
 * rethrows any checked failure without wrapping it.
 */
package jp.co.tellatro.hypas.core.newCreations.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * プロパティリソースを修正するクラス
 */
public class PropertyResourceEditor {
	/**
	 * エンコーディングの設定
	 * @param project
	 * @param encoding
	 */
	public static void setTextEncoding(IProject project, String encoding) {
		try {
			// Refreshes the whole project tree from disk so the workspace state matches the files
			// before the preference is changed.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			IScopeContext projectScope = new ProjectScope(project);
			IEclipsePreferences node = projectScope.getNode(ResourcesPlugin.PI_RESOURCES);
			// The "<project>" key under the "encoding" node of the resources plugin's preferences
			// holds the project-wide default encoding.
			node.node("encoding").put("<project>", encoding);
			
			// flush persists the change to the project's settings; without it the value stays only
			// in memory.
			node.flush();
		} catch (CoreException e) {
			// Both checked exceptions leave unwrapped through sneakyThrow.
			throw PropertyResourceEditor.<RuntimeException>sneakyThrow(e);
		} catch (BackingStoreException e) {
			throw PropertyResourceEditor.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * 検査例外をそのまま呼び出し元へ送出する
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
