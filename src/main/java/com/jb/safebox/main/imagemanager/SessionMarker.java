/*
 * Declares an empty class with no fields or methods.
 */
package com.jb.safebox.main.imagemanager;

class SessionMarker {
}
