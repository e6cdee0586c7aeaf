/*
 * Shows a reloading dialog that the user cannot dismiss and closes it after one second. The
 * constructor shows it, posts a delayed cancel on a Handler, and registers a cancel listener that
 * removes the pending runnable.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import live.hearo.Activity.MainActivity;
import live.hearo.R;

public class ReloadingDialog extends Dialog {

    public ReloadingDialog() {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_reloading);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        // Back presses and outside touches cannot close it, so only the timed cancel or a direct
        // cancel call ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        show();
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        };
        // 1000 ms after creation the dialog cancels itself.
        handler.postDelayed(runnable, 1000);
        // Any cancel removes the pending runnable, so an early cancel does not leave a second
        // cancel queued.
        setOnCancelListener(dialog -> handler.removeCallbacks(runnable));
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
