/*
 * Wraps one int; the constructor's index argument is stored in count.
 */
package com.jb.safebox;

public class IndexHolder {

    public IndexHolder(int index) {
        this.count = index;
    }

    public int count;
}
