/*
 * Groups an album's path with the photos it contains.
 */
package com.jb.safebox.main.imagemanager.pick;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbum {

    String path;
    List<Photo> photos = new ArrayList<Photo>();

}
