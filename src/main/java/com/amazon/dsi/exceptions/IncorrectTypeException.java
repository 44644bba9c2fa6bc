package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.ErrorException;

/** A value is not of the type asked for. */
public class IncorrectTypeException extends ErrorException {

    /** Creates the error of the given component, key and params. */
    public IncorrectTypeException(int componentId, String messageKey, String[] params) {
        super(componentId, messageKey, params);
    }
}
