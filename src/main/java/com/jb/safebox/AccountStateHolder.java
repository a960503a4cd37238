package com.jb.safebox;

import com.jb.safebox.account.db.AccountRecord;

/**
 * Holder pairing an account record with a flag.
 */
public class AccountStateHolder {

    public AccountStateHolder(boolean state, AccountRecord record) {
        this.account = record;
        this.enabled = state;
    }

    public boolean enabled;
    public AccountRecord account;
}
