/*
 * Account chooser dialog. setAccounts wraps each address in a selectable item with the first one
 * chosen, and binds the list adapter and row click listener. The OK button dismisses the dialog,
 * and any dismissal asks AccountManager to switch to the selected address, passing the auto-login
 * flag and callback given to setAccounts. setAccounts must run before the dialog is dismissed, as
 * the login step reads its list.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.account.AccountManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginDialog {

  List accounts;
  BaseAdapter adapter;
  Context appContext;
  private boolean autoLogin;
  private long lastClickTime;
  private ListView listView;
  private Button okButton;
  private AccountManager.LoginListener loginCallback;
  Dialog dialog;

  @SuppressLint("NewApi")
  public LoginDialog(Activity activity) {
    appContext = activity.getApplicationContext();
    dialog = new Dialog(activity, R.style.tokencoin_dialog);
    LayoutInflater inflater = LayoutInflater.from(activity);
    View v = inflater.inflate(R.layout.tokencoin_login_dialog_view, null);

    dialog.setContentView(v);
    listView = (ListView) v.findViewById(R.id.login_dialog_listview_id);
    okButton = (Button) v.findViewById(R.id.login_dialog_ok_id);
    okButton.setOnClickListener(new LoginDialogOkListener(this));
    dialog.setOnDismissListener(new LoginDialogDismissListener(this));
  }

  /**
   * Builds a new adapter and click listener on each call.
   */
  public void setAccounts(List accounts, boolean autoLogin, AccountManager.LoginListener loginCallback) {
    this.accounts = toAccountItems(accounts);
    this.autoLogin = autoLogin;
    this.loginCallback = loginCallback;
    adapter = new AccountListAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AccountItemClickListener(this));
    adapter.notifyDataSetChanged();
  }

  public void show() {
    if (dialog != null) {
      // Exceptions from showing are logged, not thrown.
      try {
        dialog.show();
      } catch (Exception e) {
        LogUtils.log("tokencoin", "LoginDialog::show-->", e);
      }
    }
  }

  final void loginWithSelectedAccount() {
    LogUtils.log("tokencoin", "LoginDialog::switchGmail-->");
    int len = accounts.size();
    // Falls back to the first account if none is marked.
    int selected = 0;
    for (int i = 0; i < len; i++) {
      if (((AccountItem) accounts.get(i)).selected) {
        selected = i;
        break;
      }
    }
    String gmail = ((AccountItem) accounts.get(selected)).email;
    AccountManager.getInstance(appContext).switchGmail(gmail,
            autoLogin, loginCallback);
  }

  final boolean isDoubleClick() {
    long clickTime = System.currentTimeMillis();
    long interval = clickTime-lastClickTime;
    // A click under 800 ms after the last accepted one counts as a repeat and does not move the
    // timestamp: after an accepted click at 1000 ms, one at 1500 is rejected and one at 1900 is
    // accepted.
    if (0 < interval && interval < 800) {
      return true;
    }
    
    lastClickTime = clickTime;
    return false;
  }
  
  private List toAccountItems(List gmails) {
    // gmails must hold at least one String address, because the first item is marked selected
    // after the loop and an empty list throws IndexOutOfBoundsException there.
    List items = new ArrayList();
    for (Iterator iter = gmails.iterator(); iter.hasNext();) {
      String gmail = (String) iter.next();
      AccountItem item = new AccountItem();
      item.email = gmail;
      item.selected = false;
      items.add(item);
    }

    ((AccountItem) items.get(0)).selected = true;
    return items;
  }

  static class AccountItem {
    public boolean selected;
    public String email;

    private AccountItem() {}
  }

  static class ViewHolder {
    public TextView label;
    public ImageView radio;
  }
  
}
