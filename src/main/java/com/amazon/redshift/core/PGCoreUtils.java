package com.amazon.redshift.core;

/** Constants of the driver's core. */
public class PGCoreUtils {

    /** The legacy name of the non-validating SSL factory, as users give it. */
    public static final String NON_VALIDATING_SSL_FACTORY = "org.postgresql.ssl.NonValidatingFactory";
}
