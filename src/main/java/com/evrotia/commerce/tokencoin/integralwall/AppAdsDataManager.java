/*
 * Keeps per-package ad states in memory, mirrors them to TokenCoinProvider, and filters server ad
 * lists against them. A click creates a state with status 0. An install moves it to status 1, runs
 * its pending action now or by alarm, and starts AdStateNotifier tracking. That tracking's
 * activation callback moves it to status 2. Install events and provider changes from other
 * processes feed the same state list. A loaded ad list is reused for ten minutes while the ad
 * position is unchanged, and is delivered to registered listeners. appStates is guarded by
 * stateLock and listeners by listenerLock.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import android.content.Context;
import android.net.Uri;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.observer.AppChangeObserver;
import com.evrotia.commerce.tokencoin.database.AppAdStateInfo;
import com.evrotia.commerce.tokencoin.database.AppAdsStateTable;
import com.evrotia.commerce.tokencoin.database.AppRecordTable;
import com.evrotia.commerce.tokencoin.database.TokenCoinProvider;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.manager.HttpClientFactory;
import com.evrotia.commerce.tokencoin.manager.IntegralWallSettings;
import com.evrotia.commerce.tokencoin.manager.ProductInfoManager;
import com.evrotia.commerce.tokencoin.request.AppAdsRequester;
import com.evrotia.commerce.tokencoin.util.AlarmHelper;
import com.evrotia.commerce.tokencoin.util.PendingActionTable;
import com.evrotia.commerce.tokencoin.util.StatisticsHelper;
import com.jb.utils.AppUtils;
import com.jb.utils.db.BaseDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AppAdsDataManager implements AppChangeObserver.AppChangeListener, AdStateNotifier.AdStateListener {
    static final String TAG = "tokencoin";

    /**
     * In-memory copy of the provider's ad states, guarded by stateLock; loadFromProvider swaps in
     * a new list rather than editing this one.
     */
    private ArrayList<AppAdStateInfo> appStates = new ArrayList<AppAdStateInfo>();
    private byte[] stateLock = new byte[0];
    /**
     * Packages whose install statistic this instance already uploaded, so setAppAdInstallState
     * reports each package at most once per instance.
     */
    private ArrayList installedPackages = new ArrayList();
    Context context;
    /**
     * Record table keyed by package name; entries are written on activation and on uninstall, and
     * isNotInstalled treats any entry as a reason to hide that package's ad.
     */
    AppRecordTable database;
    private BaseDatabaseHelper cacheHelper;
    private AdStateNotifier.AdStateListener outerListener;
    private AppAdsRequester requester;

    private List<AppAdsListener> listeners = new ArrayList<AppAdsListener>();
    private byte[] listenerLock = new byte[0];
    private AdStateNotifier adStateNotifier;

    /**
     * While false, processPending does nothing; startProcessing sets it and rechecks every state.
     */
    private boolean initialized;

    public AppAdsDataManager(Context context, BaseDatabaseHelper cacheHelper, AdStateNotifier.AdStateListener listener, boolean initialized) {
        this.context = context;
        this.initialized = initialized;
        this.requester = new AppAdsRequester(context, HttpClientFactory.getHttpClient(context));
        this.cacheHelper = cacheHelper;
        this.outerListener = listener;
        this.database = new AppRecordTable(context.getApplicationContext());
        this.adStateNotifier = new AdStateNotifier(context, database);
        AppChangeObserver.getInstance(context.getApplicationContext()).register(new AppUninstallObserver(this));
        init();
    }

    private void init() {
        AppAdsStateTable.deleteInvalidStates(cacheHelper);
        loadFromProvider();
        AppChangeObserver.getInstance(context).register(this);
        Uri uri = TokenCoinProvider.getAppAdsStateUri(context);
        // With a null handler, onChange runs on a binder thread, so the observer hands its work to
        // TaskRunner.
        AppAdsContentObserver observer = new AppAdsContentObserver(this, null);
        // Registered with descendants enabled, so changes to row URIs below the ad-state URI also
        // reach the observer.
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    /**
     * Drops invalid states from memory but keeps status-2 states even when invalid, then purges
     * the database and rewrites the init flag. The index only advances past kept entries, because
     * remove shifts the next entry into slot i.
     */
    public void refresh() {
        synchronized (stateLock) {
            int i = 0;
            while (i < appStates.size()) {
                AppAdStateInfo state = appStates.get(i);
                if (state.status == 2 || state.isValid()) {
                    i++;
                } else {
                    appStates.remove(i);
                }
            }
        }

        AppAdsStateTable.deleteInvalidStates(cacheHelper);
        saveInitFlag();
    }

    /**
     * Rechecks each loaded state, so a package installed since its click still moves to status 1
     * and is persisted even before initialization; only the pending work waits for initialized.
     */
    private void loadFromProvider() {
        ArrayList stateList = TokenCoinProvider.queryAllAppAdsStates(context);
        synchronized (stateLock) {
            appStates = stateList;
            for (AppAdStateInfo state : appStates) {
                checkState(state);
            }
        }
        saveInitFlag();
    }

    /**
     * Appends rows inserted by another process without checking for duplicates; findState then
     * returns whichever copy comes first.
     */
    void handleInsert(ArrayList<AppAdStateInfo> stateList) {
        LogUtils.d(TAG, "[AppAdsDataManager.handleAppAdsStateInfosInsert] --->");
        if (stateList != null && stateList.size() > 0) {
            synchronized (stateLock) {
                for (AppAdStateInfo state : stateList) {
                    appStates.add(state);
                }
            }
        }
    }

    /**
     * Merges rows updated by another process into the matching in-memory state and ignores
     * untracked packages. The old alarm and tracking are stopped first so checkState can restart
     * them from the merged values.
     */
    void handleUpdate(ArrayList<AppAdStateInfo> stateList) {
        LogUtils.d(TAG, "[AppAdsDataManager.handleAppAdsStateInfosInsert] --->");
        if (stateList != null && stateList.size() > 0) {
            AppAdStateInfo origin;
            for (AppAdStateInfo state : stateList) {
                String packageName = state.packageName;
                origin = findState(packageName);
                if (origin != null) {
                    registerState(origin);
                    origin.update(state);
                    checkState(origin);
                }
            }
        }
    }

    /**
     * Undoes what processPending set up for a state: its alarm and its activation tracking.
     */
    private void registerState(AppAdStateInfo state) {

        AlarmHelper.getInstance(context).cancelAlarm(state.getAlarmId());

        adStateNotifier.stopTrack(state.packageName, this);
    }

    /**
     * Only valid states advance: status 0 with the package installed becomes status 1, and status
     * 1 gets its pending work and tracking restarted; status 2 and invalid states are left alone.
     */
    private void checkState(AppAdStateInfo state) {
        if (state.status == 0 && state.isValid()) {
            if (AppUtils.isPackageInstalled(context, state.packageName)) {
                setAppAdInstallState(state);
            }
        } else if (state.status == 1 && state.isValid()) {
            processPending(state);
        }
    }

    /**
     * Runs once; later calls return. Every state is rechecked so work skipped while deferred
     * starts now.
     */
    public void startProcessing() {
        if (!initialized) {
            initialized = true;
            synchronized (stateLock) {
                for (AppAdStateInfo state : appStates) {
                    checkState(state);
                }
            }
        }
    }

    /**
     * Set by AppAdsRequestCallback; true when adInfoList holds cached ads after a failed request.
     */
    boolean fromCache;
    /**
     * True after a failed request; it forces the next load to request again instead of reusing
     * adInfoList.
     */
    boolean loadFailed;

    /**
     * Ad position that adInfoList was loaded for; a different position forces a new request.
     */
    int advPosId;

    /**
     * Last loaded ad list, shared by all listeners and edited in place by filtering, removeBean
     * and the uninstall observer.
     */
    List adInfoList;
    /**
     * Zero after a failed request, so the list counts as stale at once.
     */
    long lastLoadTime;


    /**
     * Throws on a null listener. Otherwise it registers the listener and sends it
     * onAppAdsRequestStart. A request goes out when the position changed, nothing is loaded, the
     * last load failed or the list is stale. Otherwise the current list is refiltered in place and
     * handed to this listener, and to the others only if filtering changed it.
     */
    public void loadAppAdsData(boolean immediatelyCallback, boolean useCache, boolean needCallback, final AppAdsListener listener) {
        if (LogUtils.sIsLog) {
            LogUtils.d(TAG, "AppAdsDataManager::loadAppAdsData-->useCache:" + useCache);
        }

        if (listener == null) {
            throw new IllegalArgumentException("AppAdsDataManager::loadAppAdsData-->listener不能为null!");
        }

        addListener(listener);

        final int advPosId = ProductInfoManager.getInstance().getProductInfo().advPosId;

        listener.onAppAdsRequestStart();

        if (this.advPosId != advPosId || this.adInfoList == null || loadFailed || isCacheStale()) {


            requester.requestAppAds(new AppAdsRequestCallback(this, advPosId, useCache, listener,
                            needCallback));
        } else {
            boolean changed = filterChanged(adInfoList);

            notifyListener(immediatelyCallback, listener, adInfoList);

            if (changed) {
                // The caller was served just above and is also in listeners, so it is excluded to
                // avoid a second delivery.
                notifyListenersExcept(adInfoList, listener);
            }

        }

    }

    /**
     * Ten minutes is 600000 ms: a list loaded 601000 ms ago is stale, one loaded exactly 600000 ms
     * ago is not.
     */
    private boolean isCacheStale() {
        return (System.currentTimeMillis() - lastLoadTime) > 10 * 60 * 1000;
    }

    /**
     * Removes activated packages, installed packages and packages with a record-table entry, in
     * place. Installed packages whose state has status 1 are then put back at the front, using the
     * state's bean or the bean just removed. Example: [A, B], with A installed and in status 1,
     * becomes [B] in the loop, then [A, B]. Without a state, A would stay removed. Each insert
     * goes to index 0, so restored beans appear in reverse appStates order.
     */
    void filterList(List list) {
        if (list != null && list.size() > 0) {
            List installedAds = new ArrayList();

            int i = 0;
            // i advances only past kept beans, since each remove shifts the next bean into slot i.
            while (i < list.size()) {

                AppAdDataBean bean = (AppAdDataBean) list.get(i);

                AppAdStateInfo state = findState(bean.getPackageName());

                if (state != null && state.status == 2) {
                    list.remove(i);
                    continue;
                }

                if (AppUtils.isPackageInstalled(context, bean.getPackageName())) {
                    list.remove(i);
                    installedAds.add(bean);
                    continue;
                }

                if (!isNotInstalled(bean.getPackageName())) {
                    list.remove(i);
                    continue;
                }

                i++;
            }


            // The snapshot lets the per-package install checks run without holding stateLock.
            ArrayList<AppAdStateInfo> states;

            synchronized (stateLock) {
                states = (ArrayList<AppAdStateInfo>) appStates.clone();
            }

            if (states != null) {
                for (AppAdStateInfo state : states) {
                    if (state.status == 1 && AppUtils.isPackageInstalled(context, state.packageName)) {
                        AppAdDataBean bean = state.adInfo;

                        // With no bean on the state, the bean removed in the loop is used; with
                        // neither, the package is not shown.
                        if (bean == null) {
                            bean = findBeanByPackage(state.packageName, installedAds);
                        }

                        if (bean != null) {
                            list.add(0, bean);
                        }
                    }
                }
            }
        }
    }

    // Drops finished ads and moves installed ones to the front; returns whether the list changed.
    private boolean filterChanged(List list) {
        boolean changed = false;

        if (list != null && list.size() > 0) {
            List installedAds = new ArrayList();


            int i = 0;
            // validIndex counts installed beans already forming a prefix; those stay put, and
            // installed beans found later are pulled out and reinserted at the front. Example: [X,
            // Y], with X not installed and Y installed with a state, becomes [Y, X] and returns
            // true.
            int validIndex = 0;

            AppAdDataBean bean;
            AppAdStateInfo state;

            while (i < list.size()) {

                bean = (AppAdDataBean) list.get(i);

                state = findState(bean.getPackageName());

                if (state != null && state.status == 2) {
                    // remove(i--) together with the i++ below re-examines the same slot after the
                    // shift.
                    list.remove(i--);
                    changed = true;
                } else if (AppUtils.isPackageInstalled(context, bean.getPackageName())) {

                    // An installed package with no state is dropped, not moved.
                    if (state == null) {
                        list.remove(i--);
                        changed = true;
                    } else {
                        if (i != validIndex) {
                            list.remove(i--);
                            installedAds.add(bean);
                            changed = true;
                        } else {
                            ++validIndex;
                        }
                    }

                } else if (!isNotInstalled(bean.getPackageName())) {
                    list.remove(i--);
                    changed = true;
                }

                i++;
            }


            // Moved beans keep their relative order and go ahead of the prefix left in place.
            list.addAll(0, installedAds);

        }

        return changed;
    }

    /**
     * Duplicates are rejected by equals, so a listener added twice still gets each broadcast once.
     */
    public void addListener(AppAdsListener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }

            if (LogUtils.sIsLog) {
                LogUtils.d(TAG, "AppAdsDataManager::addListener-->mListeners.size:" + listeners.size());
            }
        }
    }

    public void removeListener(AppAdsListener listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
        if (LogUtils.sIsLog) {
            LogUtils.d(TAG, "AppAdsDataManager::removeListener-->mListeners.size:" + listeners.size());
        }
    }

    /**
     * Removes a screen's listener that loads went to through IntegralWallManager.
     */
    public void removeListener(com.evrotia.commerce.tokencoin.integralwall.AppAdsListener listener) {
        removeListener(new AppAdsListenerBridge(listener));
    }

    /**
     * Serves one listener through its request-success callback, unlike the onAdsLoaded broadcast
     * below.
     */
    final void notifyListener(boolean fromCache, AppAdsListener listener, List list) {
        if (listener != null) {
            listener.onAppAdsRequestSuccess(list);
        }
    }

    void notifyListeners(List list) {
        notifyListenersExcept(list, null);
    }

    /**
     * Broadcasts while holding listenerLock; the exclusion compares by identity, and null excludes
     * no one.
     */
    void notifyListenersExcept(List list, AppAdsListener excludedListener) {
        synchronized (listenerLock) {
            for (AppAdsListener listener : listeners) {

                if (listener != excludedListener) {
                    listener.onAdsLoaded(list);
                }
            }
        }
    }

    static void logAdInfos(String tag, String prefix, int advPosId, List adInfoList) {
        if (LogUtils.sIsLog) {
            int size = adInfoList != null ? adInfoList.size() : 0;
            LogUtils.d(tag, prefix + "advPosId:" + advPosId + ", adInfoList.size:" + size);
            if (adInfoList != null) {
                for (Object item : adInfoList) {
                    AppAdDataBean adInfo = (AppAdDataBean) item;
                    LogUtils.v(tag, prefix + adInfo.toString());
                }
            }
        }
    }

    /**
     * Only valid states react: status 0 becomes installed, and status 1 has its pending work
     * rerun.
     */
    @Override
    public void onAppInstalled(String pkgName) {

        AppAdStateInfo state = findState(pkgName);


        if (state != null && state.isValid()) {
            if (state.status == 0) {
                setAppAdInstallState(state);
            } else if (state.status == 1) {
                processPending(state);
            }
        }
    }

    /**
     * Linear search under stateLock; returns the first state with that package name, or null.
     */
    public AppAdStateInfo findState(String pkgName) {

        synchronized (stateLock) {

            if (appStates != null) {
                for (int i = 0; i < appStates.size(); i++) {

                    AppAdStateInfo state = appStates.get(i);

                    if (state.packageName.equals(pkgName)) {
                        return state;
                    }
                }
            }

            return null;

        }
    }

    /**
     * A click goes through onActivated, so it records the package and removes its ad from the
     * loaded list even when no state exists.
     */
    public void onAppAdClicked(AppAdDataBean adInfo) {
        if (adInfo != null) {
            String pkgName = adInfo.getPackageName();
            AppAdStateInfo state = findState(pkgName);
            onActivated(pkgName, state);
        }
    }

    public void onAppActivated(String pkgName) {
        if (pkgName != null) {
            AppAdStateInfo state = findState(pkgName);
            onActivated(pkgName, state);
        }
    }

    /**
     * A repeat click only refreshes updateTime, leaving status unchanged. A first click creates a
     * status-0 state, stores it locally and in the provider, and sets the init flag because the
     * list is now non-empty.
     */
    public void setAppAdClickState(AppAdDataBean adInfo) {
        if (adInfo != null) {
            AppAdStateInfo state = findState(adInfo.getPackageName());
            if (state != null) {
                state.updateTime = System.currentTimeMillis();
                TokenCoinProvider.updateAppAdsState(context, state);

            } else {
                state = new AppAdStateInfo();
                state.appName = adInfo.getAppName();
                state.mapId = adInfo.getMapId();
                state.adId = adInfo.getAdId();
                state.packageName = adInfo.getPackageName();
                state.status = 0;
                state.updateTime = System.currentTimeMillis();
                state.adInfo = adInfo;
                synchronized (stateLock) {
                    appStates.add(state);
                }
                TokenCoinProvider.insertAppAdsState(context, state);
                saveInitFlag();
            }

            LogUtils.d(TAG, "AppAdsDataManager::setAppAdClickState-->" + state.toString());
        }
    }

    /**
     * Status becomes 1 and is persisted before the pending work starts; the install statistic is
     * uploaded at most once per package.
     */
    private void setAppAdInstallState(AppAdStateInfo state) {
        state.status = 1;
        state.updateTime = System.currentTimeMillis();
        TokenCoinProvider.updateAppAdsState(context, state);
        LogUtils.d(TAG, "AppAdsDataManager::setAppAdInstallState-->" + state.toString());
        // processPending runs the pending action now or from an alarm, once.
        processPending(state);

        AppAdDataBean adInfo = state.adInfo;
        if (adInfo == null) {
            // A state without its own bean falls back to the loaded list; with neither, no install
            // statistic is sent.
            adInfo = findBeanByPackage(state.packageName, adInfoList);
        }

        if (adInfo != null && !installedPackages.contains(state.packageName)) {
            StatisticsHelper.uploadInstall(context, adInfo);
            if (!installedPackages.contains(state.packageName)) {
                installedPackages.add(state.packageName);
            }
        }

    }

    @Override
    public void onAppUninstalled(String pkgName) {
    }

    @Override
    public void onAppUpdated(String pkgName) {
    }

    /**
     * Reached from clicks, from onAppActivated and from AdStateNotifier's callback. The package is
     * always written to the record table and the alarm keyed by its name's hash is cancelled. Only
     * a valid status-1 state becomes status 2, is persisted, reported to the outer listener and
     * uploaded. In every case the ad leaves the loaded list.
     */
    @Override
    public void onActivated(String pkgName, Object data) {
        AppAdStateInfo state = (AppAdStateInfo) data;

        database.put(pkgName, "true");

        int attrId = pkgName.hashCode();
        AlarmHelper.getInstance(context).cancelAlarm(attrId);

        if (state != null
                && state.status == 1
                && state.isValid()) {
            state.status = 2;
            state.updateTime = System.currentTimeMillis();
            TokenCoinProvider.updateAppAdsState(context, state);

            LogUtils.d(TAG, "AppAdsDataManager::setAppAdActivateState-->" + state.toString());

            removeBean(pkgName);
            AlarmHelper.getInstance(context).cancelAlarm(state.getAlarmId());
            outerListener.onActivated(pkgName, data);

            StatisticsHelper.uploadActivate(context, state.adId + "", state.mapId + "");
            return;
        } else {
            removeBean(pkgName);
        }
    }

    /**
     * Returns the first bean with the package name, or null for a null package or list.
     */
    AppAdDataBean findBeanByPackage(String packageName, List list) {
        if (packageName == null) {
            return null;
        }

        if (list != null) {
            AppAdDataBean bean;
            for (Object aList : list) {
                bean = (AppAdDataBean) aList;
                if (bean.getPackageName().equals(packageName)) {
                    return bean;
                }
            }
        }

        return null;
    }

    /**
     * Removes the first matching bean and broadcasts the shortened list; nothing is sent when no
     * bean matched.
     */
    private void removeBean(String pkgName) {
        if (pkgName == null || adInfoList == null) {
            return;
        }

        boolean notify = false;
        for (int i = 0; i < adInfoList.size(); i++) {
            AppAdDataBean bean = (AppAdDataBean) adInfoList.get(i);
            if (pkgName.equals(bean.getPackageName())) {
                adInfoList.remove(i--);
                notify = true;
                break;
            }
        }

        if (notify) {
            notifyListeners(adInfoList);
        }
    }


    /**
     * data must be the AppAdStateInfo passed to startTrack.
     */
    @Override
    public void onNotActivated(String pkgName, Object data) {
        outerListener.onNotActivated(pkgName, data);
        AppAdStateInfo state = (AppAdStateInfo) data;
        AlarmHelper.getInstance(context).cancelAlarm(state.getAlarmId());
    }


    /**
     * A pendingCount of zero or less means the action has not run yet. It runs now when the
     * remaining delay is zero or negative. For a positive delay, any earlier alarm with the
     * state's id is cancelled and a new one is set, so one alarm per state is pending. Tracking
     * starts in both cases, even if the action already ran.
     */
    private void processPending(final AppAdStateInfo state) {
        if (initialized) {
            if (state.pendingCount <= 0) {

                long delay = state.getRemainingDelay();
                if (delay <= 0) {
                    PendingActionTable pendingActionTable = PendingActionTable.getInstance(context);
                    pendingActionTable.execute(state.packageName);
                    state.pendingCount++;
                    TokenCoinProvider.updateAppAdsState(context, state);
                } else {
                    int id = state.getAlarmId();
                    AlarmHelper alarmHelper = AlarmHelper.getInstance(context);
                    alarmHelper.cancelAlarm(id);
                    alarmHelper.setAlarm(id, delay, true,
                            new ActivateCountCallback(this, state));
                }
            }

            trackState(state);
        }
    }


    /**
     * The state is passed as tracking data, so AdStateNotifier hands it back to onActivated or
     * onNotActivated.
     */
    private void trackState(AppAdStateInfo state) {
        adStateNotifier.startTrack(state.packageName, state.getActivateDuration(), this, state);
    }


    public interface AppAdsListener extends AppAdsRequester.AppAdsRequestListener {
        void onAdsLoaded(List list);

    }

    /**
     * The flag is true while any state exists and false once refresh or a load leaves the list
     * empty.
     */
    private void saveInitFlag() {
        boolean requireInit = appStates != null && appStates.size() > 0;
        IntegralWallSettings settings = IntegralWallSettings.getInstance(context);
        settings.getPreferences().putBoolean("require_init_on_create", requireInit);
    }

    /**
     * True only when the record table has no entry; activation and uninstall both write one, which
     * hides the ad.
     */
    public boolean isNotInstalled(String pkg) {
        return database.get(pkg) == null;
    }

}
