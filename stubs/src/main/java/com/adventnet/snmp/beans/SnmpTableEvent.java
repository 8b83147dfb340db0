/*
 * Stand-in for the SNMP beans' table change event (com.adventnet.snmp.beans.SnmpTableEvent): the rows
 * (varbinds, values or strings) from first to last row and column that changed in an SnmpTable.
 */
package com.adventnet.snmp.beans;

import java.util.EventObject;

public class SnmpTableEvent extends EventObject {

	private final Object data;
	private final int firstRow;
	private final int lastRow;
	private final int firstColumn;
	private final int lastColumn;
	private final boolean complete;

	public SnmpTableEvent(SnmpTable source, Object data, int firstRow, int lastRow, int firstColumn, int lastColumn) {
		this(source, data, firstRow, lastRow, firstColumn, lastColumn, false);
	}

	public SnmpTableEvent(SnmpTable source, Object data, int firstRow, int lastRow, int firstColumn, int lastColumn, boolean complete) {
		super(source);
		this.data = data;
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		this.firstColumn = firstColumn;
		this.lastColumn = lastColumn;
		this.complete = complete;
	}
}
