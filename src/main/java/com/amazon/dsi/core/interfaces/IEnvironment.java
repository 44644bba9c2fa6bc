package com.amazon.dsi.core.interfaces;

import com.amazon.dsi.core.impl.DSIConnection;
import com.amazon.support.exceptions.ErrorException;

/** The environment in which the driver creates its connections. */
public interface IEnvironment {

    /** Creates a connection. */
    DSIConnection createConnection() throws ErrorException;
}
