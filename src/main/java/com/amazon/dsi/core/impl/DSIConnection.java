package com.amazon.dsi.core.impl;

import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.dsi.core.utilities.ConnSettingResponseMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.exceptions.BadAuthException;
import com.amazon.jdbc.communications.exceptions.MessagesFrameworkMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The base of a connection: its properties, warning listener and settings checks. */
public abstract class DSIConnection {

    private final Map<Integer, Variant> m_properties = new HashMap<>();
    private IWarningListener m_warningListener;

    /** Creates a connection in the environment. */
    public DSIConnection(IEnvironment environment) {
    }

    /** Stores a property. */
    public void setProperty(int key, Variant value) throws ErrorException {
        m_properties.put(key, value);
    }

    /** Reads a property. */
    public Variant getProperty(int key) {
        return m_properties.get(key);
    }

    /** Registers the listener that gets the connection's warnings. */
    public void registerWarningListener(IWarningListener listener) {
        m_warningListener = listener;
    }

    /** The registered warning listener. */
    public IWarningListener getWarningListener() {
        return m_warningListener;
    }

    /** The connection's locale. */
    public Locale getLocale() {
        return Locale.getDefault();
    }

    /** The setting's value, or an error that names the missing setting. */
    protected Variant getRequiredSetting(String key, ConnSettingRequestMap request) throws ErrorException {
        final Variant value = request.get(key);
        if (null == value) {
            throw new ErrorException(6, MessagesFrameworkMessageKey.REQUIRED_SETTING_NOT_FOUND.name(),
                    new String[] {key});
        }
        return value;
    }

    /** The setting's value, or null. */
    protected Variant getOptionalSetting(String key, ConnSettingRequestMap request) {
        return request.get(key);
    }

    /** Marks the key required in the response when the request lacks it. */
    protected void verifyRequiredSetting(String key, ConnSettingRequestMap request, ConnSettingResponseMap response) {
        verifySetting(key, request, response, "required");
    }

    /** Marks the key optional in the response when the request lacks it. */
    protected void verifyOptionalSetting(String key, ConnSettingRequestMap request, ConnSettingResponseMap response) {
        verifySetting(key, request, response, "optional");
    }

    private static void verifySetting(String key, ConnSettingRequestMap request, ConnSettingResponseMap response,
            String mark) {
        if (!request.containsKey(key)) {
            response.put(key, mark);
        }
    }

    /** Opens the session with the settings. */
    public abstract void connect(ConnSettingRequestMap request) throws ErrorException;

    /** The settings that the request still lacks. */
    public abstract ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap request)
            throws BadAuthException, ErrorException;

    /** Creates a statement. */
    public abstract IStatement createStatement() throws ErrorException;

    /** Ends the session. */
    public abstract void disconnect() throws ErrorException;

    /** Closes the connection. */
    public abstract void close();

    /** The connection's log. */
    public abstract ILogger getConnectionLog();

    /** The query in the server's own SQL. */
    public abstract String toNativeSQL(String query);

    /** Begins a transaction. */
    public abstract void beginTransaction() throws ErrorException;

    /** Commits the transaction. */
    public abstract void commit() throws ErrorException;

    /** Rolls the transaction back. */
    public abstract void rollback() throws ErrorException;

    /** Rolls back to the savepoint. */
    public abstract void rollback(String savepoint) throws ErrorException;

    /** Creates a savepoint. */
    public abstract void createSavepoint(String savepoint) throws ErrorException;

    /** Releases a savepoint. */
    public abstract void releaseSavepoint(String savepoint) throws ErrorException;
}
