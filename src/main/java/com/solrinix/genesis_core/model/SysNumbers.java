/*
 * Holds a single int, Number, which is 0 until assigned.
 */
package com.solrinix.genesis_core.model;

public class SysNumbers {
    public int Number;
}
