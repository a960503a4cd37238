/*
 * Declares an empty package-private class with no members.
 */
package com.jb.safebox.d;

class AlarmPlaceholder {
}
