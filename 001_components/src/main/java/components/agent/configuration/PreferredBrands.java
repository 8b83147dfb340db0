/*
 * Stores a list of ManufacturerBrands as a configuration with version 0. The constructor sets up
 * one manufacturer entry, and getPreffered joins the entries' preferredBrand values into a single
 * string.
 */
package components.agent.configuration;

import components.agent.device.definition.ManufacturerBrands;
import components.common.configuration.ConfigBase;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PreferredBrands extends ConfigBase {

    @Override
    protected int currentVersion() {
        return 0;
    }

    public List<ManufacturerBrands> manufacturers;

    public PreferredBrands() {
        manufacturers = new ArrayList<ManufacturerBrands>();
        ManufacturerBrands m = new ManufacturerBrands("Konica Minolta", "DEVELOP");
        manufacturers.add(m);
    }

    /**
     * Adds ";" after every item, including the last. Example: brands A and B give "A;B;", and an
     * empty list gives "".
     */
    public String getPreffered() {
        String preffered = "";
        for (ManufacturerBrands m : manufacturers) {
            preffered += m.preferredBrand + ";";
        }
        return preffered;
    }

}
