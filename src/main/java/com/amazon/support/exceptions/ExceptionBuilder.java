package com.amazon.support.exceptions;

/** Builds the errors of one component. */
public class ExceptionBuilder {

    private final int m_componentId;

    /** Creates a builder for the component. */
    public ExceptionBuilder(int componentId) {
        m_componentId = componentId;
    }

    /** An error with one param. */
    public ErrorException createGeneralException(String key, String param) {
        return createGeneralException(key, new String[] {param});
    }

    /** An error with the params. */
    public ErrorException createGeneralException(String key, String[] params) {
        return new ErrorException(m_componentId, key, params);
    }

    /** An error whose param is the cause's message, with the cause kept. */
    public ErrorException createGeneralException(String key, Throwable cause) {
        final ErrorException e = createGeneralException(key, cause.getMessage());
        e.initCause(cause);
        return e;
    }
}
