package com.jb.safebox.main;

import android.view.View;

import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.utils.ToastUtils;

/**
 * Long-press handler for the slide bar that shows the current account's id as a toast, and shows
 * nothing when no account is current.
 */
class CopyAccountListener implements View.OnLongClickListener {
    final SlideBarView slideBar;

    CopyAccountListener(SlideBarView slideBar) {
        this.slideBar = slideBar;
    }

    @Override
    public boolean onLongClick(View v) {
        AccountEntity account = AccountManager2.currentAccount();
        if (account != null) {
            ToastUtils.show(account.accountId);
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
