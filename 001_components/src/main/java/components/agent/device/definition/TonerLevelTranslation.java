package components.agent.device.definition;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TonerLevelTranslation {

	// The level as reported by the device
	public int level;

	// The level it translates to
	public int translatedLevel;
}
