/*
 * Relays the VIP status refresh result to the UI by posting a TrialSuccessTask on the trial
 * activity's title view, which runs it on the UI thread.
 */
package com.jb.safebox.vip.trial;

import com.jb.safebox.account.AccountManager2;

class TrialLoginCallback implements AccountManager2.CredentialCallback {
  final TrialPurchaseCallback purchaseCallback;
  TrialLoginCallback(TrialPurchaseCallback purchaseCallback) {
    this.purchaseCallback = purchaseCallback;
  }

  @Override
  public void onResult(boolean success, String credential) {
    purchaseCallback.activity.titleLayout.post(new TrialSuccessTask(this));
  }
}
