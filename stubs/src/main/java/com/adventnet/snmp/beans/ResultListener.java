/*
 * Stand-in for the SNMP beans' result listener type (com.adventnet.snmp.beans.ResultListener): takes the
 * responses of a bean's requests.
 */
package com.adventnet.snmp.beans;

public interface ResultListener {

	void setResult(ResultEvent event);

	void setStringResult(String result);

	void setNumericResult(int result);

	void setNumericResult(long result);
}
