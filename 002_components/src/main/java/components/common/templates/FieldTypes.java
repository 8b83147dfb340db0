/*
 * Lists the field kinds a template can hold, each pairing a type name as reflected declarations
 * spell it with a default display pattern.
 */
package components.common.templates;

public enum FieldTypes {
	Integer("int", "###,###,###"),
	Long("long", "###,###,###"),
	Double("double", "###,###,###.##"),
	String("String", ""),
	Date("Date", "yyyy-MM-dd"),
	Timestamp("Timestamp", "yyyy-MM-dd HH:mm:ss"),
	Boolean("boolean", ""),
	List("ArrrayList", ""),
	Dummy("", ""),
	Placeholder("", "");
	
	private String sysType;
	private String format;
	
	FieldTypes(String sysType, String format) {
		this.sysType = sysType;
		this.format = format;
	}
	
	public String getFormat() {
		return format;
	}
	
	/**
	 * Maps a type name to its constant; unknown names fall back to String.
	 */
	public static FieldTypes get(String type) {
		for(FieldTypes l : FieldTypes.values()) {
			if(l.sysType.equals(type)) {
				return l;
			}
		}
		
		return String;
	}

}
