/*
 * Makes the tapped row of a LoginDialog the only selected account, then redraws the list so each
 * row's radio shows the new choice.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

  final LoginDialog owner;
  AccountItemClickListener(LoginDialog owner) {
    this.owner = owner;
  }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    int len = owner.accounts.size();
    
    // Every item is reset, so one stays selected: tapping position 2 leaves only item 2 selected.
    for (int i = 0; i < len; ++i) {
      if (i == position) {
        ((LoginDialog.AccountItem) owner.accounts.get(i)).selected = true;
      } else {
        ((LoginDialog.AccountItem) owner.accounts.get(i)).selected = false;
      }
    }
    owner.adapter.notifyDataSetChanged();
  }

}
