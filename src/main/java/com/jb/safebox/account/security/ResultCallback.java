package com.jb.safebox.account.security;

/**
 * Outcome of a key exchange.
 */
public interface ResultCallback {
    void onResult(boolean success);
}
