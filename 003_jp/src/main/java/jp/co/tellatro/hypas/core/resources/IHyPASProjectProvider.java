/*
 * Extends the PDE wizard project provider with an activator name and a J2ME path.
 */
package jp.co.tellatro.hypas.core.resources;

import org.eclipse.pde.internal.ui.wizards.IProjectProvider;

public interface IHyPASProjectProvider extends IProjectProvider {
	public String getActivatorName();
	public String getJ2MEPath();
}
