package jp.co.tellatro.packagingTool.UI;

import jp.co.tellatro.packagingTool.UI.components.SelectablePanel;

final class DescriptionPathPanel extends SelectablePanel
{

    /**
     * The directoriesOnly, multiSelect and showInitialPath arguments are ignored. The superclass always receives false, true,
     * true.
     */
    DescriptionPathPanel(AppListPage list, String initialDirectory, boolean directoriesOnly, String filters[], boolean multiSelect, boolean showInitialPath, String dialogTitle)
    {
super(initialDirectory, false, filters, true, true, dialogTitle);
this.list = list;
    }

    @Override
    public final void onPathChanged()
    {
        // Reads through the owning page's fields, so the description always comes from that page's
        // current source.
        list.descriptionArea.setText(list.descriptionSource.getDescription());
    }

    private AppListPage list;
    
}
