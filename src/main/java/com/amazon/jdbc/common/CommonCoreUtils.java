package com.amazon.jdbc.common;

import com.amazon.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.support.ILogger;

/** Helpers shared by the driver's connections. */
public class CommonCoreUtils {

    /** Logs the entrance to connect with the driver version and the setting keys, never their values. */
    public static void logConnectionFunctionEntrance(ILogger log, ConnSettingRequestMap request, int major,
            int minor, int hotFix, int build) {
        log.logTrace("connect: driver " + major + "." + minor + "." + hotFix + "." + build + ", settings "
                + request.keySet());
    }
}
