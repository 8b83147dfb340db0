/*
 * Holds a manufacturer name together with its preferred brand, as a plain record that JAXB can
 * map.
 */
package components.agent.device.definition;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ManufacturerBrands {
	public String manufacturer;
	public String preferredBrand;
	
	/**
	 * JAXB needs this no-argument constructor to build instances.
	 */
	private ManufacturerBrands() {
		super();
	}
	
	public ManufacturerBrands(String manufacturer, String preferredBrand) {
		super();
		this.manufacturer = manufacturer;
		this.preferredBrand = preferredBrand;
	}
}
