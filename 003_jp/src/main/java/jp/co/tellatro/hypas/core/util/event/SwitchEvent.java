/*
 * Event passed to switch listeners, carrying a terminate flag that starts false and a package path
 * that starts null until set.
 */
package jp.co.tellatro.hypas.core.util.event;

import java.util.EventObject;

public class SwitchEvent extends EventObject {
	private boolean status = false;
	private String pkgPath = null;

	public void setPkgPath(String pkgPath) {
		this.pkgPath = pkgPath;
	}

	public String getPkgPath(){
		return pkgPath;
	}

	public boolean isTerminateStatus() {
		return status;
	}

	public void setTerminateStatus(boolean status) {
		this.status = status;
	}

	public SwitchEvent(Object source) {
		super(source);
	}
}
