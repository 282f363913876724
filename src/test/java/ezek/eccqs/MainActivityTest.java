/*
 * Robolectric tests that drive the main screen against a local permit server. They cover the list
 * of saved cases and its colours, the error alert when the server is down, entering a number by
 * hand, swiping a row open and deleting its case, and tapping a row into its history. They also
 * cover the request a large screen makes and the update download. The helpers feed the list
 * synthetic touch events and read texts and span colours from views. Emptying
 * PublicVars.saveBarcodes before a new launch checks that a result comes from the saved
 * preferences, not from memory.
 */
package ezek.eccqs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ezek.bean.PublicVars;
import ezek.eccqs.apply.ApplyDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import permit.PermitServer;

public class MainActivityTest extends ServerTest {
    @Test
    public void resumeListsSavedCasesWithStateColours() {
        // Each saved case gives one row, and the state texts of the three rows carry three
        // different colour spans.
        save(RED, GREEN, BLUE);
        ListView list = launch().findViewById(R.id.partol_distView);

        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(RED, text(row, R.id.partol_item_text1));
        assertEquals("王大明", text(row, R.id.partol_item_text2));
        assertEquals("臺北市中正區重慶南路一段122號", text(row, R.id.partol_item_text3));
        assertEquals("中正區城中段一小段100地號", text(row, R.id.partol_item_text4));
        assertEquals("113建字第00012號", text(row, R.id.partol_item_text5));
        assertEquals("退件", text(row, R.id.partol_item_text1_1));
        assertEquals(0xffff1744, colour(row.findViewById(R.id.partol_item_text1_1)));
        assertEquals(0xff007f00, colour(list.getChildAt(1).findViewById(R.id.partol_item_text1_1)));
        assertEquals(0xff1958c1, colour(list.getAdapter().getView(2, null, list).findViewById(R.id.partol_item_text1_1)));
    }

    @Test
    public void resumeWithoutServerShowsErrorAlert() {
        save(RED);
        // Stopping the server before launch makes the request made on resume fail.
        server.stop(0);
        launch();

        assertEquals("資料讀取錯誤", title(alert()));
    }

    @Test
    public void typedNumberIsCheckedSavedAndListedAfterRestart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();
        activity.findViewById(R.id.equipment_recordbutton).performClick();
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog input = alert();
        EditText field = input.findViewById(R.id.input_case_no);

        // Dropping the first character gives a number the dialog rejects. After the error alert is
        // dismissed, the same input dialog is still showing for another try.
        field.setText(GREEN.substring(1));
        click(input, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("建管得來速App號碼錯誤", title(alert()));
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertSame(input, alert());
        assertTrue(input.isShowing());

        field.setText(GREEN);
        click(input, DialogInterface.BUTTON_NEUTRAL);
        waitForWorker();
        assertEquals(GREEN, text(((ListView) activity.findViewById(R.id.partol_distView)).getChildAt(0), R.id.partol_item_text1));

        // Emptying the in-memory set before relaunching shows the number was written to
        // preferences.
        PublicVars.saveBarcodes.clear();
        ListView list = launch().findViewById(R.id.partol_distView);
        assertEquals(GREEN, text(list.getChildAt(0), R.id.partol_item_text1));
    }

    @Test
    public void swipedRowOpensAndItsCaseIsDeleted() {
        save(RED, GREEN, BLUE);
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.partol_distView);
        View front = list.getChildAt(1).findViewById(R.id.relative_frame);
        // The open place is four fifths of the screen width minus the front's width, which matches
        // openX with offsetLeft at four fifths of the screen width. On a 480 px screen with a 480
        // px front, that is 384 − 480 = −96.
        float open = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5 - front.getWidth();
        int y = list.getChildAt(1).getTop() + 10, right = list.getWidth() - 10;

        // A 20 px drag, 2 px per step, is too short to open the row, so the front ends at 0.
        drag(list, right, right - 20, y);
        assertEquals(0, front.getTranslationX(), 0);
        // Dragging to near the left edge clamps the front at the open place and releases it there,
        // so the row stays open.
        drag(list, right, 10, y);
        assertEquals(open, front.getTranslationX(), 0);

        View first = list.getChildAt(0).findViewById(R.id.relative_frame);
        long now = SystemClock.uptimeMillis();
        // A press held on the first row without moving opens that row as well, through the
        // long-press listener the list sets on a front at touch-down.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        idle();
        assertEquals(open, first.getTranslationX(), 0);

