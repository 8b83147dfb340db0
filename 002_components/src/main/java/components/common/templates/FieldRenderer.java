/*
 * Holds an ordered list of RenderField entries plus default date, time, integer and decimal
 * patterns, and is read from and written to XML definition files through XMLMapper. Callers build
 * the list with addField or buildFieldsFromBean, or load it with loadDefinition. They then copy
 * values in from beans with fillFieldValues and fillSourceValues, or set them by name or source
 * name, while getFieldValues writes stored values back into a bean. Lookups scan the list in order
 * and return the first match or null. Setters and clear methods act on every match, including
 * inline child fields.
 */
package components.common.templates;

import components.base.mapper.XMLMapper;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

/**
 * JAXB writes the elements in the propOrder sequence; tplPath and reportName are left out because
 * their getters are marked XmlTransient.
 */
@XmlRootElement
@XmlType(propOrder = { "tplVersion", "dateFormat", "timeFormat", "integerFormat", "decimalFormat",  "fieldList" })
public class FieldRenderer {
	// Path the definition was loaded from; it is not stored in the XML, so loadDefinition sets it
	// after reading the file.
	protected String tplPath = "";
	// Default patterns used by addField and buildFieldsFromBean when a field is created without
	// its own format; they stay empty until set or loaded.
	protected String dateFormat = "";
	protected String timeFormat = "";
	protected String integerFormat = "";
	protected String decimalFormat = "";
	protected String reportName = "";
	protected String tplVersion = "";
	
	// Top-level fields in render order; setOrdinals numbers them from this order before saving.
	protected List<RenderField> fieldList = new ArrayList<RenderField>();
	
	public synchronized String getDateFormat() {
		return dateFormat;
	}
	public synchronized void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public synchronized String getIntegerFormat() {
		return integerFormat;
	}
	public synchronized void setIntegerFormat(String integerFormat) {
		this.integerFormat = integerFormat;
	}
	public synchronized String getDecimalFormat() {
		return decimalFormat;
	}
	public synchronized void setDecimalFormat(String decimalFormat) {
		this.decimalFormat = decimalFormat;
	}
	public synchronized String getTimeFormat() {
		return timeFormat;
	}
	public synchronized void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
	
	@XmlTransient
	public synchronized String getReportName() {
		return reportName;
	}
	public synchronized void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public synchronized String getTplVersion() {
		return tplVersion;
	}
	public synchronized void setTplVersion(String tplVersion) {
		this.tplVersion = tplVersion;
	}
	@XmlTransient
	public synchronized String getTplPath() {
		return tplPath;
	}
	public synchronized void setTplPath(String tplPath) {
		this.tplPath = tplPath;
	}
	@XmlElementWrapper(name="fieldList")
	@XmlElement(name = "field")
	public synchronized List<RenderField> getFieldList() {
		return fieldList;
	}
	public synchronized void setFieldList(List<RenderField> fieldList) {
		this.fieldList = fieldList;
	}
	
	// Returns the first top-level field whose name matches, or null; inline children and
	// sub-fields are not searched.
	public RenderField getFieldByName(String name) {
		for(RenderField r : fieldList) {
			if(r.getName().equals(name)) {
				return r;
			}
		}
		
		return null;
	}
	
	public RenderField getFieldByName(String prefix, String name) {
		for(RenderField r : fieldList) {
			if(r.getName().equals(name) && r.getPrefix().equals(prefix)) {
				return r;
			}
		}
		
		return null;
	}
	
	public RenderField getFieldBySourceName(String prefix, String sourceName) {
		for(RenderField r : fieldList) {
			if(r.getSourceField().equals(sourceName) && r.getPrefix().equals(prefix)) {
				return r;
			}
		}
		
		return null;
	}
	
	public RenderField getFieldBySourceName(String sourceName) {
		for(RenderField r : fieldList) {
			if(r.getSourceField().equals(sourceName)) {
				return r;
			}
		}
		
		return null;
	}
	
	// Returns the list position of the first field with this source name, or 0 when none matches.
	public int getFieldIndexBySourceName(String sourceName) {
		RenderField r = getFieldBySourceName(sourceName);
		if(r != null) {
			return fieldList.indexOf(r);
		}
		
		return 0;
	}
	
