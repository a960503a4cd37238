package com.jb.safebox;

import com.jb.safebox.account.db.AccountEntity;

/**
 * Holder for a single AccountEntity.
 */
public class AccountHolder {

    public AccountHolder(AccountEntity record) {
        this.account = record;
    }

    public AccountEntity account;
}
