package com.jb.safebox.amazon.filetree;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a storage listing; names are unique among its children. The listing root also
 * carries the total size and file count of an images listing.
 */
public class Folder extends Node {
    private final List<Node> children = new ArrayList<Node>();
    private long totalSize;
    private int fileCount;

    public Folder(String name) {
        super(name);
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    /**
     * Returns false, adding nothing, when a child of that name exists.
     */
    public boolean addChild(Node child) {
        if (findChild(child.getName()) != null) {
            return false;
        }
        children.add(child);
        return true;
    }

    public Node findChild(String name) {
        for (Node child : children) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public List<Node> getChildren() {
        return children;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The same total size, under the name the cloud settings screen uses.
     */
    public long getSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }
}
