package components.common.templates;

import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A template definition that reads files: fieldMap holds the columns of the header read, in file
 * order, with the values of the current line.
 */
public class FieldReader extends FieldRenderer {

	@XmlTransient
	protected Map<String, String> fieldMap;

	/**
	 * True if the header read holds a column for every field of the definition.
	 */
	public boolean matchesDefinition() {
		// No header read yet counts as no match.
		if (fieldMap == null)
			return false;
		// Extra columns in the file are allowed; only a missing field column fails.
		for (RenderField f : fieldList) {
			if (!fieldMap.containsKey(f.getName()))
				return false;
		}
		return true;
	}

	/**
	 * The value of the column of that name in the line read last.
	 */
	public String get(String name) {
		// null both before any header is read and for an unknown column.
		return fieldMap == null ? null : fieldMap.get(name);
	}
}
