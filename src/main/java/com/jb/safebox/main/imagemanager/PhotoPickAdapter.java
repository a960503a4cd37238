/*
 * Feeds the picker grid from the activity's displayItems, reusing item views and checking each one
 * whose PhotoItem is in selectedItems.
 */
package com.jb.safebox.main.imagemanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

class PhotoPickAdapter extends BaseAdapter
{
	final PhotoPickActivity activity;

	PhotoPickAdapter(PhotoPickActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		return activity.displayItems.size();
	}

	@Override
	public Object getItem(int i)
	{
		return activity.displayItems.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// Ids are positions, so they shift whenever displayItems changes.
		return i;
	}

	@Override
	public View getView(int i, View reuseView, ViewGroup parent)
	{
		View view = reuseView;
		if(view == null)
		{
			// A view is built only when none is recycled, as an inner instance bound to the
			// activity.
			view = activity.new PhotoItemView(activity.getApplicationContext());
		}
		PhotoItem item = (PhotoItem) activity.displayItems.get(i);
		PhotoPickActivity.PhotoItemView itemView = (PhotoPickActivity.PhotoItemView) view;
		itemView.setChecked(activity.selectedItems.contains(item));
		ImageLoader.getInstance().displayImage("file://" + item.getPath(), itemView.thumbnailView, activity.displayOptions);
		return view;
	}
}
