package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.ErrorException;

/** A number does not fit the type asked for. */
public class NumericOverflowException extends ErrorException {

    /** Creates the error of the given component, key and params. */
    public NumericOverflowException(int componentId, String messageKey, String[] params) {
        super(componentId, messageKey, params);
    }
}
