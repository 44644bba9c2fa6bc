package com.amazon.redshift.ssl;

import java.security.GeneralSecurityException;

/** The SSL socket factory that accepts any server certificate. */
public class NonValidatingFactory extends org.postgresql.ssl.NonValidatingFactory {

    /** Creates the factory; the argument is not used. */
    public NonValidatingFactory(String arg) throws GeneralSecurityException {
        super(arg);
    }
}
