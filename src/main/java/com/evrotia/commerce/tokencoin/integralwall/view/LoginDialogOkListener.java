package com.evrotia.commerce.tokencoin.integralwall.view;

import android.view.View;

/**
 * OK button handler: ignores rapid repeat clicks and otherwise dismisses the dialog, which
 * triggers the login.
 */
class LoginDialogOkListener implements View.OnClickListener {

  final LoginDialog owner;
  LoginDialogOkListener(LoginDialog owner) {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v) {
    if (owner.isDoubleClick()) return;
    owner.dialog.dismiss();
  }

}
