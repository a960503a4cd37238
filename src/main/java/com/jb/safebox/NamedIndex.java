/*
 * Pairs a label with an index; the constructor overwrites the -1 default.
 */
package com.jb.safebox;

public class NamedIndex {

    public NamedIndex(String name, int index) {
        this.label = name;
        this.index = index;
    }

    public String label;
    public int index = -1;
}
