/*
 * Static helpers for screens: a camera permission check that asks the user when the permission is
 * missing, and a one-button alert.
 */
package ezek.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class ShareTool {
    /** True when the camera may be used; otherwise asks for it, with requestCode, and returns false. */
    public static boolean hasPermission(Activity activity, String requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            return true;

        // The answer reaches the activity's permission-result callback later, under this code. A
        // code that is not a decimal integer throws NumberFormatException here.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, Integer.parseInt(requestCode));
        return false;
    }

    public static void alertMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("確定", null)
                .show();
    }
}
