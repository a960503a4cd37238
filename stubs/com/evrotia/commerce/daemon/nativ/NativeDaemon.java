// Stands in for the keep-alive daemon's native library (the JNI part that the daemon's Java side
// calls): it watches the peer process through file locks. Each side holds the lock on its own
// file for as long as its process lives (the system frees it when the process dies); the watcher
// waits until the peer holds its lock, then until the lock is free again, which means the peer
// process has died, and then tells the Java side. It goes on watching for the next peer.
package com.evrotia.commerce.daemon.nativ;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashSet;
import java.util.Set;

public class NativeDaemon {

	private static final String TAG = "NativeDaemon";

	/** How often the watcher looks whether the peer holds its lock yet, in ms. */
	private static final long POLL_MS = 1000;

	private static final Set<String> watching = new HashSet<String>();

	/**
	 * Takes the lock on selfLockPath for this process and starts watching peerLockPath on a
	 * background thread: onPeerDead runs on that thread each time the peer process dies. A second
	 * call for the same pair does nothing.
	 */
	public static synchronized void doDaemon(final String selfLockPath, final String peerLockPath,
			final Runnable onPeerDead) {
		if (!watching.add(selfLockPath + "|" + peerLockPath)) {
			return;
		}
		final FileChannel self;
		try {
			self = open(selfLockPath);
			self.lock();
		} catch (IOException e) {
			Log.w(TAG, "cannot lock " + selfLockPath, e);
			return;
		} catch (OverlappingFileLockException e) {
			// This process holds it already.
		}
		Thread watcher = new Thread("daemon-watcher") {
			@Override
			public void run() {
				try {
					FileChannel peer = open(peerLockPath);
					while (true) {
						waitForPeer(peer, true);
						waitForPeer(peer, false);
						onPeerDead.run();
					}
				} catch (IOException e) {
					Log.w(TAG, "watching " + peerLockPath + " ended", e);
				} catch (InterruptedException e) {
					Log.w(TAG, "watching " + peerLockPath + " interrupted");
				} catch (OverlappingFileLockException e) {
					// The peer's lock is held by this very process: there is no other process to watch.
					Log.w(TAG, "the peer of " + selfLockPath + " is this process");
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Returns once another process holds the peer's lock (held true), or once none does (held
	 * false). It asks without waiting on the lock, every POLL_MS: two sides each holding their own
	 * lock and waiting on the other's would be a deadlock that the system refuses.
	 */
	private static void waitForPeer(FileChannel peer, boolean held) throws IOException,
			InterruptedException {
		while (true) {
			FileLock lock = peer.tryLock();
			if (lock != null) {
				lock.release();
			}
			if ((lock == null) == held) {
				return;
			}
			Thread.sleep(POLL_MS);
		}
	}

	private static FileChannel open(String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return new RandomAccessFile(file, "rw").getChannel();
	}
}
