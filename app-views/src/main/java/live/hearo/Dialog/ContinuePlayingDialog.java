/*
 * Offers to continue watching an event's video. The dialog shows itself on construction, with the
 * video's name in its text. The continue button passes the event to
 * VideoDisplayFragment.checkAndOpen, then closes the dialog.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import live.hearo.Activity.MainActivity;
import live.hearo.Fragments.VideoDisplayFragment;
import live.hearo.Model.event.EventData;
import live.hearo.R;
import live.hearo.databinding.DialogContinuePlayingBinding;

public class ContinuePlayingDialog extends Dialog {
    DialogContinuePlayingBinding binding;

    EventData eventData;

    public ContinuePlayingDialog(EventData eventData) {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_continue_playing);
        binding = DialogContinuePlayingBinding.bind(findViewById(R.id.parentLayout));

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }

        this.eventData = eventData;

        // eventData and its video must be non-null; the video name fills the placeholder in
        // continue_playing_label.
        binding.watchDescription.setText(String.format(MainActivity.mContext.getString(R.string.continue_playing_label), this.eventData.getVideo().getName()));

        binding.continueButton.setOnClickListener(view -> continueButtonClick());
        show();
    }

    @Override
    public void show() {
        // The window is marked unfocusable while super.show() runs, so it appears without taking
        // window focus at that moment. Clearing the flag afterwards lets it take input. With no
        // window, nothing is shown.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void continueButtonClick() {
        VideoDisplayFragment.checkAndOpen(eventData);
        cancel();
    }

}
