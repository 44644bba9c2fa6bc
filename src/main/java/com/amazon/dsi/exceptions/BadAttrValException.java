package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.ErrorException;

/** A setting's value is not valid. */
public class BadAttrValException extends ErrorException {

    /** Creates the error of the given component, key and params. */
    public BadAttrValException(int componentId, String messageKey, String[] params) {
        super(componentId, messageKey, params);
    }
}
