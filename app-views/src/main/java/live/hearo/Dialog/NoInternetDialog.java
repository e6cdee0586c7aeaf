/*
 * Displays a message with an OK button that closes it. Unlike the other dialogs here, the
 * constructor does not show it, so the caller must call show. show is skipped while the activity
 * is in picture-in-picture, and setMessage can replace the text afterwards.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import live.hearo.Activity.MainActivity;
import live.hearo.R;
import live.hearo.databinding.DialogNoInternetBinding;

public class NoInternetDialog extends Dialog {
    DialogNoInternetBinding binding;

    /**
     * The message is set before the dialog is ever shown, so it can be built ahead of time and
     * shown later.
     */
    public NoInternetDialog(String msg) {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_no_internet);
        binding = DialogNoInternetBinding.bind(findViewById(R.id.parentLayout));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        setMessage(msg);
        binding.okButton.setOnClickListener(v -> {
            cancel();
        });
    }

    public void setMessage(String message) {
        // The view is checked before use because the binding is generated from the layout.
        if (binding.tvMessage != null) {
            binding.tvMessage.setText(message);
        }
    }

    @Override
    public void show() {
        // The picture-in-picture check needs API 26; on older versions the dialog is always shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (MainActivity.mContext.isInPictureInPictureMode()) {
                return;
            }
        }
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

}
