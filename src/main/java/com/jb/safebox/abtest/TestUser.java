/*
 * Candidate user labels read by reflection in AbTestManager. USER_A and USER_E are the A-bucket
 * choices with weight 1 each in period 0, USER_T is the only B choice and USER_W the only C
 * choice.
 */
package com.jb.safebox.abtest;

public class TestUser {

    @UserGroup
    public static final String USER_A = "a";
    @UserGroup
    public static final String USER_E = "e";

    @UserGroup(main = false, bucketB = true)
    public static final String USER_T = "t";

    @UserGroup(main = false, bucketC = true)
    public static final String USER_W = "w";
}
