/*
 * Bundle activator that keeps the most recently constructed instance in a static field for
 * getDefault and owns one MapService made with it; start and stop do nothing.
 */
package;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import MapService;

public class HyPASActivator implements BundleActivator {

	PLUGIN_ID;

	private static HyPASActivator plugin;

	private final MapService mapService = new MapService();

	public HyPASActivator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
	}

	public MapService getMapService() {
		return mapService;
	}

	public static HyPASActivator getDefault() {
		return plugin;
	}
}
