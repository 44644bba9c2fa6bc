package com.amazon.support.exceptions;

import com.amazon.dsi.core.impl.DSIMessageSource;
import com.amazon.sqlengine.SQLEngineGenericContext;

import java.util.Arrays;

/** An error whose text is loaded from the message source by component and key. */
public class ErrorException extends Exception {

    private final int m_componentId;
    private final String m_messageKey;
    private final String[] m_params;

    /** Creates an error of the given component, key and params. */
    public ErrorException(int componentId, String messageKey, String[] params) {
        m_componentId = componentId;
        m_messageKey = messageKey;
        m_params = params;
    }

    @Override
    public String getMessage() {
        return loadMessage(m_componentId, m_messageKey, m_params);
    }

    /** The text of the key from the default message source, else the key and the params. */
    public static String loadMessage(int componentId, String messageKey, String[] params) {
        final DSIMessageSource source = SQLEngineGenericContext.getDefaultMsgSource();
        final String text = null == source ? null : source.loadMessage(componentId, messageKey, params);
        return null == text ? messageKey + Arrays.toString(params) : text;
    }
}
