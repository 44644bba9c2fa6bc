package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSIConnection;
import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.support.exceptions.ErrorException;

/** The environment in which the driver creates its connections. */
public class PGJDBCEnvironment implements IEnvironment {

    /** Creates the environment of the driver. */
    public PGJDBCEnvironment(PGJDBCDriver driver) {
    }

    @Override
    public DSIConnection createConnection() throws ErrorException {
        return new PGJDBCConnection(this);
    }
}
