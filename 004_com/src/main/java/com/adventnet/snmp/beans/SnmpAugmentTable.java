/*
 * Resolves an SNMP table, including one whose entry augments another table's entry, into the
 * column lists that SnmpTable's polling and cell access work from. setTableObjectIDWoStart and
 * setOIDListWoStart call getTableColumns, which asks reqHandler for the table's items, merges
 * index and base-table columns into completeColumns, and fills the inherited columns, testColumns,
 * nodes, syntax and editable fields; setOIDs then turns columnNames into oidList. getCellValue,
 * setCellValue and getRow each re-run that resolution for the OID they are given before sending a
 * GET or SET through reqHandler. Failures are mostly reported through errorCode, error and
 * logErrorMessage rather than thrown, and several public methods wrap their work in the same
 * optional logging blocks.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.util.Vector;

public class SnmpAugmentTable extends SnmpTable{

//----------------- MEMBER VARIABLES ------------------------

	MibNode baseEntryNode = null;
	/**
	 * Set in the augment branch of getTableColumns, together with baseEntryNode (the base entry
	 * named by the augmenting entry). It holds the base table's accessible columns with the base
	 * entry's index names removed, and these are placed ahead of the augmenting columns in
	 * testColumns.
	 */
	Vector baseAccColumns = null;
	/**
	 * Log prefix built from printStr on the first logged call; each logging method checks it for
	 * null before use.
	 */
	private String logString = null;

//----------------------------------------------------------------
//			CONSTRUCTORS 				
//----------------------------------------------------------------

public SnmpAugmentTable(SnmpSession s, MibOperations m) //session, impl
{
	// Each constructor only delegates to SnmpTable, so no table is resolved until an OID or column
	// list is set.
	super(s, m);
}

public SnmpAugmentTable()
{
	super();
}

public SnmpAugmentTable(int i, ProtocolOptions p)
{
	super(i, p);
}

public SnmpAugmentTable(int i, String s)
{
	super(i, s);
}

public SnmpAugmentTable(Applet apple)
{
	super(apple);
}

//------------------------ public methods ----------------------------------------

/**
 * Sets the fields of this bean to retrieve data from specified table. <br>
 * This function will send request to the agent running in target host to collect data.
 * The requested data will be stored in data storage in this Bean.
 * After obtaining a table from this bean using <code>getCellValue()</code>,
 * you can display the table on display screen.
 * Every time this function is called,old table data will be erased.
 */
public void setTableObjectID(String oid) throws DataException
{
	// The prefix is built on first use, so the printStr value current at that first call is the
	// one kept.
	if(logString == null)
		logString = printStr + " SnmpAugmentTable : ";
	String logStr = null;
	long startTime = 0;
	long endTime = 0;

	// Logging runs only for a nonzero clientID with logFlag set. Type 2 writes the arguments and
	// the outcome, type 3 records a start time so the closing block can report elapsed
	// milliseconds, and type 1 writes nothing. The same blocks repeat in the other logged methods.
	if(clientID != 0 && logFlag)
	{
		logStr = logString+"setTableOID(String) : ";
		logType = loggerImpl.getLoggingType();
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"OID : "+oid,1);
						break;
			case 3 : startTime = System.currentTimeMillis();
						break;
		}
	}
	// holesCount is cleared before the new table is resolved and polled, so the previous table's
	// value is not kept.
	holesCount = 0;
	// Resolution fills columns, columnNames and oidList before startPollingTable is called;
	// setTableObjectIDWoStart is the variant that stops short of polling.
	setTableObjectIDWoStart(oid);
	startPollingTable();

	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
}

/**
 * Resolves the table's columns and OIDs without starting a poll. A DataException from
 * getTableColumns propagates before tableOID is changed.
 */
