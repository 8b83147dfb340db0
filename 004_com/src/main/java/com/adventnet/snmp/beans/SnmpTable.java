/*
 * Polls a conceptual SNMP table from an agent on a background thread and keeps the latest rows, as
 * arrays of variable bindings, in tableData, which the accessors read without sending requests.
 * Setting a table OID or a column list first resolves the table's columns, MIB nodes, syntaxes and
 * writability through reqHandler and mibOps, then hands the column names to the base SnmpTarget as
 * its request list. The WoStart variants stop there, while setTableOID and setObjectIDList also
 * start a polling thread. Each pass of run calls performOperations, which empties the cache, walks
 * the table with repeated GetNext or GetBulk requests, adds rows and notifies SnmpTableListeners,
 * then sleeps for pollInterval. The other methods send direct requests for single cells, live
 * rows, columns, sets and row creation or deletion, and record the outcome in the inherited error
 * fields.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This bean communicates with an SNMP agent to retrieve a conceptual table.
 * The information is present and polled at regular intervals and retrieved
 * from the SNMP Agent in a tabular form.
 * Snmp Table has the ability to alert the user when changes in the state of
 * its functionality happen.
 */
public class SnmpTable extends SnmpTarget implements Runnable
{ 
    /**
     * Passed to reqHandler.deleteRow by deleteRow and deleteTableRow. getTableColumns sets it to
     * true when one of the loaded table's columns has EntryStatus syntax.
     */
    boolean isEntryStatus = false;
    /**
     * Cache of polled rows; each element is an SnmpVarBind[] for one row instance, in walk order.
     * performOperations empties it and the walk refills it row by row, so a reader can see a
     * partly filled table while a pass is running. Its own monitor guards getRowFromArray and
     * getColumnCount.
     */
    Vector tableData = new Vector();
    /**
     * The thread that currently owns polling. run keeps looping only while this still refers to
     * its own thread, so storing null or a new thread ends the old loop at its next check;
     * volatile makes that store visible to the polling thread without extra locking.
     */
    transient volatile Thread thisThread;
    /**
     * Polling delay in milliseconds. setPollInterval stores seconds times 1000 and getPollInterval
     * divides by 1000 again. At 0 or below, run performs a single pass and returns.
     */
    int pollInterval = 0;
    /**
     * Checked by setValueAt and setCellValue, which return before any request when it is false; it
     * is changed through getPerformSets(boolean).
     */
    boolean performSets = true;
    /**
     * Registered SnmpTableListener objects, called in insertion order by genTableEvent.
     * addSnmpTableListener does not check for duplicates, so a listener added twice receives each
     * event twice.
     */
    Vector tableListeners = new Vector();
    /**
     * Resolved table OID, set by setTableOIDWoStart and, when still null, by doGetBulk from the
     * parent of the first non-index column. doGetNext looks up the table's items with it and
     * doGetBulk uses it as the subtree that accepted varbinds must fall in.
     */
    SnmpOID tableOID = null;
    /**
     * Must be STRING_DATA, SNMP_VARIABLE_DATA or SNMP_VARIABLE_BINDING_DATA for getValueAt and
     * getCellValue to return a value; it also decides the snapshot form that checkDifferences
     * sends to listeners.
     */
    int DATA_TYPE =1; //String type.
    boolean RETRIEVAL_MODE = true; // true - snmpGetNext(), false - snmpBulkGet()
    /**
     * Integer column positions given through setColumnsPolled. When set, getTableColumns narrows
     * columns to these positions through adjustColumns, and the walkers build rows of
     * columnsPolled.size() cells whose leading slots hold index values.
     */
    Vector columnsPolled = null;
    /**
     * OID of each column's MIB node in int array form, with null where no node was found;
     * doGetBulk tests the last entry to see when the last column has walked past its subtree.
     */
    Vector colOIDs = null;
    /**
     * End-of-table flag for doGetBulk, raised when the last column leaves its subtree or when the
     * responses yield fewer rows than requested; both walkers reset it to false on entry.
     */
    boolean isNotInSubTree = false;
    /**
     * Number of valid entries in holes. It is written at the end of each walk and reset to 0 by
     * run and setTableOID, and getHoles copies exactly this many entries.
     */
    int holesCount = 0;
    /**
     * Positions of request columns that had no value in the first row of a walk. The array is
     * allocated once, with oidList.length slots, and refilled from position 0 on each walk.
     */
    int[] holes = null;
    boolean holesGot = false;
    /**
     * Text of the node two levels above the first index column's MIB node, set by getTableColumns
     * whenever shifting is false.
     */
    String augmentedTableoid = null; 
    /**
     * Set to true by getTableColumns when getTableItems reports a non-empty list of external
     * indices.
     */
    boolean isAugmentedTable = false; 
    int[] rootoid = null; 
    /**
     * Position, in addRow's OID list, of the column with RowStatus or EntryStatus syntax; addRow
     * moves that column to the front of the request. A call that finds no such column reuses the
     * value kept from before, which starts at 0.
     */
    int ADDandDELcol = 0;
    /**
     * Column count from the last getTableColumns call, taken after any narrowing by adjustColumns.
     */
    int num_col = 0; 
    /**
     * Prefix for every log line of this class, built on first use from the inherited printStr.
     */
    private String logString = null;
    /**
     * When true, getTableColumns skips the check of the first index node, so no DataException for
     * a missing external index is raised and augmentedTableoid keeps its earlier value.
     */
    boolean shifting = false;
    public final static int STRING_DATA = 1;
    public final static int SNMP_VARIABLE_DATA = 2;
    public final static int SNMP_VARIABLE_BINDING_DATA = 3;
    /**
     * Column names or OIDs from reqHandler.getTableItems, possibly narrowed by adjustColumns. It
     * stays null until columns are first loaded, and most accessors treat null as no table OID set
     * and return null or do nothing.
     */
    Vector columns = null;
    /**
     * MibNode for each column, parallel to columns, with null where the MIB has no node for the
     * name.
     */
    Vector nodes;
    /**
     * The names in columns as an array. It is passed to the base class as the request list, and
     * getCellValue and getRow(int) use it to name the column or the instance source.
     */
    String[] columnNames = null;
    /**
     * Per-column value classes; while it is null, getColumnClass reports java.awt.TextField for
     * every column.
     */
    Class[] columnClass = null;
    /**
     * Per-column writability taken from MibNode.isWriteable; a column whose MIB node is missing
     * stays false.
     */
    boolean[] editable = null;
    /**
     * Names of not-accessible index columns from getTableItems. When the list is non-empty, each
     * polled row adds one array of index values to noAccessIndex, and doGetNext leaves these
     * columns out of the table items it requests.
     */
    Vector cnam = null;
    /**
     * External index information from getTableItems; only its size is read here, to set
     * isAugmentedTable.
     */
    Vector externalIndices = null;
    /**
     * LeafSyntax of every column whose MIB node was found, appended in column order; setValueAt
     * and setCellValue read it by column index to encode the value they send.
     */
    Vector syntax = null;
    /**
     * One Object[] of index values per polled row while cnam is non-empty. performOperations
     * clears it before each pass, and getNotAccessibleIndex turns it into a string matrix.
     */
    Vector noAccessIndex = new Vector(); 
    /**
     * Index of the row being written during a walk. performOperations sets it to -1, each walker
     * advances it before handling a row, and performOperations trims tableData from this position
     * once the walk ends.
     */
    int rowtry = -1;
    Vector completeColumns = null;
    Vector completeData = new Vector();
    Vector testColumns = null;
    /**
     * When any of these three flags is true and columnsPolled is null, each polled row gets the
     * entry's index values prepended, and doGetNext shifts first-row hole positions by the number
     * of index names.
     */
    boolean hasExternalIndex = false;
    boolean hasAugments = false;
    boolean hasNotAccessibleIndex = false;
    /**
     * Optional second subtree whose varbinds doGetBulk accepts besides those under tableOID.
     */
    SnmpOID parentTableOID = null ;

	/**
	 * Leaves the session, MIB and target settings to be supplied later through the inherited
	 * setters; no columns are loaded until a table OID is set.
	 */
	public SnmpTable() 
    {
    }
    
    /**
     * Passes the SNMP version and protocol options to SnmpTarget; the table itself is loaded later
     * by setTableOID or setParams.
     */
    public SnmpTable(int version, ProtocolOptions opts)
    {
        super(version, opts);
    }
    
    /**
     * Passes the SNMP version and community to SnmpTarget; no table is loaded here.
     */
    public SnmpTable(int version, String community)
    {
        super(version, community);
    }

    /**
     * Lets SnmpTarget take its settings from the applet; no table is loaded here.
     */
    public SnmpTable(Applet applet)
    {
        super(applet);
    }
	
    /**
     * Creates a SnmpTable with the given <CODE>SnmpSession</CODE>
     * object and <CODE>MibOperations</CODE> object.
     *
     * @param session SnmpSession object
     * @param ops MibOperations object
     */
	public SnmpTable(SnmpSession session, MibOperations ops)
    {
        // Shares the given session and MIB operations through SnmpTarget, so requests from this
        // table use that session.
        super(session, ops);
	}
	
