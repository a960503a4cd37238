/*
 * Wraps one public boolean, enabled, set from the constructor's success argument.
 */
package com.jb.safebox;

public class FlagHolder {

    public FlagHolder(boolean success) {
        this.enabled = success;
    }

    public boolean enabled;
}
