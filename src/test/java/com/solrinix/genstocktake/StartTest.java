/*
 * Drives the sign-in screen under Robolectric. signInWith fills the user code and password fields,
 * clicks sign-in and calls idle() before returning the screen. Each test then checks which
 * activity the splash screen started and whether the splash finished. A good sign-in must hand
 * over to MainActivity and store company "01" and branch "001" in the local session. A blank
 * password must start nothing and show a dialog.
 */
package com.solrinix.genstocktake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solrinix.genesis_core.control.LOCAL_SESSION;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app from SplashActivity, signs in with the stand-in's user and prints what the menu shows. */
public class StartTest extends AppTest {

    private SplashActivity signInWith(String user, String password) {
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        ((TextView) splash.findViewById(R.id.txtUserCode)).setText(user);
        ((TextView) splash.findViewById(R.id.txtPassword)).setText(password);
        splash.findViewById(R.id.btnSignIn).performClick();
        idle();
        return splash;
    }

    @Test
    public void signInOpensTheMenu() {
        SplashActivity splash = signInWith("ADMIN", "1234");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A new LOCAL_SESSION is built after sign-in, so CO and BRANCH show what the sign-in
        // saved.
        LOCAL_SESSION session = new LOCAL_SESSION(app);
        assertEquals("01", session.CO);
        assertEquals("001", session.BRANCH);

        // Robolectric records the next intent but does not launch it, so the captured intent is
        // replayed into a fully set-up MainActivity.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The menu title is filled in after setup, so the test waits for it to be non-empty before
        // printing the screen text.
        waitFor(() -> !((TextView) menu.findViewById(R.id.txtTitle)).getText().toString().isEmpty());
        System.out.println("Menu screen:\n" + text(menu.getWindow().getDecorView()));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void blankPasswordIsRefused() {
        SplashActivity splash = signInWith("ADMIN", "");
        // A null next intent means no screen was launched. The splash stays open and shows a
        // non-empty dialog message instead.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        assertTrue(dialogText().length() > 0);
    }
}