    /**
     * Sets the table host name(<CODE>targetHost</CODE>),
     * the Mib file(<CODE>mib</CODE>), and the table OID(<CODE>tableoid</CODE>). 
     *
     * @param targethost the SNMP agent name/address as a String
     * @param mib the MibModules to be used
     * @param tableoid the OID of the table to be retrieved
	 */
	public void setParams(String targethost, String mib, String tableoid)
    {
        // The log prefix is built on first use, here and in every other logged method, from the
        // inherited printStr.
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        // Start and end times in milliseconds; they are only filled when logging type 3 is active,
        // so t2 - t1 is the time spent in the method.
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"setParams(String, String, String) : ";
            logType = loggerImpl.getLoggingType();
            // logging type 3 logs the time taken, 2 logs the calls
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                        loggerImpl.out(methodString+"Host : "+targethost+
                                    " Mib : "+mib+" OID : "+tableoid, 
                                    1); 
                        break; 
            }
        }
		// Each argument is optional: a null one leaves that setting as it was, so a call can
		// change only the host, the MIB modules or the table.
		if(targethost != null) 
			setTargetHost(targethost); 
		if(mib != null)
			setMibModules(mib);
		// Loads the table's columns without starting a polling thread. A failure to resolve the
		// table is only logged, so a caller must check the error state or the column count
		// afterwards.
		if(tableoid != null)
			try {
                    setTableOIDWoStart(tableoid); 
                    } catch(DataException e) {
                        logErrorMessage(e.toString());
                    }

        // The closing log entry is written on every return path of each logged method, so a new
        // early return needs the same block to keep the timing entries paired.
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms ", 1); 
                            break; 
                case 2 : 
                        loggerImpl.out(methodString+"Returning", 1); 
                        break; 
            }
        }
	}

	/** Returns the number of rows in the table. 
	 * @return int
	 */
	public int getRowCount()
        {
            // Counts the rows of the last poll. Because performOperations empties tableData before
            // refilling it, a call made during a pass can see fewer rows than the table has.
            if(tableData != null && tableData.size() > 0 )  
                return tableData.size(); 
            return 0;
        }

	/** Returns the number of columns in the table. 
	 * @return int
	 */
    public int getColumnCount()
    {
        // Returns 0 without any request when neither a table OID nor a column list is set.
        if(tableOID == null && columns == null)
		{
            SnmpAPI.debugPrintHigh(SnmpUtils.getString("Error : Table OID not specified. "));
			return 0;
		}
        // Known column names take priority; only when none are known does the width of the first
        // cached row count, and rows of tables with prepended index values can be wider than the
        // column list.
        if((columns != null) && (columns.size() > 0))
            return  columns.size();
        else
        {
            // Holding the tableData monitor keeps the size check and the read of row 0 on the same
            // contents; getRowFromArray takes the same monitor again, which Java allows for the
            // thread that already owns it.
            synchronized(tableData)
            {
            if(tableData != null &&  tableData.size() > 0)
                return getRowFromArray(0).length;
            else
                return 0;
            }
        }
    }

    /** 
     * Returns the name of the column at the specified index, or "unset"
     * if no column names are known.
     * @param columnIndex the column index, starting at 0
     * @return String
     */
    public String getColumnName(int columnIndex)
    {
        // The bounds come from columns, so columns must have been loaded; an index outside 0 to
        // size minus 1 is logged and yields null.
        if((columnIndex<0)||(columnIndex >= columns.size()))
        {
            logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+columnIndex+" "+SnmpUtils.getString("not found in Table"));
            return null;
        }
        // The returned name is read from the columns Vector; columnNames only decides whether
        // names are known at all.
        if(columnNames == null)
            return "unset";
        else
            return (String)columns.elementAt(columnIndex);
    }

    /**
     * Returns the class of Object of the column value at the
     * specified index.
     * @param  columnIndex the column index, starting at 0
     * @return Class
     */
    public Class getColumnClass(int columnIndex)
    {
        if((columnIndex<0)||(columnIndex >= columns.size()))
        {
            logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+columnIndex+" "+SnmpUtils.getString("not found in Table"));
            return null;
        }
        try
        {
            // Without per-column classes every column reports the TextField class; any exception
            // while loading the class or indexing the array yields null.
            if(columnClass==null)
                return Class.forName("java.awt.TextField");
            else
                return columnClass[columnIndex];
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns if the value of the cell at the specified position is editable or not.
     * Only the columns whose MIB nodes are writable are editable.
     *
     * @param rowIndex the row whose value is to be queried, starting at 0
     * @param columnIndex the column whose value is to be queried, starting at 0
     * @return boolean
     */
    public boolean isCellEditable(int rowIndex,int columnIndex)
    {
        // Both indices are checked, the row against the cached data and the column against the
        // column list, and either miss yields false after a logged error.
        if((rowIndex<0)||(rowIndex >= tableData.size()))
        {
            logErrorMessage(SnmpUtils.getString("Error : Row index ")+" "+rowIndex+" "+SnmpUtils.getString(" not found in Table"));
            return false;
        }
        if((columnIndex<0)||(columnIndex >= columns.size()))
        {
            logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+columnIndex+" "+SnmpUtils.getString("not found in Table"));
            return false;
        }
        // Writability comes from the MIB: getTableColumns marks a column editable when its node is
        // writable.
        if(editable==null)
            return false;
        else
            return editable[columnIndex];
    }

	/**
	 * Returns the value for the cell at <CODE>columnIndex</CODE> and
	 * <CODE>rowIndex</CODE>.
     * Returns a <code>String</code> object by default. This return type
     * can be changed by using the {@link #setDataType} method. 
     * @param oid the OID whose value is to be fetched
     * @param rowIndex the row whose value is to be queried, starting at 0
     * @param columnIndex the column whose value is to be queried, starting at 0
	 * @return Object
	 */
	public Object getCellValue(String oid, int rowIndex, int columnIndex)
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"getCellValue(String, int, int) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3:
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                           loggerImpl.out(methodString+"OID : "+oid+
                                    " rowIndex : "+rowIndex+" columnIndex : "+
                                    columnIndex, 1); 
                            break; 
            }
        }
        // Declared outside the try so that the catch block can hand the request PDU to
        // setErrorMessage.
        SnmpPDU pdu = null;
        try
        {
        // Reloads the definition of the table oid on every call, replacing columns, nodes, syntax
        // and the base request list, but without starting a polling thread.
        setTableOIDWoStart(oid); 

		if(columns == null)
		{
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                            loggerImpl.out(methodString+"Returning null : No columns", 
                                    1); 
                            break; 
                }
            }
			return null;
		}
		if ((columnIndex < 0) || (columnIndex >= columns.size()))
		{
			logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+columnIndex+" "+SnmpUtils.getString("not found in Table"));
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                        case 2 : 
                                loggerImpl.out(methodString+"Column index not found in table : "+
                                        columnIndex+" Returning null", 1); 
                                break; 
                    }
                }
			return null;
		}
            // Two requests are made with this Get PDU: reqHandler.getInstance is asked for the
            // instance string of row rowIndex, given the first column's name, and getValue then
            // reads the chosen column at that instance.
            pdu = getPdu(SnmpAPI.GET_REQ_MSG);
            String instance = reqHandler.getInstance(session, pdu, mibOps, columns.elementAt(0).toString(), rowIndex);
            // A null instance ends the call with null; the log entry treats it as no response.
            if(instance == null)
            {
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                        case 2 : 
                                loggerImpl.out(methodString+"Returning null : No response received", 
                                        1); 
                                break; 
                    }
                }
                return null;
            }
            // The column is named through columnNames, which getTableColumns fills in the same
            // order as columns, so columnIndex refers to the same column in both.
            SnmpVarBind result = reqHandler.getValue(session, pdu, mibOps,columnNames[columnIndex], instance);
            if(result != null)
            {
                // The response is returned in the form chosen by DATA_TYPE: text formatted through
                // the MIB, the bare SnmpVar, or the whole varbind with its OID.
                if(DATA_TYPE == STRING_DATA)
                {
                    SnmpVar var = result.getVariable();
                    if(var == null)
                    {
                        if(clientID !=0 && logFlag)
                        {
                            switch(logType)
                            {
                                case 3:
                                        t2 = System.currentTimeMillis(); 
                                        loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms ", 1); 
                                        break; 
                                case 2 : 
                                        loggerImpl.out(methodString+"Value is null : Returning null", 
                                                        1); 
                                        break; 
                            }
                        }
                        return null; 
                    }
                    // mibOps.toString formats the value together with the response OID, so the
                    // text follows the MIB definition of that column instead of the plain SnmpVar
                    // text.
                    String resultString = mibOps.toString(var, result.getObjectID());
                    if(clientID !=0 && logFlag)
                    {
                        switch(logType)
                        {
                            case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms ", 1); 
                                    break; 
                            case 2 : 
                                    loggerImpl.out(methodString+"Returning String data : "+resultString,
                                                    1); 
                                    break; 
                        }
                    }
                    return resultString; 
                }
                else if(DATA_TYPE == SNMP_VARIABLE_DATA)
                {
                    SnmpVar var = result.getVariable();
    
                    if(clientID !=0 && logFlag)
                    {
                        switch(logType)
                        {
                            case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms ", 1); 
                                    break; 
                            case 2 : 
                                    loggerImpl.out(methodString+"Returning Variable data : "+
                                                var.toString(), 1); 
                                    break; 
                        }
                    }
                    return var; 
                }
                else if(DATA_TYPE == SNMP_VARIABLE_BINDING_DATA)
                {
                    if(clientID !=0 && logFlag)
                    {
                        switch(logType)
                        {
                            case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms ", 1); 
                                    break; 
                            case 2 : 
                                    loggerImpl.out(methodString+"Returning Varbind data : "+
                                                    result.toString(), 1);
                                    break; 
                        }
                    }
                    return result; 
                }
    
            } 
        }
        catch(Exception e)
        {
            // Any failure, including a DataException from setTableOIDWoStart, is recorded in the
            // error fields and logged, and the caller only receives null.
            setErrorMessage(e, pdu);
            logErrorMessage(SnmpUtils.getString("Error :")+" "+e);
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms ", 1); 
                            break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Exception occurred : "+e.getMessage()+
                                            " Returning null", 1);
                            break; 
                }
            }
            return null;
        }
        if(clientID !=0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                        t2 = System.currentTimeMillis(); 
                        loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                        +" ms ", 1); 
                        break; 
                case 2 : 
                        loggerImpl.out(methodString+"Returning null : No response received"
                                        , 1); 
                        break; 
            }
        }
        // Reached when getValue returned no varbind, or when DATA_TYPE matches none of the three
        // forms.
        return null;
	}
	
	/**
	 * Returns the value for the cell at <CODE>columnIndex</CODE> and
	 * <CODE>rowIndex</CODE>.
     * Returns a <code>String</code> object by default. This return type
     * can be changed by using the {@link #setDataType} method. 
     * @param rowIndex the row whose value is to be queried, starting at 0
     * @param columnIndex the column whose value is to be queried, starting at 0
	 * @return Object
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"getValueAt(int, int) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                    loggerImpl.out(methodString+"rowIndex : "+rowIndex+
                                " columnIndex : "+columnIndex, 1); 
                    break; 
            }
        }
		// Reads the cached row from the last poll; no request is sent, so the value is only as
		// fresh as that poll, and an out-of-range rowIndex gives a null row after a logged error.
		SnmpVarBind[] row = getRowFromArray(rowIndex);
		
        if(columns == null)
		{
			SnmpAPI.debugPrintHigh(SnmpUtils.getString("Error : Table OID not specified. "));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                                loggerImpl.out(methodString+"Table OID not specified : Returning null", 
                                                1); 
                                break; 
                }
            }
			return null;
		}
		if ((columnIndex < 0) || (columnIndex >= columns.size()))
		{
			logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+columnIndex+" "+SnmpUtils.getString("not found in Table"));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Column index not found in table : "+
                                        columnIndex+" Returning null", 1); 
                            break; 
                }
            }
			return null;	
		}
        // columnIndex indexes the cached row array. A cell the walk left empty, because the column
        // had no value for this row instance, is null and makes the method return null.
        if((row != null) && (row.length > columnIndex) && (row[columnIndex] !=null))
		{
			if(DATA_TYPE == STRING_DATA)
			{
				SnmpVar var = row[columnIndex].getVariable();
				if(var == null)
				{
                    if(clientID !=0 && logFlag)
                    {
                        switch(logType)
                        {
                            case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms ", 1); 
                                    break; 
                            case 2 :
                                    loggerImpl.out(methodString+"Value is null : Returning null", 
                                            1); 
                                    break; 
                        }
                    }
					return null;
				}
				// Uses the same MIB-based formatting as getCellValue, with the OID stored in the
				// cached varbind.
				String resultString = mibOps.toString(var,
						row[columnIndex].getObjectID());
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                        case 2 : 
                                loggerImpl.out(methodString+"Returning String data : "+
                                                resultString, 1); 
                                break; 
                    }
                }
				return resultString; 
			}
			else if(DATA_TYPE == SNMP_VARIABLE_DATA)
			{
				SnmpVar var = row[columnIndex].getVariable();

                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                        case 2 :
                                loggerImpl.out(methodString+"Returning Variable data : "+
                                                var.toString(), 1); 
                                break; 
                    }
                }
                return var; 
            }
			else if(DATA_TYPE == SNMP_VARIABLE_BINDING_DATA)
			{
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                        case 2 : 
                                loggerImpl.out(methodString+"Returning Varbind data : "+
                                                row[columnIndex].toString(), 1); 
                                break; 
                    }
                }
				return row[columnIndex];
            }
        }
        if(clientID !=0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                        t2 = System.currentTimeMillis(); 
                        loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                        +" ms ", 1); 
                        break; 
                case 2 : 
                        loggerImpl.out(methodString+"Returning null : No response received", 
                                1); 
                        break; 
            }
        }
        return null;			
	}
	
	/**
	 * Sets the value for the cell at <CODE>columnIndex</CODE> and
	 * <CODE>rowIndex</CODE> and sends the set request to the SNMPAgent.
	 * @param value the new value; this can be null
	 * @param rowIndex the row whose value is to be changed, starting at 0
	 * @param columnIndex the column whose value is to be changed, starting at 0
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"setValueAt(Object, int, int) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                        loggerImpl.out(methodString+"Value : "+value+" rowIndex : "+
                                    rowIndex+" columnIndex : "+columnIndex, 1); 
                        break; 
            }
        }
		if(columns == null)
		{
			SnmpAPI.debugPrintHigh(SnmpUtils.getString("Error : Table OID not specified. "));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Table OID not specified : Returning", 
                                        1); 
                            break; 
                }
            }
			return;
		}
		if ((columnIndex < 0) || (columnIndex >= columns.size()))
		{
			logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+columnIndex+" "+SnmpUtils.getString("not found in Table"));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Column index not found in table : "+
                                        columnIndex+" Returning", 1); 
                            break; 
                }
            }
			return;	
		}
		// When sets are turned off the call returns before reading the row or sending anything.
		if(performSets == false)
        {
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms ", 1); 
                                break; 
                    case 2 :
                            loggerImpl.out(methodString+"Value cannot be set for this field : Returning"
                                    , 1);
                            break; 
                }
            }
			return;
        }
		// The column's syntax is what reqHandler.setValue uses to encode value for the request.
		LeafSyntax leaf = (LeafSyntax) syntax.elementAt(columnIndex);
		// The cached row supplies the varbind whose OID names the instance to change, so the row
		// must already have been polled.
		SnmpVarBind[] row = getRowFromArray(rowIndex);
        if(row == null)
        {
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Returning : "+error, 1); 
                            break; 
                }
            }
            return ;
        }
        // Can be null when the walk left this cell empty for the row.
        SnmpVarBind resultVarBind = row[columnIndex];
		SnmpPDU pdu = getPdu(SnmpAPI.SET_REQ_MSG);
		SnmpVar result = null;
		try
		{
			// reqHandler.setValue sends the set and returns the variable to store. If it throws,
			// the error fields are updated and the cached cell is left as it was.
			result = reqHandler.setValue(session, pdu, mibOps, resultVarBind, leaf, value);
		}
		catch(Exception e)
		{	
            setErrorMessage(e, pdu);
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Exception occurred : "+
                                    e.getMessage()+" Returning", 1); 
                            break; 
                }
            }
            return;
		}
        // Writes the returned variable into the cached row so that getValueAt shows the new value
        // before the next poll replaces the row.
        row[columnIndex].setVariable(result);
        if(clientID !=0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                case 2 : 
                            loggerImpl.out(methodString+"Returning", 1); 
                            break; 
            }
        }
	}
	
    /**
     * Messages are sent to logErrorMessage, the same path every other error in this class takes.
     */
    protected void showErrorMessage(String message)
    {
        logErrorMessage(message);
    }

    /**
	 * Sets the value for the cell at <CODE>columnIndex</CODE> and
	 * <CODE>rowIndex</CODE> and sends the set request to the SNMPAgent for a non
	 * polling Table invisible to the user.
	 * @param oid the OID of the table
	 * @param value the new value; this can be null
	 * @param rowIndex the row whose value is to be changed, starting at 0
	 * @param columnIndex the column whose value is to be changed, starting at 0
	 */
	public void setCellValue(String oid, Object value, int rowIndex, int columnIndex)
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"setValueAt(String, Object, int, int) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                        loggerImpl.out(methodString+"OID : "+oid+" Value : "+value+
                                    " rowIndex : "+rowIndex+" columnIndex : "+columnIndex, 
                                    1); 
                        break; 
            }
        }
        SnmpPDU pdu = null;
		try{
		// Loads the definition of the table oid without starting a polling thread, as getCellValue
		// does, so columns and syntax match that table.
		setTableOIDWoStart(oid);
		if(columns == null)
		{
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Table OID not specified : Returning", 
                                        1); 
                            break; 
                }
            }
			return;
		}
		if((columnIndex < 0) || (columnIndex >= columns.size()))
		{
			logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+columnIndex+" "+SnmpUtils.getString("not found in Table"));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Column index not found in table : "+
                                        columnIndex+" Returning", 1); 
                            break; 
                }
            }
			return;
		}
		if(performSets == false)
        {
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms ", 1); 
                                break; 
                    case 2 :
                            loggerImpl.out(methodString+"Value cannot be set for this field : Returning"
                                    , 1);
                            break; 
                }
            }
			return;
        }
		// The column's syntax turns the String value into a variable for the request.
		LeafSyntax leaf = (LeafSyntax) syntax.elementAt(columnIndex);
	    pdu = getPdu(SnmpAPI.SET_REQ_MSG);
        // The instance string of row rowIndex is found from the first column, with the set PDU
        // object carrying the lookup request.
        String instance = reqHandler.getInstance(session, pdu, mibOps, columns.elementAt(0).toString(), rowIndex);		
        if(instance == null)
        {
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Returning null : No response received", 
                                        1); 
                            break; 
                }
            }
            return;
        }

		SnmpVar setVar=null;
		try
		{
			// value is cast to String, so a value of any other type fails here with a
			// ClassCastException and is logged as invalid data.
			setVar =leaf.createVariable((String)value);
		}
		catch(Exception e)
		{	
			logErrorMessage(SnmpUtils.getString("Invalid data for Table :")+" "+value+": "+e);
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+"Invalid data for Table : "+value+
                                    " Returning", 1); 
                            break; 
                }
            }
		}
        // The target OID is the column name, a dot and the row's instance; for example column
        // ifAdminStatus with instance 3 gives ifAdminStatus.3.
        SnmpOID coloid = mibOps.getSnmpOID((String) columns.elementAt(columnIndex)+"."+instance);
        SnmpVarBind resultVarBind = new SnmpVarBind(coloid, setVar);
		// The result is not kept, because this method has no cached row to update.
		reqHandler.setValue(session, pdu, mibOps, resultVarBind, leaf, value);		
		}catch(Exception e)
		{
            // Any failure, including a DataException from the table lookup, only updates the error
            // fields; the caller gets no exception.
            setErrorMessage(e, pdu);
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                            loggerImpl.out(methodString+e.getMessage()+" Returning", 
                                        1); 
                            break; 
                }
            }
		}
	}
	
	/**
	 * Adds an object to the list of objects which are listening to changes in the table.
	 * <CODE>tableListener</CODE> is the object which is listening to changes in the table.
	 *
     * @param tableListener the <CODE>SnmpTableListener</CODE> to be added 
	 */
	public void addSnmpTableListener(SnmpTableListener tableListener)
	{
		// Listeners are called from genTableEvent on whichever thread fires the event, which for
		// polled changes is the polling thread.
		tableListeners.addElement(tableListener);
	}

    /**
	 * Removes an object from the list of listeners listening to changes in the table.
	 * <CODE>tableListener</CODE> is the obect to be removed.
     * @param tableListener the <CODE>SnmpTableListener</CODE> to be removed 
	 */
	public void removeSnmpTableListener(SnmpTableListener tableListener)
	{
		// An absent listener is logged, then removeElement is called repeatedly; each call removes
		// the first matching entry if one is present.
		if( tableListeners.contains(tableListener) == false)
			logErrorMessage(SnmpUtils.getString("Error : No such Listener available. "));
		for(int i=0;i<tableListeners.size();i++)
			tableListeners.removeElement(tableListener);
	}
	
	/**
	 * Returns the OID of the table being polled in dot or DNS format
	 * depending on the format of the tableOID set in the <CODE>setTableOID()</CODE>
	 * method. 
	 *
	 * @return String
	 */	
	public String getTableOID()
	{
		// With no table set this returns an empty string after a debug message.
		if(tableOID == null)
		{
			SnmpAPI.debugPrintHigh(SnmpUtils.getString("Error : Table OID not specified. "));
			return "";
		}
		else if(isName)
			return tableOID.toString();
		// Which text form is returned depends on isName, which setTableOIDWoStart sets from the
		// string it was last given.
		return mibOps.toString(tableOID);	
	}
	
	/* NB table oid may/may not be mib module name */
	public void setTableOIDWoStart(String oid) throws DataException
	{
        // Columns are loaded first, so if that throws a DataException, tableOID, isName and the
        // base request list keep their earlier values.
        getTableColumns(oid, null);
		tableOID = mibOps.getSnmpOID(oid);
		// An OID the MIB cannot resolve leaves tableOID null and skips the request-list update,
		// while the column data loaded on the line above stays in place.
		if(tableOID == null)
			return;
		// isName becomes false when the MIB's text for the resolved OID contains the given string
		// and true otherwise; getTableOID uses it to choose its output form.
		if(mibOps.toString(tableOID).indexOf(oid) != -1)
			isName = false;
		else
			isName = true;
		// Calls the SnmpTarget version directly so that this class's override, which starts a
		// polling thread, is not run.
		super.setObjectIDList(columnNames);
    }

    public void setObjectIDList(String[] oidList)
	{

		// Loads the columns named in oidList and then starts a new polling thread, which ends any
		// earlier poller through thisThread.
		setObjectIDListWoStart(oidList);
        startPollingTable();

	}
    
    void setObjectIDListWoStart(String[] oidList)
    {
        // A null list is ignored; a DataException from the column lookup is only logged, and the
        // base request list is then set from whatever columnNames holds.
        if(oidList == null)
            return;
        try
        {
            getTableColumns(null,oidList);
        }catch(DataException e){logErrorMessage(e.toString());}
        super.setObjectIDList(columnNames);
    }

    /**
     * Either oid or oidList names the table. reqHandler.getTableItems returns an array whose slot
     * 0 is the column list, slot 1 the not-accessible index names, slot 3 the table OIDs and slot
     * 4 the external indices; slot 2 is not read here.
     */
    private void getTableColumns(String oid, String[] oidList) throws DataException
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"getTableColumns(String, String[] ) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 :
                        if(oidList != null)
                        {
                            StringBuffer oids = new StringBuffer(oidList[0]); 
                            for(int i=1; i < oidList.length; i++)
                                oids.append(" "+oidList[i]); 
                            loggerImpl.out(methodString+"OID : "+oid+" oidlist : "+
                                        oids.toString(), 3); 
                        }
                        else
                            loggerImpl.out(methodString+"OID : "+
                                        oid+" oidlist : "+oidList, 3); 
                        break; 
            }
        }
	    // Reset before the request, so when getTableItems fails, columns is left empty instead of
	    // holding the previous table's names.
	    columns = new Vector();
        Vector tableOids= new Vector();
        Object[] objArr=null;
        try
        {
	        objArr = (Object[]) reqHandler.getTableItems(oid, oidList, mibOps);
            columns = (Vector) (objArr[0]);
            // When no table OIDs come back they are taken from oidList, so oidList must be
            // non-null in that case.
            if(((Vector) (objArr[3])) ==null)
                for(int i=0; i < oidList.length; i++)
                    tableOids.addElement(oidList[i]); 
            else
                tableOids = ((Vector) (objArr[3]));
		    externalIndices = ((Vector) (objArr[4]));
            cnam = (Vector) (objArr[1]);
        }
        catch(Exception e)
        {
            String exceptionString = null; 
            // An exception with no message ends the method quietly, without setting an error code
            // and with columns left empty.
            if((exceptionString = e.getMessage()) == null)
            {
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 3); 
                                break; 
                        case 2 : 
                                loggerImpl.out(methodString+
                                            "Exception message is null : Returning", 
                                            3); 
                                break; 
                    }
                }
                return; 
            }
            // Known message texts set errorCode and error before the exception is rethrown as a
            // DataException carrying the original message; any other text keeps the previous error
            // code.
            if(exceptionString.indexOf("Error : MIB node unavailable for OID") != -1)
	        {
		        errorCode = 30;
                error = ErrorMessages.getErrorString(errorCode); 
            }
            if(e.getMessage().indexOf("Error: Invalid Table OID") != -1)
	        {
		        errorCode = 39;
                error = ErrorMessages.getErrorString(errorCode);
            }
            if(clientID != 0 && logFlag)
            {
                switch(logType)
                {
                    case 3 : 
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 3);
                                break; 
                    case 2 : 
                                loggerImpl.out(methodString+
                                            "Throwing DataException : "+
                                            error, 3);
                                break; 
                }
            } 
            throw new DataException(exceptionString); 
        }
        // Narrows columns to the polled positions before the per-column arrays are sized, so every
        // array built below follows the narrowed list.
        if(columnsPolled != null)
            adjustColumns(); 
        
		Vector cols = columns; 
        if((externalIndices != null) && (externalIndices.size() >0))
			isAugmentedTable = true; 
        num_col= columns.size(); 
        Vector indexes = null ;
		nodes = new Vector();
        colOIDs = new Vector();
		syntax = new Vector();
		// With no columns the method stops here: nodes, colOIDs and syntax are already empty,
		// while columnNames and editable are not rebuilt.
		if(cols.size()==0) 
			return; 
		columnNames = new String[cols.size()];
		editable = new boolean[cols.size()];

		// For each column the MIB node is looked up by name. A column whose node is missing gets
		// null in nodes and colOIDs, no syntax entry and editable false.
		for(int i=0;i<cols.size();i++)
		{
			nodes.addElement(mibOps.getMibNode(mibOps.getSnmpOID((String)cols.elementAt(i))));
            colOIDs.addElement((nodes.elementAt(i) == null) ? null : ((MibNode)nodes.elementAt(i)).getOID());
			columnNames[i] = (String)cols.elementAt(i);
            MibNode mibNode = (MibNode)nodes.elementAt(i);
            if (mibNode != null)
			{
                syntax.addElement(((MibNode)nodes.elementAt(i)).getSyntax());
                // Only EntryStatus changes state here: the outer test admits RowStatus or
                // EntryStatus and the inner test keeps EntryStatus alone.
                if((syntax.lastElement().toString().equals("RowStatus")) || (syntax.lastElement().toString().equals("EntryStatus")))
				    if(syntax.lastElement().toString().equals("EntryStatus"))
                    {
                        isEntryStatus = true;
                    }
                if (mibNode.isWriteable())
					editable[i] = true;
			} 
		}

        // The index list is read from the first column's node, so nodes.elementAt(0) must be
        // non-null at this point.
        indexes = ((MibNode)nodes.elementAt(0)).getIndexes(mibOps);
        if(!shifting)
        {
		    // Unless shifting is set, the first index must resolve to a MIB node; otherwise
		    // errorCode 40 is set and a DataException naming the OID is thrown.
		    MibNode externalNode  = (MibNode) indexes.elementAt(0); 
		    if(externalNode == null)
		    {
		    	errorCode = 40; 
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 3); 
                                    break; 
                        case 2 : 
                        loggerImpl.out(methodString+"Throwing DataException : External index not found"
                                        , 3); 
		                break; 
                    }
                }
		    	throw new DataException(SnmpUtils.getString("Error : External Index for Table not found.")+" "+oid) ;
		    }
            // In the SMI tree a column's parent is its entry and the entry's parent is its table,
            // so two getParent steps from the index column give the table that defines the first
            // index, which for an external index is another table.
            augmentedTableoid = externalNode.getParent().getParent().toString(); 
        }
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3 : 
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                case 2 : 
                            loggerImpl.out(methodString+"Returning", 1); 
                            break; 
            }
        }
	}
	
	/**
	 * Sets the OID of the table to be polled and starts polling it.
	 *
	 * @param oid OID of the table to be polled as a String
	 **/

	public void setTableOID(String oid) throws DataException
{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"setTableOID(String) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                        loggerImpl.out(methodString+"OID : "+oid, 1); 
                        break; 
            }

        }
        // Clears the hole count so that getHoles returns an empty array until the new walk has
        // finished.
        holesCount = 0; 
        // Loads the new table, then starts a polling thread. The new thread replaces thisThread,
        // so an earlier poller stops at its next loop check, and because run synchronizes on this
        // object the new thread waits until the old one has left run.
        setTableOIDWoStart(oid);
    	startPollingTable();
        if(clientID !=0 && logFlag)
        {
            switch(logType)
            {
                case 3: 
                        t2 = System.currentTimeMillis(); 
                        loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                        +" ms", 1); 
                        break; 
                case 2: 
                        loggerImpl.out(methodString+"Returning", 1); 
                        break; 
            }
        }
    }

    /**
	 * Used to get value of Not Accessible Index.
     * @return String[][]
     */
	public String[][] getNotAccessibleIndex()
    {
        // Returns null until a poll has stored index values. The matrix has one row per polled row
        // and cnam.size() columns, each cell being the toString of the stored value.
        if((noAccessIndex.size())>0)
        {
            int i,j;
            // cnam is non-null here, since the walkers only add to noAccessIndex when cnam has
            // entries.
            String[][]indices = new String [noAccessIndex.size()][cnam.size()];
            for(i=0;i<noAccessIndex.size();i++)
            {
                Object[]temp = (Object[])noAccessIndex.elementAt(i); 
                for(j=0;j<temp.length;j++)
                    indices[i][j]=temp[j].toString(); 
            }
            return indices;
        }
        else
            return null;
    }

	/**
	 * Used to get Name of Not Accessible Index Columns.
     * 
     * @return String[]
     */
    public String[] getNotAccessibleIndexColumns()
    {
        // Copies cnam into a new array; null when there are no not-accessible index columns.
        if(cnam!=null && cnam.size() > 0)
        {
            int i; 
            String[]temp = new String [cnam.size()];
            for(i=0;i<cnam.size();i++)
            {
                temp[i]= (String)cnam.elementAt(i); 
            }
            return temp; 
        }
        return null; 
    }
    
    /**
     * Bypasses this class's setObjectIDList override so that no polling thread starts; addRow uses
     * it to make its OIDs the base request list.
     */
    void setSuperObjectIDList(String[] oidList)
	{
        super.setObjectIDList(oidList);
    }
	/**
	 * Used both by RowStatus and EntryStatus to Add a Row to a table.
     * @param entryStatus true if the syntax is EntryStatus, false if the syntax is RowStatus
     * @param oidList the array of object identifiers of the new row as Strings typically ending with 0
	 * @param valueList the values corresponding to the oids mentioned in the oidList parameter
     * @throws DataException
	*/
	public void addRow(boolean entryStatus,String[] oidList,String[] valueList) throws DataException
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"addRow(boolean, String[], String[]) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                        StringBuffer oidStr = new StringBuffer(oidList[0]); 
                        for(int i =1; i< oidList.length; i++)
                            oidStr.append(" "+oidList[i]); 
                        StringBuffer valStr = new StringBuffer(valueList[0]); 
                        for(int i =1; i< valueList.length; i++)
                            valStr.append(" "+valueList[i]); 
                        loggerImpl.out(methodString+"Status : "+entryStatus+
                                    " OIDs : "+oidStr.toString()+" Values : "+
                                    valStr.toString(), 1); 
                        break; 
            }
        }

		// The base request list is replaced with oidList before valueList is checked, so even a
		// call with a null valueList changes it.
		setSuperObjectIDList(oidList);
	   	// A null value list sets errorCode 33 and is reported to the caller as a DataException.
	   	if(valueList == null)       /* failed for null values */
        {
            errorCode = 33; 
            error = ErrorMessages.getErrorString(errorCode); 
            if(clientID != 0 && logFlag)
            {
                switch(logType)
                {
                    case 3 : 
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 : 
                                loggerImpl.out(methodString+
                                            "Throwing DataException : Illegal Argument", 
                                            1); 
                                break; 
                }
            }
		    throw new DataException(SnmpUtils.getString("Error : Illegal Argument(s). " ));
	
        }
	  	// Resolves every OID and remembers the position of the status column; if several columns
	  	// have status syntax, the last one wins.
	  	SnmpOID[] row = new SnmpOID[oidList.length];					
		for(int i=0;i<oidList.length;i++)
		{
			row[i] = mibOps.getSnmpOID(oidList[i]);
            MibNode node = mibOps.getMibNode(row[i]); 
            if (node != null)
            {
                String nodeType = node.getSyntax().toString(); 
                if((nodeType.equals("RowStatus")) || (nodeType.equals("EntryStatus")))
                    ADDandDELcol = i; 
            }
		}
        // the status column goes first, followed by the other columns
        SnmpOID[] rows = new SnmpOID[row.length]; 
        String[] values = new String[valueList.length]; 
        rows[0] = row[ADDandDELcol]; 
        values[0] = valueList[ADDandDELcol]; 
        // Example: for oidList [a, s, c] with status column s at position 1, j=1 takes a (i=0),
        // j=2 skips i=1 and takes c, giving rows [s, a, c] and values in the same order. valueList
        // needs at least as many entries as oidList, since values are read by the same positions.
        for(int i=0,j=1; j< rows.length; j++)
        { 
            if(i == ADDandDELcol)
                i++; 
            values[j] = valueList[i];
            rows[j] = row[i];
            i++; 
        }
		SnmpPDU pdu = getPdu(SnmpAPI.SET_REQ_MSG);
        SnmpPDU res = null; 
        try
        {
            // reqHandler.addRow sends the set with the status column first and is passed
            // entryStatus unchanged.
            res = (SnmpPDU) reqHandler.addRow(session, pdu, mibOps, entryStatus, rows, values); 
            if(res != null)
            {
                // With error status 0, each varbind's own error index is checked: its 1-based
                // position maps to that error in exceptionCodes, error keeps the text for the last
                // such varbind, and errorCode stays 0.
                if(res.getErrstat()== 0)
                {
                    errorCode = 0;
                    error = ErrorMessages.getErrorString(errorCode);
                    errorIndex = res.getErrindex();
                    exceptionCode = 0;
                    int count = 0;
                    exceptionCodes = new Hashtable();
                    Enumeration vbenum = res.getVariableBindings().elements();
                    while (vbenum.hasMoreElements())
                    {
                        count++;
                        SnmpVarBind varbind = (SnmpVarBind)vbenum.nextElement();
                        int errIndex = 0;
                        if((errIndex = varbind.getErrindex()) !=0)
                        {
                            errorCode = 0;
                            exceptionCode = errIndex;
                            exceptionCodes.put(count+"",errIndex+"");
                            error = "\n"+SnmpUtils.getString("Error Indication in response:")+"\n"+ErrorMessages.getErrorString(errIndex)+"\n"+varbind.toTagString();
                        }
                    }
                 }
                 else
                 {
					// A non-zero error status becomes errorCode, unless ErrorMessages has a user
					// string for it; then the code moves to userErrorCode and errorCode becomes
					// -2.
					errorCode = res.getErrstat();
                     String uErr = ErrorMessages.getUserErrorString(errorCode);
					if(uErr == null)
                     {
						error = "\n"+SnmpUtils.getString("Error Indication in response:")+" \n"+ErrorMessages.getErrorString(errorCode);
                 		exceptionCode = 0; 
                     }
                    else
                    {
	                 	userError = ErrorMessages.getUserErrorString(errorCode);
                     	userErrorCode = errorCode; 
                 		errorCode = -2;
					    error = "User defined error occurred";
                     	exceptionCode = 0;
                    }
                 }
            }
		    else
            {
                // With no response, errorCode 22 is set and a timeout event is raised for the
                // request PDU.
                errorCode = 22; 
                error = ErrorMessages.getErrorString(errorCode);
                exceptionCode = 0; 
                genTimeoutEvent(pdu); 
            }
        }
        catch(Exception e)
        {
            // Known texts in the exception message are each turned into an errorCode and a
            // DataException; they are tested in this order and the first match wins. Any other
            // exception only updates the error fields through setErrorMessage, and the method
            // returns normally.
            String errMsg = e.getMessage(); 
            if(errMsg.indexOf(SnmpUtils.getString("Error : OID not specified")) != -1 )
			{
				errorCode = 21;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+
                                                "Throwing DataException : OID not specified", 
                                                1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : OID not specified.")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : MIB node unavailable for OID")) != -1 )
			{
				errorCode = 30;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms" , 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : MIB node not available", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID.")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : OID not a leaf node")) != -1 )
			{
				errorCode = 31;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : OID is not a leaf node", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : OID not a leaf node.")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : Creating variable")) != -1 )
            {
                errorCode = 32;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : Error creating variable", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : Creating variable.")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : Wrong type or length")) != -1 )
            {
                errorCode = 3;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : Wrong Type or Length", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : Wrong type or length")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : Wrong value")) != -1 )
            {
                errorCode = 10;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : Wrong Value", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : Wrong value")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : No Creation")) != -1 )
            {
                errorCode = 11;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : No Creation", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : No Creation")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : Inconsistent value")) != -1 )
            {
                errorCode = 12;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : Inconsistent Value", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : Inconsistent value")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : No such name")) != -1 )
            {
                errorCode = 2;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : No such name", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : No such name")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : No such object")) != -1 )
            {
                errorCode = 128;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : No such object", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : No such object")); 
            }
            if(errMsg.indexOf(SnmpUtils.getString("Error : No such instance")) != -1 )
			{
				errorCode = 129;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : No such instance", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : No such instance")); 
            }
        setErrorMessage(e,pdu); 
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3 : 
                          t2 = System.currentTimeMillis(); 
                          loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms "
                                            , 1); 
                          break; 
                case 2 : 
                    loggerImpl.out(methodString+e.getMessage()+" Returning", 1); 
                    break; 
            }
        }
        return; 
        }
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3 : 
                          t2 = System.currentTimeMillis(); 
                          loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                            , 1); 
                          break; 
                case 2 : 
                     loggerImpl.out(methodString+"Returning", 1); 
                     break; 
            }
        }

	}

	/**
	 * Used by Application to delete a Row.
     * @param deleteOID an SnmpOID string of the row to be deleted
	 */	
	public void deleteRow(String deleteOID)
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"deleteRow(String) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                           t1 = System.currentTimeMillis(); 
                           break; 
                case 2 : 
                           loggerImpl.out(methodString+"OID : "+deleteOID
                                           , 1); 
                           break; 
            }
        }
        SnmpPDU res=null;
	   	SnmpPDU pdu = getPdu(SnmpAPI.SET_REQ_MSG);
        try
        {
            // The row OID and isEntryStatus, taken from the loaded table's columns, are handed to
            // reqHandler.deleteRow along with the set PDU.
            res = (SnmpPDU) reqHandler.deleteRow(session, pdu, mibOps, deleteOID, isEntryStatus);		
            if(res != null)
            {
                // The response updates the error fields in the same way as in addRow, including
                // per-varbind error indices and user-defined codes.
                if(res.getErrstat()== 0)
                {
     	    	    errorCode = 0;
                    error = ErrorMessages.getErrorString(errorCode);
                    errorIndex = res.getErrindex();
                    int count = 0;
                    exceptionCodes = new Hashtable();
                    Enumeration vbenum = res.getVariableBindings().elements();
		            while (vbenum.hasMoreElements())
			        {
			            count++;
                       	SnmpVarBind varbind = (SnmpVarBind)vbenum.nextElement();
                      	int errIndex = 0;
                        if((errIndex = varbind.getErrindex()) !=0)
                       	{
                            errorCode = 0;
                            exceptionCode = errIndex;
                            exceptionCodes.put(count+"",errIndex+"");
                            error = "\n"+SnmpUtils.getString("Error Indication in response:")+"\n"+ErrorMessages.getErrorString(errIndex)+"\n"+varbind.toTagString();
                       	}
                    }
                 }
		         else
                 {
		 			errorCode = res.getErrstat();
                     String uErr = ErrorMessages.getUserErrorString(errorCode);
					if(uErr == null)
                     {
						error = "\n"+SnmpUtils.getString("Error Indication in response:")+" \n"+ErrorMessages.getErrorString(errorCode);
	                    exceptionCode = 0;  
                     }
                    else
                    {
	                 	userError = ErrorMessages.getUserErrorString(errorCode);
                     	userErrorCode = errorCode; 
                 		errorCode = -2;
					    error = "User defined error occurred";
                     	exceptionCode = 0;
                    }
                }
            }		
        }
        catch(SnmpException e)
        {
            String exceptionString; 
            // Only SnmpException is caught. A missing MIB node sets errorCode 30 and returns
            // without throwing; other messages go through setErrorMessage.
            if((exceptionString = e.getMessage()).indexOf(SnmpUtils.getString("Error : MIB node unavailable for OID")) != -1 )
			{
				errorCode = 30;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                  t2 = System.currentTimeMillis(); 
                                  loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                                    , 1); 
                                  break; 
                        case 2 : 
                                  loggerImpl.out(methodString+"MIB node unavailable "+
                                                    "for : "+deleteOID, 
                                                    1); 
                                  break; 
                    }
                }
            }
            else
            { 
                setErrorMessage(e,pdu);   
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                  t2 = System.currentTimeMillis(); 
                                  loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                                    , 1); 
                                  break; 
                        case 2 : 
                                  loggerImpl.out(methodString+exceptionString, 1); 
                                  break; 
                    }
                }
            }
			return; 
        }
		// With no response, errorCode 22 is set and a timeout event raised, as in addRow.
		if(res == null)
        {
    		errorCode = 22; 
            error = ErrorMessages.getErrorString(errorCode); 
            exceptionCode = 0; 
            genTimeoutEvent(pdu); 
            if(clientID != 0 && logFlag)
            {
                switch(logType)
                {
                    case 3: 
                              t2 = System.currentTimeMillis(); 
                              loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                                , 1); 
                              break; 
                    case 2 : 
                              loggerImpl.out(methodString+"Request timed out", 1); 
                              break; 
                }
            }
            return;
        }
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3 : 
                          t2 = System.currentTimeMillis(); 
                          loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                            , 1); 
                          break; 
                case 2 : 
                          loggerImpl.out(methodString+"Returning", 1); 
                          break; 
            }
        }
	}
	
	/**
	 * Used by Application to delete a Row.
	 * @param oid an SnmpOID string of the row to be deleted
     * @throws DataException - if the MIB node is unavailable or there is no such name.
	 */	
	public void deleteTableRow(String oid) throws DataException
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"deleteTableRow(String) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3: 
                          t1 = System.currentTimeMillis(); 
                          break; 
                case 2: 
                         loggerImpl.out(methodString+"OID : "+oid, 1); 
                         break; 
            }
        }
		// Sends the same request as deleteRow; the difference is that a missing MIB node or a
		// no-such-name message is rethrown as a DataException for the caller.
		SnmpPDU res = null;
	   	SnmpPDU pdu = getPdu(SnmpAPI.SET_REQ_MSG);
        try
        {
            res = (SnmpPDU) reqHandler.deleteRow(session, pdu, mibOps, oid, isEntryStatus);		
            if(res != null)
            {
                if(res.getErrstat()== 0)
                {
     	    	    errorCode = 0;
                    error = ErrorMessages.getErrorString(errorCode);
                    errorIndex = res.getErrindex();
                    int count = 0;
                    exceptionCodes = new Hashtable();
                    Enumeration vbenum = res.getVariableBindings().elements();
		            while (vbenum.hasMoreElements())
			        {
			            count++;
                       	SnmpVarBind varbind = (SnmpVarBind)vbenum.nextElement();
                      	int errIndex = 0;
                        if((errIndex = varbind.getErrindex()) !=0)
                       	{
                            errorCode = 0;
                            exceptionCode = errIndex;
                            exceptionCodes.put(count+"",errIndex+"");
                            error = "\n"+SnmpUtils.getString("Error Indication in response:")+"\n"+ErrorMessages.getErrorString(errIndex)+"\n"+varbind.toTagString();
                       	}
                    }
                 }
		         else
                 {
		 			errorCode = res.getErrstat();
                     String uErr = ErrorMessages.getUserErrorString(errorCode);
					if(uErr == null)
	                    exceptionCode = 0;  
                    else
                    {
	                 	userError = ErrorMessages.getUserErrorString(errorCode);
                     	userErrorCode = errorCode; 
                 		errorCode = -2;
					    error = "User defined error occurred";
                     	exceptionCode = 0;
                    }
                }
            }		
        }
        catch(SnmpException e)
        {
            if(e.getMessage().indexOf(SnmpUtils.getString("Error : MIB node unavailable for OID")) != -1 )
			{
				errorCode = 30;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                  t2 = System.currentTimeMillis(); 
                                  loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                                    , 1); 
                                  break; 
                        case 2 : 
                                  loggerImpl.out(methodString+"MIB node unavailable "+
                                                    "for : "+oid, 
                                                    1); 
                                  break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID")); 
            }
            else if(e.getMessage().indexOf(SnmpUtils.getString("Error : No such name")) != -1 )
            {
                errorCode = 2;
                error = ErrorMessages.getErrorString(errorCode); 
                if(clientID != 0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3 : 
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                        +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Throwing DataException : No such name", 
                                                        1); 
                                    break; 
                    }
                }
         			throw new DataException(SnmpUtils.getString("Error : No such name")); 
            }
            setErrorMessage(e,pdu);   
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                            case 3 : 
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                                 , 1); 
                                break; 
                            case 2 : 
                                loggerImpl.out(methodString+e.getMessage(), 1); 
                                break; 
                }
            }
            return; 
        }
		if(res == null)
        {
    		errorCode = 22; 
            error = ErrorMessages.getErrorString(errorCode); 
            exceptionCode = 0; 
            genTimeoutEvent(pdu); 
            if(clientID != 0 && logFlag)
            {
                switch(logType)
                {
                    case 3: 
                              t2 = System.currentTimeMillis(); 
                              loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                                , 1); 
                              break; 
                    case 2 : 
                              loggerImpl.out(methodString+"Request timed out", 1); 
                              break; 
                }
            }
            return;
        }
        // After the scan above, sets error back to the text for code 0 whenever the error status
        // is 0.
        if(res.getErrstat() == 0)
        {
     		errorCode = 0;
            error = ErrorMessages.getErrorString(errorCode);
        }
        if(clientID !=0 && logFlag)
        {
            switch(logType)
            {
                case 3 : 
                          t2 = System.currentTimeMillis(); 
                          loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                            , 1); 
                          break; 
                case 2 : 
                          loggerImpl.out(methodString+"Returning", 1); 
                          break; 
            }
        }
	}

	/**
	 * Returns the values of the indices.
     * @return String[][]
     */    
	public String[][] getIndices()
	{
        // Needs loaded columns and a base request list, since the walk starts from oidList[0], the
        // first requested column.
        if(columns == null)
            return null;
        SnmpOID root = oidList[0];
        int count = 0;
        Vector result = new Vector();
        SnmpPDU pdu = getPdu(SnmpAPI.GETNEXT_REQ_MSG);
        if(pdu == null)
            return null;
        pdu.addNull(root); 
        // Each step sends a GetNext on the last OID returned, for at most getMaxNumRows steps; it
        // stops when no response comes or the returned OID leaves the first column's subtree.
        while(count++ < getMaxNumRows())
        {
                SnmpPDU res = getSNMPResponse(pdu);
                if(res == null)
                        break;
                SnmpOID oid = ((SnmpVarBind)res.getVariableBindings().elementAt(0)).getObjectID();
                if(!isInSubTree(root, oid))
                        break;
                pdu.getVariableBindings().removeAllElements();
                pdu.addNull(oid);
		// reqHandler.getIndexValues yields the index values of the returned varbind's instance as
		// an Object array, one row of the result.
		Object[] v = (Object[])reqHandler.getIndexValues(mibOps,(SnmpVarBind)res.getVariableBindings().elementAt(0));
                result.addElement(v);
        }
        if(result.isEmpty())
                return null;
	        // The matrix width comes from the first row, so every row is read with that many index
	        // values; for example a table with two indexes and three rows gives a 3 by 2 array.
	        String[][] returnValue = new String[result.size()][((Object[])result.elementAt(0)).length];
        for(int i=0; i < result.size();i++)
        {
		Object[] temp = (Object[])result.elementAt(i);
            	for(int j=0; j< temp.length;j++)
                    returnValue[i][j] = (String)temp[j];
        }
        return returnValue;
    }
 
	public void startPollingTable()
	{
		// Each call starts a new thread and makes it the owner; the previous poller sees the
		// change at its next loop check and returns, and the new one blocks on this object's
		// monitor until then.
		thisThread=new Thread(this);
    	thisThread.start();
	}
	
	public void stopPollingTable()
	{
		// Setting the interval to 0 makes a running pass return once it completes, and clearing
		// the owner ends the loop at its next check. A thread started afterwards also polls only
		// once unless setPollInterval is called again.
		setPollInterval(0); 
        thisThread = null; 
    }
	
	/** Refreshes the table. 
	 */
	public void refreshTable()
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"refreshTable() : "; 
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                            loggerImpl.out(methodString, 1); 
                            break; 
            }
        }
        try
        {
            // Feeds the current table OID, in whichever form getTableOID gives, back into
            // setTableOID, which reloads the columns and starts a new polling thread; a
            // DataException is only logged.
            setTableOID(getTableOID());		
        }
        catch(DataException e)
        {
            if(clientID != 0 && logFlag)
            {
                switch(logType)
                {
                    case 3 : 
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                            , 1); 
                            break; 
                    case 2 : 
                            loggerImpl.out(methodString+"DataException : "+e.getMessage()
                                            , 1); 
                            break;
                }
            }
	    }
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3 : 
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                            , 1); 
                            break; 
                case 2 : 
                            loggerImpl.out(methodString+"Returning", 1); 
                            break; 
            }
        }
	}
    
    public int getDataType() {
        return DATA_TYPE;
    }

	/**
	 * Sets the data type to be converted to String. The default data type is
     * String. The other types which can be set are: SNMP_VARIABLE_DATA and 
     * SNMP_VARIABLE_BINDING_DATA
     * 
	 * @param type indicates the data type.
	 * @see #DATA_TYPE
	 */
	public void setDataType(int type) {
        // Accepts values from 0 up to SNMP_VARIABLE_BINDING_DATA; any other value is logged and
        // the type stays unchanged.
        if((type >= 0) && (type <= SNMP_VARIABLE_BINDING_DATA))
            this.DATA_TYPE = type;
        else
		    logErrorMessage(SnmpUtils.getString("Error : No such DataType. "));
	}

	/**
	 * Sets the indices of the columns to be polled.
	 * @param columns Vector containing the column indices as Integers
	 */
    public void setColumnsPolled(Vector columns)
    {
        // Takes effect at the next column load, through setTableOID, setTableOIDWoStart or
        // setObjectIDList, where adjustColumns applies it. The given Vector itself is kept, and
        // adjustColumns may remove elements from it.
        this.columnsPolled = columns; 
    }
	
	private void adjustColumns()
    {
        for(int i=0; i<columnsPolled.size(); i++)
		{
            // An index larger than the column count stops the adjustment with a logged error and
            // leaves columns unchanged; an index equal to the count is removed from columnsPolled.
            if(((Integer) columnsPolled.elementAt(i)).intValue() > columns.size())
            {
                logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+
                            columnsPolled.elementAt(i)+" "+SnmpUtils.getString("not found in Table")); 
                return; 
            }
            if(((Integer) columnsPolled.elementAt(i)).intValue() >= columns.size())
                columnsPolled.removeElementAt(i); 
		}
        // Builds the new list in the order of columnsPolled; for example columns [a, b, c] with
        // columnsPolled [2, 0] give [c, a].
        Vector newColumns = new Vector(); 
        for(int i=0; i<columnsPolled.size(); i++)
			newColumns.addElement(columns.elementAt(((Integer) columnsPolled.elementAt(i)).intValue())); 
        columns = newColumns; 
    }

    /**
	 * Returns <CODE>true</CODE> if operations are performed using Get-Next
     * SNMP operation and <CODE>false</CODE> if Get-Bulk SNMP operation is used.
     * Returns <CODE>true</CODE> by default.
     *
	 * @return boolean
     * @see #setRetrievalMode(boolean)
	 */
    public boolean getRetrievalMode()
    {
        return RETRIEVAL_MODE; 
    }


	/**
	 * Sets the Retrieval mode to be used for performing SNMP operations. If <code>true</code>,
     * GetNext SNMP operation is performed and if <code>false</code>, GetBulk SNMP operation is
     * performed.  By default GetNext operation is used for communication.
     *
	 * @param retrievalMode Retrieval mode to be used for communication.
	 */
    public void setRetrievalMode(boolean retrievalMode)
    {
        // Read at the start of each poll pass by run and performOperations; with SNMP v1, GetNext
        // is used whatever this holds.
        RETRIEVAL_MODE = retrievalMode; 
    }
	
	/**
	 * run() is called in a different Thread
	 */
	public void run()
	{
        // Synchronizing on this object lets only one poller run at a time; a newly started thread
        // waits here until the previous one returns.
        synchronized(this)
        {
        holesCount = 0; 
		if(oidList == null)
			return;
        // Keeps the starting request OIDs, because each walk overwrites oidList with the OIDs of
        // its last row; they are restored after every pass.
        SnmpOID[] tableOids = oidList.clone(); 
        SnmpPDU pdu = null; 
        // GetBulk is used only when RETRIEVAL_MODE is false and the version is not v1; v1 with
        // GetBulk selected falls back to GetNext after a logged message.
        if(!RETRIEVAL_MODE && (getSnmpVersion() == SnmpAPI.SNMP_VERSION_1))
        {
            logErrorMessage(SnmpUtils.getString("No GetBulk request in V1 .Sending GetNext request")); 
        } 
        if(!RETRIEVAL_MODE && (getSnmpVersion() != SnmpAPI.SNMP_VERSION_1)) 
            pdu = getPdu(SnmpAPI.GETBULK_REQ_MSG);
        else
            pdu = getPdu(SnmpAPI.GETNEXT_REQ_MSG);
        // Without a PDU nothing can be polled, and the thread ends.
        if(pdu == null)
            return;
		Thread runningThread =Thread.currentThread();
		// The loop ends once another thread or null has replaced thisThread.
		while (thisThread == runningThread)
    	{
            // Each pass starts from a PDU without varbinds and adds one null varbind per requested
            // column OID.
            if(pdu.getVariableBindings().size() > 0)
                pdu = pdu.copyWithoutVarbinds();
            for(int i=0; i<oidList.length; i++)
                pdu.addNull(oidList[i]);
            try
            {
                // When protocol is 1, a pass is skipped silently if the host is blank, the request
                // list is empty or no column nodes are loaded; for other protocols the pass needs
                // protocol options to be set.
                if(protocol == 1)
                {
                    if((targetHost == null)||(targetHost.trim().equals(""))||
                      (oidList == null)||(oidList[0] == null)||(nodes.size() == 0))
                        ;
                    else
                        performOperations(pdu);
                }    
                else if(options != null)
			        performOperations(pdu);
                // Restores the request OIDs so that the next pass walks from the start of each
                // column again.
                oidList = tableOids.clone(); 
                // Fires an event with code 3 and the true flag after every pass, including passes
                // skipped by the checks above.
                genTableEvent(new SnmpTableEvent(this, null, (-1), -1, -1, 3, true));
                // With an interval of 0 or less the thread returns after this single pass.
                if(pollInterval <= 0)
                    return; 
                Thread.sleep(pollInterval);
            }
			catch(Exception e)
			{
                // A failing pass is printed and logged but does not end polling; the thread still
                // sleeps and tries again when an interval is set.
                e.printStackTrace();
				logErrorMessage(SnmpUtils.getString("Error in SnmpTable Bean :")+" "+e);
                if(pollInterval <= 0)
                    return;
                try
                {
                    Thread.sleep(pollInterval);
                }
                catch(InterruptedException ie)
                {
                }
			}
		}
		return;
        }
	}

	/**
	 * compares the table and tests for different types of changes in the table.
	 * @param newData the new Data Values in the table as a Vector
	 **/
	protected void checkDifferences(Vector newData)
	{
		// Compares newData with the cached rows and tells listeners what changed. Only the lengths
		// and the common rows are compared; rows are matched by position, not by instance.
		if((newData != null)&&(newData.size() >0))
		{	
			if(tableData !=null && tableData.size( ) > 0 )
			{	
				// Example: with 5 cached rows and 3 new rows, one event with code 1 covers rows 3
				// to 4; with 3 cached and 5 new, one with code 2 covers rows 3 to 4.
				if(newData.size() < tableData.size())
					genTableEvent(new SnmpTableEvent(this, null, newData.size(), (tableData.size() - 1),(-1), 1));
				else if(newData.size() > tableData.size())
					genTableEvent(new SnmpTableEvent(this, null, tableData.size(), (newData.size() - 1), (-1), 2));
				// Rows present in both lists are then compared cell by cell through compareRow.
				for(int i=0;i< newData.size() && i < tableData.size() ;i++)
					compareRow(i, newData);
			}
			else if(tableData == null || tableData.size() <= 0 )
				genTableEvent(new SnmpTableEvent(this, null, 0, (newData.size() - 1), (-1), 2));
		}
		else if((tableData != null)&&(tableData.size() >0))
		{
            // With no new data but cached rows, listeners get a snapshot of every cached row in
            // the DATA_TYPE form, with code 1 covering all rows; the snapshot width is taken from
            // row 0.
            if   (DATA_TYPE == STRING_DATA)
			{
				String[][] table = new String[tableData.size()][getRowFromArray(0).length];
				for(int i=0; i< tableData.size();i++)
				{
					for(int j=0; j< getRowFromArray(i).length; j++)
					{
                        // The string form here uses SnmpVar.toString, not the MIB formatting that
                        // getValueAt applies.
                        SnmpVar var = getRowFromArray(i)[j].getVariable();
						if(var == null)
							table[i][j] = null;
						else
							table[i][j] =var.toString();
					}
				}
				genTableEvent(new SnmpTableEvent(this, table, 0, tableData.size() - 1, (-1), 1));
			}
			else if(DATA_TYPE == SNMP_VARIABLE_DATA)
			{
				SnmpVar[][] svd = new SnmpVar[tableData.size()][getRowFromArray(0).length];
				for(int i=0; i< tableData.size();i++)
				{
					for(int j=0; j< getRowFromArray(i).length; j++)
					{
						svd[i][j] = getRowFromArray(i)[j].getVariable();
					}
				}
				genTableEvent(new SnmpTableEvent(this, svd,  0, tableData.size() - 1, (-1), 1));
			}
			else if(DATA_TYPE == SNMP_VARIABLE_BINDING_DATA)
				genTableEvent(new SnmpTableEvent(this, tableData, 0, tableData.size() - 1, (-1), 1));
		}
	}

	/**
	 * compares the any two rows in a table.
	 * @param row int row index starting at 0
	 * @param newData the new Data Values in the table as a Vector
	 **/
	protected void compareRow(int row, Vector newData)
	{
		// The width comes from cached row 0. A cell counts as changed when exactly one side is
		// null or the toTagString texts differ; each changed cell fires its own code 3 event,
		// whose range runs from the cached row count to the last new row.
		for(int j=0; j< getRowFromArray(0).length; j++)
		{
			if(getRowFromArray(row)[j]==null)
			{
				if(getRow(row, newData)[j]!= null)
					genTableEvent(new SnmpTableEvent(this, null, tableData.size(), (newData.size() - 1), (-1), 3));
			}
			else if((getRow(row, newData)[j]== null)||
						(!getRow(row, newData)[j].toTagString().equals(
							getRowFromArray(row)[j].toTagString())))
				genTableEvent(new SnmpTableEvent(this, null, tableData.size(), (newData.size() - 1), (-1), 3));
		}
	}

	/**
	 * generates a table event and notifies all the interested listeners that the table has changed.
	 * @param event the SnmpTableEvent to be generated.
	 * @see #checkDifferences(Vector)
	 **/
	protected void genTableEvent(SnmpTableEvent event)
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"genTableEvent(SnmpTableEvent) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                        loggerImpl.out(methodString, 2); 
                        break; 
            }
        }
		SnmpTableListener temp = null;
		if(tableListeners.size() == 0)
        {
            if(clientID != 0 && logFlag)
            {
                switch(logType)
                {
                    case 3 : 
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 2); 
                            break; 
                    case 2 : 
                            loggerImpl.out(methodString+"No table listeners regiestered : Returning", 
                                        2); 
                            break; 
                }
            }
			return;
        }
		// Listeners are called synchronously, in registration order, on the caller's thread; a
		// listener that throws stops the rest from being called and the exception reaches the
		// caller, which for polled events is run's catch block.
		Enumeration e = tableListeners.elements();
		while(e.hasMoreElements())
		{
			temp = (SnmpTableListener) e.nextElement();
			temp.tableChanged(event);
		}
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3 : 
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 2); 
                                break; 
                case 2 : 
                                loggerImpl.out(methodString+"Returning", 2); 
                                break; 
            }
        }
	}
		
	/**
	 * Finalize method to stop polling thread.
	 */
    protected void finalize() throws Throwable
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"finalize() : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 :  
                            loggerImpl.out(methodString, 3); 
                            break; 
            }
        }
        // Clearing the owner makes a poller still running for this object leave its loop at the
        // next check.
        thisThread = null;
        super.finalize();
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3: 
                        t2 = System.currentTimeMillis(); 
                        loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                        +" ms", 3); 
                        break; 
                case 2 : 
                        loggerImpl.out(methodString+"Returning : No response received", 
                                                3); 
                        break; 
            }
        }
    }

	/**
	 * Returns the values of the column at the specified index.
	 * @param columnIndex the column index, starting at 0
	 * @return String[]
	 */
	public String[] getColumn(int columnIndex)
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"getColumn(int) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                            loggerImpl.out(methodString+"ColumnIndex : "+columnIndex, 1); 
                            break; 
            }
        }
        if(columns == null)
		{
			SnmpAPI.debugPrintHigh(SnmpUtils.getString("Error : Table OID not specified. "));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                                loggerImpl.out(methodString+"OID not specified : Returning null", 
                                                1); 
                                break; 
                }
            }
			return null;
		}
        if((columnIndex < 0) || (columnIndex >= columns.size()))
        {
            logErrorMessage(SnmpUtils.getString("ColumnIndex ")+" "+columnIndex+" "+SnmpUtils.getString("not found in table"));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                                loggerImpl.out(methodString+"ColumnIndex not found in table : Returning null", 
                                                1); 
                                break; 
                }
            }
            return null;
        }
        // Delegates by column name, so the values come from a fresh walk through reqHandler, not
        // from the cached rows.
        String[] column = getColumn((String) columns.elementAt(columnIndex));
        if(column == null && clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                case 2 :
                            loggerImpl.out(methodString+"Returning null - Request timed out", 
                                            1); 
                            break; 
            }
        }
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                case 2 :
                            if(column != null && column.length > 0)
                            {
                                StringBuffer colString = new StringBuffer(column[0]); 
                                for(int i=1; i<column.length; ++i)
                                    colString.append(" "+column[i]); 
                                loggerImpl.out(methodString+"Returning : "+colString.toString(), 1); 
                                break; 
                            }
                            loggerImpl.out(methodString+"Returning : "+column, 1); 
                            break; 
            }
        }
        return column;
	}

	/**
	 * Returns the values of the column with the specified name.
	 * @param columnName the name or OID of the column
	 * @return String[]
	 */
	public String[] getColumn(String columnName)
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"getColumn(String) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                            loggerImpl.out(methodString+"ColumnName : "+columnName, 1); 
                            break; 
            }
        }
        SnmpPDU pdu = getPdu(SnmpAPI.GETNEXT_REQ_MSG);
        String[] column;
        try
        {
            // reqHandler.getColumn walks the column with the GetNext PDU; a null result is
            // reported with errorCode 22 and the target host in the message.
            column = reqHandler.getColumn(session, pdu, mibOps, columnName);
            if(column == null)
            {
                errorCode = 22; 
                error = ErrorMessages.getErrorString(errorCode)+" "+SnmpUtils.getString("to")+" "+targetHost;
                exceptionCode = 0; 
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 :
                                    loggerImpl.out(methodString+"Returning null - Request timed out", 
                                                    1); 
                                    break; 
                    }
                }
                return null;
            }
        }
        catch(Exception e)
        {
            String errMsg = e.getMessage(); 
            // The texts Not a column and Invalid Column OID both return null after logging, but
            // only the first also records the error through setErrorMessage; any other exception
            // goes to setErrorMessage.
            if(errMsg.indexOf("Not a column") != -1)
            {
                logErrorMessage(SnmpUtils.getString("Invalid Column OID."));
                setErrorMessage(e,pdu); 
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 :
                                    loggerImpl.out(methodString+"Invalid Column OID : Returning null", 
                                                    1); 
                                    break; 
                    }
                }
                return null;
            }
            if(errMsg.indexOf("Invalid Column OID") != -1)
            {
                logErrorMessage(SnmpUtils.getString("Invalid Column OID."));
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 :
                                    loggerImpl.out(methodString+"Invalid Column OID : Returning null", 
                                                    1); 
                                    break; 
                    }
                }
                return null;
            }
            setErrorMessage(e,pdu); 
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                                loggerImpl.out(methodString+e.getMessage()+"Returning null", 
                                                1); 
                                break; 
                }
            }
            return null;
        }
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                case 2 :
                            if(column != null && column.length > 0)
                            {
                                StringBuffer colString = new StringBuffer(column[0]); 
                                for(int i=1; i<column.length; ++i)
                                    colString.append(" "+column[i]); 
                                loggerImpl.out(methodString+"Returning : "+colString.toString(), 1); 
                                break; 
                            }
                            loggerImpl.out(methodString+"Returning : "+column, 1); 
                            break; 
            }
        }
        return column;
	}

    /**
	 * Returns the polled row at the given index.
     * @param row the index of the row, starting at 0
     * @return SnmpVarBind[]
     */
    SnmpVarBind[] getRowFromArray(int row)
    {
        // The polling thread clears and refills tableData meanwhile. The check and the read hold
        // tableData's own lock, which each of its changes takes, so the row cannot go in between.
        synchronized(tableData)
        {
        // An out-of-range row logs an error and gives null, which callers treat as no data for
        // that row.
        if((row < 0) || (row >= tableData.size()))
        {
            logErrorMessage(SnmpUtils.getString("Error : Row index ")+" "+row+" "+SnmpUtils.getString(" not found in Table"));
            return null;            
        }
        return (SnmpVarBind[])tableData.elementAt(row);
        }
    }

    /**
	 * Returns an object representing the row specified
	 * @param rowIndex index of the row requested starting at 0.
     * @return SnmpVarBind[] 
     */
    public SnmpVarBind[] getRow(int rowIndex)
    {
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"getRow(int) : "; 
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 :  
                            loggerImpl.out(methodString+"Index : "+
                                    rowIndex, 1); 
                            break; 
            }
        }
        // Only negative indices are rejected here; an index past the end of the table is left to
        // the instance lookup below.
        if(rowIndex < 0 )
        {
            logErrorMessage(SnmpUtils.getString("Error : Row index ")+" "+rowIndex+" "+SnmpUtils.getString(" not found in Table"));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                            case 3 : 
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)+" ms"
                                                 , 1); 
                                break; 
                            case 2 : 
                                loggerImpl.out(methodString+"RowIndex : "+rowIndex+" not found in Table : "+
                                            "Returning null", 1); 
                                break; 
                }
            }
            return null;
        }
        if(columns == null)
		{
			SnmpAPI.debugPrintHigh(SnmpUtils.getString("Error : Table OID not specified. "));
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                                loggerImpl.out(methodString+"OID not specified : Returning null", 
                                                1); 
                                break; 
                }
            }
			return null;
		}
        // Fetches a live row: the instance of row rowIndex is found from the first column, then
        // every column in columns is requested at that instance; the result is a new array, not
        // the cached row.
        SnmpPDU pdu = getPdu(SnmpAPI.GETNEXT_REQ_MSG);
        try{
        String instance = reqHandler.getInstance(session, pdu, mibOps, columnNames[0], rowIndex);		
        if(instance == null)
        {
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                        break; 
                    case 2 :
                        loggerImpl.out(methodString+"Returning null : No response received", 
                                        1); 
                        break; 
                }
            }
            return null;
        }
		SnmpVarBind[] vb = null;
        Vector result =null; 
        // The instance string is wrapped in a StringBuffer for reqHandler.getRow.
        SnmpPDU res = reqHandler.getRow(session, pdu, mibOps, columns, new StringBuffer(instance));
        if(res != null)
            result = res.getVariableBindings();
        if(result != null)
        {
            vb = new SnmpVarBind[result.size()];
            // Error fields are updated as in addRow, and the varbinds are returned even when the
            // agent reported a non-zero error status.
            if(res.getErrstat() == 0)
            {
		        errorCode = 0;
                error = ErrorMessages.getErrorString(errorCode);
                errorIndex = res.getErrindex();
                int count = 0;
                exceptionCodes = new Hashtable();
                Enumeration vbenum = res.getVariableBindings().elements();
      	        while (vbenum.hasMoreElements())
        	    {
       		        count++;
                   	SnmpVarBind varbind = (SnmpVarBind)vbenum.nextElement();
            	    int errIndex = 0;
                	if((errIndex = varbind.getErrindex()) !=0)
	                {
	                    errorCode = 0;
	                    exceptionCode = errIndex;
	                    exceptionCodes.put(count+"",errIndex+"");
	                    error = "\n"+SnmpUtils.getString("Error Indication in response:")+"\n"+ErrorMessages.getErrorString(errIndex)+"\n"+varbind.toTagString();
                	}
	            }
            }
            else
            {
                errorCode = res.getErrstat();
                String uErr = ErrorMessages.getUserErrorString(errorCode);
                if(uErr == null)
                {
		            error = "\n"+SnmpUtils.getString("Error Indication in response:")+" \n"+ErrorMessages.getErrorString(errorCode);
    		        exceptionCode = 0; 
                }
                else
                {
	                userError = ErrorMessages.getUserErrorString(errorCode);
    	            userErrorCode = errorCode; 
		            errorCode = -2;
				    error = "User defined error occurred";
    	            exceptionCode = 0;
                }
            }
            for(int i=0; i<result.size(); ++i)
                vb[i]=(SnmpVarBind)result.elementAt(i);
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                                StringBuffer vbString= new StringBuffer(vb[0].toString()); 
                                for(int i=1; i<vb.length; ++i)
                                    vbString.append(" "+vb[i].toString()); 
                                loggerImpl.out(methodString+"Returning : "+
                                                vbString.toString(), 1); 
                                break; 
                }
            }
            return vb;
        }
	    else
        {
    		// A null response or varbind list means no reply; errorCode 22 is set with the target
    		// host in the message.
    		errorCode = 22; 
            error = ErrorMessages.getErrorString(errorCode)+" "+SnmpUtils.getString("to")+" "+targetHost;
            exceptionCode = 0; 
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                                loggerImpl.out(methodString+"Returning null : Request timed out", 
                                                1); 
                                break; 
                }
            }
			return null;
        }
        }
        catch(Exception e)
        {
            setErrorMessage(e,pdu); 
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                    case 2 :
                            loggerImpl.out(methodString+e.getMessage()+" Returning null"
                                            , 1); 
                            break; 
                }
            }

        }
        return null;
    }

	/**
	 * Loads the table oid without starting polling, sends one Get for every column at the given
	 * instance string, and returns each varbind as text.
	 */
	public String[] getRow(String oid, String instance)
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"getRow(String,String) : "; 
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 :  
                            loggerImpl.out(methodString+"OID : "+oid+" Index : "+
                                    instance, 1); 
                            break; 
            }
        }
		String[] vb = null;
        SnmpPDU pdu = null; 
        try{

	        setTableOIDWoStart(oid);
            pdu = getPdu(SnmpAPI.GET_REQ_MSG);
            Vector result =null; 
            SnmpPDU res =reqHandler.getRow(session, pdu, mibOps, columns, new StringBuffer(instance));
            if(res != null)
                result = res.getVariableBindings();
            if(result != null)
            {
                vb = new String[result.size()];
                if(res.getErrstat() == 0)
                {
		            errorCode = 0;
                    error = ErrorMessages.getErrorString(errorCode);
                    errorIndex = res.getErrindex();
                    int count = 0;
                    exceptionCodes = new Hashtable();
                    Enumeration vbenum = res.getVariableBindings().elements();
	                while (vbenum.hasMoreElements())
    	            {
    	                count++;
        	           	SnmpVarBind varbind = (SnmpVarBind)vbenum.nextElement();
            	       	int errIndex = 0;
                	   	if((errIndex = varbind.getErrindex()) !=0)
	                    {
    	                    errorCode = 0;
        	                exceptionCode = errIndex;
            	            exceptionCodes.put(count+"",errIndex+"");
                	        error = "\n"+SnmpUtils.getString("Error Indication in response:")+"\n"+ErrorMessages.getErrorString(errIndex)+"\n"+varbind.toTagString();
                    	}
	                }
                }
                else
                {
	                errorCode = res.getErrstat();
                    String uErr = ErrorMessages.getUserErrorString(errorCode);
					if(uErr == null)
                    {
						error = "\n"+SnmpUtils.getString("Error Indication in response:")+" \n"+ErrorMessages.getErrorString(errorCode);
    		            exceptionCode = 0; 
                    }
                    else
                    {
	                    userError = ErrorMessages.getUserErrorString(errorCode);
                     	userErrorCode = errorCode; 
                 		errorCode = -2;
					    error = "User defined error occurred";
                     	exceptionCode = 0;
                    }
                }
                // Each varbind's toString is used, except that PhysAddress and MacAddress columns
                // show the OID followed by the value's byte string; that branch needs the value to
                // be an SnmpString and the MIB to know the column's syntax.
                for(int i=0;i<result.size();i++)
                {
                    vb[i] = result.elementAt(i).toString(); 
                    if(vb[i] != null && mibOps != null)
        	        {
	                    SnmpVarBind vb2 = (SnmpVarBind)result.elementAt(i);
			            LeafSyntax syntax=getMibOperations().getLeafSyntax(vb2.getObjectID());
                        
        	            if(syntax.getName().equals("PhysAddress") ||syntax.getName().equals("MacAddress"))
        			        vb[i] = vb2.getObjectID().toString()+": "+ ((SnmpString)vb2.getVariable()).toByteString();
                    }
                }
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 :
                                    StringBuffer vbString= new StringBuffer(vb[0]); 
                                    for(int i=1; i<vb.length; ++i)
                                        vbString.append(" "+vb[i]); 
                                    loggerImpl.out(methodString+"Returning : "+vbString.toString()
                                                    , 1); 
                                    break; 
                    }
                }
                return vb;
             }
	         else
             {
    		    errorCode = 22; 
    		    error = ErrorMessages.getErrorString(errorCode)+" "+SnmpUtils.getString("to")+" "+targetHost;
                exceptionCode = 0; 
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 : 
                                    loggerImpl.out(methodString+"Returning null : Request timed out", 
                                                    1); 
                                    break; 
                    }
                }
			     return null; 
             }
        }
        catch(Exception e)
        {
            // Known texts for a missing instance, an unimplemented column or a non-table OID each
            // log a specific error and return null without touching the error fields; any other
            // failure is recorded through setErrorMessage.
            if(e.getMessage().indexOf("NULL value returned.") != -1)
            {
                logErrorMessage(SnmpUtils.getString("Error : Row instance ")+
                                    " "+instance+" "+SnmpUtils.getString(" not found in Table")); 
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 :
                            loggerImpl.out(methodString+"Rowindex : "+instance+
                                        " not found in table : Returning null", 1); 
                            break; 
                    }
                }
                return null; 
            }
            if(e.getMessage().indexOf("Column not implemented.") != -1)
            {
                logErrorMessage(SnmpUtils.getString("Error : Table column is not implemented. "));
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 :
                            loggerImpl.out(methodString+"Table column not implemented : "+
                                                "Returning null", 1); 
                            break; 
                    }
                }
                return null; 
            }
            if(e.getMessage().indexOf("Not a TableOID") != -1)
            {
                logErrorMessage(SnmpUtils.getString("Error : Invalid Table OID "));
                if(clientID !=0 && logFlag)
                {
                    switch(logType)
                    {
                        case 3:
                                    t2 = System.currentTimeMillis(); 
                                    loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                    +" ms", 1); 
                                    break; 
                        case 2 :
                            loggerImpl.out(methodString+"Invalid Table OID : Returning null", 
                                                1); 
                            break; 
                    }
                }
                return null; 
            }
            setErrorMessage(e,pdu); 
            if(clientID !=0 && logFlag)
            {
                switch(logType)
                {
                    case 3:
                                t2 = System.currentTimeMillis(); 
                                loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                                +" ms", 1); 
                                break; 
                    case 2 :
                            loggerImpl.out(methodString+e.getMessage()+" : Returning null"
                                            , 1); 
                            break; 
                }
            }
            return null; 
        }		
	}

