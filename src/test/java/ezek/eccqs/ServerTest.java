/*
 * Base for Robolectric tests that need the local permit server. Before each test it empties the
 * shared saved-barcode list and starts PermitServer on port 8080, and after each test it stops it
 * again. A subclass seeds cases with save, opens MainActivity with launch, and then reads dialogs
 * and views through the static helpers.
 */
package ezek.eccqs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ezek.bean.PublicVars;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import permit.PermitServer;

/** Runs each test with the permit office stand-in on the address of R.string.ip. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    // Cases of stubs/server/cases.tsv, by the colour of their state: 052, 051 and another code
    static final String RED = "1130315000012", GREEN = "1130402000027", BLUE = "1130520000035";

    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // saveBarcodes is static, so barcodes saved by an earlier test in the same JVM would
        // otherwise carry over.
        PublicVars.saveBarcodes.clear();
        // Any request whose app_version is below 1100214 gets an answer telling the app to update.
        server = PermitServer.start(8080, 1100214);
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, which frees port 8080 for the next test's start.
        server.stop(0);
    }

    static void save(String... barcodes) {
        for (String barcode : barcodes)
            PublicVars.getInstance().addBarcode(barcode);
        // The whole list is written once after all additions, with the test application as
        // context, so save must come before launch.
        PublicVars.writeBarcodes(RuntimeEnvironment.getApplication());
    }

    static MainActivity launch() {
        // setup() runs the activity through create, start and resume before the worker is awaited.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForWorker();
        return activity;
    }

    /** Waits until the progress dialog of the worker is gone and the screen is laid out. */
    static void waitForWorker() {
        // The wait has a deadline of 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        // When no progress dialog is showing, the loop ends at once; otherwise each pass runs the
        // main-looper tasks due in the next 10 ms.
        while (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue("the worker took too long", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        idle();
    }

    static void idle() {
        // This runs every task posted to the main looper that falls due within one simulated
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle();
    }

    /** The view below root that shows text, or null. */
    static TextView withText(View root, String text) {
        // Only an exact match of the whole text counts, and the search is depth-first, so the
        // first match in tree order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        // The loop condition repeats the ViewGroup check, so a leaf view skips the loop and yields
        // null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
