/*
 * Wraps one public boolean, enabled, given to the constructor.
 */
package com.jb.safebox;

public class EnabledFlag {



	public EnabledFlag(final boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean enabled;
}
