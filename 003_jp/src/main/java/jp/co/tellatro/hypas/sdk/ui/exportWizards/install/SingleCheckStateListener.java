/*
 * Check-state listener that keeps at most one row checked in the application table, so it acts
 * like a radio list. The page is revalidated after every change.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import jp.co.tellatro.hypas.sdk.util.ApplicationList;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

/**
 * アプリ一覧のチェック状態が変更されたときに呼び出されるリスナ(単一選択)
 */
class SingleCheckStateListener implements ICheckStateListener {
    RemoteInstallationWizardPage wizard = null;

    /**
     * アプリ一覧のチェック状態が変更されたときに呼び出されるリスナコンストラクタ
	 * @param wizard RemoteInstallationWizardPageのインスタンス
     */
    SingleCheckStateListener(RemoteInstallationWizardPage wizard) {
    	this.wizard = wizard;
    }

    /**
     * アプリ一覧のリストがチェックされたときに呼ばれる処理
     * @param event チェックされたリスト
     */
    public void checkStateChanged(CheckStateChangedEvent event) {
      try {
          Object [] checkedElements = wizard.applicationViewer.getCheckedElements();
          // The checked elements already include the row just checked. With A checked and B newly
          // checked, the list is [A, B], so A is unchecked and B stays checked.
          for (int i = 0; i < checkedElements.length; i++) {
              if ((ApplicationList) checkedElements[i] == event.getElement()) {
                  wizard.applicationViewer.setChecked(event.getElement(), true);
              } else {
                  wizard.applicationViewer.setChecked(checkedElements[i], false);
              }
          }

          // When the only checked row was just unchecked, the list is empty and that row is
          // checked again, so one row stays checked.
          if (checkedElements.length == 0) {
              wizard.applicationViewer.setChecked(event.getElement(), true);
          }
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          // Placed in finally so that validation runs even when the cast or a setChecked call
          // throws.
          wizard.validatePage();
      }
    }

}
