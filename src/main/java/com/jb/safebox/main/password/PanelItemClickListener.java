/*
 * Click handler for a whole panel row: hands the account at the captured position to the adapter's
 * listener when one is set, and in every case records a panel statistics event with that account's
 * name.
 */
package com.jb.safebox.main.password;

import android.view.View;

import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.statistics.StatisticsManager;

class PanelItemClickListener implements android.view.View.OnClickListener
{

    final MatchPanelAdapter adapter;
    final int position;

    PanelItemClickListener(MatchPanelAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view)
    {
        if(adapter.listener!=null)
            adapter.listener.onItemClicked((UrlAccount)adapter.items.get(position));

        // 更新上传的统计值
        StatisticsManager.getInstance().trackEvent("c000_browser_panel",
                ((UrlAccount)adapter.items.get(position)).getName());
    }
}
