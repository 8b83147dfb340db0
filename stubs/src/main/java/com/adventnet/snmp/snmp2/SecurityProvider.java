/*
 * Stand-in for the SNMP library's registry of security models (com.adventnet.snmp.snmp2.SecurityProvider):
 * model number to table class, one table per model, made on createTable().
 */
package com.adventnet.snmp.snmp2;

import java.util.Hashtable;

public class SecurityProvider implements java.io.Serializable {

	private final Hashtable classes = new Hashtable();
	private final Hashtable tables = new Hashtable();

	/** Registers the table and entry classes of a model; false if the model is registered already. */
	public boolean registerSecurityModel(int model, String tableClass, String entryClass) {
		Integer key = Integer.valueOf(model);
		if (classes.containsKey(key))
			return false;
		classes.put(key, new String[] { tableClass, entryClass });
		return true;
	}

	public boolean isSupportedSecurityModel(int model) {
		return tables.containsKey(Integer.valueOf(model));
	}

	public void createTable(int model) throws SnmpException {
		String[] names = (String[]) classes.get(Integer.valueOf(model));
		if (names == null)
			throw new SnmpException("Security model not registered: " + model);
		try {
			tables.put(Integer.valueOf(model), Class.forName(names[0]).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException | LinkageError e) {
			throw new SnmpException("Cannot create " + names[0] + ": " + e);
		}
	}

	public Object getTable(int model) {
		return tables.get(Integer.valueOf(model));
	}
}
