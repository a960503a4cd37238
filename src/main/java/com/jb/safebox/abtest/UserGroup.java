package com.jb.safebox.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface UserGroup {
    //true the A Bucket, false Branch B
    boolean main() default true;
    // Read only when main is false. bucketB fields are the fallback pick, and bucketC fields are
    // picked by resetUser.
    boolean bucketB() default false;
    boolean bucketC() default false;

    //weight of this user when picking randomly
    int count()  default  1 ;
    //index of the test period in which this user can be picked
    int period() default  0;
}
