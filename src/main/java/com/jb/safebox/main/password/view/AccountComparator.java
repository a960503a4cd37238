/*
 * Orders UrlAccount objects by name, and by account string when the names tie, as a raw
 * Comparator.
 */
package com.jb.safebox.main.password.view;

import com.jb.safebox.main.password.db.UrlAccount;

import java.util.Comparator;

class AccountComparator implements Comparator {
	
	final URLAccountAutoFillLayer layer;
	
    AccountComparator(URLAccountAutoFillLayer layer) {
    	
    	this.layer = layer;
    }
    
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAccounts((UrlAccount) lhs, (UrlAccount) rhs);
    }
    
    public int compareAccounts(UrlAccount account1, UrlAccount account2) {
        // String.compareTo runs on both getName() values and, on a tie, on both getAccount()
        // values, so these must be non-null. For example, names "Mail" and "Mail" give 0, so
        // accounts "a" and "b" decide and the result is negative.
        int result = account1.getName().compareTo(account2.getName());
        if (result == 0) {
            result = account1.getAccount().compareTo(account2.getAccount());
        }
        return result;
    }
}
