/*
 * Serializable record with an int id, a title and ten text slots, all defaulting to empty, and two
 * float quantities.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class ComboItem implements Serializable {
    public int recid;
    public String title = "", subtext1 = "", subtext2 = "", subtext3 = "", subtext4 = "", subtext5 = "",
            subtext6 = "", subtext7 = "", subtext8 = "", subtext9 = "", subtext10 = "";
    public float qty1, qty2;
}
