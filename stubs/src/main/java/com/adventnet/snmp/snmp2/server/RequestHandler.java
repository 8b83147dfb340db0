/*
 * Stand-in for the SNMP library's request helper of the beans (com.adventnet.snmp.snmp2.server.RequestHandler):
 * sends a bean's PDU whole, in parts of so many varbinds, or again without the varbinds an agent refused
 * (keeping their error codes); sends asynchronously to the session's clients; and does the table work of
 * SnmpTable - columns and indices of a table from its MIB, instances, cells, rows, row creation and
 * deletion, and the index values encoded in an instance (RFC 2578 7.7).
 */
package com.adventnet.snmp.snmp2.server;

import java.util.Hashtable;
import java.util.Vector;

import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

public class RequestHandler {

	/** OID to error status of the varbinds the last request lost. */
	private Hashtable errorCodes = new Hashtable();

	public Hashtable getErrorCodes() {
		return errorCodes;
	}

	public SnmpPDU syncSend(SnmpPDU pdu, SnmpSession session) throws SnmpException {
		return session.syncSend(pdu);
	}

	/** Sends on a thread of its own; the response, or null on timeout, goes to the session's clients. */
	public int sendSNMPRequest(final SnmpSession session, final SnmpPDU pdu) throws SnmpException {
		if (pdu.getReqid() == 0)
			pdu.setReqid(session.getSnmpAPI().genReqID());
		final int id = pdu.getReqid();
		new Thread("SnmpRequest-" + id) {
			public void run() {
				SnmpPDU response = null;
				try {
					response = session.syncSend(pdu);
				} catch (SnmpException e) {
				}
				for (Object client : session.getSnmpClients().toArray())
					((SnmpClient) client).callback(session, response, id);
			}
		}.start();
		return id;
	}

	public SnmpPDU getSNMPResponse(SnmpSession session, SnmpPDU pdu, boolean complete, boolean partial, int perRequest) throws SnmpException {
		errorCodes = new Hashtable();
		SnmpPDU response = complete && pdu.getCommand() != SnmpAPI.SET_REQ_MSG ? getCompletePDU(session, pdu, perRequest) : session.syncSend(pdu);
		if (response != null && partial && response.getErrstat() != 0)
			response = getPartialPDUData(pdu, response, session);
		return response;
	}

	/** Sends the varbinds perRequest at a time and joins the responses; null if one part gets none. */
	public SnmpPDU getCompletePDU(SnmpSession session, SnmpPDU pdu, int perRequest) throws SnmpException {
		Vector all = pdu.getVariableBindings();
		if (perRequest <= 0 || all.size() <= perRequest)
			return session.syncSend(pdu);
		SnmpPDU result = null;
		for (int from = 0; from < all.size(); from += perRequest) {
			SnmpPDU part = pdu.copyWithoutVarbinds();
			part.setReqid(0);
			for (int i = from; i < Math.min(from + perRequest, all.size()); i++)
				part.addVariableBinding((SnmpVarBind) all.elementAt(i));
			SnmpPDU response = session.syncSend(part);
			if (response == null)
				return null;
			if (result == null) {
				result = response;
			} else {
				for (Object vb : response.getVariableBindings())
					result.addVariableBinding((SnmpVarBind) vb);
			}
			if (response.getErrstat() != 0) {
				result.setErrstat(response.getErrstat());
				result.setErrindex(from + response.getErrindex());
				break;
			}
		}
		return result;
	}

	/** Sends the request again without each varbind the agent refuses, noting its error status. */
	public SnmpPDU getPartialPDUData(SnmpPDU request, SnmpPDU response, SnmpSession session) throws SnmpException {
		SnmpPDU pdu = request.copy();
		while (response != null && response.getErrstat() != 0) {
			int index = response.getErrindex();
			if (index < 1 || index > pdu.getVariableBindings().size())
				return response;
			errorCodes.put(pdu.getObjectID(index - 1).toString(), Integer.valueOf(response.getErrstat()));
			pdu.getVariableBindings().removeElementAt(index - 1);
			if (pdu.getVariableBindings().size() < 1)
				throw new SnmpException("Error: varbinds size less than 1");
			pdu.setReqid(0);
			response = session.syncSend(pdu);
		}
		return response;
	}

	/** The varbinds got, the lost ones' error codes and the response's error status; null on timeout. */
	public Object[] getCompleteData(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, int perRequest) throws SnmpException {
		SnmpPDU response = getSNMPResponse(session, pdu, true, true, perRequest);
		if (response == null)
			return null;
		return new Object[] { response.getVariableBindings(), errorCodes, Integer.valueOf(response.getErrstat()) };
	}

