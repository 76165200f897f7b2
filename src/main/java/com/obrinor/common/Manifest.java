/*
 * Declares two permission name string constants, grouped inside a nested class named permission.
 */
package com.obrinor.common;

public final class Manifest { 
    public static final class permission {
        public static final String MMOAUTH_CALLBACK="com.obrinor.gps.permission.MMOAUTH_CALLBACK";
        public static final String MM_MESSAGE="com.obrinor.gps.permission.MM_MESSAGE";
    }
}
