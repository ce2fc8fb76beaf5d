/*
 * Holds the custom MIPUSH_RECEIVE permission name as a constant string.
 */
package com.zalvevia.china_erp;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.zalvevia.china_erp.permission.MIPUSH_RECEIVE";
    }
}