	// Position of the given entry as found by List.indexOf, -1 if it is not in the list, and 0 for
	// null.
	public int getFieldIndex(RenderField field) {
		if(field != null) {
			return fieldList.indexOf(field);
		}
		
		return 0;
	}
	
	// Like getFieldByName but returns the value of the first match; null means either no match or
	// a null value.
	public Object getFieldValueByName(String name) {
		for(RenderField r : fieldList) {
			if(r.getName().equals(name)) {
				return r.getValue();
			}
		}
		
		return null;
	}
	
	public Object getFieldValueBySourceName(String sourceName) {
		for(RenderField r : fieldList) {
			if(r.getSourceField().equals(sourceName)) {
				return r.getValue();
			}
		}
		
		return null;
	}
	
	public Object getFieldValueBySourceName(String prefix, String sourceName) {
		for(RenderField r : fieldList) {
			if(r.getSourceField().equals(sourceName) && r.getPrefix().equals(prefix)) {
				return r.getValue();
			}
		}
		
		return null;
	}
	
	// Sets the value on every match, not only the first; a field that has inline fields is never
	// matched itself, only its inline children are checked.
	public void setFieldValueByName(String name, Object value) throws ParseException {
		for(RenderField r : fieldList) {
			if(r.hasInlineFields()) {
				for(RenderField inf : r.getInlineFieldList()) {
					if(inf.getName().equals(name)) {
						inf.setValue(value);
					}
				}
			} else {
				if(r.getName().equals(name)) {
					r.setValue(value);
				}
			}
		}
	}
	
	/**
	 * Removes all placeholder fields.
	 */
	public void removePlaceHolders() {
		// Matches are collected first and removed afterwards, since removing from fieldList inside
		// the for-each loop would throw ConcurrentModificationException.
		List<RenderField> remove = new ArrayList<RenderField>();
		
		for(RenderField r : fieldList) {
			if(r.isPlaceholder()) {
				remove.add(r);
			}
		}
		
		for(RenderField r : remove) {
			fieldList.remove(r);
		}
	}
	
	public void setFieldValueBySourceName(String sourceName, Object value) throws ParseException{
		for(RenderField r : fieldList) {
			if(r.hasInlineFields()) {
				for(RenderField inf : r.getInlineFieldList()) {
					if(inf.getSourceField().equals(sourceName)) {
						inf.setValue(value);
					}
				}
			} else {
				if(r.getSourceField().equals(sourceName)) {
					r.setValue(value);
				}
			}
		}
	}
	
	public void setFieldValueBySourceName(String prefix, String sourceName, Object value) throws ParseException{
		for(RenderField r : fieldList) {
			if(r.hasInlineFields()) {
				for(RenderField inf : r.getInlineFieldList()) {
					if(inf.getSourceField().equals(sourceName) && inf.getPrefix().equals(prefix)) {
						inf.setValue(value);
					}
				}
			} else {
				if(r.getSourceField().equals(sourceName) && r.getPrefix().equals(prefix)) {
					r.setValue(value);
				}
			}
		}
	}
	
	public void clearFields() {
		fieldList.clear();
	}
	
	// Clears the values of all top-level fields and of their inline children; sub-fields and
	// source entries are not visited here.
	public void clearFieldValues() throws ParseException {
		for(RenderField r : fieldList) {
			if(r.hasInlineFields()) {
				for(RenderField inf : r.getInlineFieldList()) {
					inf.setValue(null);
				}
			}
			
			r.setValue(null);
		}
	}
	
