/*
 * Orders UrlAccount objects by name, then by account string when names are equal;
 * SearchTask.filterAccounts sorts its results with it.
 */
package com.jb.safebox.main.password;

import com.jb.safebox.main.password.db.UrlAccount;

import java.util.Comparator;

class AccountComparator
    implements Comparator
{

    public int compareAccounts(UrlAccount a1, UrlAccount a2)
    {
        // Names must be non-null, since compareTo is called on the first and given the second;
        // equal names such as "Bank" and "Bank" fall through to the account comparison.
        int result = a1.getName().compareTo(a2.getName());
        if(result == 0)
            result = a1.getAccount().compareTo(a2.getAccount());
        return result;
    }

    public int compare(Object obj, Object obj1)
    {
        return compareAccounts((UrlAccount)obj, (UrlAccount)obj1);
    }


	final UrlAccountViews.SearchTask searchTask;
	AccountComparator(UrlAccountViews.SearchTask task)
	{
		this.searchTask = task;
	}
}
