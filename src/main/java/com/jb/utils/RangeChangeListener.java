/*
 * Callback that receives both new bounds when a range's start or end changes.
 */
package com.jb.utils;

public interface RangeChangeListener {
    public void onStartChanged(int newStart, int newEnd);

    public void onEndChanged(int newStart, int newEnd);
}
