package com.amazon.redshift.core;

import com.amazon.redshift.AuthMech;

/** The driver's defaults. */
public class BrandingPreferences {

    /** The SSL mode when no setting names one. */
    public static final AuthMech defaultSslOption = AuthMech.DISABLE;
}
