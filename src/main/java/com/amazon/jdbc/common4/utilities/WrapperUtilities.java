package com.amazon.jdbc.common4.utilities;

import java.sql.SQLException;

/** The java.sql.Wrapper methods for an object that wraps only itself. */
public class WrapperUtilities {

    /** Whether the object is an instance of the interface. */
    public static boolean isWrapperFor(Class<?> iface, Object object) {
        return iface.isInstance(object);
    }

    /** The object itself when it is an instance of the interface, else a SQLException. */
    public static <T> T unwrap(Class<T> iface, Object object) throws SQLException {
        if (!iface.isInstance(object)) {
            throw new SQLException(object.getClass().getName() + " does not wrap " + iface.getName());
        }
        return iface.cast(object);
    }
}
