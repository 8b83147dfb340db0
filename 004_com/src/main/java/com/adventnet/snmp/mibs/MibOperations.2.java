package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.mibs.mibparser.MIBParser;
import com.adventnet.snmp.mibs.mibparser.ParseException;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides methods to read mibs, get mib information, search the mib
 * and execute queries for different mibs. The methods provided in this class
 * work uniformly for compiled mibs and for uncompiled mibs.
 *
 */
public class MibOperations implements Serializable, MIBConstants {

    /*
     * When true, existing compiled (.cmi) files are not looked for when the
     * module name of a mib is read
     */
    boolean justParse = true;

    boolean overWriteCMI = false;

    boolean jdbc = false;

    /*
     * Consistency checks handed to the mib parser
     */
    byte[] checks = null;

    byte[] removedChecks = null;

    Vector userLabel = null;

    Vector moduleNameVector = null;

    /**
     * Static, so the level is shared by all MibOperations instances.
     */
    static int allowedLevel = 2;

    JdbcMibOperations jMibOps = null;

    /*
     * Hashtable used to store the MibModule objects. The key is the mibmodule
     * name.
     *
     */
    Hashtable modules = new Hashtable(5);

    /*
     * Hashtable used to store the global imports
     */
    Hashtable globalImports = null;

    boolean overWriteDataBase = false;

    /**
     * This method parses the mib files named in the given string and creates
     * compiled mibs for them. The names may be files or directories, separated
     * by blanks or '|', and may be quoted.
     *
     * @param input
     *            locations of the mibfiles which are to be compiled
     * @throws com.adventnet.snmp.mibs.MibException
     *             if a module is not parsed correctly or a cmi or cds file is
     *             given
     * @throws FileNotFoundException
     *             if a quoted filename cannot be parsed.
     */
    public void createCompiledMibs(String input) throws MibException,
            IOException, FileNotFoundException {

        boolean log = isPerformanceLog(1);
        boolean dbg = isDebugLog(1);

        long time = 0;

        if (log) {
            time = System.currentTimeMillis();
        }

        if (dbg) {
            debugLogging("createCompiledMibs", "MibOps", SnmpUtils
                    .getString("Input mib file")
                    + " : " + input);
        }

        if (input != null) {
            input = input.trim();
        }

        String delim = "\" \t\n\r|";

        // Delimiters are returned as tokens, so quotes can be paired. numtokens is counted once,
        // and i is also advanced inside the quote loop to stay in step with the tokenizer.
        StringTokenizer st = new StringTokenizer(input, delim, true);

        String name;
        int numtokens = st.countTokens();
        for (int i = 0; i < numtokens; i++) {
            name = st.nextToken();
            // Tokens between a pair of quotes, blanks included, are joined into one name. For
            // example, "a b.mib" c.mib gives the names a b.mib and c.mib.
            if (name.equals("\"")) {
                try {
                    name = "";
                    String quotename = st.nextToken();
                    i++;

                    if (!quotename.equals("\"")) {
                        while (true) {
                            name = name + quotename;
                            quotename = st.nextToken();
                            i++;

                            if (quotename.equals("\"")) {
                                break;
                            }
                        }
                    } else {
                        // An empty pair of quotes is skipped.
                        continue;
                    }
                } catch (Exception ex) {
                    if (dbg) {
                        debugLogging("createCompiledMibs", "MibOps", SnmpUtils
                                .getString("Error parsing the quoted filename"));
                    }

                    // The global imports gathered so far are dropped before the failure is
                    // reported.
                    globalImports = null;
                    throw new FileNotFoundException(SnmpUtils
                            .getString("Error parsing quoted filename :")
                            + " " + ex);
                }
            }

            // Skips blank, '|' and quote tokens.
            if (delim.indexOf(name) >= 0) {
                continue;
            } else {

                try {
                    // Removes one trailing separator so the directory path joined below has no
                    // doubled slash.
                    if (name.endsWith("\\") || name.endsWith("/")) {
                        name = name.substring(0, name.length() - 1);
                    }

                    File f = new File(name);

                    if (f.isDirectory()) {
                        String dir = f.getPath();

                        String files[] = f.list();
                        for (int j = 0; j < files.length; j++) {
                            String fname = dir + "/" + files[j];

                            // Inside a directory, .cmi and .cds files are silently skipped. Named
                            // directly, they raise a MibException below.
                            if (fname.endsWith(".cmi")
                                    || fname.endsWith(".CMI")
                                    || fname.endsWith(".cds")
                                    || fname.endsWith(".CDS")) {
                                continue;
                            }

                            MIBParser.parseMibModule(fname, userLabel, true,
                                    checks, removedChecks, this);
                        }
                    }
                    else {
                        if (name.endsWith(".cmi") || name.endsWith(".CMI")) {
                            if (dbg) {
                                debugLogging("createCompiledMibs", "MibOps",
                                        SnmpUtils
                                                .getString("Cannot compile the cmi file"));
                            }

                            throw new MibException(SnmpUtils
                                    .getString("cmi file cannot be compiled"));
                        } else if (name.endsWith(".cds") || name.endsWith(".CDS")) {
                            if (dbg) {
                                debugLogging("createCompiledMibs", "MibOps",
                                    SnmpUtils.getString("Error parsing the quoted filename"));
                            }

                            throw new MibException(SnmpUtils.getString("cds file cannot be compiled"));
                        }

                        MIBParser.parseMibModule(name, userLabel, true, checks,
                                removedChecks, this);
                    }
                } catch (ParseException pe) {
                    if (dbg) {
                        debugLogging("createCompiledMibs", "MibOps",
                                SnmpUtils.getString("Error in creating compiled mibs"));
                    }

                    globalImports = null;
                    throw new MibException (pe.getMessage());
                }
            }
        }

        if (log) {
            performanceLogging("createCompiledMibs(String)", "MibOps",
                    (System.currentTimeMillis() - time));
        }

        if (dbg) {
            debugLogging("createCompiledMibs", "MibOps", "");
        }
    }

