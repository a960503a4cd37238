/*
 * Runs password sync end to end against a local folder that plays the cloud store, with the files
 * under s3 as the objects and prefix + key as each object's name. The test signs in, uploads new
 * entries, edits one without syncing, and has the next full sync push it up. It then makes cloud
 * copies newer than local edits and answers the conflict dialog twice: once keeping local copies
 * for the whole sync, and once taking the cloud copy. Finally it deletes an entry. on() keeps the
 * last PurchaseEvent from the bus so the test can post it again later as a late answer. cloud()
 * depends on s3 and prefix, so it works only after both are set.
 */
package com.jb.safebox.main.password;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;

import com.jb.safebox.CloudTest;
import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.password.db.UrlAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordSyncTest {

    /**
     * Root folder returned by CloudTest.start(); CloudTest.object resolves object names under it.
     */
    File s3;
    /**
     * Object-name prefix for this identity's password entries. It is set only once sign-in and the
     * first upload have happened.
     */
    String prefix;
    /**
     * Last event the bus delivered to on(); it stays null unless register(this) ran first.
     */
    EventMessages.PurchaseEvent lastListing;

    @Subscribe
    public void on(EventMessages.PurchaseEvent listing) {
        lastListing = listing;
    }

    @Test
    public void upNewDownMissingConflictsAskedDeleteGoesUp() throws Exception {
        s3 = CloudTest.start();
        // Without this registration on() never runs, and the event posted again near the end would
        // be null.
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = CloudTest.unlockedLauncher().get();
        CloudTest.signIn("gus@example.com");

        // saved here: goes up
        UrlAccount a = entry(1001L, "a");
        UrlAccountHelper.saveOrUpdate(a, false);
        PasswordSync.syncBean(a);
        // The wait needs the entry to be stored and in update state 1 before the cloud object is
        // read; reading earlier would race the upload.
        CloudTest.waitFor(() -> stored(1001L) != null && stored(1001L).getUpdateState() == 1);
        // Built from the signed-in identity, so key 1001 is read from prefix + "1001".
        prefix = AccountManager2.currentAccount().identityId + "/password/";
        assertEquals("a", PasswordSync.readBeanFile(CloudTest.object(s3, prefix + "1001")).getName());
        UrlAccount b = entry(1002L, "b");
        UrlAccountHelper.saveOrUpdate(b, false);
        PasswordSync.syncBean(b);
        CloudTest.waitFor(() -> stored(1002L) != null && stored(1002L).getUpdateState() == 1);

        // changed here with no sync at the time: the next full sync sends it up
        edit(1002L, "b offline");
        // The password button starts a full sync, which finds the entry still in state 2 and
        // uploads it.
        CloudTest.click(activity.findViewById(R.id.bt_password));
        CloudTest.waitFor(() -> stored(1002L).getUpdateState() == 1);
        assertEquals("b offline", PasswordSync.readBeanFile(CloudTest.object(s3, prefix + "1002")).getName());

        // another device added c and changed a and b; a and b were changed here too
        cloud(entry(2001L, "c"));
        cloud(entry(1001L, "a there"));
        cloud(entry(1002L, "b there"));
        // Local edits made after the cloud writes, so both a and b now differ on each side.
        edit(1001L, "a here");
        edit(1002L, "b here");
        CloudTest.click(activity.findViewById(R.id.bt_password));
        // The entry that exists only in the cloud is downloaded before any conflict is asked
        // about.
        CloudTest.waitFor(() -> stored(2001L) != null && "c".equals(stored(2001L).getName()));
        // one question for both: keep what is here
        CloudTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sync_apply_this_sync) != null);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.sync_apply_this_sync)).setChecked(true);
        // With "apply to this sync" checked, the left button keeps the local copies for both
        // conflicts, so only one dialog shows and both entries go up.
        CloudTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_left_button_tv));
        CloudTest.waitFor(() -> stored(1001L).getUpdateState() == 1 && stored(1002L).getUpdateState() == 1);
        assertEquals("a here", PasswordSync.readBeanFile(CloudTest.object(s3, prefix + "1001")).getName());
        assertEquals("b here", PasswordSync.readBeanFile(CloudTest.object(s3, prefix + "1002")).getName());

        // changed there and here again: this time the cloud's
        cloud(entry(1001L, "a there again"));
        // The cloud copy again gets a time one minute later, so this single-entry sync also finds
        // a conflict.
        UrlAccount edited = edit(1001L, "a here again");
        PasswordSync.syncBean(edited);
        // a listing begun before this sync asked comes late: this sync waits for its own
        EventBus.getDefault().post(lastListing);
        CloudTest.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right_button_tv) != null);
        // The right button takes the cloud copy, which the wait checks through the local name and
        // update state 1.
        CloudTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right_button_tv));
        CloudTest.waitFor(() -> "a there again".equals(stored(1001L).getName()) && stored(1001L).getUpdateState() == 1);

        // deleted here: gone from the cloud
        PasswordSync.deleteAccount(stored(1002L), app);
        UrlAccountHelper.deleteAccount(stored(1002L));
        CloudTest.waitFor(() -> !CloudTest.object(s3, prefix + "1002").exists());
        // Only object 1002 is removed; the object for 1001 stays.
        assertTrue(CloudTest.object(s3, prefix + "1001").exists());
    }

    /** A new entry as the edit screen makes it. */
    static UrlAccount entry(long key, String name) {
        UrlAccount entry = new UrlAccount();
        entry.setKey(key);
        entry.setName(name);
        entry.setAccount("user");
        entry.setPassword("secret");
        entry.setUrl("https://example.com");
        entry.setMark("");
        return entry;
    }

    /** Changed on this device as the edit screen changes it. */
    static UrlAccount edit(long key, String name) {
        // A key that is not stored gives null here and fails on the next line.
        UrlAccount entry = stored(key);
        entry.setName(name);
        // State 2 is the value the test uses for a local change; the saves in the test body pass
        // false for new entries and this one passes true.
        entry.setUpdateState(2);
        UrlAccountHelper.saveOrUpdate(entry, true);
        return entry;
    }

    /** Put in the cloud by another device, a minute later than all before. */
    void cloud(UrlAccount entry) throws Exception {
        File file = CloudTest.object(s3, prefix + entry.getKey());
        // For a new object the base time is now; for an existing one it is that object's time. For
        // example, an object dated T gets T + 60000 after this write.
        long previous = file.exists() ? file.lastModified() : System.currentTimeMillis();
        // The entry is written as its JSON text in UTF-8, the same form that readBeanFile reads.
        Files.write(file.toPath(), entry.toJson().toString().getBytes("UTF-8"));
        file.setLastModified(previous + 60000);
    }

    /**
     * Scans the password manager's accounts in order and returns the first with the key, or null
     * when none matches.
     */
    static UrlAccount stored(long key) {
        for (UrlAccount entry : AppDataManager.getInstance().getPasswordManager().getAccounts()) {
            if (entry.getKey() == key) {
                return entry;
            }
        }
        return null;
    }
}
