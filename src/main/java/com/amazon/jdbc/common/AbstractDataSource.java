package com.amazon.jdbc.common;

import javax.sql.DataSource;

/** The base of the driver's data sources. */
public abstract class AbstractDataSource implements DataSource {
}
