/*
 * Loads MIB modules from source files, with compiled MIBs turned off, and checks module imports,
 * name and OID lookups, tag-string formatting and unloading. It also checks that broken or
 * unresolvable modules are refused.
 */
package com.adventnet.snmp.mibs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MIB loading as the agent's translator does it: parsed source files, imports from the same folder. */
class MibOperationsTest {

	/**
	 * Turning off compiled MIBs before loading makes the named source file and its imports be
	 * parsed.
	 */
	static MibOperations load(String file) throws Exception {
		MibOperations mibOps = new MibOperations();
		mibOps.setLoadFromCompiledMibs(false);
		mibOps.loadMibModules(file);
		return mibOps;
	}

	@Test
	void loadsShippedModulesWithTheirImports() throws Exception {
		// Turns the classpath folder into a file path; only Printer-MIB is named, so
		// HOST-RESOURCES-MIB and RFC1155-SMI being present shows imports load from the same
		// folder.
		String mibs = new File(MibOperationsTest.class.getResource("/mibs").toURI()).getPath();
		MibOperations mibOps = load(mibs + "/Printer-MIB");
		assertTrue(mibOps.getMibModule("HOST-RESOURCES-MIB") != null && mibOps.getMibModule("RFC1155-SMI") != null);

		MibNode level = mibOps.getMibNode("printmib.prtMarkerSupplies.prtMarkerSuppliesTable.prtMarkerSuppliesEntry.prtMarkerSuppliesLevel");
		assertEquals(".1.3.6.1.2.1.43.11.1.1.9", level.getNumberedOIDString());
		assertEquals(".1.3.6.1.2.1.25.3.1.5", mibOps.getMibNode(".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDevicePrinter").getNumberedOIDString());
		// An instance OID resolves to its column node with getNearestNode, while getMibNode with
		// an instance suffix gives null.
		assertEquals("prtMarkerSuppliesLevel", mibOps.getNearestNode(new SnmpOID(".1.3.6.1.2.1.43.11.1.1.9.1.4")).getLabel());
		assertNull(mibOps.getMibNode("prtMarkerSuppliesLevel.1.4"));

		// Type byte 2 is the ASN.1 INTEGER tag; the value 4 is printed with its enumeration label
		// as coverClosed(4).
		SnmpVarBind status = new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.43.6.1.1.3.1.1"), SnmpVar.createVariable("4", (byte) 2));
		assertEquals("Object ID: .iso.org.dod.internet.mgmt.mib-2.printmib.prtCover.prtCoverTable.prtCoverEntry.prtCoverStatus.1.1\nINTEGER: coverClosed(4)\n",
				mibOps.toTagString(status));

		mibOps.unloadAllMibModules();
		// After unloading, name lookups return null.
		assertNull(mibOps.getMibNode("prtMarkerSuppliesLevel"));
	}

	@Test
	void brokenModulesAreRefused(@TempDir Path dir) throws Exception {
		// The parent nowhere is never defined, so loading throws and the module is not registered.
		Files.writeString(dir.resolve("A-MIB"), "A-MIB DEFINITIONS ::= BEGIN\n a OBJECT IDENTIFIER ::= { nowhere 1 }\nEND\n");
		MibOperations mibOps = new MibOperations();
		mibOps.setLoadFromCompiledMibs(false);
		MibException e = assertThrows(MibException.class, () -> mibOps.loadMibModules(dir + "/A-MIB"));
		assertTrue(e.getMessage().contains("Undefined parent 'nowhere'"), e.getMessage());
		assertNull(mibOps.getMibModule("A-MIB"));

		// The OID value lacks its closing brace.
		Files.writeString(dir.resolve("B-MIB"), "B-MIB DEFINITIONS ::= BEGIN\n b OBJECT IDENTIFIER ::= { iso 3\nEND\n");
		assertThrows(MibException.class, () -> load(dir + "/B-MIB"));

		// The imported module has no file in the folder.
		Files.writeString(dir.resolve("C-MIB"), "C-MIB DEFINITIONS ::= BEGIN\n IMPORTS x FROM MISSING-MIB;\nEND\n");
		assertThrows(FileNotFoundException.class, () -> load(dir + "/C-MIB"));
	}
}
