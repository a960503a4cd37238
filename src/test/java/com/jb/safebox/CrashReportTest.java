/*
 * Drives crash reporting end to end under Robolectric. A feedback thread installs the default
 * uncaught-exception handler, and an exception is handed to it. The test then checks the report
 * file, the notification and the CrashReportDialog. The notification's content intent carries the
 * report path into three dialog instances: two are refused and one is consented, and only the
 * consented one should reach the local report server. crash() makes the handler's process exit
 * throw instead, so this JVM keeps running.
 */
package com.jb.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jb.utils.NetworkUtils;
import com.sytadex.go.feedback.crash.CrashConfig;
import com.sytadex.go.feedback.crash.CrashHandler;
import com.sytadex.go.feedback.crash.CrashReportDialog;
import com.sytadex.go.feedback.util.FileUtils;

import java.io.File;
import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CrashReportStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashWritesReportAndDialogSendsItOnlyWithConsent() throws Exception {
        CrashReportStandIn server = new CrashReportStandIn();
        StandInServer.start(server);
        Context app = RuntimeEnvironment.getApplication();

        // As at the start of a fresh process (this JVM keeps the handler of an earlier test's app).
        CrashConfig.getInstance().crashHandler = null;
        // run() is called directly, so the set-up runs on this thread and has finished before
        // crash() reads the default handler.
        new FeedbackThread((LauncherApplication) app, "startCrashReport").run();
        crash(new IllegalStateException("vault broke"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The handler must post a notification under CrashHandler.notificationId. Its pending
        // intent's saved intent is the dialog's launch intent, which is reused below for each
        // dialog instance.
        Notification notification = shadowOf(nm).getNotification(CrashHandler.notificationId);
        Intent dialog = shadowOf(notification.contentIntent).getSavedIntent();
        File report = new File(dialog.getStringExtra("extra_report_file_name"));
        // The report must sit directly in NetworkUtils.CRASH_DIR and must contain the exception's
        // message.
        assertEquals(new File(NetworkUtils.CRASH_DIR), report.getParentFile());
        assertTrue(FileUtils.readFileToString(report).contains("vault broke"));

        // No consent: the first question cancelled, or the contact step left with "Don't send".
        Activity refused = Robolectric.buildActivity(CrashReportDialog.class, dialog).setup().get();
        // Views in the dialog are found by tag through tagged(), not by id.
        tagged(refused, "btn_cancle").performClick();
        assertTrue(refused.isFinishing());
        // A second dialog from the same intent: the first OK leads to the contact step, whose
        // cancel button then ends it without sending.
        Activity leftAtContact = Robolectric.buildActivity(CrashReportDialog.class, dialog).setup().get();
        tagged(leftAtContact, "dialog_ok").performClick();
        tagged(leftAtContact, "btn_cancle").performClick();
        assertTrue(leftAtContact.isFinishing());

        // Consent, a contact, send.
        Activity consented = Robolectric.buildActivity(CrashReportDialog.class, dialog).setup().get();
        // The first OK gives consent and shows the contact field; the second OK, after a contact
        // is typed, sends and finishes.
        tagged(consented, "dialog_ok").performClick();
        ((EditText) tagged(consented, "edit_title")).setText("me@example.com");
        tagged(consented, "dialog_ok").performClick();
        assertTrue(consented.isFinishing());

        // Waits for the first report to arrive. The pause and the immediate second read then check
        // that the three dialogs together produced exactly one upload.
        List<CrashReportStandIn.Report> sent = server.reports(1, 10000);
        Thread.sleep(300);
        assertEquals(1, server.reports(1, 0).size());
        assertEquals("me@example.com", sent.get(0).contact);
        // The report's tag carries the exception class name, and its text carries the message.
        assertEquals(IllegalStateException.class.getName(), sent.get(0).tag);
        assertEquals("498", sent.get(0).type);
        assertTrue(sent.get(0).text.contains("vault broke"));
    }

    /**
     * findViewWithTag searches the whole window and returns the first match. It returns null if no
     * view has the tag, and performClick on that would throw.
     */
    private static View tagged(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Hands the exception to the default handler as the runtime would, keeping this JVM alive. */
    private static void crash(Throwable throwable) {
        // The previous manager is kept so it can be put back afterwards.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets installing this manager and every other permission
            // check pass; only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // A System.exit from the handler lands here and unwinds as a SecurityException
                // instead of ending the test JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        } catch (SecurityException exit) {
            // the handler ends the process after writing the report
        } finally {
            // Restored in finally, so later tests run without this manager even if the handler
            // throws something else.
            System.setSecurityManager(previous);
        }
    }
}
