package ezek.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * Base of the app's screens: a vertical contentView that each screen fills with its NavigationBar
 * and layout, the progress dialog of its worker, and the bar's left button, which goes back.
 */
public class EzekHeaderView extends Activity implements NavigationBar.NavigationBarListener {
    protected LinearLayout contentView;
    protected ProgressDialog prodig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        setContentView(contentView);
    }

    @Override
    public void onLeftBarButtonClick() {
        onBackPressed();
    }
}
