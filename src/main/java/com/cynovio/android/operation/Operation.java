/*
 * Names the GET, SET, ADD, REMOVE and REMOVE_ALL operation strings. The annotation is kept only in
 * source and can mark parameters and local variables.
 */
package com.cynovio.android.operation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface Operation {

    String GET = "GET";
    String SET = "SET";
    String ADD = "ADD";
    String REMOVE = "REMOVE";
    String REMOVE_ALL = "REMOVE_ALL";
}
