/*
 * Holds an update's path and version, both starting as empty strings.
 */
package components.agent.update;

public class UpdateInfo {

	public String updatePath;
	public String updateVersion;
	
	public UpdateInfo () {
		updatePath = "";
		updateVersion = "";
	}
}