	// An empty or null prefix or className acts as a wildcard, so a field matches when every
	// non-empty filter equals its value; for example prefix "a" with a null className clears every
	// field with prefix "a". A field with inline fields is only filtered through its children and
	// is not cleared itself.
	public void clearFieldValues(String prefix, String className) throws ParseException {
		for(RenderField r : fieldList) {
			if(r.hasInlineFields()) {
				for(RenderField inf : r.getInlineFieldList()) {
					boolean match = true;
					if(!StringUtils.isNullOrEmpty(prefix) && !inf.getPrefix().equals(prefix)) {
						match = false;
					}
					
					if(!StringUtils.isNullOrEmpty(className) && !inf.getSourceClass().equals(className)) {
						match = false;
					}
					
					if(match) {
						inf.setValue(null);
					}
				}
			} else {
				boolean match = true;
				if(!StringUtils.isNullOrEmpty(prefix) && !r.getPrefix().equals(prefix)) {
					match = false;
				}
				
				if(!StringUtils.isNullOrEmpty(className) && !r.getSourceClass().equals(className)) {
					match = false;
				}
				
				if(match) {
					r.setValue(null);
				}
			}
		}
	}
	
	// Unlike the two-argument form, clears both the inline children and the parent whenever their
	// source class equals className.
	public void clearFieldValues(String className) throws ParseException {
		for(RenderField r : fieldList) {
			if(r.hasInlineFields()) {
				for(RenderField inf : r.getInlineFieldList()) {
					if(inf.getSourceClass().equals(className)) {
						inf.setValue(null);
					}
				}
			}
			
			if(r.getSourceClass().equals(className)) {
				r.setValue(null);
			}
		}
	}
	
	// Removes every top-level field with this prefix, collecting matches first for the same reason
	// as removePlaceHolders.
	public void clearFields(String prefix) {
		List<RenderField> removeList = new ArrayList<RenderField>();
		
		for(RenderField r : fieldList) {
			if(r.getPrefix().equals(prefix)) {
				removeList.add(r);
			}
		}
		
		for(RenderField r : removeList) {
			fieldList.remove(r);
		}
	}
	
	// When no format is given, the type chooses the default: Double uses decimalFormat, Integer
	// and Long use integerFormat, Date uses dateFormat, Timestamp uses timeFormat, and other types
	// keep the empty or null format. For example addField("total", null, "Invoice", "",
	// FieldTypes.Double, null) gets decimalFormat and source name "total".
	public RenderField addField(String name, String sourceName, String sourceClass, String prefix, FieldTypes type, String format) {
		if(StringUtils.isNullOrEmpty(format)) {
			switch(type) {
			case Double:
				format = decimalFormat;
				break;
			case Integer:
			case Long:
				format = integerFormat;
				break;
			case Date:
				format = dateFormat;
				break;
			case Timestamp:
				format = timeFormat;
				break;
			default:
				break;
			}
		}
		
		// An empty source name falls back to the field name, so lookups by source name still find
		// the field.
		if(StringUtils.isNullOrEmpty(sourceName)) {
			sourceName = name;
		}
		
		RenderField r = new RenderField();
		r.setName(name);
		r.setSourceField(sourceName);
		r.setType(type);
		r.setFormat(format);
		r.setSourceClass(sourceClass);
		r.setPrefix(prefix);
		
		fieldList.add(r);
		return r;
	}
	
	// The field gets an empty source class, so the bean-matching methods, which compare it with
	// simple class names, will not pick it up for ordinary named classes.
	public RenderField addField(String name, String sourceName, String prefix, FieldTypes type, String format) {
		return addField(name, sourceName, "", prefix, type, format);
	}
	
	public RenderField addField(int index, String name, String sourceName, String prefix, FieldTypes type, String format) {
		return addField(index, name, sourceName, "", prefix, type, format);
	}
	
	// Same defaulting as the appending form, but inserts at index; List.add throws
	// IndexOutOfBoundsException when index is negative or greater than the list size.
	public RenderField addField(int index, String name, String sourceName, String sourceClass, String prefix, FieldTypes type, String format) {
		if(StringUtils.isNullOrEmpty(format)) {
			switch(type) {
			case Double:
				format = decimalFormat;
				break;
			case Integer:
			case Long:
				format = integerFormat;
				break;
			case Date:
				format = dateFormat;
				break;
			case Timestamp:
				format = timeFormat;
				break;
			default:
				break;
			}
		}
		
		if(StringUtils.isNullOrEmpty(sourceName)) {
			sourceName = name;
		}
		
		RenderField r = new RenderField();
		r.setName(name);
		r.setSourceField(sourceName);
		r.setType(type);
		r.setFormat(format);
		r.setSourceClass(sourceClass);
		r.setPrefix(prefix);
		
		fieldList.add(index, r);
		return r;
	}
	
	
	// Appends the given entry as is, with no format or source-name defaulting.
	public RenderField addField(RenderField field) {
		fieldList.add(field);
		return field;
	}
	
