/*
 * Plain XML-bindable set of one device's feature flags and print volumes; only A4 starts true, and
 * both volume counters start at -1.
 */
package components.agent.device;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Capabilities {
	public String deviceId;
	public boolean supportsA4 = true;
	public boolean supportsA3 = false;
	public boolean supportsColor = false;
	public boolean supportsScan = false;
	public boolean supportsFax = false;
	public boolean supportsDuplex = false;
	public boolean supportsStitching = false;
	public int monthlyPrintVolume = -1;
	public int servicePrintVolume = -1;
}
