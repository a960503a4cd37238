/*
 * Holds one picked photo's path, set within the package.
 */
package com.jb.safebox.main.imagemanager.pick;

public class Photo {
    String path;

    public String getPath() {
        return path;
    }
}
