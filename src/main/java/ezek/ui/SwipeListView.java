package ezek.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import ezek.eccqs.R;

/**
 * A ListView whose rows open by a swipe: a row's front view (relative_frame) follows a horizontal
 * drag and on release settles open, with offsetLeft of it still showing and the back view beside
 * it, or closed. Vertical drags scroll the list and taps reach the front as before.
 */
public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_LEFT = 1;
    public static final int SWIPE_ACTION_REVEAL = 1;

    private int swipeMode;
    private int swipeActionLeft;
    private int swipeActionRight;
    private float offsetLeft;
    private long animationTime;
    private boolean openOnLongPress;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final VelocityTracker velocity = VelocityTracker.obtain();
    private View front;
    private float downX, downY, startX;
    private boolean swiping = false;

    private final OnLongClickListener opener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            slide(v, true);
            return true;
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void closeOpenedItems() {
        for (int i = 0; i < getChildCount(); i++)
            slide(getChildAt(i).findViewById(R.id.relative_frame), false);
    }

    /** Where a front stands when its row is open. */
    private float openX(View front) {
        return offsetLeft - front.getWidth();
    }

    private void slide(View front, boolean open) {
        front.animate().translationX(open ? openX(front) : 0).setDuration(animationTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            int position = pointToPosition((int) downX, (int) downY);
            front = position == INVALID_POSITION ? null
                    : getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.relative_frame);
            if (front != null) {
                startX = front.getTranslationX();
                velocity.clear();
                velocity.addMovement(ev);
                if (openOnLongPress)
                    front.setOnLongClickListener(opener);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && front != null) {
            velocity.addMovement(ev);
            float dx = ev.getX() - downX;
            // A left drag opens, a right one closes, as far as the mode and its action allow.
            swiping = swipeMode == SWIPE_MODE_LEFT
                    && (dx < 0 ? swipeActionLeft : swipeActionRight) == SWIPE_ACTION_REVEAL
                    && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
            if (swiping)
                return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping)
            return super.onTouchEvent(ev);

        velocity.addMovement(ev);
        float x = Math.max(openX(front), Math.min(0, startX + ev.getX() - downX));
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            front.setTranslationX(x);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            velocity.computeCurrentVelocity(1000);
            float vx = velocity.getXVelocity();
            // A fling decides by its direction, a slow release by whether the front passed half the way.
            slide(front, Math.abs(vx) > minFlingVelocity ? vx < 0 : x < openX(front) / 2);
        }
        return true;
    }
}
