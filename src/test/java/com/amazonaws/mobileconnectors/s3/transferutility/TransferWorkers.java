package com.amazonaws.mobileconnectors.s3.transferutility;

import java.util.concurrent.CountDownLatch;

/** For the tests: keeps the transfer library's workers busy, so a new transfer waits to run. */
public final class TransferWorkers {

    private TransferWorkers() {
    }

    /** Occupies every worker until the latch is counted down. */
    public static CountDownLatch block() {
        final CountDownLatch latch = new CountDownLatch(1);
        for (int i = 0; i < TransferUtilityOptions.getDefaultThreadPoolSize(); i++) {
            TransferThreadPool.submitTask(() -> {
                latch.await();
                return null;
            });
        }
        return latch;
    }
}
