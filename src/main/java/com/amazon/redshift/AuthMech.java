package com.amazon.redshift;

/** The SSL modes of a connection. */
public enum AuthMech {
    DISABLE, ALLOW, PREFER, REQUIRE
}
