/*
 * Checks that an upload started off Wi-Fi is held, then completes once Wi-Fi connects.
 * TransferWorkers.block keeps the library's workers busy, so the upload is still queued when the
 * hold applies. The test waits for the single upload to reach PENDING_PAUSE, releases the workers
 * and switches to Wi-Fi. It then waits for the ItemLongPressEvent that reports status 2 with the
 * local path.
 */
package com.jb.safebox.amazon.network;

import android.app.Application;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferWorkers;
import com.amazonaws.services.s3.AmazonS3Client;
import com.jb.safebox.CloudTest;
import com.jb.safebox.EventMessages;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** In a process of its own: the transfer library keeps its transfers in static state. */
@RunWith(RobolectricTestRunner.class)
public class HeldUploadTest {

    /**
     * Last upload result as "status path"; null until the event arrives.
     */
    String uploaded;

    @Subscribe
    public void on(EventMessages.ItemLongPressEvent e) {
        uploaded = e.position + " " + e.title;
    }

    @Test
    public void uploadHeldBeforeItRunsGoesOnWifi() throws Exception {
        CloudTest.start();
        Application app = RuntimeEnvironment.getApplication();
        CloudTest.signIn("held@example.com");
        EventBus.getDefault().register(this);
        File local = new File(app.getFilesDir(), "c.gosafebox");
        Files.write(local.toPath(), "sealed".getBytes("UTF-8"));
        // The library's workers are busy, so the hold off Wi-Fi cancels the upload before it runs.
        CountDownLatch busy = TransferWorkers.block();
        TransferCommands.uploadToPasswords(app, local.getPath(), "c.gosafebox");
        // Built only to query the transfers recorded for this context; none of the transfers here
        // use its client.
        TransferUtility transfers = TransferUtility.builder().context(app)
                .s3Client(new AmazonS3Client(new AnonymousAWSCredentials())).build();
        // Exactly one upload must exist and be in PENDING_PAUSE, the state the hold leaves it in
        // while no worker has picked it up.
        CloudTest.waitFor(() -> transfers.getTransfersWithType(TransferType.UPLOAD).size() == 1
                && transfers.getTransfersWithType(TransferType.UPLOAD).get(0).getState() == TransferState.PENDING_PAUSE);
        // Counts down the latch from TransferWorkers.block so the workers are free to run the
        // upload once Wi-Fi lets it resume.
        busy.countDown();
        AWSTransferServiceTest.onWifi(app);
        CloudTest.waitFor(() -> ("2 " + local.getPath()).equals(uploaded));
        EventBus.getDefault().unregister(this);
    }
}
