package agent.service;

/**
 * Marks this package for RuntimeUtils.addPackage, which looks the package up through
 * "<package>.Version" to read its version.
 */
public class Version {
}
