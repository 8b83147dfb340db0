package components.snmp;

import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.IOException;
import java.util.Arrays;

/**
 * Mib translator implementation of the WebNMS Framework 
 * 
 *
 */
class MibTranslatorWebNMS extends MibTranslator {

    private String mibPath;
    MibOperations mibOps = new MibOperations();

    public MibTranslatorWebNMS(String mibPath) {
    	
    	this.mibPath=mibPath;
    	
    	/*
    	 * Do not load modules from compiled mibs
    	 */
    	mibOps.setLoadFromCompiledMibs(false); 	
    }

    @Override
    public String translateToNames(String oid) {
        String oidres = oid;

        MibNode n = mibOps.getMibNode(oid);
        if (n != null) {
            oidres = n.getOIDString();
            // This compares references, not contents, so the replace runs almost always; replace
            // is harmless when the strings already match.
            if (oid != n.getNumberedOIDString()) {
                oidres = oid.replace(n.getNumberedOIDString(), oidres);
            }
        } else {
        	
        	SnmpOID nOid=new SnmpOID(oid);
        	
        	/*
        	 * Only look for the nearest node when the OID has a value
        	 */
        	if(nOid.toValue()!=null) {
	            n = mibOps.getNearestNode(new SnmpOID(oid));
	            if (n != null) {
	                oidres = n.getOIDString();
	                if (oid != n.getNumberedOIDString()) {
	                    oidres = oid.replace(n.getNumberedOIDString(), oidres);
	                }
	            }
        	}
        }
        return oidres;
    }

    @Override
    public String translateToNumbers(String oid) {
        String oidres = oid;
        String fullOid="";

        MibNode n = mibOps.getMibNode(oid);
        // Only the leading non-numeric labels are translated, e.g. "ifDescr.3" becomes the
        // numbered ifDescr OID followed by ".3".
        if (n == null) {  // The whole OID is not fully translatable. Just convert the alphabetic characters
            String rebuild = "";
            String[] split = oid.split("\\.");
            /**
             * Rebuild an oid with MibNode recognized parts find the first
             * numeric part
             */
            for (String p : split) {
                if (isNumeric(p)) {
                    break;
                }
                rebuild += p + ".";
            }
            // Nothing alphabetic to convert
            if (rebuild.isEmpty()) {
                return oidres;
            }
            //Sanitize oid string
            rebuild = rebuild.substring(0, rebuild.length() - 1); // remove last dot
            n = mibOps.getMibNode(rebuild);
            if (n != null) {
                oidres = oidres.replace(rebuild, n.getNumberedOIDString());
            }
            return oidres;
        }

        /* 
         * Prepend the root parts of the node name that are missing from the given oid
         */
        String[] splitr = n.getOIDString().replaceFirst("^\\.", "").split("\\.");
        String[] splits = oid.replaceFirst("^\\.", "").split("\\.");  
        int start=0;
        // Reference comparison, so this branch runs even when the first parts are equal text.
        if (splitr[0] != splits[0]) {
        	
        	/*
        	 * Look for the position of the first part of the given oid in the node name
        	 */
        	start=Arrays.asList(splitr).indexOf(splits[0]);
            
            for (int i=0; i < start; i++) {
            	// Each missing root label gets a leading dot, so the rebuilt name starts with "."
            	// like the node's full name.
            	fullOid += "." +splitr[i] ;
            }
            
			// Reference comparison with a literal; it acts as a non-empty check only because
			// fullOid starts as that same literal and is reassigned on concatenation.
			if (fullOid != "") {
			    fullOid += ".";
			}
			fullOid += oid;
			
        } else {
            fullOid = oid;
        }
        
        /*
         * Rebuild the oid string with fully numeric oid
         */
        oidres = n.getNumberedOIDString();
        oidres = fullOid.replace(n.getOIDString(), oidres);
        oidres = oidres.replace(n.getNumberedOIDString(), n.getNumberedOIDString());

        return oidres;
    }

    /**
     * Check and return if a string is a number.
     */
    private static boolean isNumeric(String str) {
        // Also accepts a signed or decimal form such as "-1" or "1.5", though split parts never
        // contain a dot.
        return str.matches("-?\\d+(\\.\\d+)?"); 
    }

    @Override
    public void loadMibFile(String mibfile) throws IOException, MibException {
		try {
			// The file name is resolved relative to the directory given at construction.
			mibOps.loadMibModules(mibPath+"/"+mibfile);
		} catch (com.adventnet.snmp.mibs.MibException e) {
			throw new MibException(e.getMessage(),e);
		}
    }

    @Override
    public void unLoadMibFile(String mibfile) {
        // Takes the module name as given, without the directory prefix used on load.
        mibOps.unloadMibModule(mibfile);
    }

    @Override
    public String translateToShortNames(String oid) {
        String oidres = oid;

        MibNode n = mibOps.getMibNode(oid);
        if (n != null) {
        	
        	oidres = n.getOIDString();
            
            if (oid != n.getNumberedOIDString()) {
                oidres = oid.replace(n.getNumberedOIDString(), oidres);
            }
        } 
        return oidres;
    }

    @Override
    public void discard() {
        // Unloads all modules, including ones loaded by other calls on this instance.
        if (mibOps != null) {
            mibOps.unloadAllMibModules();
        }
    }

}
