/*
 * Stand-in for the MIB library's parser front end (com.adventnet.snmp.mibs.mibparser.MIBParser): the
 * per-load error table, the enabled check codes, and compiling MIB files into .cmi/.cds files (see
 * MIBWriter). MibModule does the parsing itself. The tables for the optional post-parse checks of
 * MibOperations are not collected here, so those checks find nothing to report.
 */
package com.adventnet.snmp.mibs.mibparser;

import com.adventnet.snmp.mibs.MibErrorMessages;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class MIBParser {

	/** Module name to its errors: a Byte code followed by a "#line#column#message" String, repeated. */
	public static Hashtable errMsgTable = new Hashtable();

	private static byte[] checks = new byte[0];
	private static Hashtable cmiTable = new Hashtable();

	public static void setChecks(byte[] c) {
		checks = c == null ? new byte[0] : c;
	}

	public static boolean containsCheck(byte check) {
		for (int i = 0; i < checks.length; i++)
			if (checks[i] == check)
				return true;
		return false;
	}

	/** Errors that remove a module even at the LENIENT level. */
	public static byte[] getVeryCriticalChecks() {
		return new byte[] { MibErrorMessages.UNRESOLVED };
	}

	public static void addErrMsgVect(String module, byte errNo, String message) {
		Vector v = (Vector) errMsgTable.get(module);
		if (v == null)
			errMsgTable.put(module, v = new Vector());
		v.addElement(new Byte(errNo));
		v.addElement(message);
	}

	public static void clearAll() {
		checks = new byte[0];
	}

	public static void reInitialize() {
		clearAll();
		cmiTable = new Hashtable();
	}

	/** Compiled modules not yet written, by "file#module". */
	public static Hashtable getCmiTable() {
		return cmiTable;
	}

	public static String parseMibModule(String file, Vector labels, byte[] c, byte[] removed, MibOperations mibOps)
			throws ParseException, IOException {
		return parseMibModule(file, labels, true, c, removed, mibOps);
	}

	/** Checks the module of a MIB file and compiles it next to the file (or keeps it in the cmi table). */
	public static String parseMibModule(String file, Vector labels, boolean write, byte[] c, byte[] removed,
			MibOperations mibOps) throws ParseException, IOException {
		InputStream in = new FileInputStream(file);
		try {
			return compile(in, file, file.replace('\\', '/').substring(0, file.replace('\\', '/').lastIndexOf('/') + 1),
					write);
		} finally {
			in.close();
		}
	}

	/** Checks the module at the URL and compiles it into ./tmp/. */
	public static String parseMibModule(URL url, Vector labels, byte[] c, byte[] removed, MibOperations mibOps)
			throws ParseException, IOException {
		new File("./tmp/").mkdirs();
		InputStream in = url.openStream();
		try {
			return compile(in, url.toString(), "./tmp/", true);
		} finally {
			in.close();
		}
	}

	private static String compile(InputStream in, String file, String dir, boolean write) throws ParseException,
			IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		String name;
		try {
			name = new MibModule(new ByteArrayInputStream(buf.toByteArray()), new MibOperations(), file).getName();
		} catch (MibException e) {
			throw new ParseException(e.getMessage());
		}
		MIBWriter w = new MIBWriter(name, buf.toByteArray());
		if (!write) {
			cmiTable.put(file + "#" + name, w);
			return name;
		}
		FileOutputStream cmi = new FileOutputStream(dir + name + ".cmi");
		FileOutputStream cds = new FileOutputStream(dir + name + ".cds");
		try {
			w.setFileStream(cmi);
			w.setDescFileStream(cds);
			w.writeFile();
		} finally {
			cmi.close();
			cds.close();
		}
		return name;
	}

	public static Hashtable getEntryTable() {
		return new Hashtable();
	}

	public static Hashtable getIndexTable() {
		return new Hashtable();
	}

	public static Hashtable getImpliedIndexTable() {
		return new Hashtable();
	}

	public static Hashtable getAugmentsTable() {
		return new Hashtable();
	}

	public static Hashtable getRecAugTable() {
		return new Hashtable();
	}

	public static Hashtable getTableAndSequence() {
		return new Hashtable();
	}

	public static Hashtable getEntryAndSequence() {
		return new Hashtable();
	}

	public static Hashtable getDispHintTable() {
		return new Hashtable();
	}

	public static Hashtable getOctetStringTable() {
		return new Hashtable();
	}

	public static Hashtable getErrTrapNumber() {
		return new Hashtable();
	}

	public static void checkVariation(String module) throws ParseException {
	}

	public static void checkCreationRequires(String module) throws ParseException {
	}

	public static void checkMinAccess(String module) throws ParseException {
	}

	public static void checkAccessForNtObjects(String module) throws ParseException {
	}

	public static void checkMaxAndMinAccess(String module) throws ParseException {
	}

	public static void checkInvalidOIDDefVal(String module) throws ParseException {
	}

	public static void checkEnterpriseValue(String module) throws ParseException {
	}

	public static void checkObjIdfyDefVal(String module) throws ParseException {
	}
}
