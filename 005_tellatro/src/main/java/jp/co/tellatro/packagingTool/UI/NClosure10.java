package jp.co.tellatro.packagingTool.UI;

import jp.co.tellatro.packagingTool.UI.components.SelectablePanel;

final class NClosure10 extends SelectablePanel
{

    /**
     * The flag, flag1 and flag2 arguments are ignored. The superclass always receives false, true,
     * true.
     */
    NClosure10(AppListPage list, String s, boolean flag, String as[], boolean flag1, boolean flag2, String s1)
    {
super(s, false, as, true, true, s1);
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
