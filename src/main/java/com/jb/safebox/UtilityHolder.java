/*
 * Declares an empty final class, so it cannot be subclassed.
 */
package com.jb.safebox;

public final class UtilityHolder {



}
