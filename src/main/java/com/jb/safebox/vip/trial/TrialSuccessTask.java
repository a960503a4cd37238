/*
 * Final step of a successful trial, reached through the purchase and login callbacks: it closes
 * the loading dialog, toasts the success message and finishes the trial activity.
 */
package com.jb.safebox.vip.trial;

import com.jb.safebox.R;
import com.jb.utils.ToastUtils;

class TrialSuccessTask implements Runnable {
  final TrialLoginCallback loginCallback;

  TrialSuccessTask(TrialLoginCallback loginCallback) {
    this.loginCallback = loginCallback;
  }

  @Override
  public void run() {
    loginCallback.purchaseCallback.activity.trialHelper.dismiss();
    // The success string's format placeholder is filled with the model's trial duration, the same
    // value initViews puts into the description.
    ToastUtils.show(String.format(loginCallback.purchaseCallback.activity.getResources().getString(R.string.vip_trial_success), loginCallback.purchaseCallback.activity.trialModel.trialDuration));
    loginCallback.purchaseCallback.activity.finish();
  }
}
