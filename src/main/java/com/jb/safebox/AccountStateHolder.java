package com.jb.safebox;

import com.jb.safebox.account.db.AccountEntity;

/**
 * Holder pairing an account entity with a flag.
 */
public class AccountStateHolder {

    public AccountStateHolder(boolean state, AccountEntity record) {
        this.account = record;
        this.enabled = state;
    }

    public boolean enabled;
    public AccountEntity account;
}
