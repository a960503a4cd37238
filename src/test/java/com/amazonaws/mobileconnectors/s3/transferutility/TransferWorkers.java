package com.amazonaws.mobileconnectors.s3.transferutility;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** For the tests: keeps the transfer library's workers busy, or tells when none runs a transfer. */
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

    /** True when no transfer task runs or waits (a paused task may still be running to its end). */
    public static boolean idle() throws Exception {
        Field field = TransferThreadPool.class.getDeclaredField("executorMainTask");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }
}
