package com.garrevio.whitelabel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevio.whitelabel.di.AppComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * Starts the stand-in server on a free loopback port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs do not clash.
        server = new ApiServer().start(0);
        AppComponent.get().appConfig().baseUrl = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Deadline is ten seconds of wall clock, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before each check so posted work runs first; a condition true at the start
            // still needs one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so this ends the loop.
                fail("condition not reached");
            }
            try {
                // The short sleep gives server and background threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first visible text view showing exactly this text. */
    protected static View find(View view, String text) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the values into the text fields below the view, in order; gives the next value's index. */
    protected static int type(View view, int next, String... values) {
        // Fields are filled depth-first; more fields than values throws
        // ArrayIndexOutOfBoundsException.
        if (view instanceof EditText) {
            ((EditText) view).setText(values[next]);
            // For example, two fields and next 0 return 2.
            return next + 1;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            next = type(((ViewGroup) view).getChildAt(i), next, values);
        }
        return next;
    }

    /** Every text below the view, one a line. */
    protected static String texts(View view) {
        // Buttons and edit fields count as text views; empty texts give blank lines, and no
        // visibility check is made.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
