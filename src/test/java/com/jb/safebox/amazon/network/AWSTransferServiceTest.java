/*
 * Exercises TransferCommands against the local S3 directory returned by CloudTest.start. It covers
 * upload, listing, rename, download and delete of password files, plus session renewal, multi-page
 * listings, folder markers and a failing download. Results arrive as EventBus events, which this
 * class subscribes to and turns into strings in the events list. awaitEvent waits until a given
 * string can be removed, so each expected event is consumed exactly once. Each test signs in and
 * registers with the bus first and unregisters afterwards, so one test instance never receives
 * another's events.
 */
package com.jb.safebox.amazon.network;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.safebox.CloudTest;
import com.jb.safebox.EventMessages;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.filetree.Folder;
import com.jb.safebox.amazon.filetree.Node;
import com.jb.safebox.amazon.filetree.RemoteFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StsStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AWSTransferServiceTest {

    /**
     * Each handler appends a string starting with the kind of result; in these tests the number
     * after it is 2 for a finished upload or download and 1 for the download of a missing key.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * Root of the latest listing, replaced by each PurchaseEvent; null when the event carries no
     * root, as for an account with no password files.
     */
    Folder listing;
    Application app;
    File s3;

    @Subscribe
    public void on(EventMessages.ItemLongPressEvent e) {
        events.add("up " + e.position + " " + e.title);
    }

    @Subscribe
    public void on(EventMessages.TabSelectedEvent e) {
        events.add("down " + e.index + " " + e.label);
    }

    @Subscribe
    public void on(EventMessages.PurchaseEvent e) {
        // The field is set before the string is added, so once awaitEvent sees "list ..." the
        // listing it refers to is already in place.
        listing = e.root;
        events.add("list " + e.dir);
    }

    @Subscribe
    public void on(EventMessages.ItemRenamedEvent e) {
        events.add("fail " + e.position + " " + e.name);
    }

    @Before
    public void signIn() throws Exception {
        s3 = CloudTest.start();
        app = RuntimeEnvironment.getApplication();
        CloudTest.signIn("ann@example.com");
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void queuedUntilCredentialsThenUploadListRenameDownloadDelete() throws Exception {
        File local = new File(app.getFilesDir(), "a.gosafebox");
        Files.write(local.toPath(), "sealed".getBytes("UTF-8"));
        // on Wi-Fi the upload goes at once (held off Wi-Fi: HeldUploadTest)
        onWifi(app);
        TransferCommands.uploadToPasswords(app, local.getPath(), "a.gosafebox");
        awaitEvent("up 2 " + local.getPath());
        // Objects are stored under the account's identity id followed by "password/", so the S3
        // key is this prefix plus the file name.
        String prefix = AccountManager2.currentAccount().identityId + "/password/";
        assertEquals("sealed", read(CloudTest.object(s3, prefix + "a.gosafebox")));

        TransferCommands.fetchPasswordListing(app);
        awaitEvent("list password/");
        Folder password = (Folder) listing.findChild("password");
        // The download key is relative, "password/a.gosafebox", without the identity id prefix.
        assertEquals("password/a.gosafebox", ((RemoteFile) password.findChild("a.gosafebox")).getDownloadKey());

        TransferCommands.enqueueRename(app, "password/a.gosafebox", "password/b.gosafebox");
        // the rename runs on the service's executor and a download starts at once, so the
        // download is asked for once the rename is done
        CloudTest.waitFor(() -> !CloudTest.object(s3, prefix + "a.gosafebox").exists());
        File target = new File(app.getFilesDir(), "b.copy");
        TransferCommands.enqueueDownload(app, "password/b.gosafebox", target.getPath());
        awaitEvent("down 2 " + target.getPath());
        assertEquals("sealed", read(target));

        TransferCommands.enqueueDelete(app, "password/b.gosafebox");
        CloudTest.waitFor(() -> !CloudTest.object(s3, prefix + "b.gosafebox").exists());
    }

    @Test
    public void expiredSessionRenewedAllPagesListedMarkersAreFoldersMissingDownloadFails() throws Exception {
        TransferCommands.fetchPasswordListing(app);
        awaitEvent("list password/");
        // A new account with nothing stored yields a listing event with a null root.
        assertEquals(null, listing);
        String prefix = AccountManager2.currentAccount().identityId + "/password/";
        // 1001 files plus a marker exceed the 1000 keys one S3 list page returns, so the listing
        // must follow further pages to see them all.
        for (int i = 0; i < 1001; i++) {
            Files.write(CloudTest.object(s3, prefix + "p" + i + ".gosafebox").toPath(), new byte[] {1});
        }
        // A zero-byte object whose key ends in "/" must be listed as the folder "old", giving 1001
        // files + 1 folder = 1002 children.
        Files.write(CloudTest.object(s3, prefix + "old/").toPath(), new byte[0]);
        // the session the service holds runs out; the next command gets a fresh one
        StsStandIn.expireSessions();
        TransferCommands.fetchPasswordListing(app);
        awaitEvent("list password/");
        Folder password = (Folder) listing.findChild("password");
        assertEquals(1002, password.getChildren().size());
        Node marker = password.findChild("old");
        assertTrue(marker.isFolder());

        File target = new File(app.getFilesDir(), "none");
        TransferCommands.enqueueDownload(app, "password/none.gosafebox", target.getPath());
        // A key that does not exist is reported with status 1 instead of 2.
        awaitEvent("down 1 " + target.getPath());
    }

    /**
     * Sets Robolectric's active network to a connected Wi-Fi one and broadcasts the connectivity
     * change so receivers recheck; HeldUploadTest reuses it to release a held upload.
     */
    static void onWifi(Application app) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void awaitEvent(final String event) throws Exception {
        // List.remove(Object) is true only when a matching string was present and removes it too,
        // so an event expected twice needs two awaitEvent calls.
        CloudTest.waitFor(() -> events.remove(event));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
