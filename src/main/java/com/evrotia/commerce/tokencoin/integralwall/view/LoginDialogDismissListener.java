package com.evrotia.commerce.tokencoin.integralwall.view;

import android.content.DialogInterface;

/**
 * Runs the dialog's account switch whenever the dialog is dismissed, whether by the OK button or
 * any other way.
 */
class LoginDialogDismissListener implements DialogInterface.OnDismissListener {

  final LoginDialog owner;
  LoginDialogDismissListener(LoginDialog owner) {
    this.owner = owner;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    owner.loginWithSelectedAccount();
  }

}
