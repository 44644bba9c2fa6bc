package com.amazon.dsi.core.utilities;

import java.util.TreeMap;

/** The settings that the host hands to connect(), by case-insensitive key. */
public class ConnSettingRequestMap extends TreeMap<String, Variant> {

    /** Creates an empty map. */
    public ConnSettingRequestMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
