/*
 * Declares the per-version behavior that DaemonClient calls after learning which process it runs
 * in, and StrategyFetcher picks one concrete strategy from the API level and device model. The
 * chosen strategy is cached in a static field, so the first fetch fixes the choice for the life of
 * the process. Both create methods also return that cache. NativeDaemonBase fetches through the
 * same path to call stop on the cached instance.
 */
package com.evrotia.commerce.daemon;

import android.content.Context;
import android.os.Build;

import com.evrotia.commerce.daemon.log.DaemonLog;
import com.evrotia.commerce.daemon.strategy.Api22Strategy;
import com.evrotia.commerce.daemon.strategy.Api23Strategy;
import com.evrotia.commerce.daemon.strategy.DefaultStrategy;
import com.evrotia.commerce.daemon.strategy.FallbackStrategy;

public interface DaemonStrategy {

    /*
     * Called when process named persistent start.
     */
    public void startPersistent(Context context, DaemonConfigurations configurations);

    /*
     * Called when process named daemon start.
     */
    public void startDaemon(Context context, DaemonConfigurations configurations);

    /*
     * Called when process not persistent or daemon.
     */
    public boolean startDefault(Context context);

    /**
     * Called when the daemon is reported dead.
     */
    public void stop();

    /*
     * Records the name of the current process.
     */
    public void setProcessName(String processName);

    /*
     * A Decorator that may wrap another strategy.
     */
    static abstract class BaseStrategy implements DaemonStrategy {

    	/**
    	 * The inner strategy this one may delegate to; it is null when the strategy was built
    	 * unwrapped.
    	 */
    	protected DaemonStrategy wrapped;
    	/**
    	 * Set by DaemonClient through setProcessName before any start method is called.
    	 */
    	protected String processName;

        public DaemonStrategy getWrapped() {
            return wrapped;
        }

        @Override
        public void setProcessName(String processName) {
            this.processName = processName;
        }
    }

    static class StrategyFetcher {

        /**
         * Nothing shown here changes this flag, so fetchStrategy takes the createStrategy path.
         */
        private static boolean useWrapper = false;
        /**
         * Shared by both create methods, so whichever one runs first decides what every later
         * fetch returns.
         */
        private static DaemonStrategy sStrategy;

        static DaemonStrategy fetchStrategy() {
            return useWrapper ? createWrappedStrategy() : createStrategy();
        }

        static DaemonStrategy createStrategy() {
            if (null != sStrategy) return sStrategy;

            // API 21 picks Fallback for the "MX4 Pro" model (case-insensitive) and Default
            // otherwise, API 22 and API 23 each get their own strategy, and every other level is
            // decided by model name below.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP:
                	if ("MX4 Pro".equalsIgnoreCase(Build.MODEL)) {
						sStrategy = new FallbackStrategy(null);
					} else {
						sStrategy = new DefaultStrategy(null);
					}
                    break;
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                    sStrategy = new Api22Strategy(null);
                    break;
                case Build.VERSION_CODES.M:
                    sStrategy = new Api23Strategy(null);
                    break;
                default:
                	// A null model falls back. Otherwise the lowercased model is tested by prefix,
                	// so "MI 5" becomes "mi 5" and gets DefaultStrategy; any model starting with
                	// those letters, such as "Mix", matches as well.
                	if (null == Build.MODEL) {
						sStrategy = new FallbackStrategy(null);
					} else if (Build.MODEL.toLowerCase().startsWith("mi")) {
						sStrategy = new DefaultStrategy(null);
					} else if (Build.MODEL.toLowerCase().startsWith("a31")) {
						sStrategy = new DefaultStrategy(null);
					} else {
						sStrategy = new FallbackStrategy(null);
					}
                    break;
            }
            // Logs which concrete class was picked, on both the fresh path and the cached path.
            DaemonLog.debug("Daemon", "IDaemonStrategy.Fetcher::fetchStrategy-->return:" + sStrategy.getClass().getSimpleName());
            return sStrategy;
        }

        static DaemonStrategy createWrappedStrategy() {
            if (null != sStrategy) return sStrategy;

            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP:
                    // Every branch puts a FallbackStrategy inside as the wrapped strategy, and the
                    // outer one is chosen by API level alone.
                    sStrategy = new DefaultStrategy(new FallbackStrategy(null));
                    break;
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                    sStrategy = new Api22Strategy(new FallbackStrategy(null));
                    break;
                case Build.VERSION_CODES.M:
                    sStrategy = new Api23Strategy(new FallbackStrategy(null));
                    break;
                default:
                    sStrategy = new DefaultStrategy(new FallbackStrategy(null));
                    break;
            }
            DaemonLog.debug("Daemon", "IDaemonStrategy.Fetcher::fetchStrategy-->return:" + sStrategy.getClass().getSimpleName());
            return sStrategy;
        }
    }
}
