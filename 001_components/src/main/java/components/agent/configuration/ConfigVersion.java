/*
 * Fixes the required configuration version at 1 and exposes it publicly through actualVersion,
 * since the inherited currentVersion hook is protected.
 */
package components.agent.configuration;

import components.common.configuration.ConfigBase;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class ConfigVersion extends ConfigBase {
    /**
     * Marked transient so XML binding leaves the constant out.
     */
    @XmlTransient
    public static final int requiredVersion = 1;
    
    protected int currentVersion() {
        return requiredVersion;
    }
 
    public int actualVersion() {
        return this.currentVersion();
    }
}
