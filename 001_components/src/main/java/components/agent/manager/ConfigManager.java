/*
 * Holds one process-wide ConfigHandler in a public mutable static field, which is null until
 * assigned.
 */
package components.agent.manager;

import components.agent.handler.ConfigHandler;

public class ConfigManager {

    public static ConfigHandler currentConfig;
}
