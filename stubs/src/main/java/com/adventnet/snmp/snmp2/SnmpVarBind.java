/*
 * Stand-in for the SNMP library's variable binding (com.adventnet.snmp.snmp2.SnmpVarBind): an OID with
 * its value, converted to and from SNMP4J's VariableBinding.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind implements java.io.Serializable {

	private SnmpOID oid;
	private SnmpVar variable;

	public SnmpVarBind(SnmpOID oid, SnmpVar variable) {
		this.oid = oid;
		this.variable = variable;
	}

	SnmpVarBind(VariableBinding vb) {
		this(new SnmpOID(vb.getOid()), SnmpVar.wrap(vb.getVariable()));
	}

	VariableBinding toVariableBinding() {
		return new VariableBinding((OID) oid.toVariable(), variable == null ? new Null() : variable.toVariable());
	}

	public SnmpOID getObjectID() {
		return oid;
	}

	public SnmpVar getVariable() {
		return variable;
	}

	public void setVariable(SnmpVar variable) {
		this.variable = variable;
	}

	/** The exception tag (SnmpAPI.NOSUCHOBJECTEXP ...) of a v2 exception value, else 0. */
	public int getErrindex() {
		return variable != null && variable.toVariable().isException() ? variable.getType() : 0;
	}

	public String toTagString() {
		return "Object ID: " + oid + "\n" + (variable == null ? "NULL: " : variable.getTypeString() + ": " + variable) + "\n";
	}

	@Override
	public String toString() {
		return oid + ": " + variable;
	}
}
