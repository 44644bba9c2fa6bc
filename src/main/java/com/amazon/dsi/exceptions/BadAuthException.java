package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.ErrorException;

/** The login was refused. */
public class BadAuthException extends ErrorException {

    /** Creates the error of the given component, key and params. */
    public BadAuthException(int componentId, String messageKey, String[] params) {
        super(componentId, messageKey, params);
    }
}
