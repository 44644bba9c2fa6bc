package com.amazon.dsi.core.utilities;

import java.util.LinkedHashMap;

/** The settings still missing, each marked "required" or "optional". */
public class ConnSettingResponseMap extends LinkedHashMap<String, String> {
}
