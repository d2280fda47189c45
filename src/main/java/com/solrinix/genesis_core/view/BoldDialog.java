/*
 * Builds a title-less dialog whose window spans the screen width, wraps its content height and
 * sits at the gravity the caller passes.
 */
package com.solrinix.genesis_core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

public class BoldDialog extends Dialog {
    public BoldDialog(Context context, int gravity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
