/*
 * Holds the directory path for URL account data, formed by appending "urlacnt/" to
 * NetworkUtils.ROOT_DIR.
 */
package com.jb.safebox.main.password;

import com.jb.utils.NetworkUtils;

public class UrlAccountPaths {
    
    // url account相关的path
    public static class Paths {
        public static final String dirPath   = NetworkUtils.ROOT_DIR + "urlacnt/";
        
    }
}
