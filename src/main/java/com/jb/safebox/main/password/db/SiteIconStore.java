/*
 * In-memory list of SiteIcon entries backed by the site_icon table. load does nothing, so the list
 * holds only what addSiteIcon appends. clearAll deletes each listed entry from the table, empties
 * the list and sends event -2 with it.
 */
package com.jb.safebox.main.password.db;

import com.jb.utils.db.BaseDatabaseHelper;
import com.jb.utils.db.DataObserver;
import com.jb.utils.db.DbStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于列表中，网站图标
 */
public class SiteIconStore extends DbStore {

    private List<SiteIcon> items;

    private SiteIcon current;

    public SiteIconStore(BaseDatabaseHelper databaseHelper, DataObserver eventHandler) {
        super(databaseHelper, eventHandler);
        items = new ArrayList<SiteIcon>();

    }

    @Override
    public void load() {
    }

    public List<SiteIcon> getItems() {
        if (items == null) {
            items = new ArrayList<SiteIcon>();
        }
        return items;
    }

    /**
     * Only appends to the list and records the entry as current; nothing is written to the table
     * here.
     */
    public void addSiteIcon(SiteIcon site) {
        current = site;
        items.add(current);
    }

    public void clearAll() {
        if (items != null) {
            for (SiteIcon i : items) {
                if (i != null) {
                    delete(i);
                }
            }
            items.clear();
            notifyEvent(-2, new Object[] {items});
        }
    }
}
