/*
 * Carries two public booleans; enabled takes the constructor's checked argument.
 */
package com.jb.safebox;

public class BooleanPairHolder {

	public BooleanPairHolder(boolean checked, boolean visible) {
		this.enabled = checked;
		this.visible = visible;
	}

	public boolean enabled;
	public boolean visible;
}