	public void removeField(RenderField field) {
		fieldList.remove(field);
	}
	
	// Copies values in the opposite direction to fillFieldValues: each top-level field whose
	// source class matches the simple name of the bean's class or its direct superclass, and whose
	// prefix equals prefix, writes its value into the bean field named by its source field. Inline
	// children are not visited. Missing bean fields are collected and reported together in one
	// NoSuchFieldException after the loop.
	public void getFieldValues(Object bean, String prefix) throws IllegalAccessException, NoSuchFieldException {
		if(bean == null) {
			return;
		}
		
		String fieldsNotFound = "";
		// A null prefix is treated as empty, so it matches fields stored with an empty prefix.
		prefix = prefix == null ? "" : prefix;
		for(RenderField f : this.getFieldList()) {
			if(f.getSourceClass().equals(bean.getClass().getSimpleName()) || f.getSourceClass().equals(bean.getClass().getSuperclass().getSimpleName())) {
				if(f.getPrefix().equals(prefix)) {
					try {
						Field beanField = BeanUtils.getField(bean, f.getSourceField());
						if(beanField != null) {
							BeanUtils.setProperty(bean, beanField, f.getValue());
						}
					} catch(NoSuchFieldException e) {
						fieldsNotFound = fieldsNotFound + f.getSourceField() + ";";
					}
				}
			}
		}
		
		if(!StringUtils.isNullOrEmpty(fieldsNotFound)) {
			throw new NoSuchFieldException("Fields: " + fieldsNotFound);
		}
	}
	
