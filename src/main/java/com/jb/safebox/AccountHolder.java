package com.jb.safebox;

import com.jb.safebox.account.db.AccountRecord;

/**
 * Holder for a single AccountRecord.
 */
public class AccountHolder {

    public AccountHolder(AccountRecord record) {
        this.account = record;
    }

    public AccountRecord account;
}