public void setTableObjectIDWoStart(String oid) throws DataException
{
	// getTableColumns runs first and may throw. If the OID then fails to resolve, tableOID is left
	// null and setOIDs is skipped.
	getTableColumns(oid,null);
	tableOID = mibOps.getSnmpOID(oid);
	if(tableOID == null) return;

	// isName records the form of the caller's OID: false when the given text occurs inside the
	// resolved OID's string form, true otherwise.
	if((mibOps.toString(tableOID)).indexOf(oid)!= -1)//i.e. oid is numbered oid
		isName=false;
	else   //i.e. oid is name
		isName=true;
	setOIDs(columnNames);
	}
	/**
	 * Sets the columns of this bean to retrieve data from table specified in the list. <br>
	 * This function will send request to the agent running in target host to collect data.
	 * The requested data will be stored in data storage in this Bean.
	 * After obtaining a table from this bean using <code>getCellValue()</code>,
	 * you can display the table on display screen.
	 * Every time this function is called,old table data will be erased.
	 */
	public void setOIDList(String [] oidlist)
	{
		// Calls setObjectIDListWoStart, which is inherited, rather than the setOIDListWoStart
		// declared below, then starts polling.
		setObjectIDListWoStart(oidlist);
		startPollingTable();


	}

	/**
	 * Column-list counterpart of setTableObjectIDWoStart. A null list is ignored, a resolution
	 * failure is only logged, and setOIDs still runs on whatever columnNames holds afterwards.
	 */
	void setOIDListWoStart(String [] oidlist)
	{
		if(oidlist==null) return;
		try
		{
			getTableColumns(null,oidlist);
		}
		catch(DataException de)
		{
			logErrorMessage(de.toString());
		}
		setOIDs(columnNames);
	}

