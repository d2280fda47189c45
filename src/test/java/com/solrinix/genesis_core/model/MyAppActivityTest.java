/*
 * Checks the shared activity base in two ways. Status dialog calls made on a worker thread take
 * effect once the main looper runs. A scanner decode broadcast reaches the activity's scan
 * listener.
 */
package com.solrinix.genesis_core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppActivityTest {
    /**
     * A minimal screen on a Material theme that calls Binding with null, as the app's sign-in
     * screen does.
     */
    public static class Screen extends MyAppActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            Binding(null);
        }
    }

    /**
     * Runs the job on a separate thread and waits for it to end. It then drains the main looper,
     * so any work the job posted there is done before the assertions.
     */
    private static void onWorker(Runnable job) throws InterruptedException {
        Thread t = new Thread(job);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the text of the first TextView found depth-first, or null if there is none.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    @Test
    public void statusFromWorkerThreadReachesScreen() throws InterruptedException {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        onWorker(() -> screen.StatusView(true, "Loading <b>1</b>"));
        assertTrue(screen.StatusDialog.isShowing());
        onWorker(() -> screen.publishStatus("Page <b>2</b>"));
        // The markup is rendered, so the shown text has the bold tags removed.
        assertEquals("Page 2", text(screen.StatusDialog.getWindow().getDecorView()));
        onWorker(() -> screen.StatusView(false, ""));
        assertFalse(screen.StatusDialog.isShowing());
    }

    @Test
    public void scannerBroadcastReachesListener() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        List<String> reads = new ArrayList<>();
        screen.setOnScanListner((barcode, symbology) -> reads.add(barcode));
        // The decode action carries the barcode string and a symbology byte; only the barcode is
        // recorded.
        screen.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA")
                .putExtra("barcode_string", "600123").putExtra("barcodeType", (byte) 11));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("600123"), reads);
    }
}
