/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.jb.safebox;

public class BaseModel {



}