    /**
     * This method returns the mib module, if the module has already been read
     * and stored in memory (MibOperations' internal structures). If data is
     * stored in database, then the objects are fetched from the database
     *
     * @param name
     *            the name of the mib module, using which to query for the mib
     *            module
     * @return the MibModule object if found, else null
     */
    public MibModule getMibModule(String name) {
        MibModule module = null;

        if (name != null) {
            if (jdbc) {
                module = jMibOps.getMibModule(name);
            } else {
                MibModule m = (MibModule) modules.get(name);

                // A module that is stored but not yet resolved is treated as absent.
                if ((m != null) && (m.isResolved())) {
                    module = m;
                }
            }
        }

        return module;
    }

    /**
     * This method accesses the mibfile and returns its corresponding mib module
     * name.
     *
     * @param arg
     *            absolute path of the mibfile.
     * @return String MibModule name for the mibfile, if found else null
     * @exception com.adventnet.snmp.mibs.MibException
     *                if the module is not parsed correctly
     * @exception FileNotFoundException
     *                if the mibfile is not found.
     */
    public String getModuleNameDefinition(String arg) throws
        com.adventnet.snmp.mibs.MibException,
        IOException,
        FileNotFoundException {

        return getModuleNameDefinition(arg, false);
    }

    /*
     * Returns the first module name defined at the given mib location. When
     * more is true, all module names found are collected in moduleNameVector.
     */
    synchronized String getModuleNameDefinition(String arg, boolean more) throws
        com.adventnet.snmp.mibs.MibException,
        IOException,
        FileNotFoundException {

        boolean dbg = isDebugLog(1);

        String modname = null;
        // moduleNameVector is an instance field reset on every call. The method is synchronized so
        // concurrent calls do not share one list.
        moduleNameVector = new Vector();

        if ((arg == null) || arg.equals("")) {
            return modname;
        }

        // Separators are made '/' so lastIndexOf("/") below finds the directory part of Windows
        // paths too.
        arg = arg.replace('\\', '/');

        // In database mode without overwriting, a bare name with no slash or dot is taken as the
        // module name itself.
        if (jdbc && (!overWriteDataBase)) {
                if ((arg.indexOf("/") == -1)
                    && (arg.indexOf("\\") == -1)
                    && (arg.indexOf(".") == -1)) {

                    modname = arg;

                    return modname;
                }
        }

        if (arg.startsWith("\"") && arg.endsWith("\"")) {
            arg = arg.substring(1, arg.length() - 1);
        }

        // Derived values, for example for arg "mibs/RFC1213-MIB.txt": mibfile
        // "mibs/RFC1213-MIB.txt.cmi", modpath "mibs", modstring "RFC1213-MIB". Without a slash,
        // modpath stays "./".
        String mibfile = new String(arg);
        String modpath = "./";
        String modstring = new String(arg);
        URL url = null;

        if (!mibfile.endsWith(".cmi")) {
            mibfile = mibfile + ".cmi";
        }

        int index = arg.lastIndexOf("/");

        if (index != -1) {
            modstring = arg.substring(index + 1, arg.length());
            modpath = arg.substring(0, index);
        }

        index = modstring.indexOf(".");

        if (index != -1) {
            modstring = modstring.substring(0, index);
        }

        InputStream fis = null;
        Object str = null;
        Object br = null;

        if (arg.indexOf("http://") >= 0) {
            // When compiled files are wanted, a reachable .cmi next to the source decides the name
            // without reading the source. Any failure here is ignored, and the source is read
            // instead.
            if (!justParse && !overWriteCMI) {
                try {
                    URL u = new URL(mibfile);
                    HttpURLConnection itst = (HttpURLConnection) u
                            .openConnection();

                    if (validateUrl(itst)) {
                        itst.getInputStream();
                        str = getCorrectModuleName(modpath, modstring);
                        return (String) str;
                    }
                } catch (Exception ex) {
                }
            }

            url = new URL(arg);
            // http locations are checked with validateUrl before reading. Other protocols are
            // opened directly.
            if (url.getProtocol().equalsIgnoreCase("http")) {

                HttpURLConnection itst = (HttpURLConnection) url
                        .openConnection();

                if (!validateUrl(itst)) {
                    if (dbg) {
                        debugLogging("getModNameDefn", "MibOps", SnmpUtils
                                .getString("Could not find the file"));
                    }

                    throw new FileNotFoundException(arg);
                }
                fis = itst.getInputStream();
            }
            else {
                fis = url.openStream();
            }
        } else {
            try {
                if (!justParse && !overWriteCMI) {
                    try {
                        if (getClass().getClassLoader().getResource(mibfile) != null) {
                            str = getCorrectModuleName(modpath, modstring);
                            return (String) str;
                        }
                    } catch (Exception ex) {
                    }
                }

                url = getClass().getClassLoader().getResource(arg);
            } catch (NullPointerException npe) {
                if (!justParse && !overWriteCMI) {
                    try {
                        if (ClassLoader.getSystemResource(mibfile) != null) {
                            str = getCorrectModuleName(modpath, modstring);
                            return (String) str;
                        }
                    } catch (Exception ex) {
                    }
                }

                url = ClassLoader.getSystemResource(arg);
            }

            // The source is looked for in this order: class path resource, then arg as a URL, then
            // arg as a local file.
            if (url == null) {
                try {
                    url = new URL(arg);
                    fis = url.openStream();
                } catch (Exception ex) {
                }
            }

            if (url != null) {
                fis = url.openStream();
            }

            if (fis == null) {
                try {
                    fis = (new URL(arg)).openStream();
                } catch (Exception ex) {
                }
            }

            if (fis == null) {
                try {
                    if (!justParse && !overWriteCMI) {
                        try {
                            // The stream is opened only to test that the .cmi file exists; it is
                            // not kept.
                            new FileInputStream(mibfile);
                            str = getCorrectModuleName(modpath, modstring);
                            return (String) str;
                        } catch (Exception ex) {
                        }
                    }

                    fis = new FileInputStream(arg);
                } catch (FileNotFoundException fnf) {
                    if (dbg) {
                        debugLogging("getModNameDefn", "MibOps", SnmpUtils
                                .getString(" Could not find the file"));
                    }

                    throw new FileNotFoundException(arg);
                }
            }
        }

        // A .cmi file must pass the version check, and its module name is read from its header. A
        // .cds file gives no name.
        if (arg.endsWith(".cmi") || arg.endsWith(".CMI")) {
            DataInputStream dobj = new DataInputStream(fis);
            if (!isVersionOk(dobj, null)) {
                return null;
            }

            modname = readInitialisers(dobj);

            dobj.close();

            return modname;
        } else if (arg.endsWith(".cds") || arg.endsWith(".CDS")) {
            return null;
        }

        br = new BufferedReader(new InputStreamReader(fis));

        String tos = null;
        StringBuffer modrel = new StringBuffer();
        int initial = 1;
        int present = -1;
        int modDefnCount = 0;

        while ((tos = ((BufferedReader) br).readLine()) != null) {
            tos = skipComments(tos);
            tos = tos.trim();

            if (tos.length() == 0) {
                continue;
            }

            int modprevious = tos.indexOf("DEFINITIONS");

            // Looks for END as a whole word, standing at the start or end of the line or bounded
            // by blanks. For example, in "BACKEND END" the hit at 4 follows 'K', so the search
            // resumes at 8 and keeps that one. The search from present + 4 moves past the rejected
            // hit.
            present = tos.indexOf("END");

            if (present != -1) {
                do {
                    if (((present != 0) && tos.charAt(present - 1) != ' ')
                            || (((present + 3) != tos.length()) && tos
                                    .charAt(present + 3) != ' ')) {

                        present = tos.indexOf("END", present + 4);
                        if (present == -1) {
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        break;
                    }
                } while (true);
            }

            // Only lines without DEFINITIONS that come before the first module name count. After
            // 300 such non-blank lines the file is given up on, so a file that is not a mib is not
            // read to its end.
            if (moduleNameVector.isEmpty() && (modprevious == -1)) {
                if (++modDefnCount == 300) {
                    break;
                }
            }

            // The module name is everything in front of DEFINITIONS, taken from the text gathered
            // since the last END plus this line. This covers a name written on an earlier line
            // than DEFINITIONS.
            if (modprevious != -1) {
                modrel.append(tos);
                tos = modrel.toString();

                String modname2 = tos.substring(0, tos.indexOf("DEFINITIONS"));

                // If the previous module's END is on the same line, only the text after "END " is
                // kept as the name.
                index = modname2.indexOf("END ");

                if (index != -1) {
                    modname2 = modname2.substring(index + 4);
                }

                index = modname2.indexOf("{");
                int index1 = modname2.indexOf("}");

                // Strips an OID value written before DEFINITIONS. For example, "FOO-MIB { iso 3 }
                // DEFINITIONS" yields "FOO-MIB". It is cut only when both braces are present.
                if ((index != -1) && (index1 != -1)) {
                    modname2 = modname2.substring(0, index);
                }

                moduleNameVector.addElement(modname2.trim());
                modrel = new StringBuffer();

                // After a header, no text is gathered until the next END line. From there, only
                // the text after END is gathered and collection resumes.
                initial = 0;
            }
            else if (initial != 0) {
                modrel.append(tos);
            }
            else if (present != -1) {
                modrel.append(tos.substring(present + 3));
                initial = 1;
            }

            // Unless more is set, reading stops at the first module found.
            if ((more == false)
                && (moduleNameVector.isEmpty() == false)) {

                break;
            }
        }

        if (moduleNameVector.isEmpty() == false) {
            ((BufferedReader) br).close();

            // Only the first name is returned. With more set, the full list stays in
            // moduleNameVector.
            return (String) moduleNameVector.elementAt(0);
        } else {
            ((BufferedReader) br).close();

            return null;
        }
    }

    /**
     * This method is used to remove the comments from the specified string.
     */
    private String skipComments(String input) {
        int firstindex = input.indexOf("--");

        if (firstindex == -1) {
            return input;
        }

        int secondindex = -2;

        StringBuffer sbuf = new StringBuffer();

        // A comment runs from "--" to the next "--" or to the end of the line. Text between
        // comment pairs is kept, and each removed comment leaves a blank so its neighbours do not
        // join. For example, "a -- c -- b -- d" keeps "a" and "b" and drops " d". secondindex
        // starts at -2 so the first copy starts at 0.
        do {
            sbuf.append(input.substring(secondindex + 2, firstindex)).append(
                    " ");

            secondindex = input.indexOf("--", firstindex + 2);

            if (secondindex == -1) {
                break;
            }
            firstindex = input.indexOf("--", secondindex + 2);

            if (firstindex == -1) {
                sbuf.append(input.substring(secondindex + 2));
                break;
            }
        } while (true);

        return sbuf.toString();
    }

    /**
     * This method returns the mib module which is associated with the specified
     * MibNode object. If no mib module is found for the given MibNode object,
     * then null is returned.
     *
     * @param node
     *            the MibNode for which the mib module is queried
     * @return the MibModule object if found, else null
     */
    public MibModule getMibModule(MibNode node) {
        MibModule module = null;

        if (node != null) {
            if (jdbc) {
                module = jMibOps.getMibModule(node.getModuleName());
            } else {
                module = getMibModule(node.getModuleName());
            }
        }

        return module;
    }

    /**
     * This method returns all the MibModules stored by the MibOperations
     * object. If the MibModules are stored in Database, then then MibModules
     * are retrieved from the database and they are returned.
     *
     * @return all MibModule objects stored in a MibOperations object.
     *
     */
    public Enumeration getMibModules() {
        Enumeration en = null;

        if (jdbc) {
            en = jMibOps.getMibModules();
        } else {
            en = modules.elements();
        }

        return en;
    }

    /*
     * Sets the level of debug messages.
     */
    public static void setDebugMessageLevel(int level) {
        // Affects every instance, not just one.
        allowedLevel = level;
    }

    /**
     * This method is used to create a SnmpVarBind object from the specified OID
     * string, array of index value strings, and value string.
     *
     * @param varName
     *            string value of the OID for which the variable binding is
     *            desired.
     * @param indexValues
     *            string value of the index values
     * @param value
     *            string value of the value for the OID
     * @return the SnmpVarBind object if successfully created, else null
     * @throws IllegalArgumentException
     *             if the number of indexvalues and indexes are different or
     *             incorrect OID name is passed.
     * @throws SnmpException
     *             if given OID does not exist or indexvalues are not formatted
     *             correctly
     */
    public SnmpVarBind createVariableBinding(String varName,
            String indexValues[], String value) throws
        IllegalArgumentException,
        SnmpException {

        long time = 0;
        // dbg controls performance timing and log controls debug messages here, the reverse of the
        // other methods.
        boolean dbg = isPerformanceLog(1);
        boolean log = isDebugLog(1);

        if (dbg) {
            time = System.currentTimeMillis();
        }

        if (log) {
            String idVal = "";

            // Index values are joined with commas for the debug message only.
            for (int j = 0; indexValues != null && j < indexValues.length; j++) {
                idVal = idVal + indexValues[j] + ",";
            }

            // drop the trailing separator
            if (idVal.length() > 0) {
                idVal = idVal.substring(0, idVal.length() - 1);
            }

            debugLogging("createVarBind", "MibOps",
                    (SnmpUtils.getString("varName") + " : " + varName + " "
                            + "indexes" + " : " + idVal + " " + "Value is")
                            + " : " + value);
        }

        Vector indexes = null;

        MibNode node = getNode(varName);
        indexes = node.getIndexes(this);

        Vector indexvalues = new Vector();

        // For a table column, exactly one value per index is needed. Each value is converted with
        // the syntax of its index node.
        if (indexes != null) {
            if ((indexValues == null) || (indexValues.length != indexes.size())) {
                if (log) {
                    debugLogging("createVarBind", "MibOps",
                            " Incorrect number of index values ");
                }

                throw new IllegalArgumentException(SnmpUtils
                        .getString("Incorrect number of Index values. OID:")
                        + " " + varName);
            }

            for (int j = 0; j < indexValues.length; j++) {
                indexvalues.addElement(((MibNode) indexes.elementAt(j))
                        .getSyntax().createVariable(indexValues[j]));
            }
        } else if (node.isScalar() == true) {
            SnmpOID oid = new SnmpOID(node.getNumberedOIDString() + ".0");
            SnmpVar snmpVar = node.getSyntax().createVariable(value);

            return new SnmpVarBind(oid, snmpVar);
        }

        SnmpVar snpVar = null;

        // A null value gives a binding without a variable.
        if (value != null) {
            snpVar = node.getSyntax().createVariable(value);
        }

        SnmpVarBind vb = node.createSnmpVarBind(indexvalues, snpVar, indexes);

        if (dbg) {
            performanceLogging("createVariableBinding(String, String[], String)", "MibOps"
                    , (System.currentTimeMillis() - time));
        }

        if (log) {
            String vbStr = null;

            if (vb != null) {
                vbStr = vb.toString();
            }

            debugLogging("createVarBind", "MibOps", vbStr);
        }

        return vb;
    }

    /**
     * This method returns the SnmpOID object for the given OID string. The
     * SnmpOID is taken from the database when one is used, else from the
     * loaded mib modules.
     *
     * @param oidValue
     *            string OID value, for which the SnmpOID object is desired
     * @return the SnmpOID object, if found, else null
     */
    public SnmpOID getSnmpOID(String oidValue) {

        // Holds the start time despite its name.
        long log = 0;
        boolean dbg = isPerformanceLog(1);
        boolean logDbg = isDebugLog(1);

        if (dbg) {
            log = System.currentTimeMillis();
        }

        if (logDbg) {
            debugLogging("getSnmpOID1", "MibOps", SnmpUtils
                    .getString("Input string")
                    + " : " + oidValue);
        }

        SnmpOID soid = null;

        // A null or empty string returns null without any lookup.
        if ((oidValue != null) && (!oidValue.equals(""))) {
            if (jdbc) {
                soid = jMibOps.getSnmpOID(oidValue);
            } else {
                soid = getSnmpOid(oidValue, null);
            }
        }

        if (dbg) {
            performanceLogging("getSnmpOID(String)", "MibOps",
                    (System.currentTimeMillis() - log));
        }

        if (logDbg) {
            String s = null;

            if (soid != null) {
                s = soid.toString();
            }

            debugLogging("getSnmpOID1", "MibOps", s);
        }

        return soid;
    }

    /**
     * This method returns the LeafSyntax of the node at the given oid together
     * with the syntaxes of the textual conventions it is based on.
     *
     * @param numOID
     *            the oid object
     * @return the Vector of LeafSyntax objects, empty if no syntax is found
     */
    public Vector getTCList(SnmpOID numOID) {
        Vector v = new Vector();

        boolean isBaseTC = false;
        // The first entry is the node's own syntax. Each following entry is the syntax of the
        // textual convention the previous one is based on, until no further convention is found.
        LeafSyntax syntax = getLeafSyntax(numOID);

        MibTC tc = null;

        if (syntax != null) {
            v.addElement(syntax);

            MibNode eNode = getMibNode(numOID);
            MibModule mib = getMibModule(eNode);

            while (!isBaseTC) {
                try {
                    tc = (MibTC) getSyntaxByName(syntax.getName());

                    if (tc != null) {
                        syntax = tc.getSyntax();

                        v.add(syntax);
                    } else {
                        isBaseTC = true;
                    }
                } catch (ClassCastException e) {
                    tc = mib.getMibTC(syntax.getName());

                    if (tc == null) {
                        isBaseTC = true;

                        if (syntax.getName() == "DisplayString") {
                            v.add(syntax.getSyntax());
                        }
                    }

                    if (tc != null && tc.getSyntax() != null) {
                        syntax = tc.getSyntax();

                        v.add(syntax);
                    }
                }
            }
        }

        return v;
    }

    /**
     * This method is used to get the LeafSyntax of a MibNode. The MibNode is
     * similar to the SnmpOID object
     *
     * @param numOID
     *            the oid object
     * @return the Leafsyntax if found, else null
     */
    public LeafSyntax getLeafSyntax(SnmpOID numOID) {

        boolean measureTime = isPerformanceLog(1);
        boolean dbg = isDebugLog(1);

        long time = 0;
        if (measureTime) {
            time = System.currentTimeMillis();
        }

        if (dbg) {
            debugLogging("getLeafSyntax", "MibOps", SnmpUtils
                    .getString("Input OID") + " : " + numOID);
        }

        LeafSyntax lfSyntax = null;
        MibNode mibNode = getMibNode(numOID);

        if (mibNode != null) {
            lfSyntax = mibNode.getSyntax();
        }

        if (measureTime) {
            performanceLogging("getLeafSyntax(SnmpOID)", "MibOps",
                    (System.currentTimeMillis() - time));
        }

        if (dbg) {
            debugLogging("getLeafSyntax", "MibOps", SnmpUtils
                    .getString("The LeafSyntax") + " : " + ((lfSyntax != null) ? lfSyntax.toString() : null));
        }

        return lfSyntax;
    }

    /**
     * Checks if an oid exists. This method is similar to the
     * getMibNode(SnmpOID oid). The MibNode is similar to the SnmpOID object.
     *
     * @param arg
     *            oid to be checked vector
     * @return the MibNode if found, else null
     */
    public MibNode getMibNode(Vector arg) {
        boolean measureTime = isPerformanceLog(1);
        boolean dbg = isDebugLog(1);

        long time = 0;

        if (measureTime) {
            time = System.currentTimeMillis();
        }

        if (dbg) {
            debugLogging("getMibNodeVect", "MibOps", SnmpUtils
                    .getString("The input Vector") + " : " + arg);
        }

        MibNode mibNode = null;

        if (arg != null) {
            if (!jdbc) {
                MibModule module = null;
                Enumeration e = modules.elements();

                // The first module whose tree holds the oid wins. Hashtable order is unspecified,
                // so when modules overlap, the choice can vary.
                while (e.hasMoreElements()) {
                    module = (MibModule) e.nextElement();

                    mibNode = module.getMibNode(arg);

                    if (mibNode != null) {
                        break;
                    }
                }
            }
            else {
                mibNode = jMibOps.getMibNode(arg);
            }
        }

        if (measureTime) {
            performanceLogging("getMibNode(Vector)", "MibOps",
                    (System.currentTimeMillis() - time));
        }

        if (dbg) {
            String mibStr = null;

            if (mibNode != null) {
                mibStr = mibNode.toString();
            }

            debugLogging("getMibNodeVect", "MibOps", mibStr);
        }

        return mibNode;
    }

}
