/*
 * Holds one photo's file path, read by the adapter for thumbnails.
 */
package com.jb.safebox.main.imagemanager;

public class PhotoItem
{
	String path;

	public String getPath()
	{
		return path;
	}
}