        // Deleting the second row's case drops it from the list and blanks its vote entry in
        // preferences.
        list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("", activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("vote_" + GREEN, null));

        // After a relaunch only the other two cases come back, in their saved order.
        PublicVars.saveBarcodes.clear();
        list = launch().findViewById(R.id.partol_distView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(RED, text(list.getChildAt(0), R.id.partol_item_text1));
        assertEquals(BLUE, text(list.getChildAt(1), R.id.partol_item_text1));
    }

    @Test
    public void tappedRowOpensItsHistory() {
        save(RED, BLUE);
        MainActivity activity = launch();
        tapRow(activity, 1);
        // On a phone-size screen the history request carries the case number followed by
        // txtType=S.
        assertTrue(lastRequest().endsWith("BARCODE=" + BLUE + "&txtType=S"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplyDetailActivity.class.getName(), next.getComponent().getClassName());
        ApplyDetailActivity detail = Robolectric.buildActivity(ApplyDetailActivity.class, next).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals(BLUE, text(screen, R.id.line1_content1));
        assertEquals("林美玲", text(screen, R.id.line1_content2));
        assertEquals("變更使用", text(screen, R.id.line5_content1));
        assertEquals("[地號]桃園區中路段三小段8地號\n[地址]桃園市桃園區縣府路1號", text(screen, R.id.line2_content1));
        assertEquals(0xff1958c1, colour(detail.findViewById(R.id.line3_content1)));

        // counts 1, 2, 0, 0: the first two steps are highlighted
        ListView steps = detail.findViewById(R.id.historyListView);
        assertEquals(4, steps.getChildCount());
        int[] colours = {0xff0277bd, 0xff0277bd, 0xffaaaaaa, 0xffaaaaaa};
        for (int i = 0; i < 4; i++)
            assertEquals(colours[i], ((TextView) steps.getChildAt(i).findViewById(R.id.stop_name_right)).getCurrentTextColor());

        // The left button of the detail screen's bar goes back, which finishes that screen.
        withText(screen, "返回").performClick();
        assertTrue(detail.isFinishing());

        // With the server down, a tap shows the read-error alert and no screen opens.
        server.stop(0);
        tapRow(activity, 0);
        assertEquals("資料讀取錯誤", title(alert()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenAsksForFullHistoryTexts() {
        save(RED);
        tapRow(launch(), 0);

        // Under the large qualifier the screen-size class is not normal, and the request ends at
        // the case number, without txtType.
        assertTrue(lastRequest().endsWith("BARCODE=" + RED));
    }

    @Test
    public void oldAppDownloadsUpdateAndOpensInstaller() throws Exception {
        MainActivity activity = launchOldApp();

        // Accepting the update alert downloads a file that must match the server's stub byte for
        // byte. The installer is then opened through a content URI with read permission granted.
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        waitForWorker();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/eccQSIE0.apk");
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/update.apk")), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://ezek.eccqs.provider/download/eccQSIE0.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedUpdateDownloadShowsAlert() throws Exception {
        MainActivity activity = launchOldApp();
        // The server goes down after the update alert is shown, so only the download itself fails.
        server.stop(0);

        click(alert(), DialogInterface.BUTTON_POSITIVE);
        waitForWorker();
        assertEquals("下載失敗", title(alert()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Resumes with a saved case while the server knows a newer version than the app's. */
    MainActivity launchOldApp() throws Exception {
        server.stop(0);
        server = PermitServer.start(8080, 1100215);
        save(RED);
        MainActivity activity = launch();
        assertEquals("有新的版本可更新", title(alert()));
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The colour of the first ForegroundColorSpan over the whole text. A text that is not Spanned,
     * or has no such span, makes this throw.
     */
    static int colour(TextView view) {
        return ((Spanned) view.getText()).getSpans(0, view.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void tapRow(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.partol_distView);
        int y = list.getChildAt(row).getTop() + 10;
        long now = SystemClock.uptimeMillis();
        // Down and up at x 100, 10 px into the row and 50 ms apart, with no movement: too short
        // and too still for a long press or a swipe, so the list takes it as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0));
        waitForWorker();
    }

    /** A slow horizontal drag across the list at height y. */
    static void drag(ListView list, float from, float to, float y) {
        // Ten moves 100 ms apart cover the distance in equal steps, and the up follows 100 ms
        // after the last one. From 310 to 290, each step is 2 px.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    static String lastRequest() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("run");
        // The message of the last log line under tag "run"; with none logged, get throws.
        return logs.get(logs.size() - 1).msg;
    }
}
