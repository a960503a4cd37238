package com.jb.safebox.main.imagemanager;

import com.jb.safebox.amazon.filetree.Node;
import com.jb.safebox.amazon.filetree.RemoteFile;

import java.util.Comparator;

class DateComparator implements Comparator
{
    final CloudImageManager owner;

    DateComparator(CloudImageManager owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(Object one, Object another)
    {
        return compareByDate((Node) one, (Node) another);
    }

    /**
     * Files are ordered by modified date, earliest first, and come after any other node, so the
     * order is a consistent one for Collections.sort.
     */
    public int compareByDate(Node f1, Node f2)
    {
        if (f1 instanceof RemoteFile && f2 instanceof RemoteFile)
        {
            return ((RemoteFile) f1).getLastModified().compareTo(((RemoteFile) f2).getLastModified());
        }
        if (f1 instanceof RemoteFile)
        {
            return 1;
        }
        if (f2 instanceof RemoteFile)
        {
            return -1;
        }
        return 0;
    }
}
