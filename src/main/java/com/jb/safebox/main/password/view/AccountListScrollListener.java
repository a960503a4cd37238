/*
 * Hides URLAccountListView's add button while the user drags the list, and shows it again once
 * scrolling stops. The touch-scroll state sets the scrolling flag, onScroll then requests the
 * hide, and the idle state requests the show and clears the flag.
 */
package com.jb.safebox.main.password.view;

import android.widget.AbsListView;

class AccountListScrollListener implements AbsListView.OnScrollListener {

	final URLAccountListView listView;
	private boolean scrolling;
	
	AccountListScrollListener(URLAccountListView listView) {
		
		this.listView = listView;
		scrolling = false;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            scrolling = true;
            break;
            
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        	listView.animateAddButton(true);
            scrolling = false;
            break;
            
        // A fling leaves the flag as it was. A drag that turns into a fling therefore keeps the
        // button hidden until the list is idle.
        default:
            break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

		if (scrolling) {
			listView.animateAddButton(false);
        }
	}

}
