/*
 * Exposes one custom permission name as a string constant.
 */
package com.melsavio.ad86;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.vip.core.permission.MIPUSH_RECEIVE";
    }
}
