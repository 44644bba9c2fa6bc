/*
 * Adds the JDBC 4 Wrapper methods to the data source base class, passing both the wrapper check
 * and the unwrap to WrapperUtilities along with this data source.
 */
package com.amazon.jdbc.common4;

import com.amazon.jdbc.common.AbstractDataSource;
import com.amazon.jdbc.common4.utilities.WrapperUtilities;

import java.sql.SQLException;

/**
 * JDBC 4 extended implementation of AbstractDataSource.
 */
public abstract class C4AbstractDataSource extends AbstractDataSource 
{
    /**
     * @see java.sql.Wrapper#isWrapperFor(Class)
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Passes this instance so the helper tests iface against it.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    /**
     * @see java.sql.Wrapper#unwrap(Class)
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Uses the same helper and receiver as isWrapperFor.
        return WrapperUtilities.unwrap(iface, this);
    }
}
