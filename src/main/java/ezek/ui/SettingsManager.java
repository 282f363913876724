package ezek.ui;

/** The swipe settings of the case list: a left swipe reveals a row's back view. */
public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    public int getSwipeMode() {
        return SwipeListView.SWIPE_MODE_LEFT;
    }

    public int getSwipeActionLeft() {
        return SwipeListView.SWIPE_ACTION_REVEAL;
    }

    public int getSwipeActionRight() {
        return SwipeListView.SWIPE_ACTION_REVEAL;
    }

    public long getSwipeAnimationTime() {
        return 250;
    }

    public boolean isSwipeOpenOnLongPress() {
        return true;
    }
}
