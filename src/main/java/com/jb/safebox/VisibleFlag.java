/*
 * Wraps one public boolean, visible, given to the constructor.
 */
package com.jb.safebox;

public class VisibleFlag {

	public VisibleFlag(final boolean visible) {
		this.visible = visible;
	}

	public boolean visible;
}
