/*
 * Declares the operations for converting OIDs between numeric and named forms and for loading and
 * unloading MIB files, plus a factory that builds the concrete translator by reflection. The
 * factory reads the class name from the mutable static implementation field on each call, so
 * changing it only affects later instances. The named class must extend MibTranslator and have a
 * public constructor taking the MIB path as a String.
 */
package components.snmp;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Abstract object defining the contract for mib translators implementation
 * 
 */
public abstract class MibTranslator {

	/**
	 * Implementation class can be overridden to use another implementation of the abstract MibTranslator class
	 */
	public static String implementation="components.snmp.MibTranslatorWebNMS";
	
	abstract public String translateToShortNames(String oid);
	abstract public String translateToNames(String oid);
	abstract public String translateToNumbers(String oid);
	abstract public void loadMibFile(String mibfile) throws IOException, MibException;
	abstract public void unLoadMibFile(String mibfile);
	abstract public void discard();


	static public MibTranslator getNewInstance(String mibFilePath) throws MibException {
		
		MibTranslator translator=null;
		
		try {
			
			translator=(MibTranslator) Class
						.forName(implementation)
						.getConstructor(String.class)
						.newInstance(mibFilePath);
			
			return translator;
			
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException
				| ClassNotFoundException e) {
			// Lookup, access and constructor failures all become the cause, so callers only have
			// to handle MibException.
			throw new MibException(e);
		}
		
	}
}
