/*
 * Accepts only directories the app can write to, so the directory picker never lists plain files
 * or read-only folders as choices.
 */
package com.jb.safebox.main.imagemanager;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter
{
    final DirectoryPickActivity activity;

    DirectoryFilter(DirectoryPickActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean accept(File pathname)
    {
        if(pathname.isDirectory() && pathname.canWrite())
        {
            return true;
        }
        return false;
    }
}
