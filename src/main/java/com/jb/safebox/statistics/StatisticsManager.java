package com.jb.safebox.statistics;

import com.jb.utils.BaseApplication;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.http.HttpCallback;
import com.jb.utils.http.HttpUtils;

import java.util.HashMap;

/**
 * Records the app's statistics events and uploads them in one batch to the statistics server, at
 * most once per upload interval. Events wait in the "statistics" preferences, so the events of a
 * process that ends before its upload go out with a later batch.
 */
public class StatisticsManager {

    private static final String SERVER_URL = "https://stats.example/api/v1/events";

    private static final long UPLOAD_INTERVAL = 8 * 60 * 60 * 1000L;

    private static final String KEY_PENDING = "pending_events";
    private static final String KEY_LAST_UPLOAD = "last_upload_time";

    private static StatisticsManager instance;

    private final PreferenceHelper prefs = PreferenceHelper.getInstance("statistics");

    private boolean uploading = false;

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * Called once at application start; events left from earlier runs go out if an upload is due.
     */
    public void init() {
        uploadIfDue();
    }

    /**
     * Records one event with its optional values, e.g. ("c000_pic_edit_menu") or
     * ("vip_login_cli", "", "", entry).
     */
    public void trackEvent(String event, String... values) {
        record("event", event, values);
    }

    /**
     * Records an event whose values carry a result code.
     */
    public void trackCodeEvent(String event, String... values) {
        record("code", event, values);
    }

    private void record(String kind, String event, String[] values) {
        StringBuilder line = new StringBuilder();
        line.append(kind).append("||").append(event);
        if (values != null) {
            for (String value : values) {
                line.append("||").append(value == null ? "" : value);
            }
        }
        line.append("||").append(System.currentTimeMillis()).append('\n');
        synchronized (this) {
            prefs.putString(KEY_PENDING, prefs.getString(KEY_PENDING, "") + line);
        }
        uploadIfDue();
    }

    /**
     * Uploads the waiting events when there are some, no upload is running and the last upload
     * attempt is at least the upload interval ago.
     */
    public void uploadIfDue() {
        final String batch;
        synchronized (this) {
            batch = prefs.getString(KEY_PENDING, "");
            long last = prefs.getLong(KEY_LAST_UPLOAD, 0L);
            if (uploading || batch.length() == 0
                    || Math.abs(System.currentTimeMillis() - last) < UPLOAD_INTERVAL) {
                return;
            }
            uploading = true;
            // Counted from the attempt, so a failed batch waits a whole interval before it is sent
            // again together with the newer events.
            prefs.putLong(KEY_LAST_UPLOAD, System.currentTimeMillis());
        }
        HashMap params = new HashMap();
        params.put("events", batch);
        HttpUtils.postForm(BaseApplication.getInstance(), NetworkUtils.serverUrl(SERVER_URL), params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        synchronized (StatisticsManager.this) {
                            // Events recorded while the batch was on its way stay for the next one.
                            String pending = prefs.getString(KEY_PENDING, "");
                            prefs.putString(KEY_PENDING, pending.startsWith(batch)
                                    ? pending.substring(batch.length()) : pending);
                            uploading = false;
                        }
                    }

                    @Override
                    public void onFailure(int status, int reason, String description) {
                        synchronized (StatisticsManager.this) {
                            uploading = false;
                        }
                    }
                });
    }
}
