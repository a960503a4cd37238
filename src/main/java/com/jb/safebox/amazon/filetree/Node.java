package com.jb.safebox.amazon.filetree;

/**
 * An entry of a storage listing: a folder or a file.
 */
public abstract class Node {
    private final String name;

    protected Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean isFolder();
}
