/*
 * Sets up the driver object: construction stores default driver properties, including a formatted
 * version string, then registers two localized message bundles with the message source and makes
 * that source the engine's default. createEnvironment hands out a PGJDBCEnvironment bound to this
 * driver, and getDriverLog builds its logger lazily. The static exception builder is shared with
 * the connection code, which raises its errors through it.
 */
package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.core.impl.DSILogger;
import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.jdbc.communications.exceptions.MessagesFrameworkMessageKey;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.sqlengine.SQLEngineGenericContext;
import com.amazon.support.ILogger;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionBuilder;
import com.amazon.support.exceptions.ExceptionUtilities;

import java.text.MessageFormat;

public class PGJDBCDriver extends DSIDriver {

    public static final String POSTGRESSQL_DRIVER_NAME  = "RedshiftJDBC";
    public static final int DRIVER_MAJOR_VERSION = Integer.valueOf("1");
    public static final int DRIVER_MINOR_VERSION = Integer.valueOf("1");
    public static final int DRIVER_HOT_FIX_VERSION = Integer.valueOf("1");
    /**
     * Parsing "0001" yields the int 1; the leading zeros reappear only through the four-digit
     * field of the version pattern in setDefaultProperties.
     */
    public static final int DRIVER_BUILD_NUMBER = Integer.valueOf("0001");

    /**
     * The name of the resource file containing the locale specific translated
     * messages.
     */
    public static final String RESOURCE_NAME = "messages";

    /**
     * Builder for the driver's exceptions.
     */
    public static ExceptionBuilder s_PostgreSQLMessages = new ExceptionBuilder(
            101);

    /**
     * The name of the vendor
     */
    public final static String PG_VENDOR_NAME = "Amazon";
    
    private final String POSTGRESSQL_LOG_NAME  = "PostgresSQLJDBC_driver";
    private DSILogger m_log;
    private String m_componentName;

    /**
     * Defaults are set before any bundle is registered, so a failure there ends construction with
     * no messages registered.
     */
    public PGJDBCDriver() throws ErrorException {
        // Set driver default properties.
        setDefaultProperties();

        // The bundle name is this class's package plus ".messages", so the resource has to sit in
        // the same package as the driver class.
        final StringBuilder messagesPackageName = new StringBuilder(
                ExceptionUtilities.getPackageName(getClass()));
        messagesPackageName.append(".").append(RESOURCE_NAME);
        m_msgSrc.registerMessages(messagesPackageName.toString(),
                101, m_componentName);

        // Now set this as the default message source.
        SQLEngineGenericContext.setDefaultMsgSource(m_msgSrc);
    
        // Set the vendor name shown in error messages.
        m_msgSrc.setVendorName(PG_VENDOR_NAME);
        // This second bundle is looked up in the package of MessagesFrameworkMessageKey and
        // registered under its own id, separate from the driver's bundle.
        final StringBuilder builder = new StringBuilder(
                ExceptionUtilities.getPackageName(MessagesFrameworkMessageKey.class));
        builder.append(".").append(RESOURCE_NAME);
        m_msgSrc.registerMessages(builder.toString(), 6,
            m_componentName);
    }

    @Override
    public IEnvironment createEnvironment() throws ErrorException {
        return new PGJDBCEnvironment(this);
    }

    /**
     * get driver log
     */
    @Override
    public ILogger getDriverLog() {
        // Created on the first call and reused afterwards, so every caller shares one logger.
        if (null == m_log ) {
           m_log = new DSILogger(POSTGRESSQL_LOG_NAME);
        }
        
        return m_log;
    }

    private void setDefaultProperties() throws ErrorException {
        try {
            setProperty(3,
                    new Variant(0, POSTGRESSQL_DRIVER_NAME));

            /*
             * Format version string.
             */
            final String driverVersion = MessageFormat.format(
                    "{0,number,00}.{1,number,00}.{2,number,00}.{3,number,0000}",
                    DRIVER_MAJOR_VERSION, DRIVER_MINOR_VERSION,
                    DRIVER_HOT_FIX_VERSION, DRIVER_BUILD_NUMBER);

            setProperty(5, new Variant(
                    0, driverVersion));
            setProperty(1000, new Variant(5,
                    (short) 1));
            setProperty(10,
                    new Variant(6, 1));
            setProperty(22, new Variant(
                    7, 0L));
        } catch (Throwable e) {
            // Any Throwable from the property calls, not only ErrorException, is rewrapped as a
            // driver default-property error, keeping the original as the cause.
            final ErrorException errorExce = s_PostgreSQLMessages
                    .createGeneralException(
                            PGJDBCMessageKey.DRIVER_DEFAULT_PROP_ERR.name(),
                            "Driver property set error");
            errorExce.initCause(e);
            throw errorExce;
        }
    }
}
