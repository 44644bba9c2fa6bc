package com.amazon.support.exceptions;

/** Helpers for exceptions and their message files. */
public class ExceptionUtilities {

    /** The package name of the class. */
    public static String getPackageName(Class<?> c) {
        return c.getName().substring(0, c.getName().lastIndexOf('.'));
    }
}
