package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Formats SNMP PDUs, varbinds and OIDs using nodes and traps from the loaded MIB modules, or from
 * jMibOps when jdbc is set.
 */
public class MibOperations implements Serializable, MIBConstants

{
	boolean toBytes = false;

	boolean jdbc = false;
	JdbcMibOperations jMibOps = null;

	/**
	 * MibModule values are enumerated by the node and trap searches. The initial capacity is 5.
	 */
	Hashtable modules = new Hashtable(5);


	public String varBindsToString( SnmpPDU pdu )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "varBindsToStr", "MibOps", SnmpUtils.getString( "Input is SnmpPDU" ) );
		}

		String out = null;

		// A null pdu gives null. A pdu without varbinds still gets the header line.
		if ( pdu != null )
		{
			StringBuffer sb = new StringBuffer();

			sb.append( SnmpUtils.getString( "SNMP PDU Variable Bindings:" ) + " \n" );

			for( Enumeration e = pdu.getVariableBindings().elements(); e
					.hasMoreElements(); )
			{
				SnmpVarBind vb = (SnmpVarBind) e.nextElement();

				sb.append( toTagString( vb ) );
			} // end of for ()

			out = sb.toString();
		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "varBindsToString(SnmpPDU)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "varBindsToStr", "MibOps", out );
		}

		return out;
	}


	public String getErrorString( SnmpPDU pdu )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getErrStr", "MibOps", SnmpUtils.getString( "Input is SnmpPDU" ) );
		}

		StringBuffer sb = new StringBuffer();

		// The pdu is not null-checked here, unlike in varBindsToString. An empty string comes back
		// when there is no error status and either the version is not 1 or no varbind carries an
		// error index.
		if ( pdu.getErrstat() == 0 )
		{
			// version value 1 carries per-varbind error indications
			if ( pdu.getVersion() == 1 )
			{
				for( Enumeration e = pdu.getVariableBindings().elements();
					 e.hasMoreElements(); )
				{
					int count = 0;
					SnmpVarBind varBind = (SnmpVarBind)e.nextElement();

					// Each varbind's own error index is passed to exceptionString narrowed to a
					// byte.
					if (( count = varBind.getErrindex() ) != 0 )
					{
						sb.append( SnmpUtils.getString( "Error Indication in response:" ) + " " +
						  			SnmpException.exceptionString( ( byte )count ) );

						sb.append( toString( varBind ) );

						sb.append( "\n" );
					} // end of if ()
				} // end of for ()
			} // end of if ()
		}
		else
		{
			sb.append( "Error Status: " +
					   SnmpException.exceptionString( pdu.getErrstat() ) + "\n" );

			sb.append( "Error Index: " + pdu.getErrindex() + "\n" );

			if ( pdu.getErrindex() > 0 )
			{
				// The error index is 1-based while getObjectID is 0-based. For example, an error
				// index of 2 names the second varbind, fetched at position 1.
				sb.append( SnmpUtils.getString( "Errored Object ID:" ) + " " +
						   toString( pdu.getObjectID( pdu.getErrindex() - 1 ) ) +
						   "\n" );
			}
		} // end of else

		String out = sb.toString();

		if ( perfFlag )
		{
			performanceLogging( "getErrorString(SnmpPDU)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "getErrStr", "MibOps", out );
		}

		return out;
	}

	public String toByteString( SnmpPDU pdu )
	{
		// The instance-wide toBytes flag is set before delegating to the matching toString
		// overload.
		toBytes = true;
		return toString( pdu );
	}

	public String toByteString( SnmpVarBind vb )
	{
		toBytes = true;
		return toString( vb );
	}

	public String toByteString( SnmpVar var, SnmpOID oid )
	{
		toBytes = true;
		return toString( var, oid );
	}


	public String toString( SnmpPDU pdu )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toString1", "MibOps", SnmpUtils.getString( "Input is SnmpPDU" ) );
		}

		StringBuffer sb = new StringBuffer();

		// Command codes are the SNMP PDU tags read as signed bytes: the GetRequest tag 0xA0 is
		// 160, and 160 - 256 gives -96. The chain runs through 0xA8 (Report) at -88, and anything
		// else falls to the unknown label.
		if ( pdu.getCommand() == -96 )
		{
			sb.append( SnmpUtils.getString( "SNMP Get Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -95 )
		{
			sb.append( SnmpUtils.getString( "SNMP Get Next Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -94 )
		{
			sb.append( SnmpUtils.getString( "SNMP Get Response PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -93 )
		{
			sb.append( SnmpUtils.getString( "SNMP Set Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -92 )
		{
			sb.append( SnmpUtils.getString( "SNMP Trap PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -91 )
		{
			sb.append( SnmpUtils.getString( "SNMP Get Bulk Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -90 )
		{
			sb.append( SnmpUtils.getString( "SNMP Inform Request Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -89 )
		{
			sb.append( SnmpUtils.getString( "SNMP V2 Trap PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -88 )
		{
			sb.append( SnmpUtils.getString( "SNMP Report PDU" ) + "\n" );
		}
		else
		{
			sb.append( SnmpUtils.getString( "SNMP PDU (type unknown/unspecified)" ) + "\n" );
		}

		// Version values are 0-based: 0 is printed as version 1 and 1 as 2C. Any other value not
		// listed is printed as its raw number.
		if ( pdu.getVersion() == 0 )
		{
			sb.append( SnmpUtils.getString( "SNMP Version: Version 1" ) + "\n" );
		}
		else if ( pdu.getVersion() == 1 )
		{
			sb.append( SnmpUtils.getString( "SNMP Version: Version 2C" ) + "\n" );
		}
		else if ( pdu.getVersion() == 2 )
		{
			sb.append( SnmpUtils.getString( "SNMP Version: Version 2" ) + "\n" );
		}
		else
		{
			sb.append( SnmpUtils.getString( "SNMP Version:" ) + " " +  pdu.getVersion() + "\n" );
		}

		// The host name is preferred over the address. When both are null, no remote line is
		// written.
		if ( pdu.getRemoteHost() != null )
		{
			sb.append( SnmpUtils.getString( "Remote Host:" ) + " " +  pdu.getRemoteHost() +
					   "\n" );
		}
		else if( pdu.getAddress() != null)
		  sb.append( SnmpUtils.getString( "Remote Address:" ) + " " +  pdu.getAddress() +
					 "\n" );

		sb.append( SnmpUtils.getString( "Remote Port:" ) + " " + pdu.getRemotePort() + "\n" );

		sb.append( SnmpUtils.getString( "Community:" ) + " " + pdu.getCommunity() +
				   "\n" );

		sb.append( SnmpUtils.getString( "Request ID:" ) + " " + pdu.getReqid() +
				   "\n" );

		sb.append( SnmpUtils.getString( "Timeout:" ) + " " + pdu.getTimeout() +
				   "\n" );

		sb.append( "Retries: " + pdu.getRetries() + "\n" );

		// Enterprise, trap type, specific type and uptime exist only on the -92 (v1 trap) PDU.
		// Round trip delay is printed only for -94 responses.
		if ( pdu.getCommand() == -92 )
		{
			sb.append( SnmpUtils.getString( "Enterprise:" ) + " " +
					   pdu.getEnterprise() + "\n" );

			sb.append( SnmpUtils.getString( "Trap Type:" ) + " " +
					   pdu.getTrapType() + "\n" );

			sb.append( SnmpUtils.getString( "Specific Type:" ) + " " +
					   pdu.getSpecificType() + "\n" );

			sb.append( SnmpUtils.getString( "UpTime:" ) + " " +
					   pdu.getUpTime() + "\n" );
		} // end of if ()

		if ( pdu.getCommand() == -94 )
		{
			sb.append( SnmpUtils.getString( "Round Trip Delay:" ) + " " +
					   pdu.getRoundTripDelay() + " ms\n" );

		} // end of if ()

		if ( pdu.getErrstat() == 0 )
		{
			sb.append( SnmpUtils.getString( "Error Status: no error" ) + "\n" );
		}
		else
		{
			sb.append( SnmpUtils.getString( "Error Status:" ) + " " +
					   SnmpException.exceptionString( pdu.getErrstat() ) + "\n" );

			sb.append( SnmpUtils.getString( "Error Index:" ) + " " + pdu.getErrindex() + "\n" );
		} // end of else

		sb.append( varBindsToString( pdu ) );

		String out = sb.toString();

		if ( perfFlag )
		{
			performanceLogging( "toString(SnmpPDU)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "toString1", "MibOps", out );
		}

		return out;
	}

	public String toString( SnmpVarBind vb )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toString2", "MibOps", SnmpUtils.getString( "Input is SnmpVarBind" ) );
		}

		String out = null;

		if ( vb != null )
		{
			SnmpVar var = vb.getVariable();

			SnmpOID oid = vb.getObjectID();

			// This is an exact lookup, so an instance OID usually resolves to no node here.
			// toTagString resolves through getNearestNode instead.
			MibNode node = getMibNode( oid );

			out = new StringBuffer( toShortString( oid, node ) ).append( ":-->" ).append( toString( var, oid, node, false ) ).toString();

		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "toString(SnmpVarBind)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "toString2", "MibOps", out );
		}

		return out;
	}

	public String toTagString( SnmpVarBind vb )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toTagStr1", "MibOps", SnmpUtils.getString( "Input is varbind" ) );
		}

		String out = null;

		if ( vb != null )
		{
			SnmpVar var = vb.getVariable();

			SnmpOID oid = vb.getObjectID();

			StringBuffer sb = new StringBuffer();

			// The nearest node is used so that instance OIDs still resolve to their defining
			// object.
			MibNode node = getNearestNode( oid );

			sb.append( SnmpUtils.getString( "Object ID:" ) + " " +
			  			toString( oid, node ) + "\n" );

			sb.append( var.getTypeString() + ": " +
			  		toString( var, oid, node, false ) + "\n" );

			out = sb.toString();
		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "toTagString(SnmpVarBind)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "toTagStr1", "MibOps", out );
		}

		return out;
	}


	public String toString( SnmpVar var, SnmpOID oid )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toString3", "MibOps", "" );
		}

		String out = null;

		// A null variable gives null. No node is passed, and the last argument is true here,
		// whereas the varbind overloads pass false.
		if ( var != null )
		{
			out = toString( var, oid, null, true );
		}

		if ( perfFlag )
		{
			performanceLogging( "toString(SnmpVar, SnmpOID)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "toString3", "MibOps", "" );
		}

		return out;
	}


	public String toString( SnmpOID oid )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toString4", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is SnmpOID" ) ).append( " : " ).append( oid ).toString() );
		}

		String out = null;

		if ( oid != null )
		{
			MibNode node = getNearestNode( oid );
			out = toString( oid, node );
		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "toString(SnmpOID)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			String debugString = out;
			debugLogging( "toString4", "MibOps", out );
		}

		return out;
	}


	public String toShortString( SnmpOID oid )
	{
		return toShortString( oid, getMibNode( oid ) );
	}


	public String getInstanceString( SnmpOID oid )
	{
		String instance = null;

		if ( oid != null )
		{
			// An exact match is tried before the nearest node. A null OID, or one with no node
			// either way, gives null.
			MibNode node = getMibNode( oid );

			if ( node == null )
			{
				node = getNearestNode( oid );
			}

			if ( node != null )
			{
				instance = getInstanceString( oid, node );
			} // end of if ()
		} // end of if ()

		return instance;
	}


	public String getInstanceString( SnmpOID oid, MibNode node )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getInstStr1", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is SnmpOID" ) ).append( " : " ).append( oid ).append( " " ).append( "MibNode" ).append( " : " ).append( node ).toString() );
		}


		String instance = null;

		if ( node != null )
		{
			String rootID = node.getNumberedOIDString();

			String tempOID = oid.toString();

			// the instance is whatever follows the node's own numbered OID
			if ( tempOID.length() >= rootID.length() )
			{
				if ( tempOID.startsWith( rootID ) )
				{
					instance = tempOID.substring( rootID.length() );
				} // end of if ()
			}
		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "getInstStr1", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "getInstStr1", "MibOps", new StringBuffer( SnmpUtils.getString( "The instance string" ) ).append( " : " ).append( instance ).toString() );
		}

		return instance;
	}



	public MibNode getMibNode( SnmpOID oid )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getMibNode2", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is SnmpOID" ) ).append( " : " ).append( oid ).toString() );
		}

		MibNode node = null;
		MibNode tempNode = null;

		// Both the OID and its value must be non-null, or the result is null without any lookup.
		if ( oid != null && oid.toValue() != null )
		{
			// When jdbc is set, jMibOps must be non-null because every lookup is delegated to it.
			if ( jdbc )
			{
				node = jMibOps.getMibNode( oid );
			}
			else
			{
				node = getNodeFromNumberedOID( oid.toString() );
			} // end of else

		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "getMibNode(SnmpOID)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			String mibNodeStr = null;

			if ( node != null )
			{
				mibNodeStr = node.getLabel();
			} // end of if ()

			debugLogging( "getMibNode2", "MibOps", mibNodeStr );
		}

		return node;
	}

	/**
	 * This is synchronized, unlike getMibNode, so concurrent nearest-node searches over the
	 * modules table run one at a time.
	 */
	public synchronized MibNode getNearestNode( SnmpOID oid )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getNearestNode", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is SnmpOID" ) ).append( " : " ).append( oid ).toString() );
		}

		if ( oid == null )
		{
			return null;
		} // end of if ()

		MibNode node = null;

		if ( !jdbc )
		{
			MibNode otherNode = null;

			int maxCount = 0;
			int count = 0;

			int[] tempOID = (int[])oid.toValue();

			// a node covering the whole OID or having a syntax wins at once;
			// otherwise the deepest match across modules is kept
			for( Enumeration e = modules.elements(); e.hasMoreElements(); )
			{
				MibModule tempModule = (MibModule)e.nextElement();

				if ( ( otherNode = tempModule.getNearestNode( tempOID ) ) != null &&
						otherNode != null
					)
				{
					count = otherNode.getOID().length;

					if ( count >= tempOID.length )
					{
						node = otherNode;

						break;
					} // end of if ()
					else if ( otherNode.syntax != null )
					{
						node = otherNode;

						break;
					} // end of if ()
					else
					{
						if ( count > maxCount )
						{
							maxCount = count;

							node = otherNode;
						} // end of if ()

					} // end of else

					otherNode = null;
				} // end of if ()
			} // end of for ()
		}
		else
		{
			node = jMibOps.getNearestNode( oid );
		} // end of else

		if ( perfFlag )
		{
			performanceLogging( "getNearestNode(SnmpOID)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			String mibNodeStr = null;

			if ( node != null )
			{
				mibNodeStr = node.getLabel();
			} // end of if ()

			debugLogging( "getNearestNode", "MibOps", mibNodeStr );
		}

		return node;
	}


	public MibTrap getMibTrap( SnmpOID enterprise, int genericType, int specificType )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getMibTrap", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is enterprise OID" ) ).append( " : " ).append( enterprise ).append( " " ).append( SnmpUtils.getString( "genericType" ) ).append( " : " ).append( genericType ).append( " " ).append( SnmpUtils.getString( "specific Type" ) ).append( " : " ).append( specificType ).toString() );
		}

		MibTrap mibTrap = null;
		MibTrap otherTrap = null;
		MibModule tempModule = null;

		String enterpriseStr = null;
		String oidString = null;

		int trapVal = 0;
		int cnt = 0;

		if ( !jdbc )
		{
			// The break below leaves only the inner loop, so the remaining modules are still
			// scanned. A match in a later module replaces an earlier one, and the last match found
			// is returned. With a null enterprise nothing matches and null is returned.
			for( Enumeration e = modules.elements(); e.hasMoreElements(); )
			{
				tempModule = (MibModule)e.nextElement();

				for( Enumeration e1 = tempModule.trapList.elements(); e1.hasMoreElements(); )
				{
					otherTrap = (MibTrap)e1.nextElement();

					if ( enterprise != null )
					{
						oidString = enterprise.toString();

						enterpriseStr = otherTrap.getEnterprise().toString();

						trapVal = otherTrap.getValue();

						// Enterprises are compared by their string form, so both OIDs must render
						// the same way.
						if ( oidString.equals( enterpriseStr ) )
						{
							// generic traps are matched on the generic type, others on the specific type
							if ( enterpriseStr.equals( ".1.3.6.1.2.1.11" ) )
							{
								if ( trapVal == genericType )
								{
									mibTrap = otherTrap;

									break;
								} // end of if ()
								else
								{
									continue;
								} // end of else

							} // end of if ()
							else if ( genericType == 6 && specificType == trapVal )
							{
								mibTrap = otherTrap;

								break;
							} // end of if ()
						} // end of if ()
					} // end of if ()
				} // end of for ()
			} // end of for ()

		}
		else
		{
			mibTrap = jMibOps.getMibTrap( enterprise, genericType, specificType );
		} // end of else

		if ( perfFlag )
		{
			performanceLogging( "getMibTrap(SnmpOID int, int)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "getMibTrap", "MibOps", new StringBuffer( SnmpUtils.getString( "The trap" ) ).append( " : " ).append( mibTrap ).toString() );
		}

		return mibTrap;
	}

}
