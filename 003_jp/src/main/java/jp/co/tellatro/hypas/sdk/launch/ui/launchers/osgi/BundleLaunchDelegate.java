/*
 * Launch delegate that adds a BundleLaunchListener for the configuration and then runs the Equinox
 * launch unchanged.
 */
package jp.co.tellatro.hypas.sdk.launch.ui.launchers.osgi;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.pde.launching.EquinoxLaunchConfiguration;

/**
 * バンドルを OSGi フレームワークで起動する。<br>
 * 起動の前に BundleLaunchListener を登録し、起動したバンドルのページをブラウザで開かせる。
 */
public class BundleLaunchDelegate extends EquinoxLaunchConfiguration {

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// The listener is registered before super.launch so that it is already in place when the
		// launch manager reports this launch.
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(new BundleLaunchListener(configuration));
		super.launch(configuration, mode, launch, monitor);
	}
}
