/*
 * Holds one text field, SHSTK, which starts empty rather than null.
 */
package com.solrinix.genesis_core.model;

public class SYSBRSHARE {
    public String SHSTK = "";
}
