package jp.co.tellatro.hypas.AutoPackage;

import org.eclipse.core.runtime.Plugin;

/**
 * AutoPackageプラグインのActivator
 */
public class PackageActivator extends Plugin {
}
