package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSIConnection;
import com.amazon.dsi.core.impl.DSILogger;
import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.dsi.core.utilities.ConnSettingResponseMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.exceptions.BadAttrValException;
import com.amazon.dsi.exceptions.BadAuthException;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.jdbc.common.CommonCoreUtils;
import com.amazon.redshift.AuthMech;
import com.amazon.redshift.client.PGClient;
import com.amazon.redshift.dataengine.PGScalarFunctionParser;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.redshift.ssl.NonValidatingFactory;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.Warning;
import com.amazon.support.WarningCode;
import com.amazon.support.exceptions.ErrorException;

import java.sql.DriverManager;
import java.util.concurrent.atomic.AtomicInteger;

public class PGJDBCConnection extends DSIConnection {

    private static final AtomicInteger s_connectionID = new AtomicInteger();
    private final int m_connectionID;
    private PGClient m_postgresqlClient;
    protected ILogger m_log;
    protected IPGLogger m_driverlog;
    private PGJDBCSettings m_settings;

    private final static String POSTGRESQL_LOG_PREFIX_NAME = "PostgreSQLJDBC_connection_";
    private static final int MIN_LOGIN_TIMEOUT = 0;
    private static final int DEFAULT_SOCKET_TIMEOUT = 0;
    /**
     * a constructor which need a instance of IEnvironment
     * @param ienv a instance of IEnvironment
     * @throws ErrorException
     */
    public PGJDBCConnection(IEnvironment ienv) throws ErrorException {
        super(ienv);

        LogUtilities.logFunctionEntrance(getConnectionLog());
        m_connectionID = s_connectionID.incrementAndGet();
        try
        {
            setProperty(136, new Variant(2, '\u0002'));
            setProperty(1000, new Variant(5, (short) 1));
            setProperty(137, new Variant(7, 11L));
        }
        catch (NumericOverflowException e)
        {
            LogUtilities.logError(e, m_log);
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException (
                PGJDBCMessageKey.CONN_SESSION_ERR.name(), e);
        }
        catch (IncorrectTypeException e)
        {
            LogUtilities.logError(e, m_log);
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException (
                PGJDBCMessageKey.CONN_SESSION_ERR.name(), e);
        }
    }

