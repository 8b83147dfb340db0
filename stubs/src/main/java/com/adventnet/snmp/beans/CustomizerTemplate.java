/*
 * Stand-in for the SNMP beans' customizer marker type (com.adventnet.snmp.beans.CustomizerTemplate).
 */
package com.adventnet.snmp.beans;

public interface CustomizerTemplate {
}
