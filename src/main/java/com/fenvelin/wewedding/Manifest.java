/*
 * Holds one permission-name constant, JPUSH_MESSAGE, prefixed with this package's name.
 */
package com.fenvelin.wewedding;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.fenvelin.wewedding.permission.JPUSH_MESSAGE";
    }
}
