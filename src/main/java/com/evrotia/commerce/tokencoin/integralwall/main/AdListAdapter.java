/*
 * Feeds ad beans to the activity's list, inflating one row layout whose root is cast to
 * AdListItemView and handing each row the bean at its position.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;

import java.util.List;

/**
 * 优惠列表数据适配器
 */
public class AdListAdapter extends BaseAdapter {

	private List items;
	private Context context;

	public AdListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 重新设置adapter数据
	 * 
	 * @param items
	 */
	public void setItems(List items) {
		// A null list is ignored, so the rows already shown stay in place.
		if (items != null) {
			this.items = items;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Zero until the first non-null list arrives.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row is reused when the list offers one; either way the root view is cast to
		// AdListItemView below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tokencoin_ad_listitem, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AdListItemView itemView = (AdListItemView) convertView;
		// Each element is cast to AppAdDataBean; rebinding the same bean costs little because
		// setData returns early for an identical reference.
		itemView.setData((AppAdDataBean) items.get(position));
		return convertView;
	}

	private class ViewHolder {

	}

}
