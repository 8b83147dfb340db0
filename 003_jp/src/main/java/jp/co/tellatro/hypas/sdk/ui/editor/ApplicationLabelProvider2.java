/*
 * Table label provider that renders each ApplicationList row as text only. Column 0 shows the
 * activation key with hyphens inserted by CharactorConverter.insertDel, and column 1 shows the
 * comment. It returns no images, ignores listeners and reports no label properties.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import jp.co.tellatro.hypas.core.util.common.CharactorConverter;
import jp.co.tellatro.hypas.sdk.util.ApplicationList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * アプリケーションテーブル作成用の内部クラス
 */
class ApplicationLabelProvider2 implements ITableLabelProvider {
  final MfpSettingDialog owner;

  ApplicationLabelProvider2(MfpSettingDialog owner) {
    this.owner = owner;
  }
	
  public void addListener(ILabelProviderListener listener) {
	}
	
  public void dispose() {
	}
	
  public boolean isLabelProperty(Object element, String property) {
		return false;
	}
	
  public void removeListener(ILabelProviderListener listener) {
	}
	
  public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	
  // テーブル描画
  public String getColumnText(Object element, int columnIndex) {
		
		CharactorConverter cc = new CharactorConverter();
		// Elements must be ApplicationList instances; anything else fails this cast.
		ApplicationList applicationList = (ApplicationList)element;
		String key = applicationList.getActivationKey();
		String comment = "";
		String hyphenatedKey = "";
		
		// Any column index other than 0 or 1 falls through to the null return.
		switch (columnIndex) {
		case 0:
			// ハイフン区切りに整形
			hyphenatedKey = cc.insertDel(key, "-");

			// 文字列をセット
			return hyphenatedKey;


		case 1:
			comment = applicationList.getComment();

			// 文字列をセット
			return comment;
		}
		return null;
	}
}
