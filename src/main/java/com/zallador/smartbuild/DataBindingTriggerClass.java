/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallador.smartbuild;

public class DataBindingTriggerClass {
}