	/**
	 * For a table: [0] the accessible columns (or those of oidList), [1] its not-accessible index columns,
	 * [2] their positions among the columns, [3] the OIDs of the columns in [0] (null when oidList is given),
	 * [4] the indices taken from other tables.
	 */
	public Object[] getTableItems(String table, String[] oidList, MibOperations mibOps) throws SnmpException {
		MibNode node = mibOps.getMibNode(table);
		if (node == null)
			throw new SnmpException("Error : MIB node unavailable for OID " + table);
		MibNode entry = node.isTableEntry() ? node : node.getChildList().isEmpty() ? null : (MibNode) node.getChildList().elementAt(0);
		if (entry == null || !entry.isTableEntry())
			throw new SnmpException("Error: Invalid Table OID " + table);
		Vector indexNames = entry.getAugments() != null ? entry.getAugments().getIndexNames() : entry.getIndexNames();
		Vector columns = new Vector(), oids = new Vector(), hidden = new Vector(), positions = new Vector(), external = new Vector();
		Vector labels = new Vector();
		for (int i = 0; i < entry.getChildList().size(); i++) {
			MibNode column = (MibNode) entry.getChildList().elementAt(i);
			labels.addElement(column.getLabel());
			if (column.getAccess() != 0) {
				columns.addElement(column.getLabel());
				oids.addElement(column.getNumberedOIDString());
			} else if (indexNames != null && indexNames.contains(column.getLabel())) {
				hidden.addElement(column.getLabel());
				positions.addElement(String.valueOf(i));
			}
		}
		for (int i = 0; indexNames != null && i < indexNames.size(); i++)
			if (!labels.contains(indexNames.elementAt(i)))
				external.addElement(indexNames.elementAt(i));
		if (oidList != null) {
			columns = new Vector();
			for (String oid : oidList) {
				MibNode column = mibOps.getMibNode(oid);
				if (column == null)
					throw new SnmpException("Error : MIB node unavailable for OID " + oid);
				columns.addElement(column.getLabel());
			}
			oids = null;
		}
		return new Object[] { columns, hidden, positions, oids, external };
	}

	private static SnmpOID columnOID(MibOperations mibOps, String column) throws SnmpException {
		SnmpOID oid = mibOps.getSnmpOID(column);
		if (oid == null || oid.toValue() == null)
			throw new SnmpException("Error : MIB node unavailable for OID " + column);
		return oid;
	}

