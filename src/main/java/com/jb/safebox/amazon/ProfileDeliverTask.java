/*
 * Hands a loaded profile string to the requester's ProfileCallback, wrapped in a StorageInfo along
 * with the VIP state read from VipManager when this task runs.
 */
package com.jb.safebox.amazon;

import com.jb.safebox.amazon.filetree.StorageInfo;
import com.jb.safebox.vip.VipManager;

class ProfileDeliverTask implements Runnable {
	final ProfileLoadTask loader;
	final String profile;

	ProfileDeliverTask(ProfileLoadTask loader, String profile) {
		this.loader = loader;
		this.profile = profile;
	}

	@Override
	public void run() {
		loader.callback.onProfileLoaded(new StorageInfo(
				VipManager.getInstance(loader.context).getVipState(), profile));
	}
}
