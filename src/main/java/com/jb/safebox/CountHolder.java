/*
 * Wraps one public int count, given once to the constructor.
 */
package com.jb.safebox;

public class CountHolder {

    public CountHolder(int i) {
        this.count = i;
    }

    public int count;
}