/**
 * This method sets the Table globally
 */
	private void getTableColumns(String oid,String [] oidlist) throws DataException
	{
// Same lazy prefix as in setTableObjectID; this method can be the first logged call.
if(logString == null)
		logString = printStr + " SnmpAugmentTable : ";
	String logStr = null;
	long startTime = 0;
	long endTime = 0;

	if(clientID != 0 && logFlag)
	{
		logStr = logString+"getTableColumns(String, String[] ) : ";
		logType = loggerImpl.getLoggingType();
		switch(logType)
		{
			case 1 : break;
			case 2 : 
						// Type 2 logging joins the column list with spaces. The first entry seeds
						// the buffer, so a non-null list must hold at least one element.
						if(oidlist != null)
						{
StringBuffer sb = new StringBuffer(oidlist[0]);
for(int j=1; j < oidlist.length;j++)
{
	sb.append(" ").append(oidlist[j]);
}
loggerImpl.out(logStr+"OID : "+oid+" oidlist : "+sb.toString(),3);
						}
else
{
	loggerImpl.out(logStr+"OID : "+oid+" oidlist : "+null,3);
}
						break;
			case 3 : startTime = System.currentTimeMillis();
						break;
		}
	}
		columns = new Vector();
		Vector nonAccessCols = new Vector();
		try
		{

			// getTableItems returns an array read by position. Slot 0 gives the column names, slot
			// 1 names that are placed ahead of the columns when present, slot 3 a list replaced by
			// oidlist when null, and slot 4 the external indices. Slot 2 is read only in the
			// augment branch below, as index positions.
			Object [] mibVec = reqHandler.getTableItems(oid,oidlist,mibOps);

        	columns = (Vector)mibVec[0];
			cnam = (Vector)mibVec[1];
			externalIndices = (Vector)mibVec[4];
			if((Vector)mibVec[3] == null)	
			{
				for(int i=0;i<oidlist.length;i++)				
					nonAccessCols.addElement(oidlist[i]);	
			}	
			else
			{	
				nonAccessCols = (Vector)mibVec[3];
			}
	}
	catch(Exception de)
	{
    	// The message text selects errorCode 30 for an unavailable MIB node or 39 for an invalid
    	// table OID. In either case, and for any other non-null message, a DataException with the
    	// same message is thrown. An exception with no message returns without throwing and leaves
    	// the fields as assigned so far.
    	String mess=de.getMessage();
		if(mess!=null){
			if((mess.indexOf("Error : MIB node unavailable for OID")) != (-1)){
    			errorCode = 30;
    			error = ErrorMessages.getErrorString(errorCode);
			}
			if((mess.indexOf("Error: Invalid Table OID")) != (-1)){
    			errorCode = 39;
    			error = ErrorMessages.getErrorString(errorCode);
			}
		
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Throwing DataException : "+error,3);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",3);
						break;
		}
	}
			throw new DataException(mess);
		}
		else
		{
		
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Exception message is null : Returning",3);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",3);
						break;
		}
	}
			return;
		}
	}

		// A non-empty slot 1 marks the table as having not-accessible index columns, which the
		// fallback branch below places ahead of the columns.
		if(cnam != null && cnam.size() > 0)
			hasNotAccessibleIndex = true;	
		// tableItems tracks the columns to be requested. completeColumns tracks every column a
		// caller can address by position, including index columns that are not requested.
		Vector tableItems = new Vector(columns);
		completeColumns = new Vector(columns);
		num_col = columns.size();
		// External indices lead to one of two layouts, chosen by whether the first column's entry
		// node is augmented.
		if(externalIndices != null && externalIndices.size() > 0)
		{
			// Plain external index: the entry's index names are placed in front. For index names
			// [I1, I2] and columns [A, B], completeColumns becomes [I1, I2, A, B].
			if(!mibOps.getMibNode((String)tableItems.elementAt(0)).getParent().getIsAugmented())
			{
				hasExternalIndex = true;
				Vector indexLabels = 
mibOps.getMibNode((String)tableItems.elementAt(0)).getParent().getIndexNames();
				completeColumns = new Vector(tableItems);

				for(int i=0; i < indexLabels.size(); i++)
				{
					completeColumns.insertElementAt(indexLabels.elementAt(i),i);
				}
			}
			else
			{
				// Augmenting entry: the columns come from the base table named by getAugments, and
				// parentTableOID is set to that base table's numbered OID.
				hasAugments = true;
				baseEntryNode = mibOps.getMibNode((String)tableItems.elementAt(0)).getParent().getAugments();
				parentTableOID = new SnmpOID(baseEntryNode.getParent().getNumberedOIDString());
				try
				{
					// The base table's items come from a second getTableItems call. Any exception
					// in this block is ignored; a failure at the fetch leaves completeColumns
					// holding only the augmenting columns.
					Object [] mibVec = reqHandler.getTableItems(baseEntryNode.getParent().toString(),null,mibOps);
					baseAccColumns = new Vector((Vector)mibVec[0]);
					Vector instNames = new Vector((Vector)mibVec[1]);
					completeColumns = new Vector((Vector)mibVec[0]);
					if(instNames.size() > 0)
					{
						// Base index names from slot 1 are inserted at the positions given as
						// strings in slot 2. The augmenting columns are then appended after all
						// base columns.
						Vector indexPos = (Vector)mibVec[2];
						for(int i=0; i < indexPos.size(); i++)
							completeColumns.insertElementAt(instNames.elementAt(i),Integer.parseInt((String)indexPos.elementAt(i)));

					}
					int completeColSize = completeColumns.size();
					for(int i=0,j=completeColSize; i < tableItems.size(); i++,j++)
						completeColumns.insertElementAt(tableItems.elementAt(i),j);

					// indexLabels is the same Vector as baseAccColumns, so removeAll strips the
					// base entry's index names from baseAccColumns itself, and the remaining base
					// columns go in front of tableItems. For a base table [A, B, C] indexed by A
					// and an augmenting table [X, Y], completeColumns is [A, B, C, X, Y] and
					// tableItems becomes [B, C, X, Y].
					Vector indexLabels = baseAccColumns;
					indexLabels.removeAll(mibOps.getMibNode((String)baseAccColumns.elementAt(0)).getParent().getIndexNames());
				
					for(int i=0; i < baseAccColumns.size(); i++)
						tableItems.insertElementAt(baseAccColumns.elementAt(i),i);
				
				}
				catch(Exception e1)
				{
					//ignore
				}
			}
		}
		else if(hasNotAccessibleIndex)
		{
			// Without external indices, the not-accessible index names from slot 1 go first in
			// completeColumns, in slot order.
			completeColumns = new Vector(tableItems);
			for(int i=0; i < cnam.size(); i++)
                completeColumns.insertElementAt(cnam.elementAt(i),i);
		}

		// columns gets the full addressable list, unless columnsPolled narrows it to the listed
		// positions of completeColumns.
		columns = new Vector(completeColumns);
		testColumns = new Vector(tableItems);
		if(columnsPolled != null)
		{
			// adjustColumns validates the positions and narrows testColumns while columns still
			// equals completeColumns, because it checks against the size of columns.
			adjustColumns();
			columns = new Vector();
			for(int i=0; i < columnsPolled.size(); i++)
			{
				columns.addElement(completeColumns.elementAt(((Integer)columnsPolled.elementAt(i)).intValue()));
			}
		}

		// This is a copy of testColumns, the columns actually requested. An empty list returns
		// here with nodes, colOIDs and syntax empty and columnNames unchanged from the previous
		// resolution.
		Vector nonAccessColumns = new Vector(testColumns);
		tableItems = null;
	
		nodes = new Vector();
		colOIDs = new Vector();
		syntax = new Vector();
		if(nonAccessColumns.size() == 0) return;
		testColumns = new Vector(nonAccessColumns); 

		// columnNames and colOIDs run parallel to testColumns, with a null OID for a name whose
		// node does not resolve. nodes is filled here and then rebuilt below.
		columnNames = new String[nonAccessColumns.size()];	
		for(int i=0; i< nonAccessColumns.size();i++)
		{
			columnNames[i] = (String)nonAccessColumns.elementAt(i);
			nodes.addElement(mibOps.getMibNode(mibOps.getSnmpOID((String)nonAccessColumns.elementAt(i))));
			colOIDs.addElement((nodes.elementAt(i) == null) ? null : ((MibNode)nodes.elementAt(i)).getOID());
		}

		// nodes, syntax and editable are rebuilt against columns, which may include index columns.
		// syntax gains an entry only for resolved nodes, and any column whose syntax prints as
		// EntryStatus sets isEntryStatus.
		nodes = new Vector();
		editable = new boolean[columns.size()];	
		for(int i=0; i< columns.size();i++)
		{
			nodes.addElement(mibOps.getMibNode(mibOps.getSnmpOID((String)columns.elementAt(i))));
			MibNode curNode = (MibNode)nodes.elementAt(i);	
			if(curNode != null)
			{
				syntax.addElement(curNode.getSyntax());
				if((syntax.lastElement()).toString().equals("EntryStatus"))
					isEntryStatus = true;
				if(curNode.isWriteable())
					editable[i] = true;
			}

		}

		// The first column's index nodes set augmentedTableoid to the table owning the first
		// index, which is that node's grandparent. Unless shifting is set, a missing first index
		// sets errorCode 40 and throws a DataException naming the OID.
		Vector indexVec =((MibNode)nodes.elementAt(0)).getIndexes(mibOps);
		if(!shifting)
		{
			MibNode indexNode = (MibNode)indexVec.elementAt(0);
			if(indexNode != null)
				augmentedTableoid = indexNode.getParent().getParent().toString();
			else
			{
				errorCode = 40;
				error = ErrorMessages.getErrorString(errorCode);
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Throwing DataException : External index not found",3);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",3);
						break;
		}
	}
				throw new DataException(SnmpUtils.getString("Error : External Index for Table not found.")+" "+oid);
			}
		}
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
	}

	/**
	 * Checks columnsPolled against columns, then narrows testColumns to the polled positions that
	 * hold requested columns. A position greater than the column count logs an error and returns
	 * before any narrowing; a position equal to the count is removed.
	 */
	private void adjustColumns()
	{
		for(int j=0; j < columnsPolled.size(); j++)
		{
			if(((Integer)columnsPolled.elementAt(j)).intValue() > columns.size())
			{
				logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+columnsPolled.elementAt(j)+" "+SnmpUtils.getString("not found in Table"));
				return;
			}
			else if(((Integer)columnsPolled.elementAt(j)).intValue() >= columns.size())
			{
				columnsPolled.removeElementAt(j);
			}
		}
		Vector tempTestColumns = new Vector();

		for(int j=0; j < columnsPolled.size(); j++)
		{
			if((testColumns.contains((String)columns.elementAt(((Integer)columnsPolled.elementAt(j)).intValue()))))
				tempTestColumns.addElement(columns.elementAt(((Integer)columnsPolled.elementAt(j)).intValue()));
		}
		testColumns = new Vector(tempTestColumns);
	}

