/*
 * Click handler for a panel row's copy button: passes the row's account to the adapter's listener,
 * if one is set, then logs a copy event carrying the account name.
 */
package com.jb.safebox.main.password;

import android.view.View;

import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.statistics.StatisticsManager;

class PanelCopyClickListener implements android.view.View.OnClickListener
{

	final MatchPanelAdapter adapter;
	final int position;

	PanelCopyClickListener(MatchPanelAdapter adapter,int position){
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		if(adapter.listener!=null)
			adapter.listener.onItemCopied((UrlAccount)adapter.items.get(position));

		// 更新上传的统计值
		StatisticsManager.getInstance().trackEvent("c000_browser_copy",
				((UrlAccount)adapter.items.get(position)).getName());
	}
}
