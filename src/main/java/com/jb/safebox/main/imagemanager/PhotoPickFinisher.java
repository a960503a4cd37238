/*
 * Runnable that closes the picker activity whenever it is run.
 */
package com.jb.safebox.main.imagemanager;

class PhotoPickFinisher implements Runnable
{
	final PhotoPickActivity activity;

	PhotoPickFinisher(PhotoPickActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.finish();
	}
}
