/*
 * Declares an empty public class that has no fields or methods.
 */
package com.jb.safebox;

public class StartPurchaseEvent {



}
