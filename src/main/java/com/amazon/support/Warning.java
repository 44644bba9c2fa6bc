package com.amazon.support;

import com.amazon.support.exceptions.ErrorException;

/** A warning whose text comes from the message source. */
public class Warning {

    private final int m_componentId;
    private final String m_messageKey;
    private final String[] m_params;

    /** Creates a warning of the given component, key and params; all warnings share one code. */
    public Warning(WarningCode code, int componentId, String messageKey, String[] params) {
        m_componentId = componentId;
        m_messageKey = messageKey;
        m_params = params;
    }

    /** The text, loaded as ErrorException loads its own. */
    public String getMessage() {
        return ErrorException.loadMessage(m_componentId, m_messageKey, m_params);
    }
}
