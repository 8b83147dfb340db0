/*
 * Stand-in for the SNMP library's timeout policy type (com.adventnet.snmp.snmp2.TimeoutPolicy): the
 * timeouts of a request's retries, as an SNMP4J timeout model.
 */
package com.adventnet.snmp.snmp2;

public interface TimeoutPolicy extends org.snmp4j.TimeoutModel {
}
