/*
 * Starts the app the way the launcher does, with no saved cases and no server. The launcher intent
 * must resolve to MainActivity, which shows the list title, the add button with its drawable and
 * the empty-list view, and hides partol_distView. Clicking add without the camera permission only
 * requests that permission.
 */
package ezek.eccqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensEmptyCaseList() {
        // This intent is null when the package has no launcher activity, and the next line would
        // then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ezek.eccqs");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Passing the launcher intent makes the activity start exactly as it would from the home
        // screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(ServerTest.withText(activity.getWindow().getDecorView(), "建築執照申請案清單"));
        ImageButton add = activity.findViewById(R.id.equipment_recordbutton);
        // getCreatedFromResId tells which drawable resource the button's image was loaded from.
        assertEquals(R.drawable.buttonnew, shadowOf(add.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.partol_distView).getVisibility());

        // Without the camera permission the add button asks for it and opens nothing.
        add.performClick();
        // 12 is the request code that the activity must use when it asks for the camera
        // permission.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
