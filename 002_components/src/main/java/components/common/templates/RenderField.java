/*
 * Holds one template field: its raw or converted value, its type, its formats and layout settings,
 * and its child field lists, which JAXB reads and writes through the annotated getters. setValue()
 * turns incoming text into the Java type that matches getType(), and the typed getters (getInt,
 * getLong, getDouble, getBool, getDate) then cast that stored value back out. render() turns the
 * field into text, taking the pattern from getFieldFormat(), which picks among the field's own
 * format, a FieldRenderer's per-type format and the type's default. A field with inline children
 * renders only those children, joined in order. The accessors are synchronized on the instance,
 * but render(), getFieldFormat() and the typed getters are not.
 */
package components.common.templates;

import components.base.utils.StringUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class RenderField {

	
	/**
	 * Children rendered in place of this field's own value; when the list is non-empty, render()
	 * ignores everything else on this field.
	 */
	@XmlElement (name="inlinefield")
	public synchronized List<RenderField> getInlineFieldList() {
		return inlineFieldList;
	}

	@XmlElement (name="field")
	public synchronized List<RenderField> getFieldList() {
		return fieldList;
	}

	@XmlElement (name="listSource")
	public synchronized List<RenderField> getSourceList() {
		return sourceList;
	}

	public synchronized void setInlineFieldList(List<RenderField> fieldList) {
		this.inlineFieldList = fieldList;
	}

	public synchronized void setFieldList(List<RenderField> fieldList) {
		this.fieldList = fieldList;
	}

	public synchronized void setSourceList(List<RenderField> sourceList) {
		this.sourceList = sourceList;
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	
	public synchronized String getListElement() {
		return listElement;
	}

	public synchronized void setListElement(String listElement) {
		this.listElement = listElement;
	}

	public synchronized long getEmptyValue() {
		return emptyValue;
	}

	public synchronized String getEmptyString() {
		return emptyString;
	}

	public synchronized void setEmptyValue(long emptyValue) {
		this.emptyValue = emptyValue;
	}

	public synchronized void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
	}

	/**
	 * Left out of XML binding, so the value never round-trips through JAXB and must be set in
	 * code.
	 */
	@XmlTransient public synchronized Object getValue() {
		return value;
	}

	@XmlTransient public synchronized boolean isPlaceholder() {
		if (this.getType() == FieldTypes.Placeholder) {
			return true;
		}
		return false;
	}
	
	/**
	 * The raw value is stored first and then converted to match getType(), so a failed parse
	 * throws ParseException with the unconverted input still stored. Numbers are parsed with the
	 * default-locale NumberFormat, so with comma grouping "1,234" becomes 1234, and with a Double
	 * field "12.5" becomes 12.5d. Values already of the target type are kept as they are.
	 */
	public synchronized void setValue(Object value) throws ParseException {
		this.value = value;
		if (value == null) {
			return;
		}
		switch (getType()) {
			case Integer:
				if (StringUtils.isNullOrEmpty(value.toString())) {
					// Blank numeric input becomes 0; Long fields then hold Integer 0, which
					// getLong() handles through Number.
					this.value = 0;
				}
				else {
					if (!(value instanceof Integer)) {
						this.value = NumberFormat.getNumberInstance().parse(value.toString()).intValue();
					}
				}
				break;
			case Long:
				if (StringUtils.isNullOrEmpty(value.toString())) {
					this.value = 0;
				}
				else {
					if (!(value instanceof Long)) {
						this.value = NumberFormat.getNumberInstance().parse(value.toString()).longValue();
					}
				}
				break;
			case Double:
				if (StringUtils.isNullOrEmpty(value.toString())) {
					this.value = 0d;
				}
				else {
					if (!(value instanceof Double)) {
						this.value = NumberFormat.getNumberInstance().parse(value.toString()).doubleValue();
					}
				}
				break;
			case Date:
				if (!(value instanceof Date)) {
					// No blank check here: an empty string goes to the default-locale date parser.
					this.value = DateFormat.getDateInstance().parseObject(value.toString());
				}
				break;
			case Timestamp:
				// Unlike the numeric cases, a blank timestamp clears the value to null instead of
				// a zero value.
				if (StringUtils.isNullOrEmpty(value.toString())) {
					this.value = null;
				}
				else {
					if (!(value instanceof Timestamp)) {
						String usedFormat = getFieldFormat(null);
						if (!StringUtils.isNullOrEmpty(format))
							usedFormat = format;
						final SimpleDateFormat dateFormat = new SimpleDateFormat(usedFormat);
				    	this.value = new java.sql.Timestamp(dateFormat.parse(value.toString()).getTime());
					}
				}
				break;
			case Boolean:
				if (StringUtils.isNullOrEmpty(value.toString())) {
					this.value = false;
				}
				else {
					if (!(value instanceof Boolean)) {
						this.value =Boolean.parseBoolean(value.toString());
					}
				}
				break;
			// Whatever was passed in is discarded; a Dummy field always holds its configured
			// dummyValue.
			case Dummy:
				this.value = dummyValue;
				break;
			default:
				break;
		}
	}

	/**
	 * A field with no type behaves as Dummy; render() and getFieldFormat() rely on this as well.
	 */
	public synchronized FieldTypes getType() {
		if (type == null)
			return FieldTypes.Dummy;
		return type;
	}

	public synchronized void setType(FieldTypes type) {
		this.type = type;
	}

	public synchronized String getFormat() {
		return format;
	}

	public synchronized void setFormat(String format) {
		this.format = format;
	}

	
	public synchronized String getDummyValue() {
		return dummyValue;
	}

	public synchronized void setDummyValue(String dummyValue) {
		this.dummyValue = dummyValue;
	}

	@XmlAttribute(name="nodeStart") public synchronized String getNodeStart() {
		return nodeStart;
	}

	public synchronized void setNodeStart(String nodeStart) {
		this.nodeStart = nodeStart;
	}

	@XmlAttribute(name="nodeEnd") public synchronized String getNodeEnd() {
		return nodeEnd;
	}

	public synchronized void setNodeEnd(String nodeEnd) {
		this.nodeEnd = nodeEnd;
	}


	@XmlAttribute(name="listStart") public synchronized String getListStart() {
		return listStart;
	}

	public synchronized void setListStart(String listStart) {
		this.listStart = listStart;
	}


	@XmlAttribute(name="listEnd") public synchronized String getListEnd() {
		return listEnd;
	}

	public synchronized void setListEnd(String listEnd) {
		this.listEnd = listEnd;
	}

	public synchronized String getFunction() {
		return function;
	}

	public synchronized void setFunction(String function) {
		this.function = function;
	}

	public synchronized String getParams() {
		return params;
	}

	public synchronized void setParams(String params) {
		this.params = params;
	}

	/**
	 * Reads the raw type field, so an untyped field counts as not numeric even though getType()
	 * treats it as Dummy.
	 */
	public synchronized boolean isNumber() {
		if (type == null)
			return false;

		switch (type) {
			case Integer:
			case Long:
			case Double:
				return true;

			case Date:
				break;
			case Timestamp:
				break;

			default:
				break;
		}
		return false;
	}

	public synchronized int getOrdinal() {
		return ordinal;
	}

	public synchronized String getAlign() {
		return align;
	}

	public synchronized void setAlign(String align) {
		this.align = align;
	}

	public synchronized String getConcatEl() {
		return concatEl;
	}

	public synchronized void setConcatEl(String concatEl) {
		this.concatEl = concatEl;
	}

	public synchronized String getPrefix() {
		return (prefix == null) ? "" : prefix;
	}

	public synchronized void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public synchronized void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public synchronized String getSourceField() {
		return sourceField;
	}

	public synchronized void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	public synchronized String getSourceClass() {
		return (sourceClass == null) ? "" : sourceClass;
	}

	public synchronized void setSourceClass(String sourceClass) {
		this.sourceClass = sourceClass;
	}

	public synchronized int getLength() {
		return length;
	}

	public synchronized void setLength(int length) {
		this.length = length;
	}

	/**
	 * sourceName is stored as sourceField; the value stays null until setValue() is called.
	 */
	public RenderField(String name, String sourceName, String prefix, FieldTypes type, String format) {
		super();
		this.name = name;
		this.sourceField = sourceName;
		this.type = type;
		this.format = format;
		this.prefix = prefix;
	}
	public RenderField() {}

	public String render() {
		return this.render(null, null, null);
	}
	
	public String render(String replace, String with) {
		return this.render(null, replace, with);
	}

	public String get() {
		if (value == null)
			return "";
		else
			return value.toString();
	}
	
	/**
	 * Casts straight to Integer, so this works only for Integer-typed fields or Integer values set
	 * directly.
	 */
	public int getInt() {
		if (value == null)
			return 0;
		else
			return (Integer) value;
	}
	
	public long getLong() {
		if (value == null)
			return 0;
		else
			return ((Number) value).longValue();
	}
	
	/**
	 * Casts straight to Double; a Long or Integer value here throws ClassCastException.
	 */
	public double getDouble() {
		if (value == null)
			return 0;
		else
			return (Double) value;
	}
	
	public boolean getBool() {
		if (value == null)
			return false;
		else
			return (Boolean) value;
	}
	
	public Date getDate() {
		if (value == null)
			return null;
		else
			return (Date) value;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T renderValue() {
		return (T) value;
	}
	
	/**
	 * The renderer supplies per-type format defaults; replace is a regex and with is literal text,
	 * and both apply only to Dummy and untyped fallthrough values. Inline children render with no
	 * renderer and no replacement.
	 */
	public String render(FieldRenderer renderer, String replace, String with) {
		String rendered = ""; 
		if (this.hasInlineFields()) {
			for (RenderField f : this.inlineFieldList) {
				// Each child's concatEl goes after that child's text, including the last one.
				rendered += f.render() + ((f.concatEl == null) ? "" : f.concatEl);
			}
			return rendered;
		}

		String usedFormat = getFieldFormat(renderer);
		if (!StringUtils.isNullOrEmpty(format))
			usedFormat = format;
		switch (getType()) {
			case Integer:
			case Long:
			case Double:
				if (value != null) {
					// The value is compared as a double against the emptyValue sentinel (default
					// -99999), so Integer -99999 and Double -99999.0 both render as emptyString
					// ("-" by default).
					if (Double.valueOf(value.toString()) != emptyValue) {
						DecimalFormat decFormat = new DecimalFormat(usedFormat);
						// DecimalFormat multiplies by 100 for a percent pattern, so the value is
						// first divided by 100: 25 with "0%" becomes 0.25 and prints "25%".
						if (usedFormat.contains("%")) {
							rendered = decFormat.format((Double.valueOf(value.toString()) / 100d));						
						}
						else {
							rendered = decFormat.format(value);
						}
						break;
					}
					else {
						if (!StringUtils.isNullOrEmpty(emptyString)) {
							rendered = emptyString;
							break;
						}
						rendered = emptyString;
					}
				}
				break;
			case Date:
			case Timestamp:
				if (value != null) {
					final SimpleDateFormat dateFormat = new SimpleDateFormat(usedFormat);
					rendered = dateFormat.format(value); 
				}
				break;
			// render() writes dummyValue into value, so after rendering, get() and renderValue()
			// also see the dummy text.
			case Dummy:
				value = dummyValue;
				if (value != null) {
					Object val = value;
					if ((replace != null) && (with != null)) {
						val = val.toString().replaceAll(replace, Matcher.quoteReplacement(with));
					}
					// Padding applies only when length is positive. A missing align pads on the
					// right (left-aligned). An align other than left, center or right leaves the
					// result empty.
					if (length > 0) {
						if (!StringUtils.isNullOrEmpty(align)) {
							if (align.equals("left")) {
								rendered = StringUtils.padRight(val.toString(), length);
								break;
							}
							if (align.equals("center")) {
								rendered = StringUtils.padCenter(val.toString(), length);
								break;
							}
							if (align.equals("right")) {
								rendered = StringUtils.padLeft(val.toString(), length);
								break;
							}							
						}
						else {
							rendered = StringUtils.padRight(val.toString(), length);
							break;
						}
					}
					else {
						rendered = val.toString();
					}
				}
				break;
	
			// Placeholder and any other non-numeric, non-date type render through the same text,
			// replace and padding rules as Dummy, but from the stored value.
			default:
				if (value != null) {
					Object val = value;
					if ((replace != null) && (with != null)) {
						val = val.toString().replaceAll(replace, Matcher.quoteReplacement(with));
					}
					if (length > 0) {
						if (!StringUtils.isNullOrEmpty(align)) {
							if (align.equals("left")) {
								rendered = StringUtils.padRight(val.toString(), length);
								break;
							}
							if (align.equals("center")) {
								rendered = StringUtils.padCenter(val.toString(), length);
								break;
							}
							if (align.equals("right")) {
								rendered = StringUtils.padLeft(val.toString(), length);
								break;
							}							
						}
						else {
							rendered = StringUtils.padRight(val.toString(), length);
							break;
						}
					}
					else {
						rendered = val.toString();
					}
				}
				break;
		}
		return rendered;
	}

	/*
	 * First check if field itself has a format specified. if not, use type default format. if the field type is integer or date, then try if the given renderer has a integer or date format defined.
	 */
	public String getFieldFormat(FieldRenderer renderer) {
		// Start from the type's default, then let a renderer override it per type, and finally let
		// the field's own format override both. For example, a Timestamp field with no format and
		// a renderer timeFormat of "HH:mm" uses "HH:mm". A null renderer gives the type default.
		String usedFormat = getType().getFormat(); 
		if ((renderer != null) && StringUtils.isNullOrEmpty(format)) {
			switch (getType()) {
				case Integer:
				case Long:
					if (!StringUtils.isNullOrEmpty(renderer.integerFormat))
						usedFormat = renderer.integerFormat;
					break;
				case Double:
					if (!StringUtils.isNullOrEmpty(renderer.decimalFormat))
						usedFormat = renderer.decimalFormat;
					break;
				case Date:
					if (!StringUtils.isNullOrEmpty(renderer.dateFormat))
						usedFormat = renderer.dateFormat;
					break;
				// Timestamp draws on the renderer's timeFormat, not its dateFormat.
				case Timestamp:
					if (!StringUtils.isNullOrEmpty(renderer.timeFormat))
						usedFormat = renderer.timeFormat;
					break;
				default:
					break;
			}
		}
		if (!StringUtils.isNullOrEmpty(format))
			usedFormat = format;
		return usedFormat; 
		}
	
	
	@Override
	public String toString() {
		// Null members are left out of the text; sourceField is labelled sourceName.
		return "RenderField [ordinal="
				+ ordinal
				+ ", "
				+ (name != null ? "name=" + name + ", " : "")
				+ (sourceField != null ? "sourceName=" + sourceField + ", " : "")
				+ (value != null ? "value=" + value + ", " : "")
				+ (type != null ? "type=" + type + ", " : "")
				+ (format != null ? "format=" + format + ", " : "")
				+ (prefix != null ? "prefix=" + prefix : "") + "]";
	}
	
	/**
	 * Both a null list and an empty list count as having no inline fields.
	 */
	public boolean hasInlineFields() {
		boolean result = false;
		if ((inlineFieldList != null) && (inlineFieldList.size() > 0))
			result = true;
		return result;
	}
	
	public boolean hasFields() {
		boolean result = false;
		if ((fieldList != null) && (fieldList.size() > 0))
			result = true;
		return result;
	}

	private int ordinal;
	private String name = "";
	private String sourceField = "";
	private String sourceClass;
	private Object value;
	private String dummyValue;
	private FieldTypes type;
	private String format;
	private String prefix;
	private String align;
	private String concatEl;
	private int length;
	private String nodeStart = "";
	private String nodeEnd = "";
	private String listStart = "";
	private String listEnd = "";
	private String function = "";
	private String params = "";
	private String listElement = "";
	/**
	 * Sentinel meaning "no value" for numeric rendering; see render().
	 */
	private long emptyValue = -99999;
	private String emptyString = "-";
	
	/**
	 * These lists start empty rather than null; setters can still replace them with null, which
	 * the has* checks allow for.
	 */
	protected List<RenderField> inlineFieldList = new ArrayList<RenderField>();
	protected List<RenderField> fieldList = new ArrayList<RenderField>();
	protected List<RenderField> sourceList = new ArrayList<RenderField>();

}
