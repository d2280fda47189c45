package com.solrinix.genstocktake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Base of the screen tests: a fresh session per test, the stand-in user signed in, and waits for the screens' io jobs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context app;

    @Before
    public void freshSession() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first context it met; each test has new ones.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        GLOBAL_SESSION.myDB = null;
        GLOBAL_SESSION.connection = null;
        GLOBAL_SESSION.SHARE_BRANCH = null;
        GLOBAL_SESSION.CO_Param.clear();
        GLOBAL_SESSION.ini(app, BuildConfig.APPLICATION_ID);
    }

    @After
    public void dropSession() {
        GLOBAL_SESSION.myDB = null;
        GLOBAL_SESSION.connection = null;
        GLOBAL_SESSION.SHARE_BRANCH = null;
    }

    /** Signs in as the stand-in server's user, as SplashActivity does. */
    protected void signIn() {
        GLOBAL_SESSION.SignIn(app, BuildConfig.APPLICATION_ID, "ADMIN", GLOBAL_SESSION.connection.SignIn("ADMIN", "1234"));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (io jobs deliver there), at most about 10 s. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last. */
    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Types the words and presses Enter. */
    protected static void enter(TextView box, String words) {
        box.setText(words);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The list's row at the position, bound as the list shows it. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        idle();
        return holder.itemView;
    }

    /** A context-menu pick of the item id on the list row at the position. */
    protected static MenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    /** All text shown in the newest dialog. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : text(d.getWindow().getDecorView());
    }

    protected static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString() + "\n";
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            s.append(text(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }
}
