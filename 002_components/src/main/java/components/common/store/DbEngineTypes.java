/*
 * Lists the supported database engines. Each one carries an embedded flag, a display name, a JDBC
 * driver class name and a disabled flag. Its numeric value is its ordinal, and get(int) maps a
 * stored number back to the constant.
 */
package components.common.store;

public enum DbEngineTypes {
	/**
	 * The constructor arguments are in the order embedded, displayName, driverName, disabled.
	 * Derby and H2 are marked disabled.
	 */
	DerbyEmbedded(true, "embedded Derby Db", "org.apache.derby.jdbc.EmbeddedDriver", true),
	HSQLEmbedded(true, "embedded HSQL Db", "org.hsqldb.jdbc.JDBCDriver", false),
	MySql(false, "MySQL Db", "com.mysql.jdbc.Driver", false),
	MsSql(false, "SQL Server Db", "com.microsoft.sqlserver.jdbc.SQLServerDriver", false),
	H2Embedded(true, "embedded H2 Db", "org.h2.Driver", true); 

	private boolean embedded;
	private String driverName;
	private String displayName;
	private int value;
	private boolean disabled = false;
	
	DbEngineTypes(boolean embedded, String displayName, String driverName, boolean disabled){
		this.embedded = embedded;
		this.driverName = driverName;
		this.displayName = displayName;
		// Because the value is the ordinal, reordering the constants would change the number each
		// engine maps to.
		this.value = ordinal();
		this.disabled = disabled;
	}
	
	synchronized public  boolean isEmbedded(){
		return embedded;
	}
	
	synchronized public String getDriverName(){
		return driverName;
	}
	
	synchronized public String getDisplayName(){
		return this.displayName;
	}
	
	synchronized public boolean isDisabled(){
		return this.disabled;
	}
	
	public String getName(){
		return name();
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Uses a linear search over values(): get(1) returns HSQLEmbedded, while a number with no
	 * matching constant, such as 5, returns null.
	 */
	static public DbEngineTypes get(int value)
    {
		for( DbEngineTypes type : DbEngineTypes.values() ) {
			if(type.value == value){
				return type;
			}
		}
		return null;
    }

}
