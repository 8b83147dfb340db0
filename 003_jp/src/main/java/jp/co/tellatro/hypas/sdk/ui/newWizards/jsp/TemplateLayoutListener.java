/*
 * Sizes the template table, its two columns and the preview whenever the page container is
 * resized.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.jsp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class TemplateLayoutListener extends ControlAdapter {
	final JSPTemplateWizardPage page;

	TemplateLayoutListener(JSPTemplateWizardPage page) {
		this.page = page;
	}

	public void controlResized(ControlEvent e) {
		Rectangle area = page.container.getClientArea();
		Point preferredSize = page.templateTable.computeSize(SWT.DEFAULT,
				SWT.DEFAULT);
		// Column space is the client width minus both table borders and a 10-pixel margin. For
		// example, a width of 500 with a border of 1 gives 500 - 2 - 10 = 488.
		int width = area.width - 2 * page.templateTable.getBorderWidth() - 10;

		// If the table's preferred height is more than the area can show, a vertical scrollbar
		// will appear, so its width is taken out of the column space.
		if (preferredSize.y > area.height) {
			// Subtract the scrollbar width from the total column width
			// if a vertical scrollbar will be required
			width -= page.templateTable.getVerticalBar().getSize().x;
		}

		// When the table is wider than the area, the columns are narrowed before the table is
		// resized. Otherwise the table is resized first and the columns are set afterwards. Both
		// branches give the same final sizes.
		if (page.templateTable.getSize().x > area.width) {
			// The name column gets half the width, rounded down, and the description column gets
			// the rest. 488 splits into 244 and 244, and 487 into 243 and 244.
			page.nameColumn.setWidth(width / 2);
			page.descriptionColumn.setWidth(width - page.nameColumn.getWidth());

			// The table and the preview each get a height hint of two fifths of the area, so 400
			// pixels gives 160 each. GridLayout applies a hint only on its next layout pass.
			page.tableLayoutData.heightHint = (2 * area.height / 5);
			page.previewLayoutData.heightHint = 2 * area.height / 5;

			page.templateTable.setSize(area.width, area.height);
			page.previewText.setSize(area.width, area.height);
		} else {
			page.tableLayoutData.heightHint = (2 * area.height / 5);
			page.previewLayoutData.heightHint = 2 * area.height / 5;

			page.templateTable.setSize(area.width, area.height);
			page.previewText.setSize(area.width, area.height);

			page.nameColumn.setWidth(width / 2);
			page.descriptionColumn.setWidth(width - page.nameColumn.getWidth());
		}
	}
}
