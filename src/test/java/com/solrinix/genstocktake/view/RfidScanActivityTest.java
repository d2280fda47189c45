/*
 * Tests of the RFID scan screen. A tag put in the static RfidManager.TAGS_IN_RANGE set is read
 * into the tag list. Printing then writes one file under the app's files/labels folder, and the
 * tests check how many files there are and their exact text. A blank label text is refused with a
 * dialog and writes no file.
 */
package com.solrinix.genstocktake.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solrinix.genstocktake.AppTest;
import com.solrinix.genstocktake.R;
import com.solrinix.genesis_core.control.Utils;
import com.ubx.usdk.rfid.RfidManager;

import org.junit.After;
import org.junit.Test;

import java.io.File;

public class RfidScanActivityTest extends AppTest {

    private File[] labels() {
        // listFiles gives null while the labels folder does not exist, as before any print; an
        // empty array is returned instead so the tests can compare counts and arrays without null
        // checks.
        File[] files = new File(app.getFilesDir(), "labels").listFiles();
        return files == null ? new File[0] : files;
    }

    @After
    public void leaveReader() {
        // The tag set is static and outlives the activity, so it is cleared after each test to
        // keep one test's tags out of the next.
        RfidManager.TAGS_IN_RANGE.clear();
    }

    @Test
    public void listsATagAndPrintsItsLabel() throws Exception {
        RfidScanActivity s = start(RfidScanActivity.class, new Intent(app, RfidScanActivity.class));
        RfidManager.TAGS_IN_RANGE.add("323030310000000000000000");
        s.onKeyDown(523, new KeyEvent(KeyEvent.ACTION_DOWN, 523));
        ListView tags = s.findViewById(R.id.lstRfidTags);
        waitFor(() -> tags.getCount() == 1);
        assertEquals("2001", tags.getItemAtPosition(0));
        assertEquals("Connected", text(s.findViewById(R.id.txtRfidStatus)).trim());

        tags.performItemClick(null, 0, 0);
        s.findViewById(R.id.btnPrintRfidLabel).performClick();
        waitFor(() -> dialogText().contains("Label sent"));
        assertEquals(1, labels().length);
        assertEquals("EPC=32303031\nTEXT=2001\n", Utils.getStringFromFile(labels()[0].getPath()));
    }

    @Test
    public void anEmptyLabelIsRefused() {
        RfidScanActivity s = start(RfidScanActivity.class, new Intent(app, RfidScanActivity.class));
        ((EditText) s.findViewById(R.id.txtLabelText)).setText("  ");
        s.findViewById(R.id.btnPrintRfidLabel).performClick();
        idle();
        assertTrue(dialogText().contains("Enter or select a tag value"));
        assertArrayEquals(new File[0], labels());
    }
}
