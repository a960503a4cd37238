/*
 * Checks that tracked statistics events are uploaded in batches at most once per interval. The
 * first event is sent and its pending record in the statistics preferences is emptied. A second
 * event tracked within the interval stays pending, even across a new process, rather than being
 * sent.
 */
package com.jb.safebox.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jb.safebox.CloudTest;
import com.jb.safebox.FreshProcess;
import com.jb.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    @Test
    public void eventsGoUpInOneBatchAtMostOnceAnInterval() throws Exception {
        StandInServer.start(new StatisticsServer());
        StatisticsServer.EVENTS.clear();
        FreshProcess.start();
        PreferenceHelper prefs = PreferenceHelper.getInstance("statistics");

        StatisticsManager.getInstance().trackEvent("lock_page_disp", "", "", "1");
        // An empty pending_events preference marks the upload as done.
        CloudTest.until(() -> prefs.getString("pending_events", "").isEmpty());
        assertEquals(1, StatisticsServer.EVENTS.size());
        assertTrue(StatisticsServer.EVENTS.get(0).startsWith("event||lock_page_disp||||||1||"));

        // Within the interval the next event waits, and a new process keeps it for a later batch.
        StatisticsManager.getInstance().trackEvent("lock_succ");
        FreshProcess.start();
        // Gives the new process 200 ms of real time and then runs the main looper, so that any
        // upload it would start has had its chance.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, StatisticsServer.EVENTS.size());
        assertTrue(PreferenceHelper.getInstance("statistics").getString("pending_events", "")
                .startsWith("event||lock_succ||"));
    }
}
