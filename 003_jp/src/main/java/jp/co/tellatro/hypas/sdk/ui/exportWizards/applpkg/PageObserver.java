/*
 * On any notification, has its DeleteListPage copy the panel's current text into its stored list
 * through saveList.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import java.util.Observable;
import java.util.Observer;

public class PageObserver implements Observer {
	
	final DeleteListPage page;
	
	public PageObserver(DeleteListPage page) {
		this.page = page;
	}

	@Override
	public void update(Observable o, Object arg) {
		page.saveList();
	}
}
