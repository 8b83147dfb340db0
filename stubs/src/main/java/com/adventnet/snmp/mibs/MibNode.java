/*
 * Stand-in for the MIB library's tree node (com.adventnet.snmp.mibs.MibNode): one OBJECT IDENTIFIER
 * value of a module (object, group, notification ...) with its place in the OID tree, its SYNTAX,
 * access and table index. Written from the calls in MibOperations, the beans and components.snmp.
 */
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Vector;

public class MibNode implements java.io.Serializable {

	int subid;
	String label;
	int[] oid_array;
	String oid_string;
	LeafSyntax syntax;
	Vector indexNames;
	MibNode augmentNode;
	String augmentStr;
	String defOIDStr;
	String moduleName;

	MibNode parent;
	String parentName;
	Vector childList = new Vector();
	String access;
	String defval;
	String impliedNode;
	boolean augmented;
	int line;

	static final String[] ACCESS = { "not-accessible", "read-only", "read-write", "write-only", "read-create",
			"accessible-for-notify" };

	/** Sets the place of this node below its parent once the parent has one. */
	boolean place(MibNode parent) {
		if (parent == null || parent.oid_array == null)
			return false;
		this.parent = parent;
		if (!parent.childList.contains(this)) {
			// children are kept in the order of their sub-identifiers, as the agent walks them
			int i = 0;
			while (i < parent.childList.size() && ((MibNode) parent.childList.elementAt(i)).subid < subid)
				i++;
			parent.childList.insertElementAt(this, i);
		}
		oid_array = new int[parent.oid_array.length + 1];
		System.arraycopy(parent.oid_array, 0, oid_array, 0, parent.oid_array.length);
		oid_array[parent.oid_array.length] = subid;
		oid_string = parent.oid_string + "." + label;
		return true;
	}

	public String getLabel() {
		return label;
	}

	public MibNode getParent() {
		return parent;
	}

	public Vector getChildList() {
		return childList;
	}

	public int[] getOID() {
		return oid_array;
	}

	/** The OID by names, e.g. ".iso.org.dod.internet.mgmt.mib-2.system.sysDescr". */
	public String getOIDString() {
		return oid_string;
	}

	/** The OID by numbers, e.g. ".1.3.6.1.2.1.1.1"; "" while the node has no place in the tree. */
	public String getNumberedOIDString() {
		if (oid_array == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < oid_array.length; i++)
			sb.append('.').append(oid_array[i] & 0xffffffffL);
		return sb.toString();
	}

	public LeafSyntax getSyntax() {
		return syntax;
	}

	/** 0 not-accessible, 1 read-only, 2 read-write, 3 write-only, 4 read-create, 5 accessible-for-notify. */
	public int getAccess() {
		for (int i = 0; i < ACCESS.length; i++)
			if (ACCESS[i].equals(access))
				return i;
		return 0;
	}

	public String getDefval() {
		return defval;
	}

	public String getModuleName() {
		return moduleName;
	}

	/** The INDEX labels of a table entry (those of the augmented entry for AUGMENTS), else null. */
	public Vector getIndexNames() {
		return indexNames;
	}

	/** The index nodes of a table column, null for anything else. */
	public Vector getIndexes(MibOperations mibOps) {
		if (parent == null || !parent.isTableEntry() || parent.indexNames == null)
			return null;
		return mibOps.getNodesFromNames(parent.indexNames);
	}

	/** The column labels of a table or table entry. */
	public Vector getTableItems() {
		Vector items = new Vector();
		MibNode entry = isTableEntry() || childList.isEmpty() ? this : (MibNode) childList.elementAt(0);
		for (int i = 0; i < entry.childList.size(); i++)
			items.addElement(((MibNode) entry.childList.elementAt(i)).label);
		return items;
	}

	public boolean isLeaf() {
		return syntax != null;
	}

	public boolean isScalar() {
		return isLeaf() && !(parent != null && parent.isTableEntry());
	}

	public boolean isTableEntry() {
		return indexNames != null || augmentStr != null;
	}

	public boolean isAugments() {
		return augmentStr != null;
	}

	public MibNode getAugments() {
		return augmentNode;
	}

	/** True if another entry AUGMENTS this one. */
	public boolean getIsAugmented() {
		return augmented;
	}

	public boolean isIndex() {
		return parent != null && parent.indexNames != null && parent.indexNames.contains(label);
	}

	public boolean isImplied() {
		return impliedNode != null;
	}

	public String getImpliedNode() {
		return impliedNode;
	}

	/** Nodes here are always the defining module's own. */
	public boolean isImportedNode() {
		return false;
	}

	public boolean isWriteable() {
		int a = getAccess();
		return a == 2 || a == 3 || a == 4;
	}

	/** The binding of this column at the row given by the index values (RFC 2578 section 7.7). */
	public SnmpVarBind createSnmpVarBind(Vector indexValues, SnmpVar value, Vector indexes) {
		StringBuffer oid = new StringBuffer(getNumberedOIDString());
		for (int i = 0; indexes != null && i < indexes.size(); i++) {
			MibNode index = (MibNode) indexes.elementAt(i);
			SnmpVar v = (SnmpVar) indexValues.elementAt(i);
			boolean implied = index.label.equals(parent.impliedNode);
			switch (index.syntax.getType()) {
			case 4:
				byte[] b = v.toBytes();
				if (!implied && !index.syntax.isFixedLen())
					oid.append('.').append(b.length);
				for (int j = 0; j < b.length; j++)
					oid.append('.').append(b[j] & 0xff);
				break;
			case 6:
				int[] sub = ((SnmpOID) v).toIntArray();
				if (!implied)
					oid.append('.').append(sub.length);
				for (int j = 0; j < sub.length; j++)
					oid.append('.').append(sub[j] & 0xffffffffL);
				break;
			case 64:
				byte[] a = v.toBytes();
				for (int j = 0; j < a.length; j++)
					oid.append('.').append(a[j] & 0xff);
				break;
			default:
				oid.append('.').append(v.toString());
			}
		}
		return new SnmpVarBind(new SnmpOID(oid.toString()), value);
	}

	public String toTagString() {
		return label + " (" + getNumberedOIDString() + ")";
	}

	@Override
	public String toString() {
		return label;
	}
}
