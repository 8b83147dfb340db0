/*
 * Installs an application package on a printer and activates it. One connection, built from the
 * device address, serial, model, SNMPv3 and user credentials, is used first for the install and
 * then to activate the app whose id is read from the package file.
 */
package components.agent.osc3;

import de.torviren.kyocera.hypas.common.PackageInformation;
import de.torviren.kyocera.hypas.remote.Activator;
import de.torviren.kyocera.hypas.remote.Connection;
import de.torviren.kyocera.hypas.remote.Installer;

import java.nio.file.Path;
import java.nio.file.Paths;

public class OSC3WidgetInstaller {

	public void deployKyoClient(String ip, String serialNumber, String modelName, String user, String userPw
			, String snmpv3User, String snmpv3pw, String key, String packagePath) {
		
			Connection connection = new Connection(serialNumber, modelName, ip, snmpv3User, snmpv3pw, user, userPw);
	    	Installer install = new Installer(connection);
	    	
	    	Path pathToPackage = Paths.get(packagePath);
	    	
	    	install.install(pathToPackage);
	    	
	    	String appID = new PackageInformation(pathToPackage).getAppId();
	    	// An empty key is passed to activation as null.
	    	if ("".equals(key)) {
	    		key = null;
	    	}
	    	Activator activator = new Activator(connection);
	    	activator.activate(appID, key);
	}
}
