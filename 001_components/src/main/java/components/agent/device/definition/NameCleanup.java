/*
 * Rewrites a name by passing it through an ordered list of regex rules read from XML. A rule may
 * be limited to a manufacturer or preferred brand, may fold the case, and, when its match
 * expression fits the whole string, replaces the first or every pattern hit or substitutes a fixed
 * value and stops.
 */
package components.agent.device.definition;

import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
public class NameCleanup {
	@XmlElement(name="cleanupPattern")
	protected List<CleanupPattern> cleanupList = new ArrayList<CleanupPattern>();

	public NameCleanup() {
		super();
	}

	public String clean(String name, String manufacturer, String preferredBrands) {
		String cleaned = name;

		for (CleanupPattern cleanupPattern : cleanupList) {
			// A manufacturer filter skips the rule only when both sides are non-empty and differ
			// ignoring case.
			if (!StringUtils.isNullOrEmpty(cleanupPattern.manufacturer) && !StringUtils.isNullOrEmpty(manufacturer)) {
				if (!cleanupPattern.manufacturer.toUpperCase().equals(manufacturer.toUpperCase())) { continue; }
			}
			// A case-insensitive substring test, so rule brand "abc" runs for "ABC;DEF".
			if (!StringUtils.isNullOrEmpty(cleanupPattern.preferredBrand) && !StringUtils.isNullOrEmpty(preferredBrands)) {
				if (!preferredBrands.toUpperCase().contains(cleanupPattern.preferredBrand.toUpperCase())) { continue; }
			}
			
			// Case folding happens before the match test and carries over to later rules.
			switch (cleanupPattern.caseHandling) {
			case upperCase:
				cleaned = cleaned.toUpperCase();
				break;
			case lowerCase:
				cleaned = cleaned.toLowerCase();
				break;
			default:
				break;
			}
			
			// String.matches needs the whole string to fit; pattern serves as the test when match
			// is empty.
			String match = StringUtils.isNullOrEmpty(cleanupPattern.match) ? cleanupPattern.pattern : cleanupPattern.match;
			if (cleaned.matches(match)) {
				switch (cleanupPattern.function) {
				case replaceFirst:
					cleaned = cleaned.replaceFirst(cleanupPattern.pattern, cleanupPattern.value);
					break;
				case replaceAll:
					cleaned = cleaned.replaceAll(cleanupPattern.pattern, cleanupPattern.value);
					break;
				// Returns at once, skipping later rules and the marker removal below.
				case replaceFull:
					cleaned = cleanupPattern.value;
					return cleaned;
				default:
					break;
				}
			}
		}
		
		// remove the ýè marker wherever it occurs
		cleaned = cleaned.replace("ýè", "");
		
		return cleaned;
	}
	
	public String clean(String name) {
		return clean(name, null, null);
	}
	
	public String clean(String name, String manufacturer) {
		return clean(name, manufacturer, null);
	}
	
	protected static <T> T loadDefinition(String path, Class<T> cls) throws XMLStreamException, IOException {
		return XMLMapper.fromXMLFile(path, cls);
		
	}
	
	public void saveDefinition(String path) throws XMLStreamException, IOException {
		XMLMapper.toXMLFile(this, path);
	}
}
