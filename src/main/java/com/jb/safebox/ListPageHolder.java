/*
 * Pairs a raw List of items with an int position, both public.
 */
package com.jb.safebox;

import java.util.List;

public class ListPageHolder {

    public ListPageHolder(List data, int index) {
        this.items = data;
        this.position = index;
    }

    public List items;
    public int position;
}
