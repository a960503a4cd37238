/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jb.safebox.main.imagemanager;

class Placeholder {
}
