/*
 * JAXB root element of device capability flags and print volumes; a fresh instance is unverified,
 * claims only A4 support, and has both volumes at -1.
 */
package components.agent.device.definition;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeviceCapabilities {
    public boolean verified = false;
    public boolean supportsA4 = true;
    public boolean supportsA3 = false;
    public boolean supportsColor = false;
    public boolean supportsScan = false;
    public boolean supportsFax = false;
    public boolean supportsDuplex = false;
    public boolean supportsStitching = false;
    public boolean isMFP = false;
    public int monthlyPrintVolume = -1;
    public int servicePrintVolume = -1;
}