// this method is to return a row from an Vector  object (copy)
	SnmpVarBind[] getRow(int rowIndex, Vector vector)
	{
        // Same bounds rule as getRowFromArray but for any row list; compareRow uses it on the new
        // data.
        if((rowIndex < 0) || (rowIndex >= vector.size()))
        {
            logErrorMessage(SnmpUtils.getString("Error : Row index ")+" "+rowIndex+" "+SnmpUtils.getString(" not found in Table"));
            return null;            
        }
		return (SnmpVarBind[]) vector.elementAt(rowIndex);
	}

// this method is to get a value at a particular position
	SnmpVarBind getRowCol(int instNum, int colIndex)
	{
		// No bounds check and no lock: indices out of range raise the Vector or array exception,
		// and an empty cell is returned as null.
		return ( (SnmpVarBind[]) tableData.elementAt(instNum) )[colIndex];
	}
    
	/**
	 * Returns the polling interval in seconds
     * @return int
	 */
    public int getPollInterval()
	{
		// The interval is stored in milliseconds, so 5000 reads back as 5.
		return pollInterval/1000;
	}

	/**
	 * Sets the polling interval to seconds.
	 * @param seconds the time interval for polling specify 0 if you do not want
     * to poll 
	 */
	public void setPollInterval(int seconds)
	{
		// Negative values are logged and ignored. For example 5 stores 5000, the sleep between
		// passes, and 0 makes run return after its next pass; run reads the value after each pass,
		// so a change applies from the next one.
		if(seconds < 0)
        {
            logErrorMessage(SnmpUtils.getString("Error : Polling interval cannot be negative. "));
			return;
        }
		pollInterval = seconds * 1000;
	}

    /** 
	 * Returns the MIB node for the column if it is set in the table
     * @param column the column starting at 0
     * @return MibNode 
     */
    public MibNode getColumnMibNode(int column)
    {
        // Checked first against columns and then against nodes; null for an index outside either
        // list or for a column whose MIB node is missing.
        if((column < 0) || (column >= columns.size()))
        {
            logErrorMessage(SnmpUtils.getString("Error : Column index")+" "+column+" "+SnmpUtils.getString("not found in Table"));
            return null;            
        }
        if(nodes == null)
            return null; 
        if(column >= nodes.size())
            return null; 
        return (MibNode) nodes.elementAt(column);
    }
	
	/**
	 * Used to obtain the perform operations value. If it is true set
     * operations are performed in the table.
     * @return boolean
	 */
	public boolean getPerformSets()
	{
		return performSets;
	}
	
	/**
	 * Sets the type of table. If the type is true, it is possible to perform 
     * set operations on the table.
	 * @param set boolean
 	 */
	public void getPerformSets(boolean set)
	{
		// Stores the flag that setValueAt and setCellValue check before sending a set.
		performSets = set;
	}
			
	/**
	* Retrieves the table data from the agent.
    * @param pdu SnmpPDU 
    * @throws Exception
	*/
	private void performOperations(SnmpPDU pdu) throws Exception
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"performOperations(SnmpPDU) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                            StringBuffer pduLog = new StringBuffer(methodString+
                                            "Command : "+pdu.getCommand()+
                                            " Host : "+pdu.getRemoteHost()
                                            +" Port : "+pdu.getRemotePort()
                                            +" Timeout : "+pdu.getTimeout()
                                            +" Retries : "+pdu.getRetries());
                            pduLog.append(" Varbind size : "+ 
                                        pdu.getVariableBindings().size()+
                                        " Version : "+pdu.getVersion()); 
                            loggerImpl.out(pduLog.toString(), 3); 
                            break; 
            }
        }
        // Empties the cached rows and index values first, so every pass rebuilds the table from
        // the walk and rowtry starts before the first row.
        tableData.removeAllElements();
        noAccessIndex.removeAllElements(); 
        rowtry = -1; 
       	// GetNext is also used for v1 sessions whatever the retrieval mode says.
       	if((RETRIEVAL_MODE == true) || (getSnmpVersion() == SnmpAPI.SNMP_VERSION_1))
			doGetNext(pdu);
		else
			doGetBulk(pdu);
			
		// diff counts cached rows at or past the walk's final rowtry position; each is removed and
		// reported with its own code 2 event, so only rows reached by this walk remain.
		int diff = tableData.size() - rowtry; 
        while(diff > 0)
        {
            diff--; 
            tableData.removeElementAt(rowtry); 
			genTableEvent(new SnmpTableEvent(this, null, rowtry, rowtry, (-1), 2));
        }
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                case 2 :
                        loggerImpl.out(methodString+"Returning", 3); 
                        break; 
            }
        }
	}

    // returns the smaller of the two OIDs, compared from the given position
    private int[] compare(int[] tempIndex1, int[] tempIndex2, int start)
    {
        // Compares from position start and returns the array that is smaller at the first
        // difference; when no difference is found it returns tempIndex2. Example: [1,3,6,5]
        // against [1,3,6,7] from 3 returns the first. tempIndex2 must be at least as long as
        // tempIndex1.
        boolean replace = false; 
        for(int i=start; i< tempIndex1.length; i++)
        {
            if(tempIndex1[i] < tempIndex2[i])
            {
                replace = true; 
                break; 
            }
            if(tempIndex2[i] < tempIndex1[i])
            {
                replace = false; 
                break; 
            }
        }
        if(replace)
            return tempIndex1; 
        else
            return tempIndex2; 
    }

	private void doGetNext(SnmpPDU pdu) throws Exception
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"doGetNext(SnmpPDU) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                        loggerImpl.out(methodString, 3); 
                        break; 
            }

        }
        // Forces GetNext whatever command the PDU held before.
        pdu.setCommand(SnmpAPI.GETNEXT_REQ_MSG); 
        isNotInSubTree = false;
        SnmpPDU copiedPDU =null; 
		int itercount = 1;
		Vector result = null;

        //Not Accessible case
        MibNode node = mibOps.getMibNode(tableOID); 
        Vector tableitems= new Vector() ;
        if(node != null)
             tableitems = node.getTableItems(); 
        String[] notColumns = getNotAccessibleIndexColumns(); 
        //the Table will not have the Index columns which are in 
        //notaccessaible list
        //so, just remove these above mentioned columns from tableitems vector
        if(notColumns !=null)
        {
            for(int i=0;i<notColumns.length;i++)
            {
                if(tableitems.contains(notColumns[i]))
                    tableitems.remove(notColumns[i]);
            }
        }
        //Case for Notaccessible index ends.

        if(pdu.getVariableBindings().size() == tableitems.size())
        {
            // When the request has one varbind per remaining table item, copiedPDU holds the
            // items' own column OIDs; otherwise it is a copy of the request. Each response varbind
            // is later tested against the copiedPDU OID at the same position to see whether it is
            // still inside that column.
            copiedPDU = pdu.copyWithoutVarbinds();
            for (int i=0;i< tableitems.size();i++)
            {
                copiedPDU.addNull(mibOps.getSnmpOID((String)tableitems.elementAt(i)));
            }
        }else
        {
            copiedPDU = pdu.copy();
        }
        // OID length of the last leading index column, where the instance comparison starts
        int nonIndexcols=0; 
        for(int varbinds = 0; varbinds < copiedPDU.getVariableBindings().size(); varbinds++)
        {
            SnmpVarBind tempvb = copiedPDU.getVariableBinding(varbinds); 
            MibNode tempNode = mibOps.getMibNode(tempvb.getObjectID());
            if((!tempNode.isIndex()))
                break;
            else 
		        nonIndexcols= tempvb.getObjectID().toIntArray().length;	
        }
	    // With no leading index column the comparison starts after the length of the first column
	    // OID. Example: a column OID of 10 sub-identifiers answered with instance 5 is compared
	    // from position 10, the instance part.
	    if (nonIndexcols == 0)
        {
            nonIndexcols = copiedPDU.getVariableBinding(0).getObjectID().toIntArray().length;
        }
	

        int holeIndex = 0;  
        // Each pass asks the agent for the next row; rowtry counts the rows handled and
        // MAX_NUM_ROWS caps the walk.
        while(rowtry++ < MAX_NUM_ROWS)
        {
            SnmpVarBind[] v = null ;
	        // copy of the request, used for the columns missing in this row
	        SnmpPDU backupPDU = pdu.copy();
            // No response ends the walk, keeping the rows gathered so far.
            SnmpPDU res = getSNMPResponse(pdu);
	        
        	if(res == null)
                    break;
        
		result = new Vector();
        // holes is allocated on the first walk only, with one slot per request OID.
        if(holes == null)
            holes = new int [oidList.length] ;
        for(int i = 0;i < pdu.getVariableBindings().size() ; i++ )
        {
		SnmpOID respObj = (SnmpOID)((SnmpVarBind)res.getVariableBindings().elementAt(i)).getObjectID();
		SnmpOID reqObj = (SnmpOID)((SnmpVarBind)copiedPDU.getVariableBindings().elementAt(i)).getObjectID();
			
		String instanceString = ((SnmpVarBind)pdu.getVariableBinding(i)).getObjectID().toString();
		// A varbind belongs to this row when it stays in its column's subtree and is not the OID
		// just requested; a repeated OID only counts for a Get request.
		if ( isInSubTree( reqObj,respObj) && (!instanceString.equals(respObj.toString()) || pdu.getCommand() == SnmpAPI.GET_REQ_MSG) )
		{
                	result.addElement(res.getVariableBinding(i));
		}
		else if (itercount == 1)
		{
			// holes are recorded for the first row only
		    if(hasAugments || hasExternalIndex || hasNotAccessibleIndex)
                holes[holeIndex] = i + mibOps.getMibNode(respObj).getParent().getIndexNames().size();
            else
		        holes[holeIndex] = i ;
		    // holeIndex only advances during the first row and becomes holesCount at the end.
		    // Example: with columns 1 and 3 empty in the first row, holes holds [1, 3]; with an
		    // index offset of two names it holds [3, 5].
		    holeIndex++;
		}

				
        }
                // An empty result means every column has left its subtree, which ends the table.
                if(result.size() == 0)          // end of tree check
                        break;

                itercount++;
                v = new SnmpVarBind [res.getVariableBindings().size()];
                // oidList is replaced by this row's OIDs so that the next GetNext continues from
                // them; run restores the original list after the pass.
                oidList = new SnmpOID[v.length];
		int count = 0;
                // the row instance is the smallest one among the non index columns
                int[] tempIndex1 = ((SnmpVarBind) result.elementAt(0)).getObjectID().toIntArray();  
                for(int i = 1; i< result.size(); i++)
                {
                    SnmpOID tempOID = ((SnmpVarBind) result.elementAt(i)).getObjectID();
                    int[] tempIndex2 = tempOID.toIntArray();
                    MibNode tempNode = mibOps.getMibNode(tempOID); 
                    if(!tempNode.isIndex())
                        tempIndex1 = compare(tempIndex1, tempIndex2, nonIndexcols);
                }
                // Example: column A answers instance 5 while column B answers 7, because B has no
                // value at 5; the instance chosen is 5, and B is handled below.
                String instance = mibOps.getInstanceString(new SnmpOID(tempIndex1));
                pdu.getVariableBindings().removeAllElements();
                // Each response varbind is placed at its request position and its OID becomes that
                // column's next request.
                Enumeration e = res.getVariableBindings().elements();
                while(e.hasMoreElements())
                {
                    if(isInSubTree(((SnmpVarBind)copiedPDU.getVariableBinding(count)).getObjectID(), ((SnmpVarBind)res.getVariableBinding(count)).getObjectID()))
                    {
                        v[count] = (SnmpVarBind)e.nextElement();
                        oidList[count] = v[count].getObjectID();
                        // A non-index column whose instance is not this row's instance is
                        // left empty for this row. Its next request is reset to the backed-up OID
                        // so that the value is fetched again on the following pass.
                        if((!instance.equals(mibOps.getInstanceString(oidList[count]))) && (!mibOps.getMibNode(oidList[count]).isIndex()))
                         {
                            v[count] = null; 
                            oidList[count] = backupPDU.getVariableBinding(count).getObjectID(); 
                         }
                        pdu.addNull(oidList[count]);
                    }
                    else
                    {
                        // A column that has left its subtree keeps being re-requested from the
                        // backed-up OID and stays null in every further row.
                        v[count] = null; 
            	        oidList[count] = backupPDU.getVariableBinding(count).getObjectID();
                        e.nextElement();
                        pdu.addNull(oidList[count]);
                    }
                    count++;
                }
		SnmpVar.createVariable(" ", SnmpAPI.STRING); 
		
		// Marks that holes has been filled at least once.
		holesGot =  true;
		if(isNotInSubTree)
		    break;
        else if(cnam != null && cnam.size() > 0 )
        {
            int j=0; 
	        // Index values are taken from the first non-null cell of the row.
	        while(v[j] == null)
                    j++; 
            noAccessIndex.addElement((Object[])reqHandler.doGetNotAccessibleIndex(cnam,v[j] , mibOps)); 
        } 
	    // When a row already exists at this position it is replaced in place and reported with a
	    // code 3 event instead of being appended.
	    if(tableData != null && tableData.size() > rowtry) 
        {
            tableData.removeElementAt(rowtry); 
            tableData.insertElementAt(v, rowtry); 
			genTableEvent(new SnmpTableEvent(this, v, rowtry, rowtry, (-1), 3));
            continue;
        }
            // columnsPolled == null since internal indices of augmented tables would be ignored 
            if((hasAugments || hasExternalIndex || hasNotAccessibleIndex) && (columnsPolled == null))
	            {
	                // Prepends one varbind per index name of the entry, built from the index name
	                // plus the row's instance and the matching value from getIndexValues, encoded
	                // with that index's syntax. Example: two index names and four polled cells
	                // give the six-cell row [index0, index1, c0, c1, c2, c3].
	                int j=0; 
	                while(v[j] == null)
	                    j++; 
		        /* gets the index of the external or primary table */
		        SnmpOID tempoid = (SnmpOID) v[j].getObjectID(); 
		        Vector tempVector = mibOps.getMibNode(tempoid).getParent().getIndexNames(); 
		        SnmpVarBind[] tempVB = new SnmpVarBind[tempVector.size()+v.length];
		        int count1 = 0;
			    String rowIndex = mibOps.getInstanceString(v[j].getObjectID());
		        for( count1 = 0; count1<tempVector.size(); count1++)
		        {
                  	tempoid = mibOps.getSnmpOID((String) tempVector.elementAt(count1)+rowIndex);
                            LeafSyntax tempLeaf = mibOps.getLeafSyntax(tempoid); 
	                    Object[] indexvalues = reqHandler.getIndexValues(mibOps,v[j]); 
	                    tempVB[count1] = new SnmpVarBind(tempoid, tempLeaf.createVariable((String)indexvalues[count1]));
		        }
	        	int count2 = 0; 
	            while(count2 < v.length)
	            {
	        	    tempVB[count1] = v[count2]; 
		        count2++;
		        count1++;
                    }
	            tableData.addElement(tempVB); 
            }
            else if (columnsPolled != null )
            {
	            // With columnsPolled the row has columnsPolled.size() cells: the first
	            // columnsPolled.size() minus v.length slots take index varbinds picked by the
	            // values in columnsPolled, and the polled cells follow. Example: size 5 and three
	            // polled cells give dupVB[columnsPolled[0]] and dupVB[columnsPolled[1]], then the
	            // three cells.
	            int j=0; 
	            while(v[j] == null)
	                j++; 
	        	SnmpOID tempoid = (SnmpOID) v[j].getObjectID(); 
                    Vector tempVector = mibOps.getMibNode(tempoid).getParent().getIndexNames(); 
                    SnmpVarBind[] tempVB = new SnmpVarBind[columnsPolled.size()];
	        	SnmpVarBind[] dupVB = new SnmpVarBind[tempVector.size()];
		        int count1 = 0;
		        String rowIndex = mibOps.getInstanceString(v[j].getObjectID());
		        for( count1 = 0; count1<tempVector.size(); count1++)
		        {
                  	    tempoid = mibOps.getSnmpOID((String) tempVector.elementAt(count1)+rowIndex);
                        LeafSyntax tempLeaf = mibOps.getLeafSyntax(tempoid); 
	                    Object[] indexvalues = reqHandler.getIndexValues(mibOps,v[j]); 
	                    dupVB[count1] = new SnmpVarBind(tempoid, tempLeaf.createVariable((String)indexvalues[count1]));
		        }
            		
 	            count1 = 0 ; int count2 = 0; 
	            while(count1 < (columnsPolled.size()-v.length) )
		        {
		            tempVB[count1] = dupVB[((Integer) columnsPolled.elementAt(count1)).intValue()]; 
		            count1++;
		        }
                    count2 = 0;
		            while(count2 < v.length)
		            {
		                tempVB[count1] = v[count2]; 
		                count1++;
		                count2++;
			        }
	            	tableData.addElement(tempVB); 
	        }	
	        else 
            {
                // Without index columns to add, the polled cells are stored as they are.
                tableData.addElement(v); 
            }
			// Fires a code 1 event for the new row, carrying the polled cells without any
			// prepended index values.
			genTableEvent(new SnmpTableEvent(this, v, rowtry, rowtry, (-1), 1));
	    }
        // Publishes the number of holes found in the first row for getHoles.
        holesCount = holeIndex; 
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                case 2 :
                        loggerImpl.out(methodString+"Returning", 3); 
                        break; 
            }
        }
	}

	
	private void doGetBulk(SnmpPDU pdu) throws Exception
	{
        if(logString == null)
            logString = printStr+" SnmpTable : ";
        String methodString = null; 
        long t1=0, t2=0;
        if(clientID != 0 && logFlag)
        {
            methodString = logString+"doGetBulk(SnmpPDU) : ";
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 3 : 
                            t1 = System.currentTimeMillis(); 
                            break; 
                case 2 : 
                            loggerImpl.out(methodString, 3); 
                            break; 
            }

        }
        // Forces GetBulk and takes max-repetitions from the inherited setting; copiedPDU keeps the
        // column OIDs of this first request for the subtree tests that follow.
        pdu.setCommand(SnmpAPI.GETBULK_REQ_MSG); 
        pdu.setMaxRepetitions(getMaxRepetitions()); 
        SnmpPDU copiedPDU = pdu.copy(); 
		// When MAX_NUM_ROWS is smaller, it is written into the error-index field, which in a
		// GetBulk PDU is the slot that carries max-repetitions.
		if(MAX_NUM_ROWS < getMaxRepetitions())  
            pdu.setErrindex(MAX_NUM_ROWS); 
        SnmpVarBind[] v = null ;
        SnmpPDU res = null; 
		int itercount = 0;
		Vector result = null;
        boolean firstrun = false; 
        // instances already placed in the table
        Vector seenVarIndex = new Vector(); 
        int holeIndex = 0;  
        // Each pass handles one GetBulk response, which can yield several rows; rowtry advances
        // once per row inside the pass and is stepped back by one at the end, so the loop's own
        // increment lands on the next free row.
        while(rowtry++ < MAX_NUM_ROWS-1)
        {
            Vector instanceIndices = new Vector(); 
            isNotInSubTree = false; 
            itercount = itercount + 1; 
            // No response ends the walk with the rows gathered so far.
            res = getSNMPResponse(pdu);
        	if(res == null)
                    break;
	    	// response varbinds mapped to their instance strings
	    	Hashtable instaStore = new Hashtable();
	        	
		    if(holes == null)
	            holes = new int [oidList.length] ;
            // Holes are looked for in the first response only: a column whose returned varbind
            // lies outside its requested subtree has its position recorded.
            if(!firstrun)
            {
                for(int i = 0;i < pdu.getVariableBindings().size() ; i++ )
                {
		            SnmpOID respObj = (SnmpOID)((SnmpVarBind)res.getVariableBindings().elementAt(i)).getObjectID();
		            SnmpOID reqObj = (SnmpOID)((SnmpVarBind)copiedPDU.getVariableBindings().elementAt(i)).getObjectID();
			        if ( ! isInSubTree( reqObj,respObj) )
                    {
                            holes[holeIndex] = i ;
                            holeIndex++;
                    }
                }
            }
            
            firstrun = true;
	    	// Without a table OID, the parent of the first non-index requested column serves as
	    	// the subtree for accepting varbinds.
	    	if(tableOID == null)
	    	{
	    	    for(int i = 0;i<copiedPDU.getVariableBindings().size() ; i++ )
			    {
			        SnmpOID respObj = ((SnmpVarBind)copiedPDU.getVariableBindings().elementAt(i)).getObjectID();
                    MibNode temp = mibOps.getMibNode(respObj);
			        if (!temp.isIndex() )
			        {
                        MibNode parentNode = mibOps.getMibNode(copiedPDU.getVariableBinding(i).getObjectID()) ;
                    	tableOID = new SnmpOID(parentNode.getParent().getOID());
                        break;
                    }
		        }
		    }
            // A response varbind is kept when its MIB node is known and it lies under tableOID, is
            // an index object, or lies under parentTableOID. Each new non-index instance is listed
            // once, skipping instances placed by earlier responses, and varbinds with a zero error
            // index are mapped to their instance in instaStore.
            for(int i = 0;i< res.getVariableBindings().size() ; i++ )
		    {
                SnmpOID respObj = ((SnmpVarBind)res.getVariableBindings().elementAt(i)).getObjectID();
                if(mibOps.getMibNode(respObj) == null)
				    continue;
            	if( isInSubTree(tableOID, respObj) ||
					mibOps.getMibNode(respObj).isIndex() ||
					((parentTableOID != null )&&
                        (isInSubTree(parentTableOID, respObj) ||
					     mibOps.getMibNode(respObj).isIndex())))
				{
					String instanceString = 
                        mibOps.getInstanceString( ((SnmpVarBind)res.getVariableBinding(i)).getObjectID() );
					if(!instanceIndices.contains(instanceString)
						&&(!seenVarIndex.contains(instanceString)) 
						&&(!mibOps.getMibNode(respObj).isIndex()))
                        instanceIndices.add(instanceString); 

                    if(((SnmpVarBind)res.getVariableBinding(i)).getErrindex() == 0)
					{
						instaStore.put(((SnmpVarBind)res.getVariableBinding(i)), instanceString);
					}
				}
			}
            // order the instances
		    for(int k=0; k<instanceIndices.size()-1; ++k)
		    {
			    for(int l=k; l<= instanceIndices.size()-1; l++)
			    {
				    String v1 =  (String)instanceIndices.elementAt(k);
				    SnmpOID nextRowOID1 = new SnmpOID(v1);
				    int[] temp = nextRowOID1.toIntArray();
				    String v2 =  (String)instanceIndices.elementAt(l);
				    SnmpOID nextRowOID2 = new SnmpOID(v2);
				    // compare from position 0 returns the smaller instance, and when that is the
				    // later entry the two swap, which sorts the list ascending. Example: [5, 2, 9]
				    // becomes [2, 5, 9] after 5 and 2 swap. Comparing an entry with itself returns
				    // the second array, so it swaps with itself to no effect.
				    temp = compare(temp,nextRowOID2.toIntArray(), 0);
				    SnmpOID nextRowOID3 = new SnmpOID(temp);
				    if(nextRowOID3.toString().equals(v2))
				    {
					    instanceIndices.remove(l);
					    instanceIndices.add(l,v1);
					    instanceIndices.remove(k);
					    instanceIndices.add(k,v2);
				    }
			    }
		    }
		    // Instances beyond max-repetitions are dropped so each response adds at most that many
		    // rows; they are not marked as seen, so a later response can still add them.
		    if( instanceIndices.size() > pdu.getMaxRepetitions() )
		    {
			    int count = pdu.getMaxRepetitions();
			    while(count < instanceIndices.size() )
				{
					instanceIndices.remove(count);
				}
		    }
            // Marks the kept instances as placed so that later responses do not add them again.
            for(int seens=0; seens<instanceIndices.size(); ++seens)
            {
                seenVarIndex.addElement(instanceIndices.elementAt(seens));
            }

		    int l = 0;
		    // Builds one row per kept instance, in sorted order.
		    while( l< instanceIndices.size() )
		    {
                result = new Vector();
    	        Enumeration e = instaStore.keys();
    	        while(e.hasMoreElements())
		        {
        		    SnmpVarBind vbsto = (SnmpVarBind)e.nextElement();
			        if(instanceIndices.elementAt(l).equals(instaStore.get(vbsto)))
            		    result.addElement(vbsto);
		        }
		        // Each row is aligned to the request columns: the first varbind of this instance
		        // inside column j's subtree fills cell j and becomes that column's next request
		        // OID. A column with no varbind for the instance stays null and keeps its previous
		        // OID.
		        v = new SnmpVarBind[oidList.length];
                for(int j=0;j< oidList.length;j++)
                {
                    for(int jj=0;jj <result.size() ; jj++)
                    {
                        if(isInSubTree( ((SnmpVarBind)copiedPDU.getVariableBindings()
                                       .elementAt(j)).getObjectID(),
			                ((SnmpVarBind)result.elementAt(jj)).getObjectID()))
                        {
			                v[j] = (SnmpVarBind)result.elementAt(jj);
			                oidList[j] = (SnmpOID)v[j].getObjectID();
			                break;	
                        }
                    }
                }
                SnmpVar.createVariable(" ", SnmpAPI.STRING); 
                /* to quit once the last column has left its subtree */
				if(v[oidList.length-1] != null && !isInSubTree((int[])colOIDs.elementAt(oidList.length-1), v[oidList.length-1].getObjectID()))
				{ 
					// Leaving the row loop here also skips adding this row, and the outer loop
					// stops once the next request has been rebuilt. The colOIDs entry is cast to
					// int[], so the last column needs a MIB node.
					isNotInSubTree = true;
       				break;
				}
                // Same code for Not Accessible Index 
                if(cnam != null && cnam.size() > 0 )
                {
                    // Index values are taken from the first non-null cell, as in doGetNext.
                    int j=0; 
                    while(v[j] == null)
                        j++; 
                    noAccessIndex.addElement((Object[])reqHandler.doGetNotAccessibleIndex(cnam,v[j] , mibOps)); 
                } 
	            // An existing row at this position is replaced and reported with a code 3 event
	            // instead of being appended.
	            if (tableData != null && tableData.size() > rowtry)
	            {
                   	tableData.removeElementAt(rowtry);
                   	tableData.insertElementAt(v,rowtry)   ;
					genTableEvent(new SnmpTableEvent(this, v, rowtry, rowtry, (-1), 3));
	            }
                else
                {

                    // columnsPolled == null since internal indices of augmented tables would be ignored 
                    if((hasAugments || hasExternalIndex || hasNotAccessibleIndex) && (columnsPolled == null))
	            	{
	                	// Prepends the entry's index values in the same way as doGetNext.
	                	int j=0; 
	                	while(v[j] == null)
	                    	j++; 
		        		/* gets the index of the external or primary table */
		        		SnmpOID tempoid = (SnmpOID) v[j].getObjectID(); 
		        		Vector tempVector = mibOps.getMibNode(tempoid).getParent().getIndexNames(); 
		        		SnmpVarBind[] tempVB = new SnmpVarBind[tempVector.size()+v.length];
		        		int count1 = 0;
						String rowIndex = mibOps.getInstanceString(v[j].getObjectID());
		        		for( count1 = 0; count1<tempVector.size(); count1++)
		        		{
                  			tempoid = mibOps.getSnmpOID((String) tempVector.elementAt(count1)+rowIndex);
                            LeafSyntax tempLeaf = mibOps.getLeafSyntax(tempoid); 
	                    	Object[] indexvalues = reqHandler.getIndexValues(mibOps,v[j]); 
	                    	tempVB[count1] = new SnmpVarBind(tempoid, tempLeaf.createVariable((String)indexvalues[count1]));
		        		}
	        			int count2 = 0; 
	            		while(count2 < v.length)
	            		{
	        				tempVB[count1] = v[count2]; 
		        			count2++;
		        			count1++;
                		}
	            		tableData.addElement(tempVB); 
	            		SnmpVarBind[] temp = (SnmpVarBind[]) tableData.elementAt(0);
            		}
					else if (columnsPolled != null )
        			{
	            		int j=0; 
	            		while(v[j] == null)
	                		j++; 
	        			SnmpOID tempoid = (SnmpOID) v[j].getObjectID(); 
                        Vector tempVector = mibOps.getMibNode(tempoid).getParent().getIndexNames(); 
                        SnmpVarBind[] tempVB = new SnmpVarBind[columnsPolled.size()];
	        			SnmpVarBind[] dupVB = new SnmpVarBind[tempVector.size()];
		        		int count1 = 0;
						String rowIndex = mibOps.getInstanceString(v[j].getObjectID());
		        		for( count1 = 0; count1<tempVector.size(); count1++)
		        		{
                  			tempoid = mibOps.getSnmpOID((String) tempVector.elementAt(count1)+rowIndex);
                            LeafSyntax tempLeaf = mibOps.getLeafSyntax(tempoid); 
	                    	Object[] indexvalues = reqHandler.getIndexValues(mibOps,v[j]); 
	                    	dupVB[count1] = new SnmpVarBind(tempoid, tempLeaf.createVariable((String)indexvalues[count1]));
		        		}
            		
 	            		count1 = 0 ; int count2 = 0; 
	            		while(count1 < (columnsPolled.size()-v.length) )
		        		{
		            		tempVB[count1] = dupVB[((Integer) columnsPolled.elementAt(count1)).intValue()]; 
		            		count1++;
		        		}
                    	count2 = 0;
		            	while(count2 < v.length)
		            	{
		                	tempVB[count1] = v[count2]; 
	        				count1++;
		        			count2++;
				        }
	            		tableData.addElement(tempVB); 
	        		}	
	        		else 
            		{
                		tableData.addElement(v); 
            		}
	                // Fires a code 1 event for the new row with the polled cells only.
	                genTableEvent(new SnmpTableEvent(this,
								v, rowtry, rowtry, (-1), 1));
                }
                l++;
				// Moves the row position on for each row placed from this response.
				rowtry = rowtry + 1 ;
	        } // next loop

			// The next request is rebuilt from oidList, which holds the latest OID seen for each
			// column.
			pdu.getVariableBindings().removeAllElements();
            // fill the OIDs still missing from the latest rows
            for(int s=(tableData.size()-1);s>0; s--)
            {
                // Walks back from the newest row, filling any null oidList entry with that
                // column's OID from the row, and stops at the first row where every entry is set;
                // row 0 is never consulted.
                SnmpVarBind[] rowNullCheck = (SnmpVarBind[])tableData.elementAt(s);
                for(int ss=0;ss<oidList.length; ++ss)
                {
				    if(rowNullCheck[ss] != null)
					{
					    if (oidList[ss] == null)
						    oidList[ss] = rowNullCheck[ss].getObjectID(); 
					}
                }
                boolean complete = true;
			    for(int ss=0; ss< oidList.length; ++ss)
                {
                    if(oidList[ss] == null)
                        complete=false;
                }
                if(complete == false)
                    continue;
                else break;
		    }
            // Fewer rows in total than requested so far marks the end. Example: with
            // max-repetitions 10, after two responses tableData holds 15 rows; 15 is below 20, so
            // the walk stops.
            if( tableData.size() < (itercount*pdu.getMaxRepetitions()) )
            {
                isNotInSubTree = true;
            }
		    for(int wrapAround = 0; wrapAround < oidList.length; 
							   ++wrapAround ) 
			    pdu.addNull(oidList[wrapAround]);
            if(isNotInSubTree)
            {
	             break;
            }
        	// Example: after rows 0 to 9, rowtry is 10; stepping back to 9 lets the loop's
        	// increment bring it to 10 for the next row.
        	rowtry--;
    	}
        // Publishes the number of holes found in the first response for getHoles.
        holesCount = holeIndex; 
        if(clientID != 0 && logFlag)
        {
            switch(logType)
            {
                case 3:
                            t2 = System.currentTimeMillis(); 
                            loggerImpl.out(methodString+"Total time taken : "+(t2-t1)
                                            +" ms", 1); 
                            break; 
                case 2 :
                        loggerImpl.out(methodString+"Returning", 3); 
                        break; 
            }
        }
    }

    public int[] getHoles()
    {
        // Copies the first holesCount entries into a new array, which is empty before any walk has
        // recorded holes or after a reset.
        int[] tempHoles = new int[holesCount]; 
        for(int i=0; i< holesCount; i++)
            tempHoles[i] = holes[i]; 
        return tempHoles; 
    }

}
