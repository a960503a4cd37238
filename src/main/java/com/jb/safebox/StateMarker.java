/*
 * Declares an empty public class with no state or methods.
 */
package com.jb.safebox;

public class StateMarker {



}
