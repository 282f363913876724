/*
 * A horizontal bar holding three views in order: a left button hidden until setLeftBarButton gives
 * it a text, a centred title that takes whatever width the two sides leave, and a frame holding
 * any views setRightView adds. A click on the button goes to the one listener registered through
 * setNavigationBarListener.
 */
package ezek.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar on top of each screen: a left button, shown once it has a text, the title, and a
 * view on the right.
 */
public class NavigationBar extends LinearLayout {
    public interface NavigationBarListener {
        void onLeftBarButtonClick();
    }

    private Button leftButton;
    private TextView title;
    private FrameLayout rightView;
    private NavigationBarListener listener;

    public NavigationBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#1958c1"));
        // 56 density-independent pixels in pixels: on a screen of density 2 the bar is at least
        // 112 px high.
        setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));

        leftButton = new Button(context);
        leftButton.setVisibility(GONE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftBarButtonClick();
            }
        });
        addView(leftButton);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        // Width 0 with weight 1 lets the title fill all the space between the button and the right
        // view.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightView = new FrameLayout(context);
        addView(rightView);
    }

    public void setBarTitle(String text) {
        title.setText(text);
    }

    public void setLeftBarButton(String text) {
        leftButton.setText(text);
        leftButton.setVisibility(VISIBLE);
    }

    /**
     * Each call adds another child to the frame, and earlier views stay.
     */
    public void setRightView(View view) {
        rightView.addView(view);
    }

    public void setNavigationBarListener(NavigationBarListener listener) {
        this.listener = listener;
    }
}
