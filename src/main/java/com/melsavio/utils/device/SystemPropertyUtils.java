package com.melsavio.utils.device;

import com.melsavio.utils.basic.ReflectionUtils;

public class SystemPropertyUtils {

    /**
     * The value of an OS system property, or "" when it is unset or cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; its get gives ""
            // when the key is unset.
            return (String) ReflectionUtils.invokeStaticMethod("android.os.SystemProperties", "get", new Object[]{key});
        } catch (Exception e) {
            return "";
        }
    }
}
