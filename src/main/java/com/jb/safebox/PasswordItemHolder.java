/*
 * Wraps one SiteIcon record in the public item field.
 */
package com.jb.safebox;

import com.jb.safebox.main.password.db.SiteIcon;

public class PasswordItemHolder {

	public PasswordItemHolder(SiteIcon record) {
		this.item = record;
	}

	public SiteIcon item;
}