	/**
	 * Loads the values of the current object fields for the bean object.
	 * 
	 * @param bean The reference object. Its class or its superclass must match the source class of the fields.
	 * @param prefix When sharing multiple objects reference of the same type, a prefix is mandatory.
	 */
	public void fillFieldValues(Object bean, String prefix) throws IllegalAccessException, NoSuchFieldException, ParseException {
		// A null bean leaves all fields unchanged and throws nothing.
		if(bean == null) {
			return;
		}
		
		String fieldsNotFound = "";
		prefix = prefix == null ? "" : prefix;
		// Each field goes through exactly one of three branches, for its inline children, its
		// sub-fields or the field itself; its source list is then processed in every case.
		for(RenderField f : this.getFieldList()) {
			/**
			 * Set first-level of fields to map
			 */
			if(f.hasInlineFields()) {
				for(RenderField inf : f.getInlineFieldList()) {
					if(inf.getSourceClass().equals(bean.getClass().getSimpleName()) || inf.getSourceClass().equals(bean.getClass().getSuperclass().getSimpleName())) {
						if(inf.getPrefix().equals(prefix)) {
							try {
								// Reads the bean property first; if there is no field of that
								// name, the source field is tried as a method name, and the name
								// is recorded as missing only if that fails too. An
								// IllegalAccessException from getProperty is not caught here and
								// ends the method at once.
								inf.setValue(BeanUtils.getProperty(bean, inf.getSourceField()));
							} catch(NoSuchFieldException e) {
								try {
									inf.setValue(BeanUtils.getMethodValue(bean, inf.getSourceField()));
								} catch(Exception ex) {
									fieldsNotFound = fieldsNotFound + inf.getSourceField() + ";";
								}
							}
						}
					}
				}
			} else if(f.hasFields()) {
				for(RenderField sf : f.getFieldList()){
					if(sf.getSourceClass().equals(bean.getClass().getSimpleName()) || sf.getSourceClass().equals(bean.getClass().getSuperclass().getSimpleName())) {
						if(sf.getPrefix().equals(prefix)) {
							try {
								sf.setValue(BeanUtils.getProperty(bean, sf.getSourceField()));
							} catch(NoSuchFieldException e) {
								try {
									sf.setValue(BeanUtils.getMethodValue(bean, sf.getSourceField()));
								} catch(Exception ex) {
									fieldsNotFound = fieldsNotFound + sf.getSourceField() + ";";
								}
							}
						}
					}
				}
			} else {
				if(f.getSourceClass().equals(bean.getClass().getSimpleName()) || f.getSourceClass().equals(bean.getClass().getSuperclass().getSimpleName())) {
					if(f.getPrefix().equals(prefix)) {
						try {
							f.setValue(BeanUtils.getProperty(bean, f.getSourceField()));
						} catch(NoSuchFieldException e) {
							try {
								f.setValue(BeanUtils.getMethodValue(bean, f.getSourceField()));
							} catch(Exception ex) {
								fieldsNotFound = fieldsNotFound + f.getSourceField() + ";";
							}
						}
					}
				}
			}
			
			/**
			 * Evaluate sub-lists or direct sources of all fields
			 */
			for(RenderField s : f.getSourceList()) {
				if(s.getSourceClass().equals(bean.getClass().getSimpleName()) || s.getSourceClass().equals(bean.getClass().getSuperclass().getSimpleName())) {
					// Source entries are matched on the prefix argument, like the other fields.
					if(s.getPrefix().equals(prefix)) {
						try {
							// With a function set, the property named by the source field is read,
							// and that value, the function name and the params converted by
							// convertParam are handed to BeanUtils.getMethodValue; for example
							// params "0,3" become types int, int and values 0, 3.
							if(!StringUtils.isNullOrEmpty(s.getFunction())) {
								String[] params = StringUtils.isNullOrEmpty(s.getParams()) ? new String[0] : s.getParams().split(",");
								Object[] parameter = new Object[params.length];
								Class[] parameterTypes = new Class[params.length];
								int i = 0;
								for(String param : params) {
									parameter[i] = convertParam(param, parameterTypes, i);
									i++;
								}
								
								Object temp = BeanUtils.getProperty(bean, s.getSourceField());
								s.setValue(BeanUtils.getMethodValue(temp, s.getFunction(), parameterTypes, parameter));
							} else {
								s.setValue(BeanUtils.getProperty(bean, s.getSourceField()));
							}
							
						} catch(Exception e) {
							// Any failure in this block, not only a missing field, is recorded as
							// a missing source field.
							fieldsNotFound = fieldsNotFound + s.getSourceField() + ";";
						}
					}
				}
			}
		}
		
		// Failures do not stop the loop: all missing names are joined with ";" and thrown once at
		// the end, after every other field has already been filled.
		if(!StringUtils.isNullOrEmpty(fieldsNotFound)) {
			throw new NoSuchFieldException("Fields: " + fieldsNotFound);
		}
	}
	
	/**
	 * Converts a parameter to map a function to a data object
	 */
	private Object convertParam(String param, Class[] paraTypes, int index) {
		// Tries int first, then a literal true or false in any case, and otherwise keeps the text
		// as a String, storing the chosen type in paraTypes[index]. For example "42" gives int 42,
		// "TRUE" gives boolean true, and "abc" or " 5" with a leading space left by split stays a
		// String.
		Object value = null;
		boolean result = false;
		try {
			value = Integer.parseInt(param);
			paraTypes[index] = int.class;
			result = true;
		} catch(Exception e) { }
		
		if(!result && ("true".equalsIgnoreCase(param) || "false".equalsIgnoreCase(param))) {
			try {
				value = Boolean.parseBoolean(param);
				paraTypes[index] = boolean.class;
				result = true;
			} catch(Exception e) { }
			
		}
		
		if(!result) {
			value = param;
			paraTypes[index] = String.class;
		}
		
		return value;
	}
	
