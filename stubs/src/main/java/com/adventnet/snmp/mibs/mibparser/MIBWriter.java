/*
 * Stand-in for the MIB library's compiled-MIB writer (com.adventnet.snmp.mibs.mibparser.MIBWriter).
 * A compiled module (.cmi) here is the reader version {0,1}, the module name and the MIB source that
 * MibModule parses again; the description file (.cds) stays empty.
 */
package com.adventnet.snmp.mibs.mibparser;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MIBWriter {

	private String moduleName;
	private byte[] source;
	private FileOutputStream out;
	private FileOutputStream descOut;

	public MIBWriter(String moduleName, byte[] source) {
		this.moduleName = moduleName;
		this.source = source;
	}

	public void setFileStream(FileOutputStream out) {
		this.out = out;
	}

	public void setDescFileStream(FileOutputStream descOut) {
		this.descOut = descOut;
	}

	public void writeFile() throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { 0, 1 });
		d.writeUTF(moduleName);
		d.writeInt(source.length);
		d.write(source);
		d.flush();
		if (descOut != null)
			descOut.flush();
	}
}
