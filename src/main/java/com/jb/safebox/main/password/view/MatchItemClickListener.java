/*
 * Item-click listener that URLMatchLayer sets on its match list on every show. Tapping any row,
 * whatever its position, hides layer_url_match.
 */
package com.jb.safebox.main.password.view;

import android.view.View;
import android.widget.AdapterView;

import com.jb.safebox.R;
import com.jb.utils.view.ViewLayerManager;

class MatchItemClickListener implements AdapterView.OnItemClickListener {

	final URLMatchLayer layer;
	
	MatchItemClickListener(URLMatchLayer layer){
		
		this.layer = layer;
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		
		ViewLayerManager.getInstance().hideLayer(R.id.layer_url_match);
	}
}
