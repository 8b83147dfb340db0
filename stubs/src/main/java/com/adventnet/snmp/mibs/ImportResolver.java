/*
 * Stand-in for the MIB library's import resolver (com.adventnet.snmp.mibs.ImportResolver): places
 * the nodes of the loaded modules in the OID tree (a parent is looked up in the module itself, in
 * the module it is imported from, among the roots iso/ccitt/joint-iso-ccitt, then in any loaded
 * module) and links syntaxes and trap enterprises. A module that stays unresolved once all its
 * imports are loaded gets its undefined symbols recorded in MIBParser.errMsgTable.
 */
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBParser;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.Enumeration;
import java.util.Vector;

public class ImportResolver implements java.io.Serializable {

	private MibOperations mibOps;

	public ImportResolver(MibOperations mibOps) {
		this.mibOps = mibOps;
	}

	public void performResolution(MibModule module) {
		if (module != null)
			while (resolve(module))
				;
	}

	public void performResolution() {
		boolean progress = true;
		while (progress) {
			progress = false;
			for (Enumeration e = mibOps.modules.elements(); e.hasMoreElements();)
				progress |= resolve((MibModule) e.nextElement());
		}
		for (Enumeration e = mibOps.modules.elements(); e.hasMoreElements();) {
			MibModule m = (MibModule) e.nextElement();
			if (!m.isResolved() && importsLoaded(m))
				report(m);
		}
	}

	/** One pass over the module; true if anything got resolved. */
	private boolean resolve(MibModule m) {
		boolean progress = false;
		for (Enumeration e = m.nodeList.elements(); e.hasMoreElements();) {
			MibNode n = (MibNode) e.nextElement();
			if (n.oid_array == null)
				progress |= n.place(find(m, n.parentName));
		}
		for (int i = 0; i < m.syntaxes.size(); i++) {
			LeafSyntax s = (LeafSyntax) m.syntaxes.elementAt(i);
			if (s.type == -1)
				progress |= s.resolve(s instanceof MibTC ? s.getSyntax() : findSyntax(m, s.name));
		}
		for (Enumeration e = m.nodeList.elements(); e.hasMoreElements();) {
			MibNode n = (MibNode) e.nextElement();
			// a plain reference to a textual convention is that convention (display hint ...)
			LeafSyntax base = n.syntax == null ? null : n.syntax.getSyntax();
			if (base instanceof MibTC && n.syntax.labels == null && n.syntax.range == base.range)
				n.syntax = n.syntax.getSyntax();
			if (n.augmentStr != null) {
				MibNode target = find(m, n.augmentStr);
				if (target != null)
					target.augmented = true;
			}
		}
		for (int i = 0; i < m.trapList.size(); i++) {
			MibTrap t = (MibTrap) m.trapList.elementAt(i);
			MibNode ent = t.enterprise == null ? find(m, t.enterpriseName) : null;
			if (ent != null && ent.oid_array != null) {
				t.enterprise = new SnmpOID(ent.getNumberedOIDString());
				progress = true;
			}
		}
		return progress;
	}

	private MibNode find(MibModule m, String label) {
		if (label == null)
			return null;
		MibNode n = (MibNode) m.nodeList.get(label);
		if (n != null)
			return n;
		String from = (String) m.imports.get(label);
		MibModule mod = from == null ? null : (MibModule) mibOps.modules.get(from);
		if (mod != null)
			return (MibNode) mod.nodeList.get(label);
		n = mibOps.getStarterNode(label);
		for (Enumeration e = mibOps.modules.elements(); n == null && e.hasMoreElements();)
			n = (MibNode) ((MibModule) e.nextElement()).nodeList.get(label);
		return n;
	}

	/** A built-in syntax, else a textual convention as find() looks up nodes. */
	private LeafSyntax findSyntax(MibModule m, String name) {
		LeafSyntax s = (LeafSyntax) mibOps.genericTcList.get(name);
		if (s == null)
			s = (LeafSyntax) m.tcList.get(name);
		String from = (String) m.imports.get(name);
		MibModule mod = from == null ? null : (MibModule) mibOps.modules.get(from);
		if (s == null && mod != null)
			return (LeafSyntax) mod.tcList.get(name);
		for (Enumeration e = mibOps.modules.elements(); s == null && e.hasMoreElements();)
			s = (LeafSyntax) ((MibModule) e.nextElement()).tcList.get(name);
		return s;
	}

	private boolean importsLoaded(MibModule m) {
		for (int i = 0; i < m.importedModules.size(); i++)
			if (mibOps.modules.get(m.importedModules.elementAt(i)) == null)
				return false;
		return true;
	}

	private void report(MibModule m) {
		StringBuffer msg = new StringBuffer();
		for (Enumeration e = m.nodeList.elements(); e.hasMoreElements();) {
			MibNode n = (MibNode) e.nextElement();
			if (n.oid_array == null)
				msg.append("#" + n.line + "#0#Undefined parent '" + n.parentName + "' of '" + n.label + "'");
		}
		for (int i = 0; i < m.syntaxes.size(); i++) {
			LeafSyntax s = (LeafSyntax) m.syntaxes.elementAt(i);
			if (s.type == -1 && !(s instanceof MibTC))
				msg.append("#0#0#Undefined syntax '" + s.name + "'");
		}
		Vector v = new Vector();
		v.addElement(new Byte(MibErrorMessages.UNRESOLVED));
		v.addElement(msg.toString());
		MIBParser.errMsgTable.put(m.getName(), v);
	}
}
