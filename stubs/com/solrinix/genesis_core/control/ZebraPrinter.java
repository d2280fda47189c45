// Stand-in for the Zebra label printer: each RFID label job it is sent is written to a file in the
// app's files folder (labels/) instead of a printer, and the job answers code "0".
package com.solrinix.genesis_core.control;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class ZebraPrinter {
    private final Context context;

    public ZebraPrinter(Context context) {
        this.context = context.getApplicationContext();
    }

    public SparseArray<String> Zebra_PrintRfidLabel(String hexEpc, String text) {
        SparseArray<String> out = new SparseArray<>();
        File dir = new File(context.getFilesDir(), "labels");
        File job = new File(dir, "label_" + System.currentTimeMillis() + ".txt");
        dir.mkdirs();
        try (Writer w = new FileWriter(job)) {
            w.write("EPC=" + hexEpc + "\nTEXT=" + text + "\n");
            out.put(0, "0");
            out.put(1, job.getAbsolutePath());
        } catch (IOException e) {
            out.put(0, "1");
            out.put(1, e.getMessage());
        }
        return out;
    }
}
