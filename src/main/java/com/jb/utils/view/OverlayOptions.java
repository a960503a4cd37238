/*
 * Settings handed to an overlay's show and hide calls; a fresh instance supplies the defaults.
 */
package com.jb.utils.view;

public class OverlayOptions {
    public boolean cancelable = true;
    public int anchor = 0;
    public int alpha = 0xdc;
    public Object tag;
}
