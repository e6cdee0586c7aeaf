/*
 * Turns raw sensor angles into four screen orientations and calls the listener only when that
 * orientation changes. screenOrientation starts as null, so the first known reading always
 * notifies. Readings equal to ORIENTATION_UNKNOWN are ignored. Callbacks arrive only after
 * enable() is called on the inherited OrientationEventListener.
 */
package live.hearo.providers;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports the device orientation from the sensor, once per change between portrait, landscape and
 * their reverses.
 */
public class OrientationManager extends OrientationEventListener {

    public enum ScreenOrientation {
        REVERSED_LANDSCAPE, LANDSCAPE, PORTRAIT, REVERSED_PORTRAIT
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation screenOrientation);
    }

    private final OrientationListener listener;
    /**
     * The last reported orientation, which is null until the first known reading.
     */
    public ScreenOrientation screenOrientation;

    public OrientationManager(Context context, int rate, OrientationListener listener) {
        super(context, rate);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        ScreenOrientation newOrientation;
        // The ranges are tested in order, so a shared edge goes to the earlier branch: 140 gives
        // REVERSED_LANDSCAPE, 220 gives REVERSED_PORTRAIT and 300 gives LANDSCAPE. Anything below
        // 60 or above 300, such as 10 or 330, is PORTRAIT.
        if (orientation >= 60 && orientation <= 140) {
            newOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
        } else if (orientation >= 140 && orientation <= 220) {
            newOrientation = ScreenOrientation.REVERSED_PORTRAIT;
        } else if (orientation >= 220 && orientation <= 300) {
            newOrientation = ScreenOrientation.LANDSCAPE;
        } else {
            newOrientation = ScreenOrientation.PORTRAIT;
        }
        // Readings that stay in the same band, such as 80 and then 120, produce only one callback.
        if (newOrientation != screenOrientation) {
            screenOrientation = newOrientation;
            if (listener != null) {
                listener.onOrientationChange(screenOrientation);
            }
        }
    }
}
