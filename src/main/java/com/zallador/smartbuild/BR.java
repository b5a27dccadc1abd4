/*
 * Holds one binding id constant, _all, set to zero.
 */
package com.zallador.smartbuild;

public class BR {
    public static final int _all = 0;
}
