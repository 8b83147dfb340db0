/*
 * Writes fixed JDT compiler, builder and code-assist preferences into the instance scope and
 * flushes them. It then sets the Ant UI workspacejre flag and flushes again. configure takes no
 * input, and each call overwrites the same keys with the same values.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * JDT のコンパイラ設定および Ant の JRE 設定をインスタンススコープに書き込む。
 *
 */
public class JdtPreferencesConfigurer {
	public void configure() {
		try {
			// Instance scope is shared by the whole workspace, so these settings reach every
			// project, not only the one being created.
			InstanceScope project = new InstanceScope();

			IEclipsePreferences prefs = project.getNode("org.eclipse.jdt.core");//$NON-NLS-1$
			prefs.put("org.eclipse.jdt.core.compiler.problem.enumIdentifier", "warning");//$NON-NLS-1$ //$NON-NLS-2$
			// org.eclipse.jdt.core.compiler.codegen.targetPlatform=1.2 //ClassFileVersion
			// 1.2
			prefs.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.2");//$NON-NLS-1$ //$NON-NLS-2$
			// org.eclipse.jdt.core.compiler.codegen.inlineJsrBytecode=enabled
			prefs.put("org.eclipse.jdt.core.compiler.codegen.inlineJsrBytecode", "enabled");//$NON-NLS-1$ //$NON-NLS-2$


			// org.eclipse.jdt.core.builder.resourceCopyExclusionFilter=*.launch
			prefs.put("org.eclipse.jdt.core.builder.resourceCopyExclusionFilter", "*.launch");//$NON-NLS-1$ //$NON-NLS-2$

			// org.eclipse.jdt.core.compiler.problem.assertIdentifier=warning
			prefs.put("org.eclipse.jdt.core.compiler.problem.assertIdentifier", "warning");//$NON-NLS-1$ //$NON-NLS-2$

			// org.eclipse.jdt.core.compiler.source=1.3
			prefs.put("org.eclipse.jdt.core.compiler.source", "1.3");//$NON-NLS-1$ //$NON-NLS-2$

			// org.eclipse.jdt.core.compiler.compliance=1.4
			prefs.put("org.eclipse.jdt.core.compiler.compliance", "1.4");//$NON-NLS-1$ //$NON-NLS-2$
			prefs.put("org.eclipse.jdt.core.codeComplete.visibilityCheck", "enabled");//$NON-NLS-1$ //$NON-NLS-2$

			// Flushing persists the JDT node. If it throws, the catch skips the Ant settings
			// below, so those are written only after this step succeeds.
			prefs.flush();

			prefs = project.getNode("org.eclipse.ant.ui");//$NON-NLS-1$
			prefs.put("workspacejre", "true");//$NON-NLS-1$//$NON-NLS-2$
			prefs.flush();

		} catch (Exception ex) {
			// Any failure is only printed and the caller is not told, so project creation goes on
			// with whatever was saved.
			ex.printStackTrace();
		}
	}
}
