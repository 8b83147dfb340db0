/*
 * Forwards java.util.Observable notifications to the property page: every update, whatever its
 * argument, re-runs validatePage.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import java.util.Observable;
import java.util.Observer;

public class BuildPathObserver implements Observer {
	final BuildPathPropertyPage page;
	public BuildPathObserver(BuildPathPropertyPage page){
		this.page = page;
	}
	public void update(Observable o, Object arg) {
		page.validatePage();
	}
}
