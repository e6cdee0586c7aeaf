/*
 * Inflates the main layout's generated binding into a plain AppCompatActivity and checks that the
 * two containers MainActivity fills exist and accept fragments, added the way MainActivity adds
 * them.
 */
package live.hearo.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import live.hearo.R;

/** MainActivity's layout: the screen container and the in-app notification container it fills. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainBindingTest {
    @Test
    public void mainLayoutHoldsTheContainersMainActivityFills() {
        // Closing the controller in try-with-resources tears the activity down after the test.
        try (ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class)) {
            AppCompatActivity activity = controller.get();
            // The theme is set before setup because AppCompat views need an AppCompat theme by the
            // time the activity is created.
            activity.setTheme(R.style.AppTheme);
            controller.setup();

            ActivityMainBinding binding = ActivityMainBinding.inflate(activity.getLayoutInflater());
            activity.setContentView(binding.getRoot());

            // The binding field must be the very view found by id, which shows that the generated
            // field and the layout id agree.
            assertSame(binding.activitySplashScreen, activity.findViewById(R.id.activity_splash_screen));
            assertNotNull(activity.findViewById(R.id.notificationContainter));
            // as MainActivity does: the first screen goes into the container, the notification on top
            Fragment screen = new Fragment();
            Fragment notification = new Fragment();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_splash_screen, screen, "SplashFragment")
                    .add(R.id.notificationContainter, notification, "InAppNotificationFragment")
                    .commitNow();
            assertSame(screen, activity.getSupportFragmentManager().findFragmentById(R.id.activity_splash_screen));
            assertSame(notification, activity.getSupportFragmentManager().findFragmentById(R.id.notificationContainter));
        }
    }
}
