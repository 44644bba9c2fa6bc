package com.amazon.dsi.core.impl;

import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.support.ILogger;
import com.amazon.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.Map;

/** The base of a driver: its message source and its properties. */
public abstract class DSIDriver {

    protected DSIMessageSource m_msgSrc = new DSIMessageSource();
    private final Map<Integer, Variant> m_properties = new HashMap<>();

    /** Stores a property. */
    public void setProperty(int key, Variant value) throws ErrorException {
        m_properties.put(key, value);
    }

    /** Reads a property. */
    public Variant getProperty(int key) {
        return m_properties.get(key);
    }

    /** Creates the environment of the driver's connections. */
    public abstract IEnvironment createEnvironment() throws ErrorException;

    /** The driver's log. */
    public abstract ILogger getDriverLog();
}
