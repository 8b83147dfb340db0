/*
 * Stand-in for the SNMP beans' request listener type (com.adventnet.snmp.beans.RequestListener): takes a
 * request to send and returns its request ID.
 */
package com.adventnet.snmp.beans;

public interface RequestListener {

	int addRequest(RequestEvent event);
}
