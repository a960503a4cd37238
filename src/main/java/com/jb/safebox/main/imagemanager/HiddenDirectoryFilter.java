/*
 * Filters File listings for a directory picker, keeping entries that are directories this process
 * can write to, so read-only folders and plain files drop out.
 */
package com.jb.safebox.main.imagemanager;

import java.io.File;
import java.io.FileFilter;

/** Accepts only writable directories. */
class HiddenDirectoryFilter implements FileFilter {
	final DirectoryPickActivity activity;

	HiddenDirectoryFilter(DirectoryPickActivity activity) {
		this.activity = activity;
	}

	@Override public boolean accept(File pathname) {
		return pathname.isDirectory() && pathname.canWrite();
	}

}
