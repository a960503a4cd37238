/*
 * Routes each data event by comparing the producer, by identity, with the stores held by
 * AppDataManager. Account store events go to AccountManager2, image store events go to
 * ImageTaskQueue, and URL account store events go to URLAccountListView. Events from any other
 * producer, the site icon store included, are dropped. When loading finishes, a statistics upload
 * is requested if one is due.
 */
package com.jb.safebox.db;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountStore;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.imagemanager.db.ImageDataManager;
import com.jb.safebox.main.password.view.URLAccountListView;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.NetworkUtils;
import com.jb.utils.db.DataObserver;
import com.jb.utils.db.DataProducer;

/**
 * Dispatches data store events to the parts of the app that handle them.
 */
public class DataEventListener implements DataObserver {
    @Override
    public void onDataEvent(DataProducer producer, int eventType, Object... data) {
        if (producer == AppDataManager.getInstance().getAccountManager()) {
            AccountManager2.onAccountEvent((AccountStore) producer, eventType, data);
        } else if (producer == AppDataManager.getInstance().getImageFolderManager()) {
            ImageTaskQueue.onFolderStoreEvent((ImageDataManager) producer, eventType, data);
        } else if (producer == AppDataManager.getInstance().getPasswordManager()) {
            URLAccountListView.onDataChanged(producer, eventType, data);
            if (NetworkUtils.isNetworkAvailable(LauncherApplication.getInstance())) {
            }
        }
    }

    @Override
    public void onDataLoaded() {
        StatisticsManager.getInstance().uploadIfDue();
    }
}