    /* (non-Javadoc)
     * @see com.amazon.dsi.core.impl.DSIConnection#close()
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        if (null != m_postgresqlClient)
        {
            m_postgresqlClient.closeSession();
        }
        
       
    }
    
    public PGClient getPostgresqlClient() {
        return m_postgresqlClient;
    }

    public PGJDBCSettings getConnectionSettings() {
        return m_settings;
    }
    

    @Override
    public void connect(ConnSettingRequestMap properties) throws ErrorException {
        // Log function entry
        CommonCoreUtils.logConnectionFunctionEntrance(getConnectionLog(), properties,
                PGJDBCDriver.DRIVER_MAJOR_VERSION,
                PGJDBCDriver.DRIVER_MINOR_VERSION,
                PGJDBCDriver.DRIVER_HOT_FIX_VERSION,
                PGJDBCDriver.DRIVER_BUILD_NUMBER);

        m_settings = new PGJDBCSettings();

        final Variant host = getRequiredSetting("Host", properties);
        m_settings.m_host = host.getString();
        final Variant port = getRequiredSetting("Port", properties);
        final Variant database = getRequiredSetting("ConnSchema", properties);
        m_settings.m_Schema = database.getString();
        final Variant user = getRequiredSetting("UID", properties);
        m_settings.m_username = user.getString();
        final Variant password = getRequiredSetting("PWD", properties);
        m_settings.m_password = password.getString();

        // Initialize default
        m_settings.m_loginTimeoutMS = MIN_LOGIN_TIMEOUT;
        m_settings.m_rowsFetchedPerBlock = 10000;
        m_settings.m_authMech = BrandingPreferences.defaultSslOption;
        m_settings.m_newTCPConnectionKeepAliveMinutes = 0;
        m_settings.m_validate = false;
        m_settings.m_nRowMode = 0;
        m_settings.m_socketTimeoutMS = DEFAULT_SOCKET_TIMEOUT;

        try
        {
            m_settings.m_port = port.getInt();
        }
        catch (Exception e)
        {
            ErrorException errorException = PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                            PGJDBCMessageKey.DRIVER_DEFAULT_PROP_ERR.name(), e.getMessage());
            errorException.initCause(e);
            throw errorException;
        }

        // BlockingRowsMode property
        final Variant blocking = getOptionalSetting("BlockingRowsMode", properties);
        if (blocking != null)
        {
            try
            {
                m_settings.m_nRowMode = blocking.getInt();

                // negative value, default to 0
                if (m_settings.m_nRowMode < 0)
                {
                  m_settings.m_nRowMode = 0;

                  // post warning
                  getWarningListener()
                      .postWarning(buildWarningForIncorrectIntPropertyValue("BlockingRowsMode"));

                }
                // a positive value below 5 is raised to 5
                else if (m_settings.m_nRowMode > 0
                    && m_settings.m_nRowMode < 5)
                {
                    m_settings.m_nRowMode = 5;
                    getWarningListener().postWarning(
                        new Warning(WarningCode.GENERAL_WARNING, 101,
                            PGJDBCMessageKey.CONN_INVALID_PROPERTY_VALUE.name(),
                            new String[] {
                                "BlockingRowsMode",
                                "The given value is too small. Falling back to the default value " }));

                }
            }
            catch (Exception e)
            {
                m_settings.m_nRowMode = 0;
                // post warning
                getWarningListener()
                    .postWarning(buildWarningForIncorrectIntPropertyValue("BlockingRowsMode"));

            }
        }

        // Filter level for server messages
        final Variant filter = getOptionalSetting("FilterLevel", properties);
        if (null != filter)
        {
            m_settings.m_filterLevel = filter.getString();
        }
        else // default to notice level
        {
            m_settings.m_filterLevel = "NOTICE";
        }

        // use one Boolean object to hold both "tcpKeepAlive" and "tcpKeepAliveMinutes"
        // properties, such that we can detect conflict between them
        Boolean keepalive = null;

        // use boolean value for enable tcpKeepAlive
        final Variant keepAliveEnable = getOptionalSetting("tcpKeepAlive", properties);
        if (null != keepAliveEnable)
        {
            // the keepAliveEnable is not empty string and disabled? if yes, disable tcpkeep alive,
            // set false here
            if (0 != keepAliveEnable.getString().length()
                    && !(Boolean.parseBoolean(keepAliveEnable.getString())))
            {
                keepalive = false;
            }
            else // treat empty string as true
            {
                // set as true
                keepalive = true;
                // use the default keepalive interval
                m_settings.m_newTCPConnectionKeepAliveMinutes = 5;
            }

        }
        else // tcpKeepAlive defaults to enabled
        {
            keepalive = true;
            m_settings.m_newTCPConnectionKeepAliveMinutes = 5;
        }

        // For tcpKeepAlive, we use tcpKeepAliveMinutes to hold the time interval between tcp
        // keepalive
        final Variant keepAlive = getOptionalSetting("TCPKeepAliveMinutes", properties);
        if (null != keepAlive)
        {
            try
            {
                m_settings.m_newTCPConnectionKeepAliveMinutes = keepAlive.getInt();
            }
            catch (Exception e)
            {
                // not a number, default to 5
                m_settings.m_newTCPConnectionKeepAliveMinutes = 5;

                // post warning
                getWarningListener().postWarning(buildWarningForIncorrectIntPropertyValue(
                        "TCPKeepAliveMinutes"));
            }

            // check whether there is conflict
            if (null != keepalive)
            {
                // tcpKeepAlive is true but TCPKeepAliveMinutes is zero
                if ((true == keepalive) && (0 == m_settings.m_newTCPConnectionKeepAliveMinutes))
                {
                    ErrorException e = PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                        PGJDBCMessageKey.CONN_PROPERTY_CONFLICT_ERR.name(), new String[]
                            { "tcpKeepAlive", "TCPKeepAliveMinutes" });
                    LogUtilities.logError(e, m_log);
                    throw e;
                }
                else if ((false == keepalive)
                        && (0 != m_settings.m_newTCPConnectionKeepAliveMinutes))
                {
                    ErrorException e = PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                        PGJDBCMessageKey.CONN_PROPERTY_CONFLICT_ERR.name(), new String[]
                            { "tcpKeepAlive", "TCPKeepAliveMinutes" });
                    LogUtilities.logError(e, m_log);
                    throw e;
                }
            }

            // negative value, default to 5
            if (m_settings.m_newTCPConnectionKeepAliveMinutes < 0)
            {
                m_settings.m_newTCPConnectionKeepAliveMinutes = 5;

                // post warning
                getWarningListener().postWarning(buildWarningForIncorrectIntPropertyValue(
                        "TCPKeepAliveMinutes"));
            }
        }

        // SSL compatibility
        final Variant ssl = getOptionalSetting("ssl", properties);

        if (null != ssl && ( Boolean.parseBoolean(ssl.getString()) || ssl.getString().equals( ""))) {
            m_settings.m_authMech = AuthMech.REQUIRE;
        }

        final Variant jcs_authMech = getOptionalSetting("AuthMech", properties);

        // Attempt to convert AuthMech to a valid value. Case insensitive.
        AuthMech authMech = null;
        if (null != jcs_authMech) {
            try {
                authMech = AuthMech.valueOf(jcs_authMech.getString().toUpperCase().trim());
            } catch (IllegalArgumentException e) {
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < AuthMech.values().length; ++i) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    sb.append(AuthMech.values()[i]);
                }

                final ErrorException err = PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                        PGJDBCMessageKey.CONN_INVALID_PROPERTY_VALUE.name(),
                        new String[] {"AuthMech", sb.toString()});
                LogUtilities.logError(err, m_log);
                throw err;
            }
        }

        // Check if both ssl and AuthMech are set, if they are set, the values
        // should be the same
        if (null != ssl && null != jcs_authMech
            && null != m_settings.m_authMech && m_settings.m_authMech != authMech) {
            final ErrorException err = PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.CONN_PROPERTY_CONFLICT_ERR.name(),
                    new String[] {"AuthMech", "ssl"});
            LogUtilities.logError(err, m_log);
            throw err;
        }

        // An explicitly given auth mech overrides the default.
        if (authMech != null) {
            m_settings.m_authMech = authMech;
        }

        // Validate the server unless the non-validating ssl factory is given
        if (AuthMech.REQUIRE == m_settings.m_authMech) {
            final Variant jcs_sslfactory =
                    getOptionalSetting("sslfactory", properties);
            if (null != jcs_sslfactory
                    && isNonValidationFactory(jcs_sslfactory.getString())) {
                m_settings.m_validate = false;
            }
            else {
                m_settings.m_validate = true;
            }
        }

        // Set parameter from socketTimeout. Use seconds as units in JCS, but use milliseconds
        // internally.
        // Negative values, and invalid values are ignored.
        final Variant socketTimeout = getOptionalSetting("socketTimeout", properties);
        if (null != socketTimeout) {
            try {
                final int socketTimeoutS = socketTimeout.getInt();
                if (socketTimeoutS > 0) {
                    m_settings.m_socketTimeoutMS = socketTimeoutS * 1000;
                } else {
                    getWarningListener().postWarning(buildWarningForIncorrectIntPropertyValue("socketTimeout"));
                }
            } catch (Exception e) {
                getWarningListener().postWarning(buildWarningForIncorrectIntPropertyValue("socketTimeout"));
            }
        }

        if (DriverManager.getLoginTimeout() > 0) {
            // Use seconds as units in DriverManager, but milliseconds internally.
            m_settings.m_loginTimeoutMS = DriverManager.getLoginTimeout() * 1000;
        }
        
        // Support use of login timeout for socket connect timeout
        final Variant loginTimeout = getOptionalSetting("loginTimeout", properties);
        if (null != loginTimeout) {
            try {
                final int loginTimeoutS = loginTimeout.getInt();
                if (loginTimeoutS > 0) {
                    m_settings.m_loginTimeoutMS = loginTimeoutS * 1000;
                } else {
                    getWarningListener().postWarning(buildWarningForIncorrectIntPropertyValue("loginTimeout"));
                }
            } catch (Exception e) {
                getWarningListener().postWarning(buildWarningForIncorrectIntPropertyValue("loginTimeout"));
            }
        }

        m_postgresqlClient =
                new PGClient(m_settings, getDriverConnectionLog(), getWarningListener());
    }

    /**
     * create statement
     * @see com.amazon.dsi.core.impl.DSIConnection#createStatement()
     */
    @Override
    public IStatement createStatement() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        return new PGJDBCStatement(this, m_postgresqlClient, m_settings.m_socketTimeoutMS);
    }

    /**
     * create a statement
     */
    public IStatement prepareStatement() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        return new PGJDBCStatement(this, m_postgresqlClient, m_settings.m_socketTimeoutMS);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.amazon.dsi.core.impl.DSIConnection#disconnect()
     */
    @Override
    public void disconnect() throws ErrorException {
        m_postgresqlClient.closeSession();
    }

    /**
     * get connection log, create one if necessary
     */
    @Override
    public ILogger getConnectionLog() {
        if (null == m_log) {
            m_log = new DSILogger(POSTGRESQL_LOG_PREFIX_NAME);
            m_log.setLocale(getLocale());
        }
        return m_log;
    }

    /**
     * get connection log inside driver core, create one if necessary
     */
    public IPGLogger getDriverConnectionLog() {
        if (null == m_driverlog) {
            m_driverlog = new PGLogger(POSTGRESQL_LOG_PREFIX_NAME, m_connectionID);
            m_driverlog.setLocale(getLocale());
        }
        return m_driverlog;
    }

   
    /**
     * transfer JDBC escape sequence to native sql
     * @see com.amazon.dsi.core.impl.DSIConnection#toNativeSQL(java.lang.String)
     */
    @Override
    public String toNativeSQL(String query) {
        LogUtilities.logFunctionEntrance(getConnectionLog(), query);

        StringBuilder callProcedureStatement = new StringBuilder();

        //Remove surrounding white space.
        try {
            String tempString = query.trim();
            if (tempString.length() > 1 && tempString.charAt(0) == '{') {

                tempString = tempString.substring(1, tempString.length()).trim();
                if (tempString.length() > 6) {
                    if (tempString.charAt(tempString.length() - 1) == '}') {
                        if (!tempString.trim().substring(0, "CALL".length()).
                                toUpperCase().equals("CALL") ) {
                            getWarningListener().postWarning(
                                    new Warning(WarningCode.GENERAL_WARNING, 101,
                                            PGJDBCMessageKey.CONN_DICONNECT_ERR.name(),
                                            new String[] {"Wrong procedure call format"}));
                            return query;
                        } else {
                            String realQuery = tempString.substring(0, tempString.length() - 1).trim();
                            tempString = realQuery.substring("CALL".length());
                            if (tempString.charAt(tempString.length() - 1) != ')')
                            {
                                tempString += "()";
                            }
                            //for return value
                            callProcedureStatement.append("SELECT").append(" ").append(tempString.trim());
                            return (PGScalarFunctionParser.scalarFunctionParse(
                                    callProcedureStatement.toString()));
                        }
                    }
                }
            }
        } catch(NullPointerException e) {
            getWarningListener().postWarning(
                    new Warning(WarningCode.GENERAL_WARNING, 101,
                            PGJDBCMessageKey.CONN_DICONNECT_ERR.name(),
                            new String[] {"Wrong procedure call format"}));
            return query;
        }
        // check for function call
        return PGScalarFunctionParser.scalarFunctionParse(query);
    }

    @Override
    public ConnSettingResponseMap updateConnectionSettings(
            ConnSettingRequestMap properties) throws BadAuthException,
            ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), properties);

        ConnSettingResponseMap map = new ConnSettingResponseMap();

        // Verify required properties.
        for (String key : PGJDBCPropertyKey.getRequiredKeys()) {
            verifyRequiredSetting(key, properties, map);
        }

        // Verify optional properties.
        for (String key : PGJDBCPropertyKey.getOptionalKeys()) {
            verifyOptionalSetting(key, properties, map);
        }

        return map;
    }

    /**
     * for the connection properties, reassign values. for the others, same as
     * base class
     *
     *
     * Sets the property specified by Attrid with the value as ParamValue
     *
     * @param Attrid
     *            attribute ID
     * @param ParamValue
     *            The value to be set for the attrId
     * @exception BadAttrValException
     *                If the attribute is not valid
     * @exception ErrorException
     *                UNEXPECTED_ERR: Variant::get failed
     */
    @Override
    public void setProperty(int Attrid, Variant ParamValue)
            throws BadAttrValException, ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());

        switch (Attrid) {
        case 26:
            try {

                //Handle each transaction isolation level : RU, RC, RR, S
                if (1L == ParamValue.getLong()) {
                    m_postgresqlClient.directExecuteImmediately("SET default_transaction_isolation='read uncommitted'");
                } else if (2L == ParamValue.getLong()) {
                    m_postgresqlClient.directExecuteImmediately("SET default_transaction_isolation='read committed'");
                } else if (4L == ParamValue.getLong()) {
                    m_postgresqlClient.directExecuteImmediately("SET default_transaction_isolation='repeatable read'");
                } else if (8L == ParamValue.getLong()) {
                    m_postgresqlClient.directExecuteImmediately("SET default_transaction_isolation='serializable'");
                }

            } catch (NumericOverflowException e) {
                LogUtilities.logError(e, m_log);
                throw PGJDBCDriver.s_PostgreSQLMessages
                        .createGeneralException(
                                PGJDBCMessageKey.CONN_SESSION_ERR.name(), e);
            } catch (IncorrectTypeException e) {
                LogUtilities.logError(e, m_log);
                throw PGJDBCDriver.s_PostgreSQLMessages
                        .createGeneralException(
                                PGJDBCMessageKey.CONN_SESSION_ERR.name(), e);
            }

            break;
        default:
            break;
        }
        super.setProperty(Attrid, ParamValue);
    }

    /* (non-Javadoc)
     * @see com.amazon.dsi.core.impl.DSIConnection#beginTransaction()
     */
    @Override
    public void beginTransaction() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        m_postgresqlClient.directExecuteImmediately("BEGIN;");
    }

    /* (non-Javadoc)
     * @see com.amazon.dsi.core.impl.DSIConnection#commit()
     */
    @Override
    public void commit() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        m_postgresqlClient.directExecuteImmediately("COMMIT;");
    }

    /* (non-Javadoc)
     * @see com.amazon.dsi.core.impl.DSIConnection#createSavepoint(java.lang.String)
     */
    @Override
    public void createSavepoint(String savePointName) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), savePointName);
        m_postgresqlClient.directExecuteImmediately("SAVEPOINT " + savepointIdentifier(savePointName) + ";");
    }

    /**
     * also set warning listener to m_postgresqlClient
     */
    @Override
    public void registerWarningListener(IWarningListener listener) {
        super.registerWarningListener(listener);

        //this is for a client may register warning listener before connect or create client
        if (null != m_postgresqlClient) {
            m_postgresqlClient.registerWarningListener(listener);
        }
    }

    /* (non-Javadoc)
     * @see com.amazon.dsi.core.impl.DSIConnection#releaseSavepoint(java.lang.String)
     */
    @Override
    public void releaseSavepoint(String savePointName) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), savePointName);
        m_postgresqlClient.directExecuteImmediately("RELEASE SAVEPOINT " + savepointIdentifier(savePointName) + ";");
    }

    /* (non-Javadoc)
     * @see com.amazon.dsi.core.impl.DSIConnection#rollback()
     */
    @Override
    public void rollback() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        m_postgresqlClient.directExecuteImmediately("ROLLBACK;");
    }

    /* (non-Javadoc)
     * @see com.amazon.dsi.core.impl.DSIConnection#rollback(java.lang.String)
     */
    @Override
    public void rollback(String savePointName) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), savePointName);
        m_postgresqlClient.directExecuteImmediately("ROLLBACK TO SAVEPOINT " + savepointIdentifier(savePointName) + ";");
    }

    /**
     * Builds the quoted SQL identifier used for the given savepoint name.
     */
    private static String savepointIdentifier(String savePointName) {
        return "\"JDBC_SYNTH_SP_" + String.valueOf(savePointName).replace("\"", "\"\"") + "\"";
    }

    private boolean isNonValidationFactory(String factory) {
        boolean nonValidating = false;
        // Check if the factory we're given is the class for the legacy non-
        // validation factory, or if it's the class for the updated factory.
        if (factory.equals(PGCoreUtils.NON_VALIDATING_SSL_FACTORY) ||
            factory.equals(NonValidatingFactory.class.getName())) {
            nonValidating = true;
        }

        return nonValidating;
    }
    
    /**
     * Builds a warning for incorrectly-valued int-typed string property.
     *
     * @param   propertyName    the name of the property
     *
     * @return  the Warning instance
     */
    private Warning buildWarningForIncorrectIntPropertyValue(String propertyName) {
        return new Warning(WarningCode.GENERAL_WARNING, 101,
                           PGJDBCMessageKey.CONN_INVALID_PROPERTY_VALUE.name(),
                           new String[] {
                               propertyName,
                               "Numbers between 0 and " + Integer.MAX_VALUE + ". The value is "
                                   + "either negative, too large or not a number. "
                                   + "Falling back to the default value" });
    }
}
