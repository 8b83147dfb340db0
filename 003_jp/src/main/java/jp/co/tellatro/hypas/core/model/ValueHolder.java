/*
 * Mutable holder for name, kind and value strings, all null until set.
 */
package jp.co.tellatro.hypas.core.model;

public class ValueHolder {


	public String name = null;
	public String kind = null;
	public String value = null;


	public ValueHolder() {
		super();

	}


}
