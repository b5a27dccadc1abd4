/*
 * Package-private enum with two overtime wage kinds, AMOUNT and HOUR.
 */
package com.zallador.smartbuild.ui.labour;

enum OverTimeWageType {
    AMOUNT,
    HOUR,
}