	/**
	 * Stores the bean as value of the matching source entries
	 */
	public void fillSourceValues(String sourceName, Object bean, String prefix) throws IllegalAccessException, NoSuchFieldException, ParseException {
		if(bean == null) {
			return;
		}
		
		String fieldsNotFound = "";
		prefix = prefix == null ? "" : prefix;
		// Unlike fillFieldValues, the bean itself becomes the value of every source entry whose
		// name equals sourceName and whose source class and prefix match; no property is read from
		// it.
		for(RenderField f : this.getFieldList()) {
			/**
			 * Evaluate sub-lists or direct sources of all fields
			 */
			for(RenderField s : f.getSourceList()) {
				if(s.getSourceClass().equals(bean.getClass().getSimpleName()) || s.getSourceClass().equals(bean.getClass().getSuperclass().getSimpleName())) {
					if(s.getPrefix().equals(prefix)) {
						if(s.getName().equals(sourceName)) {
							try {
								s.setValue(bean);
							} catch(Exception e) {
								fieldsNotFound = fieldsNotFound + f.getSourceField() + ";";
							}
						}
					}
				}
			}
		}
		
		if(!StringUtils.isNullOrEmpty(fieldsNotFound)) {
			throw new NoSuchFieldException("Fields: " + fieldsNotFound);
		}
	}
	
	// Creates one field per public field of the bean's class, inherited ones included as
	// Class.getFields returns them, keyed by the last dotted part of the generic type name. For
	// example a field declared as java.util.Date gives "class java.util.Date", which reduces to
	// "Date" and gets dateFormat. Primitives are always added, even ones the switch does not name;
	// FieldTypes.get then maps "boolean" to Boolean and unknown names such as "float" to String.
	public void buildFieldsFromBean(Object bean, String prefix) throws IllegalAccessException, NoSuchFieldException, ParseException {
		Field[] fields = bean.getClass().getFields();
		for(Field f : fields) {
			String type = f.getGenericType().toString();
			String[] tmpType = type.split("\\.");
			type = tmpType[tmpType.length - 1];
			String format = null;
			boolean set = false;
			
			if(f.getType().isPrimitive()) {
				set = true;
			}
			
			switch(type) {
			case "int":
				set = true;
				format = integerFormat;
				break;
			case "long":
				set = true;
				format = integerFormat;
				break;
			case "double":
				set = true;
				format = decimalFormat;
				break;
			case "String":
				set = true;
				break;
			case "Date":
				set = true;
				format = dateFormat;
				break;
			case "Timestamp":
				set = true;
				format = timeFormat;
			default:
				break;
			}
			
			if(set) {
				RenderField r = new RenderField();
				// The prefix is set only when non-empty; otherwise the entry keeps whatever prefix
				// RenderField starts with.
				if(!StringUtils.isNullOrEmpty(prefix)) {
					r.setPrefix(prefix);
				}
				
				r.setName(f.getName());
				r.setSourceField(f.getName());
				r.setType(FieldTypes.get(type));
				r.setValue(BeanUtils.getProperty(bean, f));
				r.setSourceClass(bean.getClass().getSimpleName());
				r.setFormat(format);
				
				fieldList.add(r);
			}
		}
	}
	
	// Numbers fields 1, 2, 3 and so on in list order; saveDefinition calls it so the stored
	// ordinals match the saved order.
	private void setOrdinals() {
		int i = 0;
		for(RenderField f: fieldList) {
			i = i + 1;
			f.setOrdinal(i);
		}
	}
	
	/**
	 * Loads a template definition file.
	 */
	public static <T> T loadDefinition(String path, Class<T> cls) throws XMLStreamException, IOException {
		// The result is cast to FieldRenderer to record the path, so cls must be FieldRenderer or
		// a subclass, or a ClassCastException follows.
		T tpl = XMLMapper.fromXMLFile(path, cls);
		((FieldRenderer) tpl).tplPath = path;
		return tpl;
	}
	
	public void saveDefinition(String path) throws XMLStreamException, IOException {
		setOrdinals();
		XMLMapper.toXMLFile(this, path);
	}
	
	@Override
	public String toString() {
		// Formats are shown only when non-null; tplPath, tplVersion and reportName are not
		// included.
		return "FieldRenderer [" + (dateFormat != null ? "dateFormat=" + dateFormat + ", " : "")
				+ (timeFormat != null ? "timeFormat=" + timeFormat + ", " : "")
				+ (integerFormat != null ? "integerFormat=" + integerFormat + ", " : "")
				+ (decimalFormat != null ? "decimalFormat=" + decimalFormat + ", " : "")
				+ (fieldList != null ? "fieldList=" + fieldList : "") + "]";
	}
}
