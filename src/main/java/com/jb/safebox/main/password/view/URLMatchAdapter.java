/*
 * ListView adapter over a list of SiteIcon matches. Each row shows the site's name next to the
 * same default icon. Rows are recycled through a view holder, so child views are looked up only
 * for newly inflated rows. URLMatchLayer builds a new adapter from its callback data on every
 * show.
 */
package com.jb.safebox.main.password.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.safebox.main.password.db.SiteIcon;

import java.util.List;

public class URLMatchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Every element must be a SiteIcon, because getView casts each one.
	 */
	private List matches;
	
	public URLMatchAdapter(Context context, List matches){
		
		inflater = LayoutInflater.from(context);
		this.matches = matches;
	}
	
	@Override
	public int getCount() {
		
		return matches.size();
	}

	@Override
	public Object getItem(int position) {

		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final MatchViewHolder holder;
		
        if (convertView == null) {
        	
            convertView = inflater.inflate(R.layout.url_match_row, null);
            holder = new MatchViewHolder();
            holder.labelText = (TextView) convertView.findViewById(R.id.url_match_row_tv);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.url_match_row_img);
            convertView.setTag(holder);
        } else {
        	
        	holder = (MatchViewHolder) convertView.getTag();
        }
        
        final SiteIcon match = (SiteIcon) matches.get(position);
        holder.labelText.setText(match.getSiteName());
        // Always sets the default icon, which also replaces whatever a recycled row showed before.
        holder.iconImage.setImageResource(R.drawable.url_account_url_net_icon_default);
        
		return convertView;
	}

    private class MatchViewHolder {
        TextView labelText;
    	ImageView iconImage;
    }
}
