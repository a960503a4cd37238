/*
 * Holds either a UrlAccount or a SiteIcon; hasAccount is true only when the instance is built from
 * a UrlAccount.
 */
package com.jb.safebox;

import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.safebox.main.password.db.UrlAccount;

public class PasswordEntryHolder {

    public UrlAccount account;
    public SiteIcon item;
    public boolean hasAccount = false;

    public PasswordEntryHolder() {
        hasAccount = false;
    }

    public PasswordEntryHolder(UrlAccount account) {
        this.account = account;
        this.hasAccount = true;
    }

    /**
     * Leaves account null and hasAccount false.
     */
    public PasswordEntryHolder(SiteIcon item) {
        this.item = item;
    }
}
