/*
 * Robolectric tests of the camera scanner: a scanned case number is saved and listed, a wrong
 * symbol brings an alert, the flash button switches the torch, and focus is asked again after
 * pause and resume. The scanner's camera is reached through its private mCamera field, and frames
 * are fed straight into its preview callback. surface plays the phone's part by calling the
 * preview's surface callbacks.
 */
package ezek.eccqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import ezek.bean.PublicVars;
import ezek.qrcode.CameraPreview;
import ezek.qrcode.QrcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class QrcodeActivityTest extends ServerTest {
    /**
     * The media info makes the beep 150 ms long and ready without delay.
     */
    @Before
    public void phone() {
        // The phone knows the beep's media and lets the app use the camera.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannedCaseNumberIsSavedAndListed() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The record button's alert starts the scanner from its neutral button, and the main
        // screen is paused as it would be behind the scanner.
        main.get().findViewById(R.id.equipment_recordbutton).performClick();
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent scan = shadowOf(main.get()).getNextStartedActivity();
        main.pause();

        QrcodeActivity scanner = scanner(scan);
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // A QR code of the same number leaves the scanner open, while the Code 128 symbol is
        // taken: it finishes the scanner and adds the number to the set.
        shadowOf(camera).invokePreviewCallback(frame(BarcodeFormat.QR_CODE, GREEN));
        assertFalse(scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(BarcodeFormat.CODE_128, GREEN));
        assertTrue(scanner.isFinishing());
        assertTrue(PublicVars.saveBarcodes.contains(GREEN));

        main.resume();
        waitForWorker();
        ListView list = main.get().findViewById(R.id.partol_distView);
        assertEquals(1, list.getAdapter().getCount());

        scanner = scanner(scan);
        // A Code 128 symbol of another number brings the scan-error alert.
        shadowOf((Camera) ReflectionHelpers.getField(scanner, "mCamera")).invokePreviewCallback(frame(BarcodeFormat.CODE_128, "1130402000"));
        assertEquals("自主檢查表掃描錯誤", title(alert()));
    }

    @Test
    public void flashButtonSwitchesTorch() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        QrcodeActivity scanner = scanner(new Intent());
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        ImageButton flash = scanner.findViewById(R.id.flash_btn);

        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // Once the device reports no flash, a click shows an alert instead of switching.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        flash.performClick();
        assertEquals("無法使用LED", shadowOf(alert()).getMessage());
    }

    @Test
    public void focusRepeatsAfterPauseAndResume() {
        ActivityController<QrcodeActivity> controller = Robolectric.buildActivity(QrcodeActivity.class).setup();
        QrcodeActivity scanner = surface(controller.pause().resume().get());
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // Right after a focus result no new focus is pending; one is asked for only after idle().
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        idle();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    /** Opens the scanner, and the phone makes the surface of its preview. */
    static QrcodeActivity scanner(Intent intent) {
        return surface(Robolectric.buildActivity(QrcodeActivity.class, intent).setup().get());
    }

    static QrcodeActivity surface(QrcodeActivity scanner) {
        CameraPreview preview = (CameraPreview) ((FrameLayout) scanner.findViewById(R.id.cameraView)).getChildAt(0);
        // These are the two calls a real surface would bring: the camera is bound to the holder,
        // then the preview starts with the frame callback and one focus is asked.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 640, 480);
        return scanner;
    }

    /** A 640x480 NV21 preview frame showing the symbol. */
    static byte[] frame(BarcodeFormat format, String text) throws Exception {
        BitMatrix symbol = new MultiFormatWriter().encode(text, format, 400, 200);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // NV21 holds a 640×480 luma plane followed by chroma at half that size, 640 × 480 × 3 / 2
        // = 460800 bytes; only luma is drawn and chroma stays 0. The 400×200 symbol is centred at
        // x 120 and y 140, since (640 − 400) / 2 = 120 and (480 − 200) / 2 = 140. Its set cells
        // are black (0) and the rest white (255).
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++)
                frame[y * 640 + x] = (byte) (x >= 120 && x < 520 && y >= 140 && y < 340 && symbol.get(x - 120, y - 140) ? 0 : 255);
        return frame;
    }
}
