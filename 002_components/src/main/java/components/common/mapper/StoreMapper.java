/*
 * Copies values between JDBC result rows and the public fields of classes marked with the nested
 * Entity annotation, and builds INSERT SQL from result-set metadata. Each field-based method walks
 * the result set's columns in order and, for each column, scans the object's public fields for the
 * first one whose Column name, or else field name, matches case-insensitively; fields marked
 * ColumnIgnore are skipped. Auto-increment columns are skipped when writing out of an object, and
 * String values longer than the column precision are cut and written back into the object. Errors
 * are printed and swallowed, so callers get an empty string, null, or a partly filled map or row
 * instead of an exception.
 */
package components.common.mapper;

import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapper between JDBC ResultSets and annotated POJOs
 *
 */
public class StoreMapper {

	/**
	 * Maps from a source JDBC ReseultSet to a Destination POJO
	 */
	public static void mapFromResultSet(ResultSet rs, Object object) {
		
		try {
			Class cls = object.getClass();
		
			// A null result set, or a class without Entity, leaves the object untouched; because
			// Entity is @Inherited, a subclass of an annotated class also qualifies.
			if (rs==null || !cls.isAnnotationPresent(Entity.class)) return;
			
			ResultSetMetaData rsmd = rs.getMetaData();
			// getFields returns only public fields, including inherited ones, so non-public fields
			// are never set.
			Field[] fields = cls.getFields();

			for (int col=0; col<rsmd.getColumnCount(); col++) {

				Object columnValue = null;
				// JDBC columns are 1-based, hence col+1; the label reflects any SQL alias such as
				// "SELECT qty AS amount", so the field must match the alias.
				String columnName = rsmd.getColumnLabel(col+1);
				columnValue = rs.getObject(col+1);

				for (Field field : fields) {
					if (field.isAnnotationPresent(ColumnIgnore.class))
						continue;
	
					Column column = null;
					if (field.isAnnotationPresent(Column.class)) {
						column = field.getAnnotation(Column.class);
						// A non-empty Column name must equal the label ignoring case; an empty
						// name falls back to the field name. E.g. @Column(name="QTY") on field
						// amount matches label "qty" but not "amount".
						if (!StringUtils.isNullOrEmpty(column.name())
						   ? !column.name().equalsIgnoreCase(columnName)
						   : !field.getName().equalsIgnoreCase(columnName))
							continue;
						
						// The only cast handled is "int": the value's text is parsed, so a
						// BigDecimal 42 becomes Integer 42. Text such as "42.5" throws, and the
						// outer catch then ends mapping of all remaining columns; other cast
						// strings leave the value as is.
						if (columnValue != null && !StringUtils.isNullOrEmpty(column.cast())) {
							switch (column.cast()) {
								case "int" : {
									columnValue = new Integer(columnValue.toString());
									break;
								}
							}
						}
						
						column = null;
	
					} else {
						if (!field.getName().equalsIgnoreCase(columnName))
							continue;
					}
	
					try {
						// Long column values are narrowed to Integer for Integer fields
						if (field.getType() == Integer.class || field.getType() == int.class) {
							// A null value is skipped for Integer and int fields, so the field
							// keeps its current value rather than receiving null. A Long outside
							// the int range fails to parse and is caught below, also leaving the
							// field unchanged.
							if (columnValue!=null)
								if (columnValue.getClass() == Long.class)
									BeanUtils.setProperty(object, field, new Integer(columnValue.toString()));
								else
									BeanUtils.setProperty(object, field, columnValue);
						} else if (field.getType() == Long.class || field.getType() == long.class) {
							// Long and long fields likewise keep their value when the column is
							// null; non-null values pass through unconverted.
							if (columnValue!=null)
								BeanUtils.setProperty(object, field, columnValue);
						} else
							BeanUtils.setProperty(object, field, columnValue);
							
					} catch (Exception ex) {
						// A failed set affects only this field; the loop still breaks, so no later
						// field receives this column.
						ex.printStackTrace();
					}
					
					// Only the first matching field, in getFields order, receives the column
					// value.
					break;
					
				}
	
				columnValue = null;
			}
			
			rsmd = null;
			fields = null;
			cls = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Maps from a Source POJO to a Destination JDBC ReseultSet
	 */
	public static void mapToResultSet(ResultSet rs, Object object) {
		
		try {
			Class cls = object.getClass();
		
			if (rs==null || !cls.isAnnotationPresent(Entity.class)) return;
			
			ResultSetMetaData rsmd = rs.getMetaData();
			Field[] fields = cls.getFields();
			
			for (int col=0; col<rsmd.getColumnCount(); col++) {
				// Auto-increment columns are left for the database to fill.
				if (rsmd.isAutoIncrement(col+1)) continue;
				
				String columnName = rsmd.getColumnLabel(col+1);
				
				for (Field field : fields) {
					if (field.isAnnotationPresent(ColumnIgnore.class))
						continue;
					
					if (field.isAnnotationPresent(Column.class)) {
						Column column = field.getAnnotation(Column.class);
						// A field whose non-empty Column name differs from the label is skipped;
						// an empty name falls through to the field-name check below.
						if (!column.name().equalsIgnoreCase(columnName) && !column.name().equals(""))
							continue;
					}
					
					// By here any non-empty Column name already equals the label, so the second
					// clause accepts it; fields without Column, or with an empty name, need a
					// field name equal to the label ignoring case.
					if (field.getName().equalsIgnoreCase(columnName) || (field.isAnnotationPresent(Column.class) && !field.getAnnotation(Column.class).name().equals(""))) {
						Object columnValue = BeanUtils.getProperty(object, field);
						
						if ((field.getType() == String.class) && (columnValue != null)) {
						    // For a character column the precision is its maximum length; e.g.
						    // with precision 10 a 12-character value keeps its first 10
						    // characters, and the shortened value is stored back into the object
						    // so both sides agree.
						    int size = rsmd.getPrecision(col+1);

							if (columnValue.toString().length() > size) {
								columnValue = columnValue.toString().substring(0, size);
								BeanUtils.setProperty(object, field, columnValue);
							}
						}
						 
						// Null Timestamp and Date fields go through the typed update methods; a
						// non-null Date is converted to java.sql.Date from its epoch milliseconds,
						// and every other type goes through updateObject.
						if (field.getType() == Timestamp.class && columnValue == null) {
							rs.updateTime(col+1, null);
						} else if (field.getType() == Date.class && columnValue == null) {
							rs.updateDate(col+1, null);
						} else if (field.getType() == Date.class) {
							java.sql.Date sqlDate = new java.sql.Date(((Date) columnValue).getTime());
							rs.updateDate(col+1, sqlDate);
						} else {
							// The update calls change only the current row of the result set; the
							// caller must still call updateRow or insertRow, and the result set
							// must be updatable.
							rs.updateObject(col+1, columnValue);
						}
						break;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Maps the POJO's field values to a Map keyed by the ResultSet's column labels
	 */
	public static Map<String, Object> mapToResultMap(ResultSet rs, Object object) {
		// Created before the try so the caller always gets a map: empty for a null result set or
		// non-Entity class, or partly filled if an exception stops the loop.
		Map<String, Object> map = new HashMap<String, Object>();
		
		try {
			Class cls = object.getClass();
			
			if (rs==null || !cls.isAnnotationPresent(Entity.class))
				return map;
			
			ResultSetMetaData rsmd = rs.getMetaData();
			Field[] fields = cls.getFields();
			
			for (int col=0; col<rsmd.getColumnCount(); col++) {
				if (rsmd.isAutoIncrement(col+1)) continue;
				
				String columnName = rsmd.getColumnLabel(col+1);
				
				for (Field field : fields) {
					if (field.isAnnotationPresent(ColumnIgnore.class))
						continue;
					
					if (field.isAnnotationPresent(Column.class)) {
						Column column = field.getAnnotation(Column.class);
						if (!column.name().equalsIgnoreCase(columnName) && !column.name().equals(""))
							continue;
					}
	
					if (field.getName().equalsIgnoreCase(columnName) || (field.isAnnotationPresent(Column.class) && !field.getAnnotation(Column.class).name().equals(""))) {
						Object columnValue = BeanUtils.getProperty(object, field);
	
						if ((field.getType() == String.class) && (columnValue != null)) {
						    int size = rsmd.getPrecision(col+1);
	
							if (columnValue.toString().length() > size) {
								columnValue = columnValue.toString().substring(0, size);
								BeanUtils.setProperty(object, field, columnValue);
							}
						}
									
						// Keys are column labels, and a null field value is stored as a null entry
						// rather than omitted.
						map.put(columnName, columnValue);
						break;
	
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}

	/**
	 * Maps the POJO's field values into the given Map keyed by the ResultSet's column labels
	 */
	public static void mapToResultMap(Map<String, Object> map, ResultSet rs, Object object) {
		// Works like the other overload but adds entries to the caller's map, replacing existing
		// values under the same labels; a null map fails at the first put, which is printed.
		try {
			Class cls = object.getClass();
			
			if (rs==null || !cls.isAnnotationPresent(Entity.class))
				return;
			
			ResultSetMetaData rsmd = rs.getMetaData();
			Field[] fields = cls.getFields();
			
			for (int col=0; col<rsmd.getColumnCount(); col++) {
				if (rsmd.isAutoIncrement(col+1)) continue;
				
				String columnName = rsmd.getColumnLabel(col+1);
				
				for (Field field : fields) {
					if (field.isAnnotationPresent(ColumnIgnore.class))
						continue;

					if (field.isAnnotationPresent(Column.class)) {
						Column column = field.getAnnotation(Column.class);
						if (!column.name().equalsIgnoreCase(columnName) && !column.name().equals(""))
							continue;
					}
	
					if (field.getName().equalsIgnoreCase(columnName) || (field.isAnnotationPresent(Column.class) && !field.getAnnotation(Column.class).name().equals(""))) {
						Object columnValue = BeanUtils.getProperty(object, field);
	
						if ((field.getType() == String.class) && (columnValue != null)) {
						    int size = rsmd.getPrecision(col+1);
	
							if (columnValue.toString().length() > size) {
								columnValue = columnValue.toString().substring(0, size);
								BeanUtils.setProperty(object, field, columnValue);
							}
						}
									
						map.put(columnName, columnValue);
						break;
	
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the Insert SQL Statement
	 */
	public static String getInsertStatement(ResultSet rs, Object object) {
		
		try {
			StringBuffer insertSQL = new StringBuffer("INSERT INTO ");
			StringBuffer valuesSQL = new StringBuffer("VALUES (");
			
			boolean found = false;
			Class cls = object.getClass();
		
			if (rs==null)
				return "";
			else if (cls.isAnnotationPresent(Entity.class)) {
				ResultSetMetaData rsmd = rs.getMetaData();
				// The table name comes from column 1 only, so all columns are taken to belong to
				// one table.
				insertSQL.append(rsmd.getTableName(1));
				insertSQL.append(" (");
	
				Field[] fields = cls.getFields();
	
				for (int col=0; col<rsmd.getColumnCount(); col++) {
					if (rsmd.isAutoIncrement(col+1)) continue;
					
					// Unlike the mapping methods, matching here uses the column name, not its
					// label.
					String columnName = rsmd.getColumnName(col+1);

					for (Field field : fields) {
						if (field.isAnnotationPresent(ColumnIgnore.class)) 
							continue;

						if (field.isAnnotationPresent(Column.class)) {
							Column column = field.getAnnotation(Column.class);
							// A Column whose name matches or is empty is skipped when autoId is
							// set, which leaves out a key column the metadata does not flag as
							// auto-increment; a non-matching non-empty name skips the field.
							if (column.name().equalsIgnoreCase(columnName)
							   || column.name().equals(""))
								if (column.autoId()) continue;
								else ;
							else
								continue;
						}
							
						if (field.getName().equalsIgnoreCase(columnName) || (field.isAnnotationPresent(Column.class) && !field.getAnnotation(Column.class).name().equals(""))) {
							// found marks that an entry was already written, so commas go only
							// between entries.
							if (found) {
								insertSQL.append(",");
								valuesSQL.append(",");
							}
							
							Object columnValue = BeanUtils.getProperty(object, field);	
							insertSQL.append(columnName);
							// The value is inlined as SQL text by quoteValue, chosen by the
							// database type name.
							valuesSQL.append(quoteValue(columnValue, rsmd.getColumnTypeName(col+1)));

							found = true;
							break;
						}
					}
				}
			}
					
			insertSQL.append(") ");
			valuesSQL.append(") ");
			// Example: table items with id (auto-increment), name (VARCHAR) = "it's" and qty
			// (INTEGER) = 3 gives "INSERT INTO items (name,qty) VALUES ('it''s',3) ".
			insertSQL.append(valuesSQL.toString());
						
			return insertSQL.toString();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	/**
	 * Returns the PreparedStatement
	 */
	public static PreparedStatement getInsertStatement(ResultSet rs, Object object, Connection con) {
		
		try {
			StringBuffer insertSQL = new StringBuffer("INSERT INTO ");
			StringBuffer valuesSQL = new StringBuffer("VALUES (");

			List values = new ArrayList();
			boolean found = false;
			Class cls = object.getClass();
		
			if (rs==null)
				return null;
			else if (cls.isAnnotationPresent(Entity.class)) {
				ResultSetMetaData rsmd = rs.getMetaData();
					
				insertSQL.append(rsmd.getTableName(1));
				insertSQL.append(" (");

				Field[] fields = cls.getFields();
	
				for (int col=0; col<rsmd.getColumnCount(); col++) {
					if (rsmd.isAutoIncrement(col+1)) continue;
					
					String columnName = rsmd.getColumnName(col+1);
							
					for (Field field : fields) {
						if (field.isAnnotationPresent(ColumnIgnore.class)) 
							continue;

						if (field.isAnnotationPresent(Column.class)) {
							Column column = field.getAnnotation(Column.class);
							if (column.name().equalsIgnoreCase(columnName)
							   || column.name().equals(""))
								if (column.autoId()) continue;
								else ;
							else
								continue;
						}
							
						if (field.getName().equalsIgnoreCase(columnName) || (field.isAnnotationPresent(Column.class) && !field.getAnnotation(Column.class).name().equals(""))) {
							if (found) {
								insertSQL.append(",");
								valuesSQL.append(",");
							}

							Object columnValue = BeanUtils.getProperty(object, field);	
							insertSQL.append(columnName);
							// Values are bound as ? parameters instead of inlined, in the same
							// order the columns are appended.
							valuesSQL.append("?");
							values.add(columnValue);

							found = true;
							break;
						}
					}
				}
			}
				
			insertSQL.append(") ");
			valuesSQL.append(") ");
			insertSQL.append(valuesSQL.toString());

			// RETURN_GENERATED_KEYS lets the caller read generated keys through getGeneratedKeys
			// after executing; the caller owns the returned statement and must close it.
			PreparedStatement stmt = con.prepareStatement(insertSQL.toString(), Statement.RETURN_GENERATED_KEYS);
			
			int paramIndex=1;
			for (Object value : values) {
				// Parameter indexes are 1-based and match the ? positions from left to right.
				stmt.setObject(paramIndex, value);
				paramIndex++;
			}
			
			return stmt;
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Returns the PreparedStatement for a Map
	 */
	public static PreparedStatement getInsertStatement(ResultSet rs, Map<String, Object> map, Connection con) {
		
		try {
			StringBuffer insertSQL = new StringBuffer("INSERT INTO ");
			StringBuffer valuesSQL = new StringBuffer("VALUES (");

			List values = new ArrayList();
			boolean found = false;
		
			if (rs!=null) {
				ResultSetMetaData rsmd = rs.getMetaData();
					
				// the scripts name the tables in lower case, and a column name may be a reserved word (MySQL: lines)
				insertSQL.append(rsmd.getTableName(1).toLowerCase());
				// JDBC reports a space here when the database does not support identifier quoting,
				// so names are then only padded.
				String quote = con.getMetaData().getIdentifierQuoteString();
				insertSQL.append(" (");

				for (int col=0; col<rsmd.getColumnCount(); col++) {
					// Every non-auto-increment column is included, whether or not the map has a
					// key for it.
					if (rsmd.isAutoIncrement(col+1)) continue;
					
					String columnName = rsmd.getColumnName(col+1);
							
					if (found) {
						insertSQL.append(",");
						valuesSQL.append(",");
					}
					
					// Lookup uses the exact column name, so with case-sensitive keys such as a
					// HashMap a key in another case yields null and the column is inserted as
					// NULL.
					Object columnValue = map.get(columnName);
					// With quote string ` and column qty this appends `QTY`; column names are
					// upper-cased while the table name is lower-cased.
					insertSQL.append(quote + columnName.toUpperCase() + quote);
					valuesSQL.append("?");
					values.add(columnValue);

					found = true;
				}
			}
				
			insertSQL.append(") ");
			valuesSQL.append(") ");
			insertSQL.append(valuesSQL.toString());

			PreparedStatement stmt = con.prepareStatement(insertSQL.toString(), Statement.RETURN_GENERATED_KEYS);
			
			int paramIndex=1;
			for (Object value : values) {
				stmt.setObject(paramIndex, value);
				paramIndex++;
			}
			
			return stmt;
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the PreparedStatement
	 */
	public static PreparedStatement getInsertStatement(ResultSet rs, Connection con) {
		
		try {
			StringBuffer insertSQL = new StringBuffer("INSERT INTO ");
			StringBuffer valuesSQL = new StringBuffer("VALUES (");

			List values = new ArrayList();
			boolean found = false;
		
			if (rs!=null) {
				ResultSetMetaData rsmd = rs.getMetaData();
					
				// the scripts name the tables in lower case, and a column name may be a reserved word (MySQL: lines)
				insertSQL.append(rsmd.getTableName(1).toLowerCase());
				String quote = con.getMetaData().getIdentifierQuoteString();
				insertSQL.append(" (");

				for (int col=0; col<rsmd.getColumnCount(); col++) {
					if (rsmd.isAutoIncrement(col+1)) continue;
					
					String columnName = rsmd.getColumnName(col+1);
							
					if (found) {
						insertSQL.append(",");
						valuesSQL.append(",");
					}

					// Values are read from the row the result set currently points at, so it must
					// be positioned on a row; the statement inserts that row's values into the
					// table named by the metadata, over the given connection.
					Object columnValue = rs.getObject(columnName);
					insertSQL.append(quote + columnName.toUpperCase() + quote);
					valuesSQL.append("?");
					values.add(columnValue);

					found = true;
				}
			}
				
			insertSQL.append(") ");
			valuesSQL.append(") ");
			insertSQL.append(valuesSQL.toString());

			PreparedStatement stmt = con.prepareStatement(insertSQL.toString(), Statement.RETURN_GENERATED_KEYS);
			
			int paramIndex=1;
			for (Object value : values) {
				stmt.setObject(paramIndex, value);
				paramIndex++;
			}
			
			return stmt;
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns a quoted string with correct behaviour for NULL values
	 */
	private static String quoteValue(Object value, String type) {
		String quoted = "";
	
		switch (type) {
			case "INTEGER" : {
				// Only an INTEGER column with a null or Number value is written bare, e.g. 42
				// gives 42; a String "42" for an INTEGER column falls through and becomes '42'.
				if (value == null || value instanceof Number) {
					quoted = value == null ? "null" : value.toString();
					return quoted;
				}
				break;
			}
		}
		
		// Any other value is written as the keyword null or as text in single quotes with each
		// embedded quote doubled, so it's becomes 'it''s'.
		if (value == null)
			quoted = "null";
		else
			quoted = new StringBuilder("'").append(value.toString().replace("'", "''")).append("'").toString();
		
		return quoted;
	}

	/**
	 * Entity Annotation
	 */
	@Target({ElementType.TYPE}) // can be used only with ElementType.TYPE
	@Retention(RetentionPolicy.RUNTIME) // can be accessible only at runtime
	@Inherited
	public @interface Entity {
	}

	/**
	 * Column Annotation
	 */
	@Target({ElementType.FIELD}) // can be used only with ElementType.FIELD
	@Retention(RetentionPolicy.RUNTIME) // can be accessible only at runtime
	@Inherited
	public @interface Column {
		// Empty means the field's own name is matched.
		String name() default "";
		// Only "int" is recognized, and only when reading from a result set.
		String cast() default "";
		// Has no default, so every use of Column must set autoId; when true and the name matches
		// or is empty, the field is left out of object-based INSERT statements.
		boolean autoId();
	}
	
	/**
	 * ColumnIgnore Annotation
	 */
	@Target({ElementType.FIELD}) // can be used only with ElementType.FIELD
	@Retention(RetentionPolicy.RUNTIME) // can be accessible only at runtime
	@Inherited
	public @interface ColumnIgnore {
	}


}
