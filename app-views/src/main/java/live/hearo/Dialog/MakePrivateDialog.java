/*
 * Asks whether to make the current room private. The private button closes the dialog, stores
 * private on and visible off, pushes the flags through NetworkEventPost and refreshes the
 * joined-event view model. The continue button just closes. The constructor shows the dialog, but
 * show does nothing while the activity is in picture-in-picture.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import live.hearo.Activity.MainActivity;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.databinding.DialogMakePrivateBinding;
import live.hearo.network.NetworkEventPost;
import live.hearo.viewmodel.JoinedEventViewModel;

public class MakePrivateDialog extends Dialog {
    DialogMakePrivateBinding binding;

    public MakePrivateDialog() {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_make_private);
        binding = DialogMakePrivateBinding.bind(findViewById(R.id.parentLayout));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        binding.privateButton.setOnClickListener(v -> privateClick());
        binding.continueButton.setOnClickListener(v -> cancel());
        show();
    }

    @Override
    public void show() {
        // isInPictureInPictureMode exists only from API 26, so older devices always show the
        // dialog. In picture-in-picture the dialog is built but never appears.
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

    void privateClick() {
        // Closes the dialog before the update so the prompt is gone while the flags are sent.
        cancel();
        makePrivateRoom();
    }

    private void makePrivateRoom() {
        // Both prefs are written before updateFlags and refreshPrivacyFlag are called, so the
        // stored flags are already set when those calls run.
        new PrefsManager().setPrivateFlag(true);
        new PrefsManager().setVisibleFlag(false);
        new NetworkEventPost().updateFlags();
        JoinedEventViewModel.getInstance().refreshPrivacyFlag();
    }
}
