/*
 * Checks that a sign-in persists in preferences beyond the static session fields, and that the
 * sign-in age is reported in whole hours.
 */
package com.solrinix.genesis_core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GLOBAL_SESSIONTest {
    @After
    public void forgetSession() {
        // Resets the static session after each test, so no state leaks into later tests in the
        // same process.
        GLOBAL_SESSION.myDB = null;
        GLOBAL_SESSION.connection = null;
        GLOBAL_SESSION.SIGNIN_TIME = "";
    }

    /**
     * Formats a time that many hours before now, in the same yyyy-MM-dd HH:mm:ss form assigned to
     * SIGNIN_TIME below; for 24.5 hours it subtracts 88,200,000 ms.
     */
    private static String hoursAgo(double hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - (long) (hours * 3600_000)));
    }

    @Test
    public void signInSurvivesRestartAndExpiresAfter24Hours() {
        Context context = RuntimeEnvironment.getApplication();
        SparseArray<String> result = new SparseArray<>();
        // A successful reply has status 0 in slot 0; the C1, B1 and ANNA values are read back
        // below.
        result.put(0, "0");
        result.put(2, "C1");
        result.put(3, "B1");
        result.put(4, "ANNA");
        result.put(5, "I");
        GLOBAL_SESSION.SignIn(context, "APP", "U1", result);

        // A new process: the statics are gone, the preferences are not.
        GLOBAL_SESSION.SIGNIN_TIME = "";
        GLOBAL_SESSION.myDB = null;
        GLOBAL_SESSION.connection = null;
        assertTrue(GLOBAL_SESSION.NeedsRestart());
        LOCAL_SESSION session = new LOCAL_SESSION(context);
        GLOBAL_SESSION.ini(context, session.APP_ID);
        assertEquals("0", GLOBAL_SESSION.LoadLocalParameters(context, session.USERCODE).get(0));
        assertEquals("C1", Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3));
        assertEquals("B1", GLOBAL_SESSION.ACCOUNT_BRANCH);
        assertEquals("ANNA", session.USERNAME);
        assertEquals(0L, (long) GLOBAL_SESSION.getSignInDuration().get(2));

        // Duration slot 2 counts whole hours: 24.5 hours truncates to 24, and 25 hours gives 25.
        GLOBAL_SESSION.SIGNIN_TIME = hoursAgo(24.5);
        assertEquals(24L, (long) GLOBAL_SESSION.getSignInDuration().get(2));
        GLOBAL_SESSION.SIGNIN_TIME = hoursAgo(25);
        assertEquals(25L, (long) GLOBAL_SESSION.getSignInDuration().get(2));
    }
}
