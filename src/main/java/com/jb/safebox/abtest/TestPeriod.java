package com.jb.safebox.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TestPeriod {
    // startTimes[i] pairs with endTimes[i]. Each is "yyyy-MM-dd HH:mm:ss", read in GMT+8.
    String[] startTimes();

    String[] endTimes();

    //whether to clear the stored preferences before picking a new user
    boolean resetStored() default  false;
}
