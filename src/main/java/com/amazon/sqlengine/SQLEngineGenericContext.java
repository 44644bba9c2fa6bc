package com.amazon.sqlengine;

import com.amazon.dsi.core.impl.DSIMessageSource;

/** Holds the default message source. */
public class SQLEngineGenericContext {

    private static DSIMessageSource s_defaultMsgSource;

    /** Sets the default message source. */
    public static void setDefaultMsgSource(DSIMessageSource source) {
        s_defaultMsgSource = source;
    }

    /** The default message source, or null. */
    public static DSIMessageSource getDefaultMsgSource() {
        return s_defaultMsgSource;
    }
}
