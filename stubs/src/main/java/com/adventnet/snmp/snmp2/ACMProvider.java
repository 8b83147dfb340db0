/*
 * Stand-in for the SNMP library's registry of access control models (com.adventnet.snmp.snmp2.ACMProvider):
 * model number to class, one instance per model, made on initACM().
 */
package com.adventnet.snmp.snmp2;

import java.util.Hashtable;

public class ACMProvider implements java.io.Serializable {

	private final Hashtable classes = new Hashtable();
	private final Hashtable models = new Hashtable();

	/** Registers the class of a model; false if the model is registered already. */
	public boolean registerAccessControlModel(int model, String className) {
		Integer key = Integer.valueOf(model);
		if (classes.containsKey(key))
			return false;
		classes.put(key, className);
		return true;
	}

	public void initACM(int model) throws SnmpException {
		String name = (String) classes.get(Integer.valueOf(model));
		if (name == null)
			throw new SnmpException("Access control model not registered: " + model);
		try {
			models.put(Integer.valueOf(model), Class.forName(name).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException | LinkageError e) {
			throw new SnmpException("Cannot create " + name + ": " + e);
		}
	}

	public Object getAccessControlModel(int model) {
		return models.get(Integer.valueOf(model));
	}
}