	private static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
		int[] r = root.toIntArray(), o = oid.toIntArray();
		if (r == null || o == null || o.length <= r.length)
			return false;
		for (int i = 0; i < r.length; i++)
			if (r[i] != o[i])
				return false;
		return true;
	}

	/** The next instance of the column after oid, or null at its end or on timeout. */
	private static SnmpVarBind next(SnmpSession session, SnmpPDU pdu, SnmpOID column, SnmpOID oid) throws SnmpException {
		SnmpPDU request = pdu.copyWithoutVarbinds();
		request.setReqid(0);
		request.setCommand(SnmpAPI.GETNEXT_REQ_MSG);
		request.addNull(oid);
		SnmpPDU response = session.syncSend(request);
		if (response == null || response.getErrstat() != 0 || !isInSubTree(column, response.getObjectID(0))
				|| response.getVariableBinding(0).getErrindex() != 0)
			return null;
		return response.getVariableBinding(0);
	}

	/** The instance (e.g. ".1.2") of row rowIndex (from 0) of the column, or null. */
	public String getInstance(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, String column, int rowIndex) throws SnmpException {
		SnmpOID col = columnOID(mibOps, column);
		SnmpOID oid = col;
		for (int i = 0; i <= rowIndex; i++) {
			SnmpVarBind vb = next(session, pdu, col, oid);
			if (vb == null)
				return null;
			oid = vb.getObjectID();
		}
		return oid.toString().substring(col.toString().length());
	}

	/** The cell of the column at the instance, or null. */
	public SnmpVarBind getValue(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, String column, String instance) throws SnmpException {
		pdu.getVariableBindings().removeAllElements();
		pdu.setReqid(0);
		pdu.addNull(new SnmpOID(columnOID(mibOps, column) + instance));
		SnmpPDU response = session.syncSend(pdu);
		return response == null || response.getErrstat() != 0 ? null : response.getVariableBinding(0);
	}

	/** Sets the cell of vb to value (in the leaf's syntax); returns the value the agent took. */
	public SnmpVar setValue(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, SnmpVarBind vb, LeafSyntax leaf, Object value) throws SnmpException {
		SnmpVar var = value instanceof SnmpVar ? (SnmpVar) value : leaf.createVariable(String.valueOf(value));
		pdu.getVariableBindings().removeAllElements();
		pdu.setReqid(0);
		pdu.addVariableBinding(new SnmpVarBind(vb.getObjectID(), var));
		SnmpPDU response = session.syncSend(pdu);
		if (response == null)
			throw new SnmpException("Request timed out");
		if (response.getErrstat() != 0)
			throw new SnmpException(response.getError());
		return response.getVariable(0);
	}

	/** The varbinds of the columns at the index, or null on timeout. */
	public Vector getRow(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, Vector columns, String index) throws SnmpException {
		SnmpPDU response = getRow(session, pdu, mibOps, columns, new StringBuffer(index));
		return response == null ? null : response.getVariableBindings();
	}

	public SnmpPDU getRow(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, Vector columns, StringBuffer instance) throws SnmpException {
		pdu.getVariableBindings().removeAllElements();
		pdu.setReqid(0);
		for (Object column : columns)
			pdu.addNull(new SnmpOID(columnOID(mibOps, String.valueOf(column)) + instance.toString()));
		return session.syncSend(pdu);
	}

	/** The values of the column, or null when the first request gets no response. */
	public String[] getColumn(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, String column) throws SnmpException {
		SnmpOID col = columnOID(mibOps, column);
		Vector values = new Vector();
		SnmpOID oid = col;
		while (true) {
			SnmpPDU request = pdu.copyWithoutVarbinds();
			request.setReqid(0);
			request.setCommand(SnmpAPI.GETNEXT_REQ_MSG);
			request.addNull(oid);
			SnmpPDU response = session.syncSend(request);
			if (response == null && values.isEmpty())
				return null;
			if (response == null || response.getErrstat() != 0 || !isInSubTree(col, response.getObjectID(0))
					|| response.getVariableBinding(0).getErrindex() != 0)
				break;
			oid = response.getObjectID(0);
			values.addElement(response.getVariable(0).toString());
		}
		return (String[]) values.toArray(new String[values.size()]);
	}

	/** Sets the status column (rows[0]) and the other cells of a new row in one request. */
	public Object addRow(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, boolean entryStatus, SnmpOID[] rows, String[] values) throws SnmpException {
		pdu.getVariableBindings().removeAllElements();
		pdu.setReqid(0);
		for (int i = 0; i < rows.length; i++) {
			String value = values[i];
			if (i == 0 && (value == null || value.length() == 0))
				value = entryStatus ? "2" : "4"; // createRequest(2) of EntryStatus, createAndGo(4) of RowStatus
			MibNode node = mibOps.getMibNode(rows[i]);
			if (node == null || node.getSyntax() == null)
				throw new SnmpException("Error : MIB node unavailable for OID " + rows[i]);
			pdu.addVariableBinding(new SnmpVarBind(rows[i], node.getSyntax().createVariable(value)));
		}
		return session.syncSend(pdu);
	}

	/** Sets the status column instance to invalid(4) of EntryStatus or destroy(6) of RowStatus. */
	public Object deleteRow(SnmpSession session, SnmpPDU pdu, MibOperations mibOps, String statusOID, boolean isEntryStatus) throws SnmpException {
		pdu.getVariableBindings().removeAllElements();
		pdu.setReqid(0);
		pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(statusOID), SnmpVar.createVariable(isEntryStatus ? "4" : "6", SnmpAPI.INTEGER)));
		return session.syncSend(pdu);
	}

	/**
	 * The values of the indices of the row of vb's instance, as text, in INDEX order; none for an OID that is
	 * no table column, null for those the instance is too short for.
	 */
	public Object[] getIndexValues(MibOperations mibOps, SnmpVarBind vb) {
		MibNode column = mibOps.getMibNode(vb.getObjectID());
		if (column == null || column.getParent() == null || !column.getParent().isTableEntry())
			return new Object[0];
		MibNode entry = column.getParent();
		Vector names = entry.getAugments() != null ? entry.getAugments().getIndexNames() : entry.getIndexNames();
		int[] oid = vb.getObjectID().toIntArray();
		int pos = column.getOID().length;
		Object[] values = new Object[names.size()];
		for (int i = 0; i < values.length; i++) {
			MibNode index = mibOps.getMibNode((String) names.elementAt(i));
			LeafSyntax syntax = index == null ? null : index.getSyntax();
			byte type = syntax == null ? SnmpAPI.INTEGER : syntax.getType();
			boolean last = i == values.length - 1;
			int len;
			if (type == SnmpAPI.IPADDRESS)
				len = 4;
			else if (type != SnmpAPI.STRING && type != SnmpAPI.OBJID)
				len = 1;
			else if (syntax.isFixedLen())
				len = syntax.getSize();
			else if (last && entry.isImplied())
				len = oid.length - pos;
			else
				len = pos < oid.length ? oid[pos++] : 0;
			if (pos + len > oid.length)
				break;
			StringBuffer sb = new StringBuffer();
			for (int j = pos; j < pos + len; j++) {
				if (type == SnmpAPI.STRING)
					sb.append((char) oid[j]);
				else if (type == SnmpAPI.IPADDRESS || type == SnmpAPI.OBJID)
					sb.append(j > pos || type == SnmpAPI.OBJID ? "." : "").append(oid[j]);
				else
					sb.append(oid[j] & 0xffffffffL);
			}
			values[i] = sb.toString();
			pos += len;
		}
		return values;
	}

	/** The values of the not-accessible index columns cnam of the row of vb. */
	public Object[] doGetNotAccessibleIndex(Vector cnam, SnmpVarBind vb, MibOperations mibOps) {
		Object[] all = getIndexValues(mibOps, vb);
		Object[] values = new Object[cnam.size()];
		if (all.length == 0)
			return values;
		MibNode entry = mibOps.getMibNode(vb.getObjectID()).getParent();
		Vector names = entry.getAugments() != null ? entry.getAugments().getIndexNames() : entry.getIndexNames();
		for (int i = 0; i < values.length; i++) {
			int at = names.indexOf(cnam.elementAt(i));
			values[i] = at < 0 ? null : all[at];
		}
		return values;
	}
}
