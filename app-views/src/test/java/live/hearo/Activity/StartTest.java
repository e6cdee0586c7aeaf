/*
 * Walks a first launch through guest sign-up and saves a picture of each stage. AppRunner's start
 * launches MainActivity, until waits for a fragment to be shown, run advances the main looper, and
 * save draws the window. The first picture comes before the name is typed, and the second comes
 * after Next has taken the guest to the tabs.
 */
package live.hearo.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import live.hearo.AppRunner;
import live.hearo.Fragments.SignUpFragment;
import live.hearo.Fragments.TabFragment;
import live.hearo.R;

/**
 * The start: MainActivity under Robolectric with HearoApp, its hosts pointed at the stub servers.
 * A new user signs up as a guest and lands on the tabs; what the screen shows is saved as
 * app-views/target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class StartTest extends AppRunner {
    private void save(String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // At mdpi 1 dp is 1 px, so 400×800 px matches the w400dp-h800dp qualifier and the laid-out
        // window fills the bitmap exactly.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
        Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so FileOutputStream fails unless target/
        // already exists.
        try (FileOutputStream out = new FileOutputStream(new File("target/" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void newUserSignsUpAndSeesTheTabs() throws Exception {
        start();
        until("the sign-up screen", () -> shown(SignUpFragment.class));
        // Advances the looper clock by 500 ms, in ten 50 ms steps, so posted work has run before
        // the capture.
        run(500);
        save("start-1-signup");

        ((EditText) activity.findViewById(R.id.name)).setText("Ada");
        activity.findViewById(R.id.next_button).performClick();
        until("the tabs", () -> shown(TabFragment.class));
        run(3000);
        save("start-2-tabs");
    }
}
