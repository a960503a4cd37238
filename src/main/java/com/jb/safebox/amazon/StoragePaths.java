/*
 * Relative storage path constants, each directory ending in File.separator so a file name can be
 * appended directly, as SECRET_KEY_FILE does with the config directory.
 */
package com.jb.safebox.amazon;

import java.io.File;

public class StoragePaths {

    public static final String IMAGES_DIR = "images" + File.separator;
    public static final String IMAGES_PREVIEW_DIR = "images_preview" + File.separator;
    public static final String PASSWORD_DIR = "password" + File.separator;
    public static final String CONFIG_DIR = "config" + File.separator;
    public static final String SECRET_KEY_FILE = CONFIG_DIR + "secret";

}
