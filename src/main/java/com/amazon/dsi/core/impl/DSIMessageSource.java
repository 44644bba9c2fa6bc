package com.amazon.dsi.core.impl;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/** The message texts of each component, from its resource bundle. */
public class DSIMessageSource {

    private final Map<Integer, ResourceBundle> m_bundles = new HashMap<>();
    private String m_vendorName;

    /** The bundle of that name serves the component's keys. */
    public void registerMessages(String packageName, int componentId, String componentName) {
        m_bundles.put(componentId, ResourceBundle.getBundle(packageName));
    }

    /** Sets the vendor name that leads each text. */
    public void setVendorName(String vendorName) {
        m_vendorName = vendorName;
    }

    /** The text of the key with the params, or null when the component lacks the key. */
    public String loadMessage(int componentId, String messageKey, String[] params) {
        final ResourceBundle bundle = m_bundles.get(componentId);
        if (null == bundle || !bundle.containsKey(messageKey)) {
            return null;
        }
        return "[" + m_vendorName + "]" + MessageFormat.format(bundle.getString(messageKey), (Object[]) params);
    }
}
