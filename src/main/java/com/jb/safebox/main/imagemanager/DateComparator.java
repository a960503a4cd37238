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
     * Returns -1 only when both nodes are RemoteFile and f1 was modified earlier. Every other pair
     * compares as 0.
     */
    public int compareByDate(Node f1, Node f2)
    {
        if (f1 instanceof RemoteFile && f2 instanceof RemoteFile)
        {
            if (((RemoteFile) f1).getLastModified().before(((RemoteFile) f2).getLastModified()))
            {
                return -1;
            }
        }
        return 0;
    }
}
