/*
 * Opens the info view for the account tapped in the list view.
 */
package com.jb.safebox.main.password.view;

import android.view.View;
import android.widget.AdapterView;

import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.UrlAccount;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final URLAccountListView owner;

    ListItemClickListener(URLAccountListView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //determine what is being interacted from the list.
        int pos = position > 0 ? position - 1 : position;
        UrlAccount account = (UrlAccount) owner.accountListView.getItemAtPosition(position);
        // The index sent is one less than the tapped position above 0, while the account comes
        // from the unshifted position; position 3 sends index 2, and positions 0 and 1 both send
        // 0.
        UrlAccountHelper.showAccountInfo(account, pos);
    }
}
