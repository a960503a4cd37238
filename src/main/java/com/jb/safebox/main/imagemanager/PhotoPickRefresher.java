/*
 * Runnable that passes the activity's allItems list back into its updateItems method.
 */
package com.jb.safebox.main.imagemanager;

class PhotoPickRefresher implements Runnable
{
	final PhotoPickActivity activity;

	PhotoPickRefresher(PhotoPickActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.updateItems(activity.allItems);
	}
}
