/*
 * Holds a context for subclasses, and onDaemonDead stops whatever strategy StrategyFetcher has
 * cached for this process.
 */
package com.evrotia.commerce.daemon;

import android.content.Context;

public class NativeDaemonBase {

	protected Context mContext;

	public NativeDaemonBase(Context context) {
		mContext = context;
	}

	protected void onDaemonDead() {
		DaemonStrategy.StrategyFetcher.fetchStrategy().stop();
	}
}