/**
 	* Returns the data of the table at the specified row and column.
	* @param tableOID the OID of the table
	* @param rowIndex the row number of the data
	* @param colIndex the column number of the data
    */
	public Object getCellValue(String tableOID,int rowIndex,int colIndex)
	{
if(logString == null)
		logString = printStr + " SnmpAugmentTable : ";
	String logStr = null;
	long startTime = 0;
	long endTime = 0;

	if(clientID != 0 && logFlag)
	{
		logStr = logString+"getCellValue(String, int, int) : ";
		logType = loggerImpl.getLoggingType();
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"OID : "+tableOID+" rowIndex : "+rowIndex+" columnIndex : "+colIndex,1);
						break;
			case 3 : startTime = System.currentTimeMillis();
						break;
		}
	}
		SnmpPDU pdu = null;
		try
		{
			// The table is re-resolved from tableOID on every call, which replaces the bean's
			// column state. A DataException from this step ends in the catch below.
			setTableObjectIDWoStart(tableOID);
			if(columns == null) 
			{
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning null : No columns",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
				return null;
			}
			// colIndex addresses completeColumns, so index columns count as positions.
			// Out-of-range values are logged and yield null.
			if(colIndex < 0 || colIndex >= completeColumns.size() )
			{
				logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+colIndex+" "+SnmpUtils.getString("not found in Table"));
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Column index not found in table : "+colIndex+" Returning null",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
				return null;
			} 
			// 0xa0 is the SNMP GetRequest PDU type.
			pdu = getPdu((byte)0xa0);
			// The row's instance is looked up through the first entry of completeColumns at
			// position rowIndex. A null result is reported as no response and yields null.
			String instance = reqHandler.getInstance(session,pdu,mibOps,
			completeColumns.elementAt(0).toString(),rowIndex);

			if(instance == null)
			{
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning null : No response received",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
				return null;
			}

			// The chosen column is fetched at that instance. DATA_TYPE selects the form returned:
			// 1 a String formatted by mibOps, 2 the SnmpVar, 3 the whole SnmpVarBind. Any other
			// DATA_TYPE, or a null varbind, falls through to null.
			SnmpVarBind vb = reqHandler.getValue(session,pdu,mibOps,(String)completeColumns.elementAt(colIndex),instance);
			if(vb != null)
			{
				if(DATA_TYPE ==1)
				{
					SnmpVar value = vb.getVariable();
					if(value == null)
					{
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Value is null : Returning null",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms ",1);
						break;
		}
	}
						return null;
					}	
					String returnString = mibOps.toString(value,vb.getObjectID());
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning String data : "+returnString,1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms ",1);
						break;
		}
	}
					return returnString;
				}
				else if(DATA_TYPE ==2)
				{
					SnmpVar value = vb.getVariable();
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning Variable data : "+value.toString(),1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms ",1);
						break;
		}
	}
					return value;
				}
				else if(DATA_TYPE ==3)
				{
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning Varbind data : "+vb.toString(),1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms ",1);
						break;
		}
	}
						return vb;
				}
			}

			return null;

		}
		catch (Exception e)
		{
			// Failures are recorded through setErrorMessage along with the PDU, which is still
			// null if re-resolution failed, and null is returned.
			setErrorMessage(e,pdu);
			logErrorMessage(SnmpUtils.getString("Error :")+" "+e);
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Exception occurred : "+e.getMessage()+" Returning null",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
			loggerImpl.out(logStr+"Total time taken : "+
	((endTime-startTime))+" ms ",1);
						break;
	}
	}
			return null;
		}
	}

	/**
	 * Sends an SNMP SET for one cell, addressed by row number and completeColumns position as in
	 * getCellValue. Nothing is thrown: each failure is logged or recorded, and the method returns.
	 */
	public void setCellValue(String oid,
		Object value,int rowIndex,int columIndex)
	{
		if(logString == null)
		logString = printStr + " SnmpAugmentTable : ";
	String logStr = null;
	long startTime = 0;
	long endTime = 0;

	if(clientID != 0 && logFlag)
	{
		logStr = logString+"setValueAt(String, Object, int, int) : ";
		logType = loggerImpl.getLoggingType();
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"OID : "+oid+" Value : "+value+" rowIndex : "+rowIndex+" columnIndex : "+columIndex,1);
						break;
			case 3 : startTime = System.currentTimeMillis();
						break;
		}
	}
		// columIndex addresses completeColumns, and the syntax of the column at that position
		// gives the type used to encode the value.
		int i=columIndex;
		int row=rowIndex;
		SnmpPDU pdu = null;
		try
		{
			// The table is re-resolved from oid first, replacing the current column state.
			setTableObjectIDWoStart(oid);
			if(columns==null)
			{
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Table OID not specified : Returning",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
				return;
			}

			if(i<0 || i>=completeColumns.size())
			{
				logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+i+" "+SnmpUtils.getString("not found in Table"));
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Column index not found in table : "+i+" Returning",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
				return;
			}

			// With performSets false the call returns before any request is built.
			if(!performSets)
			{
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Value cannot be set for this field : Returning",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms ",1);
						break;
		}
	}

				return;
			}
			SnmpVar var = null;
			// The syntax is cast to LeafSyntax, so a column whose node is missing or has another
			// syntax type fails into the outer catch.
			LeafSyntax ns = (LeafSyntax)(mibOps.getMibNode((String)completeColumns.elementAt(i)).getSyntax());
			pdu = getPdu((byte)0xa3);	//SET
			// Unlike getCellValue, the instance is looked up through columnNames[0], the first
			// requested column, rather than the first entry of completeColumns.
			String instance = reqHandler.getInstance(session,pdu,mibOps,
			columnNames[0],row);
			if(instance == null)
			{
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning null : No response received",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
				return;
			}

			try
			{
				// The value must be a String, because it is parsed through the column's syntax. On
				// a parse failure the error is logged and no SET is sent.
				var = ns.createVariable((String)value);

			}
			catch(Exception e)
			{
				logErrorMessage(SnmpUtils.getString("Invalid data for Table :")+" "+value+": "+e);
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Invalid data for Table : "+value+" Returning",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
				return;
			}
			// The target OID joins the column name and the instance with a dot; column C and
			// instance 5 give C.5. reqHandler.setValue receives the varbind together with the
			// syntax and the raw value.
			SnmpOID repOID = mibOps.getSnmpOID((String)completeColumns.elementAt(i)+"."+instance);
			SnmpVarBind vb = new SnmpVarBind(repOID,var);

			reqHandler.setValue(session,pdu,mibOps,vb,ns,value);
		}
		catch(Exception e)
		{
	setErrorMessage(e,pdu);
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+e.getMessage()+" Returning",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
		}
	}

	/**
 	* gets the row data of the specified row 
	* @param oid the OID of the table
	* @param index the row index of the row whose data is to be obtained
    */
	public String [] getRow(String oid,String index)
	{
		if(logString == null)
		logString = printStr + " SnmpAugmentTable : ";
	String logStr = null;
	long startTime = 0;
	long endTime = 0;

	if(clientID != 0 && logFlag)
	{
		logStr = logString+"getRow(String,String) : ";
		logType = loggerImpl.getLoggingType();
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"OID : "+oid+" Index : "+index,1);
						break;
			case 3 : startTime = System.currentTimeMillis();
						break;
		}
	}
		SnmpPDU pdu = null;
		try
		{
			// Re-resolves the table, then asks reqHandler for the testColumns of the row whose
			// instance string is index.
			setTableObjectIDWoStart(oid);
			pdu = getPdu((byte)0xa0);
			Vector rowResponse = reqHandler.getRow(session,pdu,mibOps,testColumns,index);
			int i;
			// The first varbind whose value does not print as NULL is used to find the entry's
			// index names and the instance. Earlier columns that came back NULL are skipped for
			// this purpose.
			for(i=0;i<rowResponse.size();i++)
			{
				if(((SnmpVarBind)rowResponse.elementAt(i)).getVariable().toString().equals("NULL"))
					continue;
				else
					break;
			}
			SnmpOID varOID = ((SnmpVarBind)rowResponse.elementAt(i)).getObjectID();
			Vector indexList = mibOps.getMibNode(varOID).getParent().getIndexNames();  
			// The result holds one slot per index, followed by one per response varbind; with two
			// indexes and three columns it has five entries.
			String [] rowItems = new String[indexList.size()+rowResponse.size()];
			int j=0;
			int k;
			if(rowResponse!=null)
			{
				Object [] indexValues;
				for(k=0;k<indexList.size();k++)
				{
					MibNode indexNode = mibOps.getMibNode((String)indexList.elementAt(k));
					indexValues = reqHandler.getIndexValues(mibOps, (SnmpVarBind)rowResponse.elementAt(i));
					// An index node with nonzero access builds its OID from its numbered OID plus
					// the k-th index value. One with access 0 uses its name plus the instance
					// string of the chosen varbind. In both cases the value is parsed by the
					// index's leaf syntax and stored as a varbind string.
					if(indexNode.getAccess() != 0)
					{
						SnmpOID vbOID = mibOps.getSnmpOID(indexNode.getNumberedOIDString()+"."+(String)indexValues[k]);
						LeafSyntax tempSyntax = mibOps.getLeafSyntax(vbOID);
						SnmpVarBind vb1 = new SnmpVarBind(vbOID,tempSyntax.createVariable((String)indexValues[k]));
						rowItems[k]=vb1.toString();
					}
					else
					{
						SnmpOID vbOID = mibOps.getSnmpOID((String)indexList.elementAt(k)+mibOps.getInstanceString(((SnmpVarBind)(rowResponse.elementAt(i))).getObjectID()));
						LeafSyntax tempSyntax = mibOps.getLeafSyntax(vbOID);
						SnmpVarBind vb = new SnmpVarBind(vbOID,tempSyntax.createVariable((String)indexValues[k]));
						rowItems[k]=vb.toString();
					}
				}
				// k continues from the index count, so the response varbinds fill the remaining
				// slots in request order.
				for(j=0;j<rowResponse.size();j++)
				{
					rowItems[k]=rowResponse.elementAt(j).toString();
					k++;
				}

if(clientID != 0 && logFlag)
{
	switch(logType)
	{
		case 1 : break;
		case 2 :		StringBuffer sb = new StringBuffer(rowItems[0]);
		for(j=1; j < rowItems.length;j++)
		{
			sb.append(" ").append(rowItems[j]);
		}
						loggerImpl.out(logStr+"Returning : "+sb.toString(),1);
						break;
		case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
	}
}
				return rowItems;
			}

			// Reached when the response list is null: errorCode 22 is set with the target host
			// appended, and null is returned.
			errorCode = 22;
			error=ErrorMessages.getErrorString(errorCode)+" "+SnmpUtils.getString("to")+" "+targetHost;
			exceptionCode=0;

if(clientID != 0 && logFlag)
{
	switch(logType)
	{
		case 1 : break;
		case 2 : loggerImpl.out(logStr+"Returning null : Request timed out",1);
						break;
		case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
	}
}
			return null;
		}
		catch(Exception e)
		{
			// Known reqHandler messages are mapped to specific log messages. A missing row
			// instance, an unimplemented column or an invalid table OID each return null without
			// calling setErrorMessage; any other exception goes through setErrorMessage.
			if(e.getMessage() != null && e.getMessage().indexOf("NULL value returned.") != -1)
			{
				logErrorMessage(SnmpUtils.getString("Error : Row instance ")+" "+index+" "+SnmpUtils.getString(" not found in Table"));
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Rowindex : "+index+" not found in table : Returning null",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
				return null;
			}
			else if (e.getMessage() != null && e.getMessage().indexOf("Column not implemented.") != -1)
			{
				logErrorMessage(SnmpUtils.getString("Error : Table column is not implemented. "));
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Table column not implemented : Returning null",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}

				return null;
			}
			else if (e.getMessage() != null && e.getMessage().indexOf("Not a TableOID") != -1)
			{
				logErrorMessage(SnmpUtils.getString("Error : Invalid Table OID "));
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Invalid Table OID : Returning null",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}

				return null;
			}
		setErrorMessage(e,pdu);
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+e.getMessage()+" : Returning null",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
		}
		return null;

	}


	/**
 	* refreshes the table data retrieval.
    */
	public void refreshTable()
	{
		if(logString == null)
		logString = printStr + " SnmpAugmentTable : ";
	String logStr = null;
	long startTime = 0;
	long endTime = 0;

	if(clientID != 0 && logFlag)
	{
		logStr = logString+"refreshTable() : ";
		logType = loggerImpl.getLoggingType();
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr,1);
						break;
			case 3 : startTime = System.currentTimeMillis();
						break;
		}
	}
		try
		{
			// Re-resolves the table from getTableOID(); setTableObjectID also clears holesCount
			// and starts polling.
			setTableObjectID(getTableOID());
		}
		catch(DataException e)
		{
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"DataException : "+e.getMessage(),1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}
		}
		// Runs after the catch, so polling is started even when re-resolution failed with a
		// DataException.
		startPollingTable();
	if(clientID != 0 && logFlag)
	{
		switch(logType)
		{
			case 1 : break;
			case 2 : loggerImpl.out(logStr+"Returning",1);
						break;
			case 3 : endTime = System.currentTimeMillis();
						loggerImpl.out(logStr+"Total time taken : "+
		((endTime-startTime))+" ms",1);
						break;
		}
	}

	}

	/**
	 * Converts names to oidList in place, first dropping one trailing '.' from each entry of the
	 * caller's array before resolution. Unresolvable entries stay as null slots; only when every
	 * entry fails is oidList cleared and errorCode 21 set. isName keeps the result for the last
	 * entry that resolved.
	 */
	void setOIDs(String [] oids)
	{
		if( oids == null || oids.length == 0)
		{
			oidList = null;
			return;
		}
		oidList = new SnmpOID[oids.length];
		int erroneousOIDCount = 0;
		for(int i=0;i<oidList.length;i++)
		{
			if(oids[i].charAt(oids[i].length()-1) == '.')
				oids[i] = oids[i].substring(0,oids[i].length()-1);
			oidList[i] = mibOps.getSnmpOID(oids[i]);
			if(oidList[i] != null)
			{
				if((oidList[i].toString()).indexOf(oids[i])!= -1)//i.e. oid is numbered oid
					isName=false;
				else   //i.e. oid is name
					isName=true;											
			}
			else
			{
				erroneousOIDCount++;
			}
		}
		
		if(erroneousOIDCount == oids.length)
		{
			errorCode = 21;
			error = ErrorMessages.getErrorString(errorCode);
			exceptionCode = 0;
			oidList = null;
			return;
		}
	}						
	/**
	 * Applies the host, the MIB modules and the table OID, each only when non-null, without
	 * starting a poll. setMibModules runs before the OID is resolved through mibOps, and a failure
	 * to resolve the OID is only logged.
	 */
	public void setAllParams(String host,String mibs,String OID)
	{
		if(logString == null)
			logString = printStr + " SnmpAugmentTable : ";
		String logStr = null;
		long startTime = 0;
		long endTime = 0;

		if(clientID != 0 && logFlag)
		{
			logStr = logString+"setParams(String, String, String) : ";
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1 : break;
				case 2 : loggerImpl.out(logStr+"Host : "+host+" Mib : "+mibs+" OID : "+OID,1);
							break;
				case 3 : startTime = System.currentTimeMillis();
							break;
			}
		}
		if(host != null)
			setTargetHost(host);
		if(mibs != null)
			setMibModules(mibs);
		if(OID != null)
		{
			try
			{
				setTableObjectIDWoStart(OID);
			}
			catch(DataException e)
			{
				logErrorMessage(e.toString());
			}
		}
		if(clientID != 0 && logFlag)
		{
			switch(logType)
			{
				case 1 : break;
				case 2 : loggerImpl.out(logStr+"Returning",1);
					break;
				case 3 : endTime = System.currentTimeMillis();
					loggerImpl.out(logStr+"Total time taken : "+
	((endTime-startTime))+" ms ",1);
					break;
			}
		}
	}
}
