/*
 * Pages over a fixed array of pre-built views. Each page is the view at its position, added when
 * instantiated and removed when destroyed, and the view itself serves as the page key.
 */
package com.jb.utils.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerAdapter extends PagerAdapter {

	private View[] views;
	public ViewPagerAdapter(View[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// The array must be non-null, and its length fixes the page count.
		return views.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views[position]);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position];
		container.addView(view);
		return view;
	}
	

}
