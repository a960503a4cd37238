/*
 * Calling initialize forces the AbTestManager singleton to be built, and that build assigns and
 * stores the test user the first time it runs.
 */
package com.jb.safebox.abtest;

public class AbTestInitializer {
    public static void initialize(){
        AbTestManager.getInstance();
    }
}
