package ezek.base;

import android.content.res.Configuration;
import android.content.res.Resources;

/** The size class of the device's screen; a phone-size screen is normal. */
public class ZoomScale {
    public static final int normal = Configuration.SCREENLAYOUT_SIZE_NORMAL;

    private static final ZoomScale instance = new ZoomScale();

    public static ZoomScale getInstance() {
        return instance;
    }

    public int getLayoutType() {
        return Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
