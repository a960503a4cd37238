package com.jb.safebox.amazon.filetree;

import java.util.Date;

/**
 * A stored file. Its path is relative to the account's folder, e.g. "config/secret", which is
 * what a download asks for.
 */
public class RemoteFile extends Node {
    private final String path;
    private final long size;
    private final Date lastModified;

    public RemoteFile(String name, String path, long size, Date lastModified) {
        super(name);
        this.path = path;
        this.size = size;
        this.lastModified = lastModified;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    public String getDownloadKey() {
        return path;
    }

    public Date getLastModified() {
        return lastModified;
    }
}
