/*
 * Handles the trial purchase reply. On success it asks VipManager to refresh VIP status and chains
 * a TrialLoginCallback, which in turn closes the loading dialog and the activity. On failure it
 * closes the dialog itself and shows a failure toast.
 */
package com.jb.safebox.vip.trial;

import com.jb.safebox.R;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.ToastUtils;
import com.jb.utils.http.HttpCallback;

class TrialPurchaseCallback implements HttpCallback {
  final TrialVipActivity activity;

  TrialPurchaseCallback(TrialVipActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(String s) {
    VipManager.getInstance(activity.getApplicationContext()).refreshVipStatus(true, new TrialLoginCallback(this));
    // Both outcomes log the same event name: the third value is "0" here and "1" in onFailure.
    StatisticsManager.getInstance().trackEvent("c000_try_VIP_confirm", new String[]{"", "", "0"});
  }

  @Override
  public void onFailure(int status, int errorCode, String message) {
    activity.trialHelper.dismiss();
    ToastUtils.show(R.string.vip_trial_fail);
    StatisticsManager.getInstance().trackEvent("c000_try_VIP_confirm", new String[]{"", "", "1"});
  }
}
